import java.util.Vector;

/**
 * The banners shown under the board ("White moves", "Black can't move", ...), one at a time for a
 * set time, and the hint: the moves the computer would play for the side to move. Banners must be
 * the literals Board.drawMessageBox compares by reference.
 */
public final class MessageTimer {
    private final GameEngine engine;
    private final Vector queue = new Vector();
    private long shownUntil = 0;
    /**
     * The hint row (four 4-byte moves, 0x81 ends it), or null when no hint is shown.
     */
    public byte[] hint = null;

    public MessageTimer(GameEngine engine) {
        this.engine = engine;
    }

    public final void add(String message) {
        queue.addElement(message);
        if (queue.size() == 1) {
            start(1500);
        }
        GameEngine.messagePending = true;
    }

    /**
     * Shows the current banner for ms milliseconds from now.
     */
    public final void start(long ms) {
        shownUntil = System.currentTimeMillis() + ms;
    }

    public final void showNext() {
        if (!queue.isEmpty()) {
            queue.removeElementAt(0);
        }
        GameEngine.messagePending = !queue.isEmpty();
    }

    /**
     * The banner to draw now, "" when none; a banner whose time is up gives way to the next.
     */
    public final String current() {
        if (!queue.isEmpty() && System.currentTimeMillis() >= shownUntil) {
            showNext();
            start(1500);
        }
        return queue.isEmpty() ? "" : (String) queue.elementAt(0);
    }

    public final void showHint() {
        hint = engine.findHint();
    }

    public final void clear() {
        queue.removeAllElements();
        GameEngine.messagePending = false;
        hint = null;
    }
}
