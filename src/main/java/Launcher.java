/*
 * Acts as the MIDlet entry point. startApp shows a splash canvas, and the splash later calls
 * initMenu through the static midlet reference. The menu's selection either starts a fresh
 * GameScreen on its own thread or shuts the app down.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet implements CommandListener {
    
    private Thread gameThread;
    private GameScreen gameScreen;
    public static Launcher midlet = null;
    private Display display;
    public MenuSplashCanvas splash;
    private List menu;
    
    public Launcher() {
        // Published statically so that the splash thread can reach initMenu.
        midlet = this;
    }    
    
    public void startApp() {
        display = Display.getDisplay(this);
        try {
            splash = new MenuSplashCanvas();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        display.setCurrent(splash);
    }

    /**
     * Called by the splash when its pause ends.
     */
    public void initMenu() {
        menu = new List("Menu", Choice.IMPLICIT, new String[] {"Start", "Exit"}, null);
        menu.setCommandListener(this);
        display.setCurrent(menu);
    }

    public void commandAction(Command c, Displayable d) {
        // An IMPLICIT list fires its select command when an item is chosen, so the selected index
        // decides the action rather than the command: 0 is Start, and anything else is Exit.
        if (menu.getSelectedIndex() == 0) {
            if (gameScreen != null) {
                // Any earlier game loop is told to stop before a new screen replaces it.
                gameScreen.stop();
            }
            try { 
                gameScreen = new GameScreen();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // The game loop runs on its own thread so that commandAction can return.
            gameThread = new Thread(gameScreen);
            gameThread.start();
            display.setCurrent(gameScreen);
        } else {
            // Stops the game loop, then tells the platform the MIDlet is finished.
            destroyApp(true);
            notifyDestroyed();
        }
    }
    
    public void pauseApp() {
   
    }    

    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.stop();
        }
    }   
}
