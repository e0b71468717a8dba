/*
 * Stand-in for the Samsung clipboard SDK (com.samsung.android.content.clipboard), a device part
 * that no registry serves: only the members the wrapper calls, with no clipboard service behind
 * them.
 */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;

public class SemHtmlClipData extends SemClipData {

    private String value;
    private ClipData clipData;

    public void setClipData(ClipData clipData) {
        this.clipData = clipData;
    }

    public String getHtml() {
        return value;
    }

    public void setHtml(String value) {
        this.value = value;
    }
}
