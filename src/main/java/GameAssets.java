import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Makes the game screen's layers from the art in the jar. Each create method makes its layer once
 * and returns that same layer on every later call.
 */
public final class GameAssets {

    /**
     * Frame sequences into the player sheet, one frame per direction.
     */
    public int upFrames[] = {0};
    public int downFrames[] = {1};
    public int leftFrames[] = {2};
    public int rightFrames[] = {3};
    private Sprite player;
    private TiledLayer tileMap;
    private Sprite hud;

    public Sprite createPlayer() throws IOException {
        if (player == null) {
            player = new Sprite(Image.createImage("/player.png"), 16, 16);
        }
        return player;
    }

    public TiledLayer createTileMap() throws IOException {
        if (tileMap == null) {
            // Four by four filled cells of 16 pixels.
            tileMap = new TiledLayer(4, 4, Image.createImage("/tiles.png"), 16, 16);
            tileMap.fillCells(0, 0, 4, 4, 1);
        }
        return tileMap;
    }

    public Sprite createHud() throws IOException {
        if (hud == null) {
            hud = new Sprite(Image.createImage("/hud.png"));
        }
        return hud;
    }
}
