/*
 * Stand-in for the Samsung clipboard SDK (com.samsung.android.content.clipboard), a device part
 * that no registry serves: only the members the wrapper calls, with no clipboard service behind
 * them.
 */
package com.samsung.android.content.clipboard.data;

import android.content.Intent;

public class SemIntentClipData extends SemClipData {

    private Intent value;

    public Intent getIntent() {
        return value;
    }

    public void setIntent(Intent value) {
        this.value = value;
    }
}
