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
    public SemClipData getClip(final String clipId) throws RemoteException {
        TextClassifierHook.log(TAG, "getClip");
        final Object[] args = {clipId};
        // The Class array, not the argument values, selects the overload. It must list the
        // declared parameter types in order.
        final Class[] argTypes = {String.class};
        return (SemClipData) (reflective ? reflector.invoke("getClip", args, argTypes) : delegate.getClip(clipId));
    }

    @Override
    public boolean clearFilter(final int i, final OnPasteListener onPasteListener) {
        final Object[] args = {i, onPasteListener};
        // Integer.TYPE (int.class), not Integer.class, because the target takes a primitive int.
        // Reflection unboxes the boxed i in args when it invokes the method.
        final Class[] argTypes = {Integer.TYPE, OnPasteListener.class};
        // The cast unboxes invoke's Object result. A null result throws NullPointerException
        // here.
        final boolean result = reflective ? (boolean) reflector.invoke("clearFilter", args, argTypes) : delegate.clearFilter(i, onPasteListener);
        // clearFilter, isShowing and isFilterRequired log after the call with its result. So no
        // line is written when the call throws.
        TextClassifierHook.log(TAG, "clearFilter " + i + " result: " + result);
        return result;
    }

    @Override
    public boolean isShowing() {
        final Object[] args = {};
        final Class[] argTypes = {};
        boolean result = reflective ? (boolean) reflector.invoke("isShowing", args, argTypes) : delegate.isShowing();
        TextClassifierHook.log(TAG, "isShowing " + result);
        return result;
    }

    @Override
    public boolean isFilterRequired() {
        final Object[] args = {};
        final Class[] argTypes = {};
        boolean result = reflective ? (boolean) reflector.invoke("isFilterRequired", args, argTypes) : delegate.isFilterRequired();
        TextClassifierHook.log(TAG, "isFilterRequired " + result);
        return result;
    }

    @Override
    public void dismissDialog() {
        TextClassifierHook.log(TAG, "dismissDialog");
        if (reflective) {
            final Object[] args = {};
            final Class[] argTypes = {};
            reflector.invoke("dismissDialog", args, argTypes);
        } else {
            delegate.dismissDialog();
        }
    }

    @Override
    public void updateFilter(final int i, final OnPasteListener onPasteListener) {
        TextClassifierHook.log(TAG, "updateFilter " + i);
        if (reflective) {
            final Object[] args = {i, onPasteListener};
            final Class[] argTypes = {Integer.TYPE, OnPasteListener.class};
            reflector.invoke("updateFilter", args, argTypes);
        } else {
            delegate.updateFilter(i, onPasteListener);
        }
    }

    @Override
    public void filterClip(final int i, final OnPasteListener onPasteListener) {
        TextClassifierHook.log(TAG, "filterClip");
        if (reflective) {
            final Object[] args = {i, onPasteListener};
            final Class[] argTypes = {Integer.TYPE, OnPasteListener.class};
            reflector.invoke("filterClip", args, argTypes);
        } else {
            delegate.filterClip(i, onPasteListener);
        }
    }

    @Override
    public List getClips() throws RemoteException {
        TextClassifierHook.log(TAG, "getClips");
        final Object[] args = {};
        final Class[] argTypes = {};
        return (List) (reflective ? reflector.invoke("getClips", args, argTypes) : delegate.getClips());
    }

    @Override
    public int getPersonaId() {
        TextClassifierHook.log(TAG, "getPersonaId");
        final Object[] args = {};
        final Class[] argTypes = {};
        // The ternary mixes Integer and int, so both branches become int. A null from invoke
        // throws NullPointerException on unboxing.
        return reflective ? (Integer) reflector.invoke("getPersonaId", args, argTypes) : delegate.getPersonaId();
    }

    @Override
    public boolean isClipboardAllowedToUse(final int i) {
        TextClassifierHook.log(TAG, "isClipboardAllowedToUse");
        final Object[] args = {i};
        final Class[] argTypes = {Integer.TYPE};
        return reflective ? (Boolean) reflector.invoke("isClipboardAllowedToUse", args, argTypes) : delegate.isClipboardAllowedToUse(i);
    }

    @Override
    public boolean isFiltered() {
        TextClassifierHook.log(TAG, "isFiltered");
        final Object[] args = {};
        final Class[] argTypes = {};
        return reflective ? (Boolean) reflector.invoke("isFiltered", args, argTypes) : delegate.isFiltered();
    }

    @Override
    public void pasteClip(final String clipId) throws RemoteException {
        // The clip id is written into the log text.
        TextClassifierHook.log(TAG, "pasteClip " + clipId);
        if (reflective) {
            final Object[] args = {clipId};
            final Class[] argTypes = {String.class};
            reflector.invoke("pasteClip", args, argTypes);
        } else {
            delegate.pasteClip(clipId);
        }
    }

    @Override
    public boolean registClipboardWorkingFormUiInterface(final IClipboardWorkingFormUiInterface icwfui) {
        TextClassifierHook.log(TAG, "registClipboardWorkingFormUiInterface");
        final Object[] args = {icwfui};
        final Class[] argTypes = {IClipboardWorkingFormUiInterface.class};
        return reflective ? (Boolean) reflector.invoke("registClipboardWorkingFormUiInterface", args, argTypes) : delegate.registClipboardWorkingFormUiInterface(icwfui);
    }

    @Override
    public void registerClipboardEventListener(final SemClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "registerClipboardEventListener");
        if (reflective) {
            final Object[] args = {listener};
            final Class[] argTypes = {SemClipboardEventListener.class};
            reflector.invoke("registerClipboardEventListener", args, argTypes);
        } else {
            delegate.registerClipboardEventListener(listener);
        }
    }

    @Override
    public boolean removeAll() throws RemoteException {
        TextClassifierHook.log(TAG, "removeAll");
        final Object[] args = {};
        final Class[] argTypes = {};
        return reflective ? (Boolean) reflector.invoke("removeAll", args, argTypes) : delegate.removeAll();
    }

    @Override
    public boolean removeClip(final String clipId) throws RemoteException {
        TextClassifierHook.log(TAG, "removeClip");
        final Object[] args = {clipId};
        final Class[] argTypes = {String.class};
        return reflective ? (Boolean) reflector.invoke("removeClip", args, argTypes) : delegate.removeClip(clipId);
    }

    @Override
    public void requestPaste(final SemClipData data) {
        TextClassifierHook.log(TAG, "requestPaste");
        if (reflective) {
            final Object[] args = {data};
            final Class[] argTypes = {SemClipData.class};
            reflector.invoke("requestPaste", args, argTypes);
        } else {
            delegate.requestPaste(data);
        }
    }

    @Override
    public int setData(final Context context, final ClipData data, final boolean persistable) {
        TextClassifierHook.log(TAG, "setData");
        // persistable is boxed into args. Boolean.TYPE makes the lookup match a primitive boolean
        // parameter.
        final Object[] args = {context, data, persistable};
        final Class[] argTypes = {Context.class, ClipData.class, Boolean.TYPE};
        return reflective ? (Integer) reflector.invoke("setData", args, argTypes) : delegate.setData(context, data, persistable);
    }

    @Override
    public int setDataWithoutNoti(final Context context, final SemClipData data) {
        TextClassifierHook.log(TAG, "setDataWithoutNoti");
        final Object[] args = {context, data};
        final Class[] argTypes = {Context.class, SemClipData.class};
        return reflective ? (Integer) reflector.invoke("setDataWithoutNoti", args, argTypes) : delegate.setDataWithoutNoti(context, data);
    }

    @Override
    public int setDataWithoutSendingOrginalClipboard(final Context context, final SemClipData data) {
        TextClassifierHook.log(TAG, "setDataWithoutSendingOrginalClipboard");
        final Object[] args = {context, data};
        final Class[] argTypes = {Context.class, SemClipData.class};
        return reflective ? (Integer) reflector.invoke("setDataWithoutSendingOrginalClipboard", args, argTypes) : delegate.setDataWithoutSendingOrginalClipboard(context, data);
    }

    @Override
    public void showDialog() {
        TextClassifierHook.log(TAG, "showDialog");
        if (reflective) {
            final Object[] args = {};
            final Class[] argTypes = {};
            reflector.invoke("showDialog", args, argTypes);
        } else {
            delegate.showDialog();
        }
    }

    @Override
    public boolean showDialog(final int i, final SemClipboardManager.OnPasteListener onPasteListener) {
        // Both showDialog overloads log the same text, so the log alone does not show which one
        // ran.
        TextClassifierHook.log(TAG, "showDialog");
        final Object[] args = {i, onPasteListener};
        final Class[] argTypes = {Integer.TYPE, SemClipboardManager.OnPasteListener.class};
        return reflective ? (Boolean) reflector.invoke("showDialog", args, argTypes) : delegate.showDialog(i, onPasteListener);
    }

    @Override
    public void unRegistClipboardWorkingFormUiInterface() {
        TextClassifierHook.log(TAG, "unRegistClipboardWorkingFormUiInterface");
        if (reflective) {
            final Object[] args = {};
            final Class[] argTypes = {};
            reflector.invoke("unRegistClipboardWorkingFormUiInterface", args, argTypes);
        } else {
            delegate.unRegistClipboardWorkingFormUiInterface();
        }
    }

    @Override
    public void unregisterClipboardEventListener(final SemClipboardEventListener listener) {
        TextClassifierHook.log(TAG, "unregisterClipboardEventListener");
        if (reflective) {
            final Object[] args = {listener};
            final Class[] argTypes = {SemClipboardEventListener.class};
            reflector.invoke("unregisterClipboardEventListener", args, argTypes);
        } else {
            delegate.unregisterClipboardEventListener(listener);
        }
    }

    @Override
    public boolean updateClip(final String clipId, final SemClipData data) throws RemoteException {
        TextClassifierHook.log(TAG, "updateClip");
        final Object[] args = {clipId, data};
        final Class[] argTypes = {String.class, SemClipData.class};
        return reflective ? (Boolean) reflector.invoke("updateClip", args, argTypes) : delegate.updateClip(clipId, data);
    }

    @Override
    public void updateDialogShowingState(final boolean flag) throws RemoteException {
        TextClassifierHook.log(TAG, "updateDialogShowingState");
        if (reflective) {
            final Object[] args = {flag};
            final Class[] argTypes = {Boolean.TYPE};
            reflector.invoke("updateDialogShowingState", args, argTypes);
        } else {
            delegate.updateDialogShowingState(flag);
        }
    }
}
