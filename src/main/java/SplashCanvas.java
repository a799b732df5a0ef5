/*
 * Shows a centred splash image full screen. The constructor starts a thread that only waits four
 * seconds and then ends, with no change of screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private Image splashImage;
    
    public SplashCanvas() throws IOException {
        this.splashImage = Image.createImage("/splash.png");
        setFullScreenMode(true);
        new Thread(this).start();
    }
    
    protected final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        // Assumes a 240 by 320 screen, so the image is centered at 120, 160.
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public final void run() {
        // The sleep is held under this object's lock, and an interrupted sleep ends the wait early
        // without notice.
        synchronized(this){
        try{
        Thread.sleep(4000);
        }catch(Exception ex){
        } 
        }
    }
    
}
