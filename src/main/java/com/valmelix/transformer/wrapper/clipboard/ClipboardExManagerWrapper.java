package com.valmelix.transformer.wrapper.clipboard;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardFormatListener;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;
import android.sec.clipboard.data.ClipboardData;

import java.util.ArrayList;

/**
 * Base for clipboard wrappers. Each override writes an entry line under TAG and then forwards to
 * delegate. A subclass can replace single calls and inherit plain forwarding for the rest.
 */
abstract class ClipboardExManagerWrapper extends ClipboardExManager {

    protected final ClipboardExManager delegate;

    protected static final String TAG = "FPClipboardExManager";

    ClipboardExManagerWrapper(final Context context, final ClipboardExManager delegate) {
        // The superclass gets a Handler bound to the main looper. Whatever it posts through that
        // handler runs on the UI thread, whichever thread builds the wrapper.
        super(context, new Handler(Looper.getMainLooper()));
        // The state that super(...) builds is separate from delegate. Every call forwarded below
        // reads and changes only the delegate.
        this.delegate = delegate;
    }

    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION", justification = "Overriding 3rd party method that violates naming convention")
    @Override
    public boolean AddClipboardFormatListener(final IClipboardFormatListener listener) {
        // Logging comes before forwarding, so the entry line appears even when the delegate call
        // throws.
        TextClassifierHook.log(TAG, "Entering AddClipboardFormatListener(IClipboardFormatListener)");
        return delegate.AddClipboardFormatListener(listener);
    }

    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION", justification = "Overriding 3rd party method that violates naming convention")
    @Override
    public boolean RegistClipboardWorkingFormUiInterface(final IClipboardWorkingFormUiInterface icwfui) {
        TextClassifierHook.log(TAG, "Entering RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface)");
        return delegate.RegistClipboardWorkingFormUiInterface(icwfui);
    }

    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION", justification = "Overriding 3rd party method that violates naming convention")
    @Override
    public boolean RegistScrapWorkingFormUiInterface(final IClipboardWorkingFormUiInterface icwfui) {
        TextClassifierHook.log(TAG, "Entering RegistScrapWorkingFormUiInterface(IClipboardWorkingFormUiInterface)");
        return delegate.RegistScrapWorkingFormUiInterface(icwfui);
    }

    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION", justification = "Overriding 3rd party method that violates naming convention")
    @Override
    public boolean RemoveClipboardFormatListener(final IClipboardFormatListener listener) {
        TextClassifierHook.log(TAG, "Entering RemoveClipboardFormatListener(IClipboardFormatListener)");
        return delegate.RemoveClipboardFormatListener(listener);
    }

    @Override
    public void callPasteApplication(final ClipboardData data) {
        TextClassifierHook.log(TAG, "Entering callPasteApplication(ClipboardData)");
        delegate.callPasteApplication(data);
    }

    @Override
    public void callPasteMenuFromApp(final int i) {
        TextClassifierHook.log(TAG, "Entering callPasteMenuFromApp(int)");
        delegate.callPasteMenuFromApp(i);
    }

    @Override
    public void clearClipboardFormat() {
        TextClassifierHook.log(TAG, "Entering clearClipboardFormat()");
        delegate.clearClipboardFormat();
    }

    @Override
    public void clearFilter() {
        TextClassifierHook.log(TAG, "Entering clearFilter()");
        delegate.clearFilter();
    }

    @Override
    public void dismissUIDataDialog() {
        TextClassifierHook.log(TAG, "Entering dismissUIDataDialog()");
        delegate.dismissUIDataDialog();
    }

    @Override
    public void dismissDialog() {
        TextClassifierHook.log(TAG, "Entering dismissDialog()");
        delegate.dismissDialog();
    }

    /**
     * The raw ArrayList matches the superclass signature. Elements come back unchecked, exactly as
     * delegate returns them.
     */
    @Override
    public ArrayList getClipedStrings(final int i, final int j) {
        TextClassifierHook.log(TAG, "Entering getClipedStrings(int, int)");
        return delegate.getClipedStrings(i, j);
    }

    @Override
    public int getContainerID() {
        TextClassifierHook.log(TAG, "Entering getContainerID()");
        return delegate.getContainerID();
    }

    @Override
    public boolean getFrozenState() {
        TextClassifierHook.log(TAG, "Entering getFrozenState()");
        return delegate.getFrozenState();
    }

    @Override
    public int getPersonaId() {
        TextClassifierHook.log(TAG, "Entering getPersonaId()");
        return delegate.getPersonaId();
    }

    @Override
    public float getPreviewIconXpos() {
        TextClassifierHook.log(TAG, "Entering getPreviewIconXpos()");
        return delegate.getPreviewIconXpos();
    }

    @Override
    public float getPreviewIconYpos() {
        TextClassifierHook.log(TAG, "Entering getPreviewIconYpos()");
        return delegate.getPreviewIconYpos();
    }

    @Override
    public int getScrapDataSize() {
        TextClassifierHook.log(TAG, "Entering getScrapDataSize()");
        return delegate.getScrapDataSize();
    }

    @Override
    public boolean hasAppClipboardListener() {
        TextClassifierHook.log(TAG, "Entering hasAppClipboardListener()");
        return delegate.hasAppClipboardListener();
    }

