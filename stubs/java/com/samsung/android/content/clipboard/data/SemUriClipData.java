/*
 * Stand-in for the Samsung clipboard SDK (com.samsung.android.content.clipboard), a device part
 * that no registry serves: only the members the wrapper calls, with no clipboard service behind
 * them.
 */
package com.samsung.android.content.clipboard.data;

import android.net.Uri;

public class SemUriClipData extends SemClipData {

    private Uri value;

    public Uri getUri() {
        return value;
    }

    public void setUri(Uri value) {
        this.value = value;
    }
}
