import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** After the ninth level: the end sequence, name entry, and the table kept over a new start. In name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {
    static int score;

    /** One step of name entry: the key is held until the cursor or the letter's place moves. */
    static void step(int key, int cursor, String name) {
        int c = GameCanvas.cursor, letter = GameCanvas.tempY;
        // Letting go as soon as either changes is meant to make each call one move, which the
        // asserts then check.
        Phone.hold(key, name, () -> GameCanvas.cursor != c || GameCanvas.tempY != letter);
        assertEquals(cursor, GameCanvas.cursor);
        assertEquals(name, GameCanvas.actualName.toString());
    }

    @Test
    public void a_theNinthLevelDoneShowsTheEndSequenceAndAnyKeyGoesOn() {
        Phone.startPaidGame();
        // Counting this end as level 8 makes FIRE finish the ninth level, which leads to the end
        // sequence (state 1000).
        Phone.goOnAfterLevel(8);
        Phone.awaitState(1000, 10);
        Phone.frames(2);
        assertNotNull(GameCanvas.images[15]);
        assertTrue(GameCanvas.endBody.endsWith("%"));
        // tempY, name entry's place in the alphabet, is also computeAim's scratch, which leaves
        // values such as this one in it.
        GameCanvas.tempY = 48000;
        // Name entry must then work from the scratch value left in tempY.
        Phone.press('0');
        Phone.awaitState(399, 5);
        // Lives of -1 mark the game as over.
        assertEquals(-1, GameCanvas.lives);
        score = GameCanvas.score;
        assertTrue(score > 0);
    }

    @Test
    public void b_nameEntryChangesLettersMovesTheCursorAndEntersTheScore() {
        // DOWN moves a letter forward and UP back, with a space before A; LEFT from place 0 wraps
        // to 7, and RIGHT from 7 wraps to 0.
        assertEquals("AAAAAAAA", GameCanvas.actualName.toString());
        step(Phone.DOWN, 0, "BAAAAAAA");
        step(Phone.UP, 0, "AAAAAAAA");
        step(Phone.UP, 0, " AAAAAAA");
        step(Phone.LEFT, 7, " AAAAAAA");
        step(Phone.DOWN, 7, " AAAAAAB");
        step(Phone.RIGHT, 0, " AAAAAAB");
        step(Phone.DOWN, 0, "AAAAAAAB");
        Phone.press(Phone.FIRE);
        Phone.awaitState(400, 5);
        // The table keeps six rows: the new score goes first, and the last row still holds the
        // "..." placeholder.
        assertEquals(6, GameCanvas.savedNames.size());
        assertEquals("AAAAAAAB", GameCanvas.savedNames.elementAt(0));
        assertEquals(score, ((Integer) GameCanvas.savedScores.elementAt(0)).intValue());
        assertEquals("...", GameCanvas.savedNames.elementAt(5));
        Phone.press(Phone.FIRE);
        Phone.awaitState(10, 5);
    }

    @Test
    public void c_theEmulatorEndingTheAppKeepsTheTableForTheNextStart() throws Exception {
        Phone.midlet().destroyApp(true);
        assertEquals(null, GameCanvas.gameThread);
        // Clearing the table shows that the next start reads it back from the record store, not
        // from memory.
        GameCanvas.savedNames = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.awaitState(10, 10);
        // An ended game offers no Continue, so the cursor starts on Start game.
        assertEquals(0, GameCanvas.menuCursor);
        assertEquals("AAAAAAAB", GameCanvas.savedNames.elementAt(0));
        assertEquals(score, ((Integer) GameCanvas.savedScores.elementAt(0)).intValue());
        assertEquals(6, GameCanvas.savedNames.size());
    }
}
