/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataText extends ClipboardData {

    private CharSequence value;

    public ClipboardDataText() {
        super(2);
    }

    public CharSequence GetText() {
        return value;
    }

    public void SetText(CharSequence value) {
        this.value = value;
    }
}
