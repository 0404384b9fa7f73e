/*
 * Tests run in name order on one game started by test a, and each test expects the state the
 * previous one left. exitAndStartAgain() ends the app from the menu, resets the statics and starts
 * the app again in this JVM. Because the emulator keeps its record store in memory, any game
 * values that come back after the restart must come from what the game saved. assertResumed()
 * checks that a continue reused the loaded level rather than rebuilding it.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving, pausing and continuing a game, taps, and a game kept over an exit. In name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /** Exit from the title menu, then a new start of the app, as after a new start of the phone. */
    static void exitAndStartAgain() {
        // LEFT wraps from item 0 to 7, so Exit is reached even from the start of the menu.
        while (GameCanvas.menuCursor != 7) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        Phone.await("the app to end", 5, () -> GameCanvas.gameThread == null);
        // The statics outlive the app in this JVM, so they are set to a fresh start's values.
        // Without this, values seen after the restart could be left over from before rather than
        // loaded from the save.
        GameCanvas.transitionSpeed = 0;
        GameCanvas.curtain = 0;
        GameCanvas.levelNumber = 0;
        GameCanvas.lives = -1;
        GameCanvas.score = 0;
        GameCanvas.weaponLevel = 1;
        GameCanvas.missileCount = 0;
        GameCanvas.bombCount = 0;
        GameCanvas.menuCursor = 0;
        GameCanvas.levelTiles = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.awaitState(10, 10);
    }

    /**
     * The tile array must be the same object, not a reloaded one, and camY must be within 10000 of
     * where the player left.
     */
    static void assertResumed(int camY, byte[] tiles) {
        Phone.awaitState(200, 5);
        assertTrue(GameCanvas.levelTiles == tiles);
        assertTrue(Math.abs(GameCanvas.camY - camY) < 10000);
    }

    @Test
    public void a_theRightSoftKeyLeavesForTheTitleAndContinueResumes() {
        Phone.startPaidGame();
        Phone.awaitState(200, 15);
        Phone.frames(20);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(10, 5);
        // Leaving a game opens the title on item 1, Continue.
        assertEquals(1, GameCanvas.menuCursor);
        int camY = GameCanvas.camY;
        byte[] tiles = GameCanvas.levelTiles;
        // With a game in progress, LEFT and RIGHT move between items 0 and 1 directly.
        Phone.press(Phone.LEFT);
        assertEquals(0, GameCanvas.menuCursor);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameCanvas.menuCursor);
        Phone.press(Phone.FIRE);
        assertResumed(camY, tiles);
    }

    @Test
    public void b_aPauseFromTheHostShowsTheTitleWithContinue() throws Exception {
        // pauseApp switches to the title at once, with Continue selected, before the call returns.
        Phone.midlet().pauseApp();
        assertEquals(10, GameCanvas.state);
        assertEquals(1, GameCanvas.menuCursor);
        int camY = GameCanvas.camY;
        byte[] tiles = GameCanvas.levelTiles;
        Phone.midlet().startApp();
        Phone.awaitState(10, 5);
        Phone.press(Phone.FIRE);
        assertResumed(camY, tiles);
    }

    @Test
    public void c_aTapInABottomCornerIsFire() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(10, 5);
        int camY = GameCanvas.camY;
        byte[] tiles = GameCanvas.levelTiles;
        // A tap in the middle of the 240x320 screen does nothing on the title.
        Phone.display().pointerPressed(120, 160);
        Phone.frames(3);
        assertEquals(10, GameCanvas.state);
        // A tap in the bottom-left corner acts as FIRE and continues the game.
        Phone.display().pointerPressed(10, 310);
        assertResumed(camY, tiles);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(10, 5);
        // From item 1, two RIGHT presses reach item 4, skipping item 2, which has no label.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(4, GameCanvas.menuCursor);
        // The bottom-right corner also acts as FIRE and opens the high scores, and bottom-left
        // then goes back.
        Phone.display().pointerPressed(230, 310);
        Phone.awaitState(400, 5);
        Phone.display().pointerPressed(10, 310);
        Phone.awaitState(10, 5);
    }

    @Test
    public void d_exitSavesTheGameAndTheNextStartContinuesIt() {
        // These values differ from a new game's, so seeing them after the restart proves that they
        // were saved.
        GameCanvas.levelNumber = 1;
        GameCanvas.lives = 2;
        GameCanvas.score = 1234;
        GameCanvas.weaponLevel = 3;
        GameCanvas.missileCount = 4;
        GameCanvas.bombCount = 2;
        exitAndStartAgain();
        assertEquals(1, GameCanvas.menuCursor);
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals(2, GameCanvas.lives);
        assertEquals(1234, GameCanvas.score);
        assertEquals(3, GameCanvas.weaponLevel);
        assertEquals(4, GameCanvas.missileCount);
        assertEquals(2, GameCanvas.bombCount);

        // Continue loads the saved level and keeps the saved lives and weapon.
        Phone.press(Phone.FIRE);
        Phone.awaitState(199, 10);
        assertEquals(16, GameCanvas.mapWidth);
        Phone.awaitState(200, 5);
        assertEquals(2, GameCanvas.lives);
        assertEquals(3, GameCanvas.weaponLevel);
    }

    @Test
    public void e_aGameThatEndedLeavesNoContinueAfterExit() {
        // After a game over the save offers no Continue: the menu opens on item 0 and lives stay
        // -1.
        Phone.loseTheGame();
        exitAndStartAgain();
        assertEquals(0, GameCanvas.menuCursor);
        assertEquals(-1, GameCanvas.lives);
    }
}
