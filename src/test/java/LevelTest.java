/*
 * Tests share static game state and each depends on the previous one: a starts a paid game, and
 * later tests go on from the position, stock and score it leaves, up to h, which ends the game at
 * the title. count() tallies active entries by their slot 7 value in either the sprites or the
 * playerShots array. assertMoves() compares only the signs of the player's movement on screen.
 * Phone's helpers drive keys and time, so timing limits are given in seconds.
 */
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A paid game on level 1, from its loading screen to the end of the game. The tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    /**
     * An entry counts when slot 0 is non-zero and slot 7 equals action exactly. Zero is returned
     * when nothing matches.
     */
    static int count(int[][] array, int action) {
        int n = 0;
        for (int[] s : array) {
            if (s[0] != 0 && s[7] == action) {
                n++;
            }
        }
        return n;
    }

    /**
     * y is taken relative to camY, so the scroll during the press does not count as movement. Only
     * the sign is checked: a y that falls from 50000 to 48000 on screen gives -1.
     */
    static void assertMoves(int key, int dx, int dy) {
        int x = Phone.player()[1], y = Phone.player()[2] - GameCanvas.camY;
        Phone.press(key);
        assertEquals("x after " + key, dx, Integer.signum(Phone.player()[1] - x));
        assertEquals("y after " + key, dy, Integer.signum(Phone.player()[2] - GameCanvas.camY - y));
    }

    @Test
    public void a_newGameLoadsTheLevelAndPlaysIt() {
        Phone.startPaidGame();
        Phone.awaitState(199, 10);
        assertEquals(16, GameCanvas.mapWidth);
        assertEquals(40, GameCanvas.mapHeight);
        assertNotNull(GameCanvas.icons);
        assertNotNull(GameCanvas.images[19]);
        assertNotNull(GameCanvas.images[54]);
        assertTrue(GameCanvas.currentMusic == GameCanvas.music1);
        assertEquals(Player.STARTED, GameCanvas.music1.getState());
        assertEquals("Level ", GameCanvas.levelLabel);

        // The missile launcher stands in row 16: it appears once that row comes into view.
        assertTrue(GameCanvas.camTileY > 16);
        // The camera has not reached row 16 yet, so the launcher (action 501) must not exist.
        assertEquals(0, count(GameCanvas.sprites, 501));
        Phone.await("the launcher", 5, () -> count(GameCanvas.sprites, 501) == 1);
        // The launcher appears exactly when the camera's tile row reaches 16.
        assertEquals(16, GameCanvas.camTileY);

        Phone.awaitState(200, 5);
        int camY = GameCanvas.camY;
        // No key is pressed here, so shots of action 10 must come from the game on its own; camY
        // falling meanwhile shows that the view scrolls up.
        Phone.await("shots", 2, () -> count(GameCanvas.playerShots, 10) > 0);
        assertTrue(GameCanvas.camY < camY);

        assertMoves(Phone.LEFT, -1, 0);
        assertMoves(Phone.RIGHT, 1, 0);
        assertMoves(Phone.UP, 0, -1);
        assertMoves(Phone.DOWN, 0, 1);
        // The number keys move diagonally: 1 up-left, 3 up-right, 7 down-left, 9 down-right.
        assertMoves('1', -1, -1);
        assertMoves('3', 1, -1);
        assertMoves('7', -1, 1);
        assertMoves('9', 1, 1);

        Phone.await("a hit on the enemy ahead", 10, () -> count(GameCanvas.sprites, 300) == 1);
        assertTrue(GameCanvas.score >= 50);
    }

    @Test
    public void b_flyingOverPickupsTakesThem() {
        // Health is lowered to 10 so that taking a pickup, which brings it back to 20, ends the
        // hold. The counts below are the stock after the pickups.
        Phone.player()[9] = 10;
        Phone.hold(Phone.UP, "the pickups", () -> Phone.player()[9] == 20);
        assertEquals(2, GameCanvas.weaponLevel);
        assertEquals(6, GameCanvas.missileCount);
        assertEquals(3, GameCanvas.bombCount);
    }

    @Test
    public void c_starFiresAMissileAwayFromTheTargetAndDestroysItClose() {
        Phone.await("the target", 20, () -> GameCanvas.targetActive);
        int x = GameCanvas.targetX, y = GameCanvas.targetY;
        // After twenty frames near the target the scroll must have slowed below 1000.
        Phone.frames(20);
        assertTrue(GameCanvas.scrollSpeed < 1000);
        // The first STAR spends one of the six missiles and leaves exactly one shot of action 11
        // in flight.
        Phone.press(Phone.STAR);
        assertEquals(200, GameCanvas.state);
        assertEquals(5, GameCanvas.missileCount);
        assertEquals(1, count(GameCanvas.playerShots, 11));

        // Moves right of the target by more than 12000, then vertically to within 9000 of a point
        // 15000 below it. The vertical direction is chosen from where the player is at that
        // moment.
        Phone.hold(Phone.RIGHT, "x", () -> Phone.player()[1] > x + 12000);
        Phone.hold(Phone.player()[2] > y + 24000 ? Phone.UP : Phone.DOWN, "y", () -> Math.abs(Phone.player()[2] - y - 15000) < 9000);
        // A STAR from close range ends the target and enters state 201 without spending a missile,
        // so the count stays 5.
        Phone.press(Phone.STAR);
        Phone.awaitState(201, 2);
        assertEquals(5, GameCanvas.missileCount);
        assertTrue(!GameCanvas.targetActive);
        Phone.press(Phone.FIRE);
        Phone.awaitState(200, 2);
    }

    @Test
    public void e_poundSetsOffTheSuperBombAndCrossing5000GivesALife() {
        int lives = GameCanvas.lives;
        int enemies = 0;
        for (int[] s : GameCanvas.sprites) {
            // Enemies are counted as active sprites with slot 12 above 0, leaving out action 202.
            if (s[0] != 0 && s[12] > 0 && s[7] != 202) {
                enemies++;
            }
        }
        assertTrue(enemies > 1);
        // A score of 4990 means the bomb's kills push it past 5000, which must add exactly one
        // life.
        GameCanvas.score = 4990;
        Phone.press(Phone.POUND);
        assertEquals(2, GameCanvas.bombCount);
        assertTrue(GameCanvas.explodeRadius > 0);
        Phone.await("the blast", 5, () -> GameCanvas.explodeRadius == 0);
        Phone.frames(2);
        for (int[] s : GameCanvas.sprites) {
            // After the blast every active sprite has slot 12 at 0 or below, or is of action 202.
            assertTrue(s[0] == 0 || s[12] <= 0 || s[7] == 202);
        }
        assertTrue(GameCanvas.score > 5000);
        assertEquals(lives + 1, GameCanvas.lives);
    }

    @Test
    public void f_theLevelEndThenFireStartsTheNextLevel() {
        Phone.awaitState(204, 30);
        int score = GameCanvas.score;
        Phone.press(Phone.FIRE);
        Phone.awaitState(199, 10);
        // FIRE at the level end raises levelNumber from 0 to 1 and keeps the score. No action-300
        // sprite carries over.
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals(score, GameCanvas.score);
        assertEquals(0, count(GameCanvas.sprites, 300));
        Phone.awaitState(200, 5);
    }

    @Test
    public void g_aHitWithNoHealthLeftKillsAndFireRetries() {
        int lives = GameCanvas.lives;
        // Zero health dies at the next hit (state 202) and costs one life.
        Phone.player()[9] = 0;
        Phone.awaitState(202, 30);
        assertEquals(lives - 1, GameCanvas.lives);
        int score = GameCanvas.score;
        Phone.press(Phone.FIRE);
        Phone.awaitState(199, 10);
        assertEquals(1, GameCanvas.levelNumber);
        // Retrying restores health to 20 and resets the weapon to 1, missiles to 0 and bombs to 0,
        // while the level and at least the score are kept.
        assertEquals(20, Phone.player()[9]);
        assertEquals(1, GameCanvas.weaponLevel);
        assertEquals(0, GameCanvas.missileCount);
        assertEquals(0, GameCanvas.bombCount);
        assertTrue(GameCanvas.score >= score);
        Phone.awaitState(200, 5);
    }

    @Test
    public void h_theLastLifeLostEndsTheGameInNameEntryOrTheTitle() {
        // With no lives left, the death drops lives to -1. FIRE then goes through name entry
        // (399), the table (400) and the title (10).
        GameCanvas.lives = 0;
        Phone.player()[9] = 0;
        Phone.awaitState(202, 30);
        assertEquals(-1, GameCanvas.lives);
        Phone.press(Phone.FIRE);
        Phone.awaitState(399, 5);
        Phone.press(Phone.FIRE);
        Phone.awaitState(400, 5);
        Phone.press(Phone.FIRE);
        Phone.awaitState(10, 5);

        // A game over with no score does not qualify for the table.
        Phone.press(Phone.FIRE);
        Phone.awaitState(200, 15);
        // Ends this new game at the title so the class leaves no game in progress.
        Phone.loseTheGame();
    }
}
