/*
 * Stand-in for the Samsung clipboard SDK (com.samsung.android.content.clipboard), a device part
 * that no registry serves: only the members the wrapper calls, with no clipboard service behind
 * them.
 */
package com.samsung.android.content.clipboard.data;

public abstract class SemClipData {
}
