package com.valmelix.transformer.wrapper.clipboard;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;

import com.valmelix.util.HiddenMethodInvoker;
import com.samsung.android.content.clipboard.SemClipboardEventListener;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
abstract class SemClipboardManagerWrapper extends SemClipboardManager {

    protected final HiddenMethodInvoker reflector;
    protected final SemClipboardManager delegate;

    protected static final String TAG = "FPSemClipboardManager";

    /**
     * reflective is fixed at construction, so one instance never mixes the two paths.
     */
    protected final boolean reflective;

    /**
     * The implicit super() leaves this object's own superclass state at its defaults. All work
     * goes to delegate, directly or by reflection.
     */
    SemClipboardManagerWrapper(final SemClipboardManager delegate, final boolean reflective) {
        this.delegate = delegate;
        this.reflective = reflective;
        // reflector looks methods up on the SemClipboardManager class name and calls them on
        // delegate. Each name string and Class array below must match a declared signature
        // exactly, or the lookup fails.
        this.reflector = new HiddenMethodInvoker(SemClipboardManager.class.getName(), delegate);
    }

    @Override
    public SemClipData getClip(final String s) throws RemoteException {
        TextClassifierHook.log(TAG, "getClip");
        final Object[] array = {s};
        // The Class array, not the argument values, selects the overload. It must list the
        // declared parameter types in order.
        final Class[] array2 = {String.class};
        return (SemClipData) (reflective ? reflector.invoke("getClip", array, array2) : delegate.getClip(s));
    }

    @Override
    public boolean clearFilter(final int i, final OnPasteListener onPasteListener) {
        final Object[] array = {i, onPasteListener};
        // Integer.TYPE (int.class), not Integer.class, because the target takes a primitive int.
        // Reflection unboxes the boxed i in array when it invokes the method.
        final Class[] array2 = {Integer.TYPE, OnPasteListener.class};
        // The cast unboxes invoke's Object result. A null result throws NullPointerException
        // here.
        final boolean booleanValue = reflective ? (boolean) reflector.invoke("clearFilter", array, array2) : delegate.clearFilter(i, onPasteListener);
        // clearFilter, isShowing and isFilterRequired log after the call with its result. So no
        // line is written when the call throws.
        TextClassifierHook.log(TAG, "clearFilter " + i + " result: " + booleanValue);
        return booleanValue;
    }

    @Override
    public boolean isShowing() {
        final Object[] array = {};
        final Class[] array2 = {};
        boolean booleanValue = reflective ? (boolean) reflector.invoke("isShowing", array, array2) : delegate.isShowing();
        TextClassifierHook.log(TAG, "isShowing " + booleanValue);
        return booleanValue;
    }

    @Override
    public boolean isFilterRequired() {
        final Object[] array = {};
        final Class[] array2 = {};
        boolean booleanValue = reflective ? (boolean) reflector.invoke("isFilterRequired", array, array2) : delegate.isFilterRequired();
        TextClassifierHook.log(TAG, "isFilterRequired " + booleanValue);
        return booleanValue;
    }

    @Override
    public void dismissDialog() {
        TextClassifierHook.log(TAG, "dismissDialog");
        if (reflective) {
            final Object[] array = {};
            final Class[] array2 = {};
            reflector.invoke("dismissDialog", array, array2);
        } else {
            delegate.dismissDialog();
        }
    }

    @Override
    public void updateFilter(final int i, final OnPasteListener onPasteListener) {
        TextClassifierHook.log(TAG, "updateFilter " + i);
        if (reflective) {
            final Object[] array = {i, onPasteListener};
            final Class[] array2 = {Integer.TYPE, OnPasteListener.class};
            reflector.invoke("updateFilter", array, array2);
        } else {
            delegate.updateFilter(i, onPasteListener);
        }
    }

    @Override
    public void filterClip(final int i, final OnPasteListener onPasteListener) {
        TextClassifierHook.log(TAG, "filterClip");
        if (reflective) {
            final Object[] array = {i, onPasteListener};
            final Class[] array2 = {Integer.TYPE, OnPasteListener.class};
            reflector.invoke("filterClip", array, array2);
        } else {
            delegate.filterClip(i, onPasteListener);
        }
    }

    @Override
    public List getClips() throws RemoteException {
        TextClassifierHook.log(TAG, "getClips");
        final Object[] array = {};
        final Class[] array2 = {};
        return (List) (reflective ? reflector.invoke("getClips", array, array2) : delegate.getClips());
    }

    @Override
    public int getPersonaId() {
        TextClassifierHook.log(TAG, "getPersonaId");
        final Object[] array = {};
        final Class[] array2 = {};
        // The ternary mixes Integer and int, so both branches become int. A null from invoke
        // throws NullPointerException on unboxing.
        return reflective ? (Integer) reflector.invoke("getPersonaId", array, array2) : delegate.getPersonaId();
    }

    @Override
    public boolean isClipboardAllowedToUse(final int i) {
        TextClassifierHook.log(TAG, "isClipboardAllowedToUse");
        final Object[] array = {i};
        final Class[] array2 = {Integer.TYPE};
        return reflective ? (Boolean) reflector.invoke("isClipboardAllowedToUse", array, array2) : delegate.isClipboardAllowedToUse(i);
    }

    @Override
    public boolean isFiltered() {
        TextClassifierHook.log(TAG, "isFiltered");
        final Object[] array = {};
        final Class[] array2 = {};
        return reflective ? (Boolean) reflector.invoke("isFiltered", array, array2) : delegate.isFiltered();
    }

    @Override
    public void pasteClip(final String s) throws RemoteException {
        // The clip id s is written into the log text.
        TextClassifierHook.log(TAG, "pasteClip " + s);
        if (reflective) {
            final Object[] array = {s};
            final Class[] array2 = {String.class};
            reflector.invoke("pasteClip", array, array2);
        } else {
            delegate.pasteClip(s);
        }
    }

