/*
 * Plays the game end to end in a windowless MicroEmulator. Each test starts Launcher, waits on the
 * display access for a screen of a given type, and sends commands and key events through it.
 * Results are checked in two ways: by painting the current screen into an offscreen image and
 * reading pixels, or by reading the player sprite that is taken from GameScreen by reflection. The
 * helpers need a set order: start sets display, startGame then sets game and player, and key, tap,
 * hold and assertPushedOut use those. While a key is held, hold records in deepest how far the
 * player has gone into the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Launcher in MicroEmulator without a window and plays it through the emulator's display
 * access. The player is 16 pixels square; the tile map, 64 square, spans x 126 to 190, y -28 to 36.
 */
public class GameTest {

    // The fills of the player's frames.
    private static final int UP = 0xd02020, DOWN = 0x20a020, LEFT = 0x2040d0, RIGHT = 0xd0a020;

    private DisplayAccess display;
    private GameScreen game;
    /**
     * Read from GameScreen's private field in startGame; null until then.
     */
    private Sprite player;
    // The deepest that the player has gone into the map while a key was held.
    private int deepest;

    /**
     * Runs the headless emulator with a 240 by 320 resizable device, then keeps its display
     * access, which the other helpers read.
     */
    private void start() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "Launcher"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Polls every 10 ms until the current displayable is of the given type and returns it, failing
     * the test once 6 seconds pass.
     */
    private Displayable waitFor(Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        while (!type.isInstance(display.getCurrent())) {
            assertTrue("no " + type.getName(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return display.getCurrent();
    }

    /**
     * Acts as a user pick from the menu; the splash test shows index 0 is Start and 1 is Exit.
     */
    private void choose(int index) throws InterruptedException {
        List menu = (List) waitFor(List.class);
        menu.setSelectedIndex(index, true);
        display.commandAction(List.SELECT_COMMAND, menu);
    }

    private void startGame() throws Exception {
        start();
        choose(0);
        game = (GameScreen) waitFor(GameScreen.class);
        Field field = GameScreen.class.getDeclaredField("player");
        field.setAccessible(true);
        player = (Sprite) field.get(game);
        // Gives the game time to start before the first pixel or position check.
        Thread.sleep(200);
    }

    /**
     * Paints the whole current screen into a fresh image and reads one pixel, masking off alpha so
     * it compares with 0xRRGGBB constants such as UP.
     */
    private int pixel(int x, int y) {
        Image screen = Image.createImage(240, 320);
        display.paint(screen.getGraphics());
        int rgb[] = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Uses the key code GameScreen maps to the action, so tests do not depend on the device's key
     * layout.
     */
    private int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    // Pressed and released at once, the keys count for exactly one frame.
    private void tap(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            display.keyPressed(keyCode);
        }
        for (int keyCode : keyCodes) {
            display.keyReleased(keyCode);
        }
        Thread.sleep(250);
    }

    /**
     * Every 5 ms, until done holds or 10 s pass, deepest takes the lesser of the sprite's
     * horizontal and vertical overlap with x 126..190 and y -28..36. For example, at x 188, y 10
     * the overlaps are 190-188=2 and 26-10=16, giving 2. Without overlap one term is zero or
     * negative, so deepest keeps its value.
     */
    private void hold(int gameAction, BooleanSupplier done) throws InterruptedException {
        display.keyPressed(key(gameAction));
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            int x = player.getX(), y = player.getY();
            deepest = Math.max(deepest, Math.min(Math.min(x + 16, 190) - Math.max(x, 126),
                    Math.min(y + 16, 36) - Math.max(y, -28)));
            Thread.sleep(5);
        }
        display.keyReleased(key(gameAction));
        Thread.sleep(250);
    }

    /**
     * Passes only if there was no overlap before, out is reached, and the player went 1 to 3
     * pixels into the map, at most one frame's move.
     */
    private void assertPushedOut(int gameAction, BooleanSupplier out) throws Exception {
        assertEquals(0, deepest);
        hold(gameAction, out);
        assertTrue(out.getAsBoolean());
        assertTrue("deepest " + deepest, deepest > 0 && deepest <= 3);
    }

    @Test
    public void splashShowsOnWhiteThenTheMenuFourSecondsLater() throws Exception {
        start();
        waitFor(MenuSplashCanvas.class);
        long shown = System.currentTimeMillis();
        assertEquals(0xffffff, pixel(5, 5));
        assertEquals(0x3060a0, pixel(120, 160));
        List menu = (List) waitFor(List.class);
        // 3800 ms, a little under the four seconds in the test's name.
        assertTrue(System.currentTimeMillis() - shown >= 3800);
        assertEquals("Start", menu.getString(0));
        assertEquals("Exit", menu.getString(1));
    }

    @Test
    public void startBeginsTheGameLoop() throws Exception {
        startGame();
        // The player is drawn with its top-left at screen 120, 160, so 128, 168 is inside the 16
        // pixel sprite.
        assertEquals(UP, pixel(128, 168));
        tap(key(Canvas.DOWN));
        assertEquals(DOWN, pixel(128, 168));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        // Kept before Exit, since the bridge is then expected to stop returning it.
        Launcher launcher = Launcher.midlet;
        choose(1);
        Thread.sleep(500);
        assertNull(MIDletBridge.getMIDletContext(launcher));
        assertNotSame(launcher, MIDletBridge.getCurrentMIDlet());
    }

    // Minimizing MicroEmulator's window pauses the MIDlet and restoring it resumes it; the splash
    // and then the menu show again.
    private Thread pauseResumeAndChoose(int index) throws Exception {
        Field field = Launcher.class.getDeclaredField("gameThread");
        field.setAccessible(true);
        // Read before the pause, so the thread checked is the loop that was running before the new
        // choice; join waits up to 1 s for it to end.
        Thread thread = (Thread) field.get(Launcher.midlet);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        choose(index);
        thread.join(1000);
        return thread;
    }

    @Test
    public void aNewGameOrExitEndsTheLastGameLoop() throws Exception {
        startGame();
        assertFalse(pauseResumeAndChoose(0).isAlive());
        assertNotSame(game, waitFor(GameScreen.class));
        assertFalse(pauseResumeAndChoose(1).isAlive());
    }

    @Test
    public void arrowKeysMoveThreePixelsAFrameAndShowTheirFrame() throws Exception {
        startGame();
        int x = player.getX(), y = player.getY();
        tap(key(Canvas.RIGHT));
        assertEquals(x + 3, player.getX());
        assertEquals(RIGHT, pixel(128, 168));
        tap(key(Canvas.LEFT));
        assertEquals(x, player.getX());
        assertEquals(LEFT, pixel(128, 168));
        tap(key(Canvas.DOWN));
        assertEquals(y + 3, player.getY());
        assertEquals(DOWN, pixel(128, 168));
        // Keys held together combine; up's frame wins over the rest, down's over left's.
        tap(key(Canvas.DOWN), key(Canvas.LEFT));
        assertEquals(DOWN, pixel(128, 168));
        tap(key(Canvas.RIGHT), key(Canvas.UP));
        assertEquals(UP, pixel(128, 168));
        // The two combined taps cancel out, leaving x and y+3; fire and key 1 then must move
        // nothing.
        tap(key(Canvas.FIRE), Canvas.KEY_NUM1);
        assertEquals(x, player.getX());
        assertEquals(y + 3, player.getY());
        hold(Canvas.LEFT, () -> player.getX() <= x - 30);
        // Moving only in 3 pixel steps keeps the offset a multiple of 3.
        assertEquals(0, (player.getX() - x) % 3);
        assertEquals(y + 3, player.getY());
    }

    @Test
    public void viewFollowsThePlayer() throws Exception {
        startGame();
        for (int step = 0; step < 2; step++) {
            // With the player held at screen 120, 160, a world point appears at its coordinates
            // minus viewX and viewY; the second pass checks again after walking up to y 70.
            int viewX = player.getX() - 120, viewY = player.getY() - 160;
            assertEquals(UP, pixel(128, 168));
            assertEquals(0xffffff, pixel(2, 318));
            // The HUD at 8, 8 and the map's top-left corner.
            assertEquals(0x404040, pixel(9 - viewX, 9 - viewY));
            assertEquals(0x806040, pixel(127 - viewX, 4 - viewY));
            hold(Canvas.UP, () -> player.getY() <= 70);
        }
    }

    @Test
    public void walkingUpIntoTheMapFromBelowPushesThePlayerRightAlongIt() throws Exception {
        startGame();
        // At x 130 or more, the sprite's columns overlap the map's x range from below.
        hold(Canvas.RIGHT, () -> player.getX() >= 130);
        assertPushedOut(Canvas.UP, () -> player.getX() >= 190);
    }

    @Test
    public void walkingRightIntoTheMapFromTheLeftPushesThePlayerDownAlongIt() throws Exception {
        startGame();
        hold(Canvas.UP, () -> player.getY() <= 10);
        // Pushed down the map's left edge until its top reaches the bottom edge at y 36.
        assertPushedOut(Canvas.RIGHT, () -> player.getY() >= 36);
    }

    @Test
    public void walkingDownOntoTheMapFromAbovePushesThePlayerRightAlongIt() throws Exception {
        startGame();
        // At y -50 the sprite's bottom, -34, lies above the map's top at -28.
        hold(Canvas.UP, () -> player.getY() <= -50);
        hold(Canvas.RIGHT, () -> player.getX() >= 130);
        assertPushedOut(Canvas.DOWN, () -> player.getX() >= 190);
    }
}
