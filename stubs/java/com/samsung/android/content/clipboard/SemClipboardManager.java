/*
 * Stand-in for the Samsung clipboard SDK (com.samsung.android.content.clipboard), a device part
 * that no registry serves: only the members the wrapper calls, with no clipboard service behind
 * them.
 */
package com.samsung.android.content.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.os.RemoteException;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;

import com.samsung.android.content.clipboard.data.SemClipData;

import java.util.ArrayList;
import java.util.List;

public class SemClipboardManager {

    public interface OnPasteListener {
    }

    public interface OnAddClipResultListener {
    }

    public SemClipboardManager() {
    }

    public SemClipData getClip(String id) throws RemoteException { return null; }
    public boolean clearFilter(int i, OnPasteListener listener) { return false; }
    public boolean isShowing() { return false; }
    public boolean isFilterRequired() { return false; }
    public void dismissDialog() { }
    public void updateFilter(int i, OnPasteListener listener) { }
    public void filterClip(int i, OnPasteListener listener) { }
    public List getClips() throws RemoteException { return new ArrayList(); }
    public int getPersonaId() { return 0; }
    public boolean isClipboardAllowedToUse(int i) { return false; }
    public boolean isFiltered() { return false; }
    public void pasteClip(String id) throws RemoteException { }
    public boolean registClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface ui) { return false; }
    /**
     * Listeners are dropped, so no clipboard event reaches them, unlike on a device.
     */
    public void registerClipboardEventListener(SemClipboardEventListener listener) { }
    public boolean removeAll() throws RemoteException { return false; }
    public boolean removeClip(String id) throws RemoteException { return false; }
    public void requestPaste(SemClipData data) { }
    /**
     * setData and the other setters store nothing, so getLatestClip and getCount still show no
     * clips afterwards, unlike on a device.
     */
    public int setData(Context context, ClipData data, boolean persistable) { return 0; }
    public int setDataWithoutNoti(Context context, SemClipData data) { return 0; }
    public int setDataWithoutSendingOrginalClipboard(Context context, SemClipData data) { return 0; }
    public void showDialog() { }
    public boolean showDialog(int i, OnPasteListener listener) { return false; }
    public void unRegistClipboardWorkingFormUiInterface() { }
    public void unregisterClipboardEventListener(SemClipboardEventListener listener) { }
    public boolean updateClip(String id, SemClipData data) throws RemoteException { return false; }
    public void updateDialogShowingState(boolean showing) throws RemoteException { }
    public boolean isEnabled() { return false; }
    public void addClip(Context context, SemClipData data, OnAddClipResultListener listener) { }
    public SemClipData getLatestClip(int position) { return null; }
    public int getCount() { return 0; }
}
