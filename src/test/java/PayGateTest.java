import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start to the title, and a new game while unpaid: the pay screen, a refused payment, and 否. */
public class PayGateTest {
    @Test
    public void unpaidNewGameShowsThePayScreenWhichRefusesAndExits() throws Exception {
        Phone.start();
        Phone.awaitState(10, 10);
        // A pause with no game in progress offers no Continue around the gate.
        Phone.midlet().pauseApp();
        Phone.midlet().startApp();
        Phone.awaitState(10, 5);
        assertEquals(0, GameCanvas.menuCursor);

        Phone.press(Phone.FIRE);
        // An unpaid Start game ends on the pay screen (state -1).
        Phone.awaitState(-1, 5);
        String asked = String.join(" ", GameCanvas.payLines);
        assertTrue(asked, asked.contains("paid"));

        // The refused left soft key leaves the pay screen up, with no game begun (lives -1).
        Phone.press(Phone.SOFT_LEFT);
        Phone.frames(3);
        assertEquals(-1, GameCanvas.state);
        assertTrue(String.join(" ", GameCanvas.payLines).contains("refused"));
        assertEquals(-1, GameCanvas.lives);

        Phone.press(Phone.SOFT_RIGHT);
        // The right soft key ends the app, and no level was loaded.
        Phone.await("the app to end", 5, () -> GameCanvas.gameThread == null);
        assertNull(GameCanvas.levelTiles);
    }
}