    /**
     * Unlike its neighbours, hasData is not forwarded. context is ignored, and the answer comes
     * from hasDataOf(j) on this object, which a subclass may override.
     */
    @Override
    public boolean hasData(final Context context, final int j) {
        TextClassifierHook.log(TAG, "Entering hasData(Context, int)");
        return hasDataOf(j);
    }

    @Override
    public void hideUIFloatingIcon() {
        TextClassifierHook.log(TAG, "Entering hideUIFloatingIcon()");
        delegate.hideUIFloatingIcon();
    }

    @Override
    public boolean isFiltered() {
        TextClassifierHook.log(TAG, "Entering isFiltered()");
        return delegate.isFiltered();
    }

    @Override
    public boolean isShowing() {
        TextClassifierHook.log(TAG, "Entering isShowing()");
        return delegate.isShowing();
    }

    @Override
    public boolean iscalledPasteMenuFromApp() {
        TextClassifierHook.log(TAG, "Entering iscalledPasteMenuFromApp()");
        return delegate.iscalledPasteMenuFromApp();
    }

    @Override
    public void requestPaste(final ClipboardData data) {
        TextClassifierHook.log(TAG, "Entering requestPaste(ClipboardData)");
        delegate.requestPaste(data);
    }

    @Override
    public void sendCropRect(final Rect r, final boolean flag) {
        TextClassifierHook.log(TAG, "Entering sendCropRect(Rect, boolean)");
        delegate.sendCropRect(r, flag);
    }

    /**
     * ClipboardEventListener is a member type inherited from the superclass, so it resolves here
     * without an import.
     */
    @Override
    public void setClipboardFormat(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering setClipboardFormat(int, ClipboardEventListener)");
        delegate.setClipboardFormat(i, listener);
    }

    @Override
    public boolean setDataWithoutNoti(final Context context, final ClipboardData data) {
        TextClassifierHook.log(TAG, "Entering setDataWithoutNoti(Context, ClipboardData)");
        return delegate.setDataWithoutNoti(context, data);
    }

    @Override
    public boolean setDataWithoutSendingOrginalClipboard(final Context context, final ClipboardData data) {
        TextClassifierHook.log(TAG, "Entering setDataWithoutSendingOrginalClipboard(Context, ClipboardData)");
        return delegate.setDataWithoutSendingOrginalClipboard(context, data);
    }

    @Override
    public void setFilter(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering setFilter(int, ClipboardEventListener)");
        delegate.setFilter(i, listener);
    }

    /**
     * Both setPasteFrozen overloads forward to the overload with the same parameters. Their log
     * lines differ only in the parameter list.
     */
    @Override
    public void setPasteFrozen(final IClipboardDataPasteEvent event) {
        TextClassifierHook.log(TAG, "Entering setPasteFrozen(IClipboardDataPasteEvent)");
        delegate.setPasteFrozen(event);
    }

    @Override
    public void setPasteFrozen(final int i, final IClipboardDataPasteEvent event) {
        TextClassifierHook.log(TAG, "Entering setPasteFrozen(int, IClipboardDataPasteEvent)");
        delegate.setPasteFrozen(i, event);
    }

    @Override
    public void setThawPaste() {
        TextClassifierHook.log(TAG, "Entering setThawPaste()");
        delegate.setThawPaste();
    }

    @Override
    public boolean showClipboard(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering showClipboard(int, ClipboardEventListener)");
        return delegate.showClipboard(i, listener);
    }

    @Override
    public void showDialog() {
        TextClassifierHook.log(TAG, "Entering showDialog()");
        delegate.showDialog();
    }

    @Override
    public boolean showDialog(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering showDialog(int, ClipboardEventListener)");
        return delegate.showDialog(i, listener);
    }

    @Override
    public void showUIDataDialog() {
        TextClassifierHook.log(TAG, "Entering showUIDataDialog()");
        delegate.showUIDataDialog();
    }

    @Override
    public void showUIFloatingIcon() {
        TextClassifierHook.log(TAG, "Entering showUIFloatingIcon()");
        delegate.showUIFloatingIcon();
    }

    @Override
    public void unRegistClipboardWorkingFormUiInterface() {
        TextClassifierHook.log(TAG, "Entering unRegistClipboardWorkingFormUiInterface()");
        delegate.unRegistClipboardWorkingFormUiInterface();
    }

    @Override
    public void updateClipboard(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering updateClipboard(int, ClipboardEventListener)");
        delegate.updateClipboard(i, listener);
    }

    @Override
    public void updateData(final IClipboardDataPasteEvent event) {
        TextClassifierHook.log(TAG, "Entering updateData(IClipboardDataPasteEvent)");
        delegate.updateData(event);
    }

    /**
     * The int variant forwards i unchanged. No range check is done here.
     */
    @Override
    public void updateData(final int i, final IClipboardDataPasteEvent event) {
        TextClassifierHook.log(TAG, "Entering updateData(int, IClipboardDataPasteEvent)");
        delegate.updateData(i, event);
    }

    @Override
    public void updateFilter(final int i, final ClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "Entering updateFilter(int, ClipboardEventListener)");
        delegate.updateFilter(i, listener);
    }
}
