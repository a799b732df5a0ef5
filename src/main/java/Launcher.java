import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet {
    
    private Thread gameThread;
    private GameScreen gameScreen;
    public static Launcher midlet = null;
    private Display display;
    public SplashCanvas splash;
    
    public Launcher() {
        // Other classes reach the running MIDlet through this static field, so it is set as soon
        // as the instance exists.
        midlet = this;
    }    
    
    public void startApp() {
        try { 
            gameScreen = new GameScreen();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The game loop runs on its own thread so that startApp can return.
        gameThread = new Thread(gameScreen);
        gameThread.start();
        display = Display.getDisplay(this);
        display.setCurrent(gameScreen);
    }
    
    public void pauseApp() {
   
    }    

    public void destroyApp(boolean unconditional) {
        
    }   
}
