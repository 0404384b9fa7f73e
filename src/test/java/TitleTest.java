/*
 * Tests run in name order: test a makes the first start of the app and checks the records it
 * creates, and the other tests work the title menu from the state a leaves. current() reads the
 * emulator's displayed screen, which is null until the app and its display exist. The tests move
 * the menu with LEFT and RIGHT and open items with FIRE, then wait for the state each item shows.
 * The music item and the scrolling text screens are checked through the GameCanvas statics.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first start, the title menu and the screens it opens. The tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * Null while the emulator has not yet created the app or its display, so a poll can run before
     * start.
     */
    static Displayable current() {
        return Phone.midlet() == null || Phone.display() == null ? null : Phone.display().getCurrent();
    }

    @Test
    public void a_firstStartShowsBothLogosThenTheTitleAndCreatesTheRecords() throws Exception {
        // start blocks until the game has started, so it runs on its own thread while the test
        // watches both splash logos appear.
        new Thread(Phone::start).start();
        Phone.await("the first logo", 10, () -> current() instanceof SplashCanvas && ((SplashCanvas) current()).firstLogo != null);
        SplashCanvas splash = (SplashCanvas) current();
        Phone.await("the second logo", 10, () -> splash.secondLogo != null);
        Phone.awaitState(10, 15);
        assertTrue(current() instanceof GameCanvas);
        assertEquals(Player.STARTED, GameCanvas.titleMusic.getState());
        assertEquals("Start game", GameCanvas.startPrompt);

        GameCanvas game = (GameCanvas) current();
        // A first start leaves three records: record 1 holds a single zero byte, and records 2 and
        // 3 are empty, which the record store returns as null.
        assertEquals(3, game.myRecord.getNumRecords());
        assertArrayEquals(new byte[] {0}, game.myRecord.getRecord(1));
        assertNull(game.myRecord.getRecord(2));
        assertNull(game.myRecord.getRecord(3));
        // The new table holds six entries, each "..." with a score of 0.
        assertEquals(6, GameCanvas.savedNames.size());
        for (int i = 0; i < 6; i++) {
            assertEquals("...", GameCanvas.savedNames.elementAt(i));
            assertEquals(0, ((Integer) GameCanvas.savedScores.elementAt(i)).intValue());
        }
    }

    @Test
    public void b_leftAndRightCycleTheItemsWithTheirLabels() {
        // Item 2 has no label.
        String[] labels = {GameCanvas.startPrompt, GameCanvas.continuePrompt, null, GameCanvas.musicLabel + GameCanvas.onText,
                GameCanvas.highScoresOption, GameCanvas.creditsOption, GameCanvas.publisherOption, GameCanvas.exitOption};
        String[] expected = {"Start game", "Continue", null, "Music: on", "High scores", "Credits", "Publisher", "Exit"};
        assertArrayEquals(expected, labels);

        // With no game in progress, RIGHT from item 0 skips Continue and the unlabelled item, goes
        // 3 to 7 and wraps to 0. LEFT wraps from 0 to 7 and steps back down.
        int[] right = {3, 4, 5, 6, 7, 0};
        for (int item : right) {
            Phone.press(Phone.RIGHT);
            assertEquals(item, GameCanvas.menuCursor);
        }
        int[] left = {7, 6, 5, 4, 3, 0};
        for (int item : left) {
            Phone.press(Phone.LEFT);
            assertEquals(item, GameCanvas.menuCursor);
        }
    }

    @Test
    public void c_musicItemStopsAndRestartsTheTitleMusic() {
        // One RIGHT from item 0 reaches the music item, item 3. Each FIRE there toggles musicOn
        // and stops or restarts the title music.
        Phone.press(Phone.RIGHT);
        assertEquals(3, GameCanvas.menuCursor);
        Phone.press(Phone.FIRE);
        assertTrue(!GameCanvas.musicOn);
        assertNotEquals(Player.STARTED, GameCanvas.titleMusic.getState());
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, GameCanvas.titleMusic.getState());
    }

    @Test
    public void d_highScoresCreditsAndPublisherOpenScrollAndGoBack() {
        Phone.press(Phone.RIGHT);
        assertEquals(4, GameCanvas.menuCursor);
        Phone.press(Phone.FIRE);
        Phone.awaitState(400, 5);
        Phone.press(Phone.FIRE);
        Phone.awaitState(10, 5);

        // The credits are longer than the screen: DOWN scrolls them up, UP back to the top.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.awaitState(500, 5);
        Phone.frames(2);
        // A cursor of 25 is the credits' top position, and tempY, the text's height, must be
        // larger than the screen.
        assertEquals(25, GameCanvas.cursor);
        assertTrue(GameCanvas.tempY > GameCanvas.screenHeight);
        Phone.press(Phone.DOWN);
        assertTrue(GameCanvas.cursor < 25);
        // Holding UP brings the cursor back to 25, and three more frames show that it does not
        // pass 25.
        Phone.hold(Phone.UP, "the top", () -> GameCanvas.cursor == 25);
        Phone.frames(3);
        assertEquals(25, GameCanvas.cursor);
        Phone.press(Phone.FIRE);
        Phone.awaitState(10, 5);

        // The publisher text fits, so DOWN leaves it where it is.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.awaitState(800, 5);
        Phone.press(Phone.DOWN);
        // The cursor stays at its top value of 25.
        assertEquals(25, GameCanvas.cursor);
        Phone.press(Phone.FIRE);
        Phone.awaitState(10, 5);
    }
}
