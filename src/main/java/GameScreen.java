/*
 * Runs a scrolling tile game screen. The constructor builds a player sprite, a tile map and a HUD
 * layer from GameAssets and stacks them in a LayerManager. run is a loop meant for its own thread:
 * each frame it polls the keys, moves the player, nudges it off the tile map on collision, centres
 * the view on the player and repaints. The loop continues until stop clears the shared running
 * flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Pause between frames in milliseconds; 66 gives roughly 15 frames a second.
     */
    private int frameDelay = 66;
    private GameAssets assets;
    private Sprite player;
    private LayerManager layers;
    private int viewX, viewY;
    private TiledLayer tileMap;
    private int defaultSpeed = 3;
    private int upSpeed, downSpeed, leftSpeed, rightSpeed;
    /**
     * Field initialisers run in order, so this is 3 here. It is both the movement speed copied
     * into the four direction speeds and the push-back distance after a collision.
     */
    private int collisionStep = defaultSpeed;
    private int upFrames[];
    private int downFrames[];
    private int leftFrames[];
    private int rightFrames[];
    /**
     * Target reference-pixel position of the player, changed by keys and collisions and applied
     * once near the end of each frame.
     */
    private int posX, posY;
    /**
     * Volatile so that a stop call made from another thread is seen by the loop.
     */
    private volatile boolean running = true;

    public GameScreen() throws IOException {
        // Passing true suppresses key events, leaving getKeyStates in run as the input path.
        super(true);
        setFullScreenMode(true);
        assets = new GameAssets();
        player = assets.createPlayer();
        posX = 38;
        posY = 101;
        assets.createHud();
        tileMap = assets.createTileMap();
        layers = new LayerManager();
        assets.createPlayer().setPosition(38, 101);
        assets.createPlayer().setVisible(true);
        // LayerManager puts the first appended layer in front, so the player is drawn over the
        // tile map and the map over the HUD.
        layers.append(assets.createPlayer());
        assets.createTileMap().setPosition(126, -28);
        assets.createTileMap().setVisible(true);
        layers.append(assets.createTileMap());
        assets.createHud().setPosition(8, 8);
        assets.createHud().setVisible(true);
        layers.append(assets.createHud());
        upFrames = assets.upFrames;
        downFrames = assets.downFrames;
        leftFrames = assets.leftFrames;
        rightFrames = assets.rightFrames;
        upSpeed = collisionStep;
        downSpeed = collisionStep;
        leftSpeed = collisionStep;
        rightSpeed = collisionStep;
    }

    public final void run() {
        Graphics g = getGraphics();
        while (running) {
            // The view is centred on where the player stood before this frame's move; for example,
            // a player x of 38 on a 240-wide screen gives viewX 38 - 120 = -82.
            viewX = player.getX() - getWidth() / 2;
            viewY = player.getY() - getHeight() / 2;
            int keyState = getKeyStates();
            // Every held direction applies, so diagonals move both axes. The last matching check
            // sets the frame sequence, so up wins over left or right.
            if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {
                posX -= leftSpeed;
                player.setFrameSequence(leftFrames);
            }
            if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {
                posX += rightSpeed;
                player.setFrameSequence(rightFrames);
            }
            if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                posY += downSpeed;
                player.setFrameSequence(downFrames);
            }
            if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                posY -= upSpeed;
                player.setFrameSequence(upFrames);
            }
            // With pixelLevel false, the collision rectangle is tested against the map's non-empty
            // cells, and the player is pushed away from the map's origin. For example, player x
            // 130 against map x 126 adds 3 to posX. Equal coordinates push neither way on that
            // axis.
            if (player.collidesWith(tileMap, false) && player.getX() > tileMap.getX()) {
                posX += collisionStep;
            }
            if (player.collidesWith(tileMap, false) && player.getX() < tileMap.getX()) {
                posX -= collisionStep;
            }
            if (player.collidesWith(tileMap, false) && player.getY() > tileMap.getY()) {
                posY += collisionStep;
            }
            if (player.collidesWith(tileMap, false) && player.getY() < tileMap.getY()) {
                posY -= collisionStep;
            }
            layers.setViewWindow(viewX, viewY, getWidth(), getHeight());
            // The new position takes effect only here, after the view window was set, so the
            // camera trails the player by one frame.
            player.setRefPixelPosition(posX, posY);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            layers.paint(g, 0, 0);
            flushGraphics();
            try {
                // An interrupted sleep only logs a message, and the loop carries on.
                Thread.sleep(frameDelay);
            } catch (Exception ex) {
                System.err.println("Draw.class error");
            }
        }
    }

    /**
     * Ends the loop in run after its current frame.
     */
    public final void stop() {
        running = false;
    }
}
