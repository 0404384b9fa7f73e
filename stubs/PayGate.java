import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the carrier billing gate, which is not here. It always answers unpaid: no
 * setting, start option, key or date makes it paid, and the billing service it would ask
 * always refuses. Only a test's own call may set paid.
 */
public class PayGate {
    static boolean paid = false;

    /**
     * Paid, true. Unpaid, puts the game on its pay screen (state -1) and returns false.
     */
    public static boolean canStart() {
        if (paid) {
            return true;
        }
        GameCanvas.payLines = new String[] {"A new game must be", "paid for through", "your carrier.", "Pay now?"};
        GameCanvas.state = -1;
        return false;
    }

    /**
     * On the pay screen the left soft key asks the billing service, which refuses; that key is
     * consumed. Every other key goes on to the game.
     */
    public boolean consumeKey(int keyCode) {
        if (GameCanvas.state != -1 || keyCode != -6) {
            return false;
        }
        GameCanvas.payLines = new String[] {"The payment was", "refused."};
        return true;
    }

    /**
     * The stand-in draws nothing of its own.
     */
    public boolean paintOverlay(Graphics g) {
        return false;
    }
}
