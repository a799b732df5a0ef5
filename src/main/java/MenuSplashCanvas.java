/*
 * Shows a centred splash image full screen. A background thread started in the constructor waits
 * four seconds and then asks Launcher to show the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuSplashCanvas extends Canvas implements Runnable {

    private Image splashImage;
    
    public MenuSplashCanvas() throws IOException {
        this.splashImage = Image.createImage("/splash.png");
        setFullScreenMode(true);
        new Thread(this).start();
    }
    
    protected final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        // Assumes a 240 by 320 screen, and the image is centered at its midpoint.
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public final void run() {
        synchronized(this){
        try{
        Thread.sleep(4000);
        }catch(Exception ex){
        } 
        try {
            // Reaches the launcher through its static reference; any failure here is swallowed,
            // leaving the splash on screen.
            Launcher.midlet.initMenu();
        } catch (Exception ex) {
        }
        }
    }
    
}
