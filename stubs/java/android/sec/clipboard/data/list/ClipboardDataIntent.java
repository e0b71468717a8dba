/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard.data.list;

import android.content.Intent;
import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataIntent extends ClipboardData {

    private Intent value;

    public ClipboardDataIntent() {
        super(6);
    }

    public Intent GetIntent() {
        return value;
    }

    public void SetIntent(Intent value) {
        this.value = value;
    }
}
