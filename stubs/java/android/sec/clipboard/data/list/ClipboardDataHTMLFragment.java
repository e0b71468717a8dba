/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataHTMLFragment extends ClipboardData {

    private CharSequence value;

    public ClipboardDataHTMLFragment() {
        super(4);
    }

    public CharSequence GetHTMLFragment() {
        return value;
    }

    public void SetHTMLFragment(CharSequence value) {
        this.value = value;
    }
}
