/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard.data;

/** A clip of one format: 2 text, 4 HTML fragment, 5 URI, 6 intent. */
public abstract class ClipboardData {

    private final int format;

    protected ClipboardData(int format) {
        this.format = format;
    }

    public int GetFomat() {
        return format;
    }
}
