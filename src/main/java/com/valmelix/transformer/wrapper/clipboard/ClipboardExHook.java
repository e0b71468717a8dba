/*
 * Wraps the android.sec ClipboardExManager and routes every read and write by the mode from
 * TextClassifierHook.current(). In allow mode each call goes straight to the delegate. In
 * appconnect and inappconnect the real clip is kept as a ClipData in TextClassifierHook.store().
 * When config.enabled is set, the system clipboard receives only the PLACEHOLDER text, and reads
 * swap that placeholder for the stored clip while returning any other system content as is. With
 * enabled unset, reads and writes touch only the store. toClipData and toClipboardData convert
 * between the sec ClipboardData format classes and ClipData, and getInstance builds one shared
 * instance that checks the device API once.
 */
package com.valmelix.transformer.wrapper.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataIntent;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.sec.clipboard.data.list.ClipboardDataUri;
import android.text.Html;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook.Config;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook.Mode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ClipboardExHook extends ClipboardExManagerWrapper {

    public static final String SERVICE_NAME = "clipboardEx";

    /**
     * Single shared instance; the arguments of the first getInstance call fix it and later
     * arguments are ignored.
     */
    private static ClipboardExHook INSTANCE;

    /**
     * Captured from LockSmithWrapper.appContext when the object is built; getData(int) uses it
     * because that overload receives no caller context.
     */
    protected final Context context = LockSmithWrapper.appContext;

    private ClipboardExHook(Context context, ClipboardExManager delegate) {
        super(context, delegate);
        TextClassifierHook.log(TAG, "Constructed wrapper with " + delegate);
    }

    public static ClipboardExHook getInstance(Context context, ClipboardExManager delegate) {
        if (INSTANCE == null) {
            INSTANCE = new ClipboardExHook(context, delegate);
            // verifyApi runs only on first construction; it logs mismatches and catches every
            // Exception itself, so it does not stop getInstance from returning.
            INSTANCE.verifyApi();
            TextClassifierHook.log(TAG, "Constructed wrapper with FPClipboardExManager");
        }
        return INSTANCE;
    }

    /**
     * In appconnect and inappconnect the format argument is not used. With enabled set, the
     * delegate is always asked for format 2. With enabled unset, the stored clip is converted by
     * its own first item, so a request for format 5 may still return a ClipboardDataText.
     */
    private ClipboardData readClipboardData(Context context, int format) {
        Config config;
        ClipboardData data;

        config = TextClassifierHook.current();
        TextClassifierHook.log(TAG, "getClipboardData " + config);

        // Unknown modes throw IllegalArgumentException; getDataListSize and hasDataOf send every
        // non-allow mode here, so they throw too.
        switch (config.mode) {
            case allow:
                data = delegate.getData(context, format);
                break;

            case appconnect:
                if (config.enabled) {
                    // format 2 is text, which is where the placeholder would be
                    data = delegate.getData(context, 2);
                    // Only an exact placeholder text is swapped; other system text, for example
                    // text copied by another app, is returned unchanged, and a null from the
                    // delegate stays null.
                    if (isPlaceholder(data)) {
                        data = toClipboardData(TextClassifierHook.store().appConnectClip());
                    }
                } else {
                    // Here the store alone decides; a null stored clip gives a null result.
                    data = toClipboardData(TextClassifierHook.store().appConnectClip());
                }
                break;

            case inappconnect:
                if (config.enabled) {
                    data = delegate.getData(context, 2);
                    if (isPlaceholder(data)) {
                        data = toClipboardData(TextClassifierHook.store().inAppConnectClip());
                    }
                } else {
                    data = toClipboardData(TextClassifierHook.store().inAppConnectClip());
                }
                break;

            default:
                throw new IllegalArgumentException("getClipboardData(): Unknown clipData mode: " + config.mode);
        }

        TextClassifierHook.log(TAG, "getClipboardData result = " + data);

        return data;
    }

    /**
     * True only for a format 2 item whose text equals PLACEHOLDER; the cast relies on format 2
     * data being a ClipboardDataText.
     */
    private boolean isPlaceholder(ClipboardData data) {
        if (data != null && data.GetFomat() == 2) {
            CharSequence text = ((ClipboardDataText) data).GetText();
            if (TextClassifierHook.PLACEHOLDER.equals(text.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ClipboardData getData(int i) {
        TextClassifierHook.log(TAG, "Entering getData(int)");
        return readClipboardData(context, i);
    }

    @Override
    public ClipboardData getData(Context context, int i) {
        TextClassifierHook.log(TAG, "Entering getData(Context, int)");
        return readClipboardData(context, i);
    }

    @Override
    public boolean getData(Context context, int i, IClipboardDataPasteEvent iClipboardDataPasteEvent) {
        ClipboardData data;

        TextClassifierHook.log(TAG,"Entering getData(Context, int, IClipboardDataPasteEvent)");

        // The read goes through the mode routing of getData(Context, int); with no callback the
        // data is read but dropped and false is returned.
        data = getData(context, i);
        if (iClipboardDataPasteEvent != null) {
            iClipboardDataPasteEvent.onClipboardDataPaste(data);
            return true;
        }

        return false;
    }

    @Override
    public int getDataListSize() {
        TextClassifierHook.log(TAG, "Entering getDataListSize()");

        // The initial 1 is overwritten on every path; non-allow modes report 0 or 1 because the
        // wrapper exposes at most the one routed clip.
        int result = 1;

        switch (TextClassifierHook.current().mode) {
            case allow:
                result = delegate.getDataListSize();
                break;

            case appconnect:
            case inappconnect:
            default:
                // Format 0 is passed, but readClipboardData does not use the format in non-allow
                // modes, so this only asks whether any routed clip exists.
                ClipboardData data = readClipboardData(LockSmithWrapper.appContext, 0);
                result =  data == null ? 0 : 1;
                break;
        }

        TextClassifierHook.log(TAG, "getDataListSize() result = " + result);

        return result;
    }

    @Override
    public boolean hasData(int i) {
        TextClassifierHook.log(TAG, "Entering hasData(int)");

        return hasDataOf(i);
    }

    @Override // android.sec.clipboard.ClipboardExManager
    public boolean hasDataOf(int i) {
        TextClassifierHook.log(TAG, "Entering hasDataOf(int)");

        boolean result = false;

        switch (TextClassifierHook.current().mode) {
            case allow:
                result = delegate.hasDataOf(i);
                break;

            case appconnect:
            case inappconnect:
            default:
                // Same test as getDataListSize but with the caller's format, which non-allow modes
                // ignore; hasData(int) reaches this path too.
                ClipboardData data = readClipboardData(LockSmithWrapper.appContext, i);
                result = data != null;
                break;
        }

        TextClassifierHook.log(TAG, "hasDataOf(int) result = " + result);

        return result;
    }

    @Override
    public boolean setData(Context context, ClipboardData clipboardData) {
        TextClassifierHook.log(TAG, "Entering setData(Context, ClipboardData)");

        if (TextClassifierHook.current().mode == Mode.allow) {
            return delegate.setData(context, clipboardData);
        } else {
            // If the format is not recognised, toClipData returns null and that null is then
            // stored as the clip; persistable is fixed to true.
            ClipData clipData = toClipData(clipboardData);
            return setData(context, clipData, true);
        }
    }

    @Override
    public boolean setData(Context context, ClipData clipData, boolean persistable) {
        Config config = TextClassifierHook.current();
        TextClassifierHook.log(TAG, "setData config=" + config + " value=" + clipData);
        switch (config.mode) {
            case allow:
                return delegate.setData(context, clipData, persistable);

            case appconnect:
                if (config.enabled) {
                    // The delegate's result for the placeholder write is not checked; non-allow
                    // branches report true once the store is updated.
                    delegate.setData(context, ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER), persistable);
                }
                // The store receives the caller's clip even with enabled unset, in which case the
                // system clipboard is left as it was.
                TextClassifierHook.store().setAppConnectClip(clipData);
                return true;

            case inappconnect:
                if (config.enabled) {
                    delegate.setData(context, ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER), persistable);
                }
                TextClassifierHook.store().setInAppConnectClip(clipData);
                return true;

            default:
                throw new IllegalArgumentException("getClipboardData(): Unknown clipData mode: " + config.mode);
        }
    }

    /**
     * Maps a format code to the ClipData factory that fits the cast type: 2 text, 4 HTML fragment,
     * 5 URI, 6 intent. For HTML, Html.fromHtml supplies the plain text and the raw fragment is
     * kept as the HTML. Any other format logs a warning and returns null, and a null argument
     * throws NullPointerException at GetFomat.
     */
    private ClipData toClipData(ClipboardData data) {
        ClipData clipData = null;
        switch (data.GetFomat()) {
            case 2:
                clipData = ClipData.newPlainText(null, ((ClipboardDataText) data).GetText());
                break;

            case 4:
                String fragment = ((ClipboardDataHTMLFragment) data).GetHTMLFragment().toString();
                clipData = ClipData.newHtmlText(null, Html.fromHtml(fragment), fragment);
                break;

            case 5:
                clipData = ClipData.newRawUri(null, ((ClipboardDataUri) data).GetUri());
                break;

            case 6:
                clipData = ClipData.newIntent(null, ((ClipboardDataIntent) data).GetIntent());
                break;

            default:
                Logger.w(TAG, "Unknown Samsung clipboard format: " + data.GetFomat());
        }
        return clipData;
    }

    /**
     * Converts only the first item, testing text before HTML, intent and URI. Because
     * ClipData.newHtmlText sets both text and HTML, an HTML clip takes the text branch and comes
     * back as a ClipboardDataText. A null or empty clip gives null.
     */
    private ClipboardData toClipboardData(ClipData clipData) {
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                CharSequence text = item.getText();
                ClipboardDataText data = new ClipboardDataText();
                data.SetText(text != null ? text : "");
                return data;
            } else if (item.getHtmlText() != null) {
                ClipboardDataHTMLFragment data = new ClipboardDataHTMLFragment();
                data.SetHTMLFragment(item.getHtmlText());
                return data;
            } else if (item.getIntent() != null) {
                ClipboardDataIntent data = new ClipboardDataIntent();
                data.SetIntent(item.getIntent());
                return data;
            } else if (item.getUri() != null) {
                ClipboardDataUri data = new ClipboardDataUri();
                data.SetUri(item.getUri());
                return data;
            }
        }
        return null;
    }

    /**
     * Returns early when the stub field marking a non-Samsung device is present. On a Samsung
     * device, logs every ClipboardExManager method that this wrapper does not match and runs
     * the clip conversions once as a self-test.
     */
    private void verifyApi() {
        try {
            TextClassifierHook.log(TAG, "Entering verifySamsungClipboardExManagerAPI()");

            // Class.forName throws ClassNotFoundException when the sec class is absent, which ends
            // the check in the first catch.
            Class clipboardCls = Class.forName("android.sec.clipboard.ClipboardExManager");
            try {
                // getDeclaredField either returns the field or throws, so reaching the null test
                // means the stub field exists and the method returns.
                Field field = clipboardCls.getDeclaredField("MOBILEIRON_DUMMY_STUB");
                if (field != null) {
                    // Presence of our dummy field tells us that this is NOT a Samsung phone
                    return;
                }
            } catch (NoSuchFieldException nsfe) {
                // Expected that an NoSuchFieldException will be thrown for Samsung devices
                TextClassifierHook.log(TAG, "verifySamsungClipboardExManagerAPI(): Detected Samsung device, running copy/paste checks");
            }

            Method[] samsungMethods = clipboardCls.getDeclaredMethods();
            // Only methods declared directly on ClipboardExHook are compared, so a method
            // implemented only in ClipboardExManagerWrapper is still logged as unmatched. A match
            // needs the same name, return type and parameter types in order.
            Method[] fpmethods = ClipboardExHook.class.getDeclaredMethods();
            for (Method m : samsungMethods) {
                boolean foundMatch = false;
                for (Method fpm : fpmethods) {
                    if (m.getName().equals(fpm.getName()) && m.getReturnType().equals(fpm.getReturnType())) {
                        if (Arrays.equals(m.getParameterTypes(), fpm.getParameterTypes())) {
                            foundMatch = true;
                            break;
                        }
                    }
                }
                if (!foundMatch) {
                    Logger.w(TAG, "verifySamsungAPI(): Unable to find matching method for " + m);
                }
            }
            // Round-trip an empty clip of each kind to check that the Samsung data classes still work.
            toClipData(toClipboardData(ClipData.newIntent(null, new Intent())));
            toClipData(toClipboardData(ClipData.newPlainText(null, "")));
            toClipData(toClipboardData(ClipData.newRawUri(null, Uri.EMPTY)));
            toClipData(toClipboardData(ClipData.newHtmlText(null, "", "")));
        } catch (ClassNotFoundException e1) {
            TextClassifierHook.log(TAG, "verifySamsungClipboardExManagerAPI(): Could not find class android.sec.clipboard.ClipboardExManager");
        } catch (Exception e2) {
            // Any other Exception, including a failure in the round trips, is logged and
            // swallowed.
            Logger.e(TAG, "verifySamsungClipboardExManagerAPI(): " + "Failed Samsung copy/paste self-test, reason: " + e2);
        }
    }

    private static final String TAG = "FPClipboardExManager";
}
