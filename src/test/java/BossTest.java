/*
 * Tests share the game's static state across methods, so each test starts from where the previous
 * one left off: test a plays level index 2 to its boss fight and stays at the level end, test b
 * presses FIRE from there, and test c plays on from the level that b loaded. Level numbers are
 * counted from 0, and FIRE at a level end adds one, so goOnAfterLevel(1) leads to levelNumber 2.
 * boss() locates the boss sprite in the shared sprites array, and the fight loop then steers the
 * player under it by pressing and releasing keys.
 */
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The boss of stage 1 on level 3, and the stages that the fourth and seventh levels load. The
 * player's health and lives are kept up, so that a stray shot does not end the run. The tests
 * run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    /**
     * Returns the index of the first active sprite (slot 0 non-zero) whose slot 7 is at least
     * 1000, or -1 if there is none.
     */
    static int boss() {
        for (int i = 0; i < GameCanvas.sprites.length; i++) {
            if (GameCanvas.sprites[i][0] != 0 && GameCanvas.sprites[i][7] >= 1000) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void a_theBossFightsUntilItIsDestroyedAndTheLevelIsDone() {
        Phone.startPaidGame();
        Phone.goOnAfterLevel(1);
        Phone.playTo(203, 60);
        assertEquals(2, GameCanvas.levelNumber);
        // The camera must stay at the same camY for five frames, so the scroll has stopped for the
        // fight.
        int camY = GameCanvas.camY;
        Phone.frames(5);
        assertEquals(camY, GameCanvas.camY);
        assertEquals(Player.STARTED, GameCanvas.bossMusic.getState());
        int b = boss();
        assertEquals(1000, GameCanvas.sprites[b][7]);
        int score = GameCanvas.score;

        // Stay under the boss, where the guns hit it.
        int key = 0;
        // Loops until the boss's slot 0 becomes 3 or 4, checking each pass that the fight state
        // 203 still holds.
        while (GameCanvas.sprites[b][0] != 3 && GameCanvas.sprites[b][0] != 4) {
            assertEquals(203, GameCanvas.state);
            int dx = GameCanvas.sprites[b][1] - Phone.player()[1];
            // Keeps a 3000 dead zone around the boss's x: with dx 5000 it steers RIGHT, with dx
            // -1000 it holds no key.
            int want = dx > 3000 ? Phone.RIGHT : dx < -3000 ? Phone.LEFT : 0;
            // Only a change of direction touches the keys, and the old key is released before the
            // new one is pressed, so at most one direction is ever held.
            if (want != key) {
                if (key != 0) {
                    Phone.display().keyReleased(key);
                }
                if (want != 0) {
                    Phone.display().keyPressed(want);
                }
                key = want;
            }
            // Health is refilled on every pass, because playTo, which would otherwise keep it up,
            // is not running during this loop.
            Phone.player()[9] = 20;
            Phone.sleep(5);
        }
        // Lets go of any held direction so it does not stay down into the level end.
        if (key != 0) {
            Phone.display().keyReleased(key);
        }
        Phone.playTo(204, 20);
        // Destroying the boss must add at least 200 to the score taken before the fight.
        assertTrue(GameCanvas.score >= score + 200);
    }

    @Test
    public void b_fireAfterTheThirdLevelLoadsStageTwo() {
        // Test a left the game at the level end (state 204), so this FIRE goes on to the next
        // level.
        Phone.press(Phone.FIRE);
        Phone.playTo(199, 10);
        assertEquals(3, GameCanvas.levelNumber);
        assertNotNull(GameCanvas.images[41]);
        assertNotNull(GameCanvas.images[54]);
        // Slot 19 must have been released while slots 41 and 54 are loaded.
        assertNull(GameCanvas.images[19]);
        assertNotNull(GameCanvas.icons);
        assertTrue(GameCanvas.currentMusic == GameCanvas.music2);
        assertEquals(Player.STARTED, GameCanvas.music2.getState());
    }

    @Test
    public void c_fireAfterTheSixthLevelLoadsStageThree() {
        // This plays to the level end, counts the level as index 5 and presses FIRE, so the level
        // that loads is index 6.
        Phone.goOnAfterLevel(5);
        Phone.playTo(199, 10);
        assertEquals(6, GameCanvas.levelNumber);
        assertNotNull(GameCanvas.images[45]);
        assertNotNull(GameCanvas.images[19]);
        assertNull(GameCanvas.images[42]);
        assertTrue(GameCanvas.currentMusic == GameCanvas.music3);
        assertEquals(Player.STARTED, GameCanvas.music3.getState());
    }
}
