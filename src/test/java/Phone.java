import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game from AIMS on MicroEmulator's headless 240x320 phone in this JVM, so a test sees
 * the same GameCanvas statics the game uses, and presses the phone's keys as its keypad does.
 */
final class Phone {
    /**
     * STAR and POUND are the codes of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
                     STAR = 42, POUND = 35;

    /** Starts the emulator with AIMS; returns once startApp has shown the splash and started the game. */
    static void start() {
        // The system class loader gives the game the same GameCanvas statics the tests read;
        // records kept in memory make each JVM start with none.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "AIMS"});
    }

    /** Starts the phone and, from the title, a new game behind the pay gate, which only a test may open. */
    static void startPaidGame() {
        start();
        awaitState(10, 10);
        // Set after the title shows and before FIRE, so that Start game passes the gate.
        PayGate.paid = true;
        press(FIRE);
    }

    static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess();
    }

    static DisplayAccess display() {
        return midlet().getDisplayAccess();
    }

    /** Polls until the condition holds, failing after the given seconds. */
    static void await(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The deadline is only checked while the condition is false, so a condition that
            // already holds never fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    /** Waits until the game shows the state with its bars open. */
    static void awaitState(int state, int seconds) {
        // Also waiting for transitionSpeed 0 keeps keys from being pressed while the bars still
        // move.
        await("state " + state + " (now " + GameCanvas.state + ")", seconds,
                () -> GameCanvas.state == state && GameCanvas.transitionSpeed == 0);
    }

    static int[] player() {
        return GameCanvas.sprites[GameCanvas.playerIndex];
    }

    /** Plays on with health and lives kept up, retrying after a death, until the game shows the state. */
    static void playTo(int state, int seconds) {
        await("state " + state, seconds, () -> {
            // Runs on each 5 ms poll: lives stay at 3, a death (202) is retried with FIRE, and
            // health is refilled in states 200 to 203; a press made here counts against the time.
            GameCanvas.lives = 3;
            if (GameCanvas.state == 202 && GameCanvas.transitionSpeed == 0) {
                press(FIRE);
            } else if (GameCanvas.state >= 200 && GameCanvas.state < 204) {
                player()[9] = 20;
            }
            return GameCanvas.state == state && GameCanvas.transitionSpeed == 0;
        });
    }

    /** Plays to the level's end, counts it as the given level (numbered from 0), and goes on with FIRE. */
    static void goOnAfterLevel(int levelNumber) {
        playTo(204, 60);
        // Set at the level end and before FIRE, so the next load is levelNumber + 1.
        GameCanvas.levelNumber = levelNumber;
        press(FIRE);
    }

    /** Loses the game in progress at the next hit, with no score, so that it ends at the title. */
    static void loseTheGame() {
        GameCanvas.lives = 0;
        player()[9] = 0;
        awaitState(202, 30);
        // With score 0 at the death, FIRE goes to the title rather than to name entry.
        GameCanvas.score = 0;
        press(FIRE);
        awaitState(10, 5);
    }

    static void frames(int n) {
        // For example, at 20 fps, 3 frames are 150 ms.
        sleep(n * 1000L / GameCanvas.fps);
    }

    /** Holds the key until the condition holds, then lets it go. */
    static void hold(int key, String what, BooleanSupplier until) {
        display().keyPressed(key);
        try {
            await(what, 20, until);
        } finally {
            // The key is released even on a timeout, so that it is not still held in the next
            // test.
            display().keyReleased(key);
        }
        frames(2);
    }

    /** A short press: down for about three frames. */
    static void press(int key) {
        display().keyPressed(key);
        frames(3);
        display().keyReleased(key);
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
