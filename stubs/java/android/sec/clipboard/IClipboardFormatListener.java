/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard;

public interface IClipboardFormatListener {
}
