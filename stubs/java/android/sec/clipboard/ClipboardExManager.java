/*
 * Stand-in for the Samsung clipboard SDK (android.sec.clipboard), a device part that no
 * registry serves: only the members the wrapper calls, with no clipboard service behind them.
 */
package android.sec.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;

import java.util.ArrayList;

public class ClipboardExManager {

    /** Present only in the stand-in: tells the wrapper that this is not a Samsung device. */
    public static final boolean MOBILEIRON_DUMMY_STUB = true;

    public interface ClipboardEventListener {
    }

    public ClipboardExManager(Context context, Handler handler) {
    }

    public boolean AddClipboardFormatListener(IClipboardFormatListener listener) { return false; }
    public boolean RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface ui) { return false; }
    public boolean RegistScrapWorkingFormUiInterface(IClipboardWorkingFormUiInterface ui) { return false; }
    public boolean RemoveClipboardFormatListener(IClipboardFormatListener listener) { return false; }
    public void callPasteApplication(ClipboardData data) { }
    public void callPasteMenuFromApp(int i) { }
    public void clearClipboardFormat() { }
    public void clearFilter() { }
    public void dismissUIDataDialog() { }
    public void dismissDialog() { }
    public ArrayList getClipedStrings(int i, int j) { return new ArrayList(); }
    public int getContainerID() { return 0; }
    public boolean getFrozenState() { return false; }
    public int getPersonaId() { return 0; }
    public float getPreviewIconXpos() { return 0f; }
    public float getPreviewIconYpos() { return 0f; }
    public int getScrapDataSize() { return 0; }
    public boolean hasAppClipboardListener() { return false; }
    public boolean hasData(Context context, int format) { return hasDataOf(format); }
    public boolean hasData(int format) { return hasDataOf(format); }
    public boolean hasDataOf(int format) { return false; }
    public void hideUIFloatingIcon() { }
    public boolean isFiltered() { return false; }
    public boolean isShowing() { return false; }
    public boolean iscalledPasteMenuFromApp() { return false; }
    public void requestPaste(ClipboardData data) { }
    public void sendCropRect(Rect r, boolean flag) { }
    public void setClipboardFormat(int i, ClipboardEventListener listener) { }
    public boolean setDataWithoutNoti(Context context, ClipboardData data) { return false; }
    public boolean setDataWithoutSendingOrginalClipboard(Context context, ClipboardData data) { return false; }
    public void setFilter(int i, ClipboardEventListener listener) { }
    public void setPasteFrozen(IClipboardDataPasteEvent event) { }
    public void setPasteFrozen(int i, IClipboardDataPasteEvent event) { }
    public void setThawPaste() { }
    public boolean showClipboard(int i, ClipboardEventListener listener) { return false; }
    public void showDialog() { }
    public boolean showDialog(int i, ClipboardEventListener listener) { return false; }
    public void showUIDataDialog() { }
    public void showUIFloatingIcon() { }
    public void unRegistClipboardWorkingFormUiInterface() { }
    public void updateClipboard(int i, ClipboardEventListener listener) { }
    public void updateData(IClipboardDataPasteEvent event) { }
    public void updateData(int i, IClipboardDataPasteEvent event) { }
    public void updateFilter(int i, ClipboardEventListener listener) { }
    public ClipboardData getData(int format) { return null; }
    public ClipboardData getData(Context context, int format) { return null; }
    public boolean getData(Context context, int format, IClipboardDataPasteEvent event) { return false; }
    public int getDataListSize() { return 0; }
    public boolean setData(Context context, ClipboardData data) { return false; }
    public boolean setData(Context context, ClipData data, boolean persistable) { return false; }
}
