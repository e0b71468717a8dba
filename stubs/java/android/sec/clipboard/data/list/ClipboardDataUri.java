/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard.data.list;

import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataUri extends ClipboardData {

    private Uri value;

    public ClipboardDataUri() {
        super(5);
    }

    public Uri GetUri() {
        return value;
    }

    public void SetUri(Uri value) {
        this.value = value;
    }
}