    @Override
    public boolean registClipboardWorkingFormUiInterface(final IClipboardWorkingFormUiInterface icwfui) {
        TextClassifierHook.log(TAG, "registClipboardWorkingFormUiInterface");
        final Object[] array = {icwfui};
        final Class[] array2 = {IClipboardWorkingFormUiInterface.class};
        return reflective ? (Boolean) reflector.invoke("registClipboardWorkingFormUiInterface", array, array2) : delegate.registClipboardWorkingFormUiInterface(icwfui);
    }

    @Override
    public void registerClipboardEventListener(final SemClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "registerClipboardEventListener");
        if (reflective) {
            final Object[] array = {listener};
            final Class[] array2 = {SemClipboardEventListener.class};
            reflector.invoke("registerClipboardEventListener", array, array2);
        } else {
            delegate.registerClipboardEventListener(listener);
        }
    }

    @Override
    public boolean removeAll() throws RemoteException {
        TextClassifierHook.log(TAG, "removeAll");
        final Object[] array = {};
        final Class[] array2 = {};
        return reflective ? (Boolean) reflector.invoke("removeAll", array, array2) : delegate.removeAll();
    }

    @Override
    public boolean removeClip(final String s) throws RemoteException {
        TextClassifierHook.log(TAG, "removeClip");
        final Object[] array = {s};
        final Class[] array2 = {String.class};
        return reflective ? (Boolean) reflector.invoke("removeClip", array, array2) : delegate.removeClip(s);
    }

    @Override
    public void requestPaste(final SemClipData data) {
        TextClassifierHook.log(TAG, "requestPaste");
        if (reflective) {
            final Object[] array = {data};
            final Class[] array2 = {SemClipData.class};
            reflector.invoke("requestPaste", array, array2);
        } else {
            delegate.requestPaste(data);
        }
    }

    @Override
    public int setData(final Context context, final ClipData data, final boolean persistable) {
        TextClassifierHook.log(TAG, "setData");
        // persistable is boxed into array. Boolean.TYPE makes the lookup match a primitive boolean
        // parameter.
        final Object[] array = {context, data, persistable};
        final Class[] array2 = {Context.class, ClipData.class, Boolean.TYPE};
        return reflective ? (Integer) reflector.invoke("setData", array, array2) : delegate.setData(context, data, persistable);
    }

    @Override
    public int setDataWithoutNoti(final Context context, final SemClipData data) {
        TextClassifierHook.log(TAG, "setDataWithoutNoti");
        final Object[] array = {context, data};
        final Class[] array2 = {Context.class, SemClipData.class};
        return reflective ? (Integer) reflector.invoke("setDataWithoutNoti", array, array2) : delegate.setDataWithoutNoti(context, data);
    }

    @Override
    public int setDataWithoutSendingOrginalClipboard(final Context context, final SemClipData data) {
        TextClassifierHook.log(TAG, "setDataWithoutSendingOrginalClipboard");
        final Object[] array = {context, data};
        final Class[] array2 = {Context.class, SemClipData.class};
        return reflective ? (Integer) reflector.invoke("setDataWithoutSendingOrginalClipboard", array, array2) : delegate.setDataWithoutSendingOrginalClipboard(context, data);
    }

    @Override
    public void showDialog() {
        TextClassifierHook.log(TAG, "showDialog");
        if (reflective) {
            final Object[] array = {};
            final Class[] array2 = {};
            reflector.invoke("showDialog", array, array2);
        } else {
            delegate.showDialog();
        }
    }

    @Override
    public boolean showDialog(final int i, final SemClipboardManager.OnPasteListener onPasteListener) {
        // Both showDialog overloads log the same text, so the log alone does not show which one
        // ran.
        TextClassifierHook.log(TAG, "showDialog");
        final Object[] array = {i, onPasteListener};
        final Class[] array2 = {Integer.TYPE, SemClipboardManager.OnPasteListener.class};
        return reflective ? (Boolean) reflector.invoke("showDialog", array, array2) : delegate.showDialog(i, onPasteListener);
    }

    @Override
    public void unRegistClipboardWorkingFormUiInterface() {
        TextClassifierHook.log(TAG, "unRegistClipboardWorkingFormUiInterface");
        if (reflective) {
            final Object[] array = {};
            final Class[] array2 = {};
            reflector.invoke("unRegistClipboardWorkingFormUiInterface", array, array2);
        } else {
            delegate.unRegistClipboardWorkingFormUiInterface();
        }
    }

    @Override
    public void unregisterClipboardEventListener(final SemClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "unregisterClipboardEventListener");
        if (reflective) {
            final Object[] array = {listener};
            final Class[] array2 = {SemClipboardEventListener.class};
            reflector.invoke("unregisterClipboardEventListener", array, array2);
        } else {
            delegate.unregisterClipboardEventListener(listener);
        }
    }

    @Override
    public boolean updateClip(final String s, final SemClipData data) throws RemoteException {
        TextClassifierHook.log(TAG, "updateClip");
        final Object[] array = {s, data};
        final Class[] array2 = {String.class, SemClipData.class};
        return reflective ? (Boolean) reflector.invoke("updateClip", array, array2) : delegate.updateClip(s, data);
    }

    @Override
    public void updateDialogShowingState(final boolean flag) throws RemoteException {
        TextClassifierHook.log(TAG, "updateDialogShowingState");
        if (reflective) {
            final Object[] array = {flag};
            final Class[] array2 = {Boolean.TYPE};
            reflector.invoke("updateDialogShowingState", array, array2);
        } else {
            delegate.updateDialogShowingState(flag);
        }
    }
}
