/*
 * Makes Sem clipboard clips follow the same mode rules as the other clipboard hooks. In allow mode
 * calls go to the delegate. In appconnect and inappconnect the real clip is converted to ClipData
 * and kept in TextClassifierHook.store(), and with config.enabled set the system clipboard gets a
 * SemTextClipData holding PLACEHOLDER. readClip reverses this, returning the stored clip converted
 * back whenever the system clip is that placeholder. Each delegate call is made directly or
 * through the superclass reflector, depending on the reflective flag. getInstance hands back the
 * unwrapped delegate when the hidden API cannot be reached.
 */
package com.valmelix.transformer.wrapper.clipboard;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook.Config;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook.Mode;
import com.valmelix.util.HiddenMethodInvoker;

import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemImageClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;

/**
 * Wraps SemClipboardManager and routes addClip, getLatestClip and getCount by the
 * TextClassifierHook mode. From Android Q on, delegate calls go through reflector.invoke instead
 * of direct calls.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class SemClipboardHook extends SemClipboardManagerWrapper {

    public static final String SERVICE_NAME = "semclipboard";

    private static final String TAG = "FPSemClipboardManager";

    /**
     * Single shared instance; the delegate from the first call that builds it is kept.
     */
    private static SemClipboardHook INSTANCE;

    private SemClipboardHook(SemClipboardManager delegate, boolean isQOrHigher) {
        super(delegate, isQOrHigher);
    }

    /**
     * On Android Q and later the isFiltered probe runs on every call, before the cached instance
     * is checked, and a failed probe returns the delegate itself, so no mode routing applies to
     * that caller. Otherwise the first call fixes the shared instance and later delegates are
     * ignored.
     */
    public static SemClipboardManager getInstance(SemClipboardManager delegate) {

        boolean hasReflectiveAccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (hasReflectiveAccess && !isFilterAvailable(delegate)) {
            return delegate;
        }

        if (SemClipboardHook.INSTANCE == null) {
            SemClipboardHook.INSTANCE = new SemClipboardHook(delegate, hasReflectiveAccess);
            TextClassifierHook.log(TAG, "Constructed wrapper with FPSemClipboardManager");
        }
        return SemClipboardHook.INSTANCE;
    }

    /**
     * Only reachability matters: the value returned by isFiltered is discarded, and any exception
     * is logged with its cause and yields false.
     */
    private static boolean isFilterAvailable(SemClipboardManager semClipboardManager) {
        // probe the hidden isFiltered method through double reflection
        HiddenMethodInvoker invoker = new HiddenMethodInvoker(SemClipboardManager.class.getName(), semClipboardManager);
        try {
            invoker.invoke("isFiltered", new Object[0], new Class[0]);
        } catch (Exception e) {
            Logger.e(TAG, "Cannot access hidden Samsung clipboard API by double-reflection: " + e + "Reason: " + e.getCause());
            Logger.e(TAG, "DLP Copy-Paste restriction will not be applied.");
            return false;
        }

        return true;
    }

    @Override
    public boolean isEnabled() {
        boolean enabled;
        if (reflective) {
            // The cast unboxes the reflected result; isEnabled is forwarded the same way whatever
            // the mode.
            enabled = (Boolean) reflector.invoke("isEnabled", new Object[0], new Class[0]);
        } else {
            enabled = delegate.isEnabled();
        }

        TextClassifierHook.log(TAG, "isEnabled " + enabled);

        return enabled;
    }


    @Override
    public void addClip(Context context, SemClipData semClipData, SemClipboardManager.OnAddClipResultListener onAddClipResultListener) {
        TextClassifierHook.log(TAG, "addClip SemClipData: " + semClipData);

        setDataToClipboard(context, semClipData, onAddClipResultListener);
    }

    @Override
    public SemClipData getLatestClip(int i) {
        TextClassifierHook.log(TAG, "getLatestClip " + i);

        Config config;
        SemClipData semClipData;

        config = TextClassifierHook.current();

        // Only allow mode reads the delegate directly here; other modes go through readClip, which
        // also uses the caller's position.
        if (config.mode == Mode.allow) {
            Object[] args = { i};
            Class<?>[] argTypes = { int.class };
            if (reflective) {
                semClipData = (SemClipData) reflector.invoke("getLatestClip", args, argTypes);
            } else {
                semClipData = delegate.getLatestClip(i);
            }
        } else {
            semClipData = readClip(config, i);
        }

        TextClassifierHook.log(TAG, "getLatestClip return " + semClipData);

        return semClipData;
    }

    @Override
    public int getCount() {
        TextClassifierHook.log(TAG, "Entering getCount()");

        // Non-allow modes report 0 or 1 because only the one routed clip, read at position 0, is
        // exposed.
        int result = 1;

        Config config = TextClassifierHook.current();

        switch (config.mode) {
            case allow:
                if (reflective) {
                    result = (Integer) reflector.invoke("getCount", new Object[0], new Class[0]);
                } else {
                    result = delegate.getCount();
                }
                break;

            case appconnect:
            case inappconnect:
            default:
                SemClipData clip = readClip(config, 0);
                result = clip == null ? 0 : 1;
                break;
        }

        TextClassifierHook.log(TAG, "getCount() result = " + result);

        return result;
    }


    /**
     * Example in appconnect with enabled set: a SemTextClipData is converted to a plain-text
     * ClipData and stored, while the delegate receives the placeholder clip and the caller's
     * listener gets the result of that placeholder add. With enabled unset no addClip happens, so
     * the listener is never called.
     */
    private void setDataToClipboard(Context context, SemClipData semClipData, SemClipboardManager.OnAddClipResultListener onAddClipResultListener) {
        Config config = TextClassifierHook.current();

        TextClassifierHook.log(TAG, "Entering setDataToClipboard config=" + config + " data=" + semClipData);

        ClipData clipData;
        switch (config.mode) {
            case allow:
                if (reflective) {
                    Object[] args = { context, semClipData, onAddClipResultListener };
                    Class<?>[] argTypes = { Context.class, SemClipData.class, SemClipboardManager.OnAddClipResultListener.class };
                    reflector.invoke("addClip", args, argTypes);
                } else {
                    delegate.addClip(context, semClipData, onAddClipResultListener);
                }
                break;

            case appconnect:
                // keep the real clip locally and put only a placeholder in the system clipboard
                clipData = toClipData(semClipData);
                if (config.enabled) {
                    SemClipData placeholder = createDefaultClip();
                    if (reflective) {
                        Object[] args = { context, placeholder, onAddClipResultListener };
                        Class<?>[] argTypes = { Context.class, SemClipData.class, SemClipboardManager.OnAddClipResultListener.class };
                        reflector.invoke("addClip", args, argTypes);
                    } else {
                        delegate.addClip(context, placeholder, onAddClipResultListener);
                    }
                    clipData = toClipData(semClipData);
                }
                // The store is updated whether or not the placeholder was written.
                TextClassifierHook.store().setAppConnectClip(clipData);
                break;

            case inappconnect:
                // keep the real clip locally and put only a placeholder in the system clipboard
                clipData = toClipData(semClipData);
                if (config.enabled) {
                    SemClipData placeholder = createDefaultClip();
                    if (reflective) {
                        Object[] args = { context, placeholder, onAddClipResultListener };
                        Class<?>[] argTypes = { Context.class, SemClipData.class, SemClipboardManager.OnAddClipResultListener.class };
                        reflector.invoke("addClip", args, argTypes);
                    } else {
                        delegate.addClip(context, placeholder, onAddClipResultListener);
                    }
                    clipData = toClipData(semClipData);
                }
                TextClassifierHook.store().setInAppConnectClip(clipData);
                break;

            default:
                throw new IllegalArgumentException("setDataToClipboard(): Unknown clipData mode: " + config.mode);
        }
    }

    /**
     * Builds the text clip that isPlaceholder recognises and readClip swaps for the stored clip.
     */
    private SemClipData createDefaultClip() {
        SemClipData result = new SemTextClipData();
        ((SemTextClipData) result).setText(TextClassifierHook.PLACEHOLDER);
        return result;
    }

    /**
     * The delegate is asked for the clip at position in every mode, but that clip is used only
     * when enabled is set. allow throws because getLatestClip and getCount handle it before
     * calling here.
     */
    private SemClipData readClip(Config config, int position) {
        TextClassifierHook.log(TAG, "Entering getDataFromClipboard " + config);

        SemClipData clip;
        SemClipData result = null;

        Object[] args = { position };
        Class<?>[] argTypes = { int.class };
        if (reflective) {
            clip = (SemClipData) reflector.invoke("getLatestClip", args, argTypes);
        } else {
            clip = delegate.getLatestClip(position);
        }

        switch (config.mode) {
            case allow:
                throw new IllegalArgumentException("ClipboardMode.allow not handled here");

            case appconnect:
                ClipData clipboardData = TextClassifierHook.store().appConnectClip();
                if (config.enabled) {
                    // if the system clipboard only holds the placeholder, use the locally stored clip
                    if (isPlaceholder(clip)) {
                        result = toSemClipData(clipboardData);
                    } else {
                        result = clip;
                    }
                } else {
                    // The stored clip alone decides; nothing stored gives null.
                    result = toSemClipData(clipboardData);
                }
                break;

            case inappconnect:
                ClipData clipData = TextClassifierHook.store().inAppConnectClip();
                if (config.enabled) {
                    if (isPlaceholder(clip)) {
                        result = toSemClipData(TextClassifierHook.store().inAppConnectClip());
                    } else {
                        result = clip;
                    }
                } else {
                    result = toSemClipData(clipData);
                }
                break;

            default:
                throw new IllegalArgumentException("getDataFromClipboard(): Unknown clipData mode: " + config.mode);
        }

        TextClassifierHook.log(TAG, "getDataFromClipboard result = " + result);

        return result;
    }

    /**
     * True only for a SemTextClipData whose text equals PLACEHOLDER; other clip types never match.
     */
    private boolean isPlaceholder(SemClipData clip) {
        if (clip != null && clip instanceof SemTextClipData) {
            SemTextClipData text  = (SemTextClipData) clip;
            if (TextClassifierHook.PLACEHOLDER.equals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTML is checked first and flattened with Html.fromHtml into a plain-text ClipData, so the
     * markup is not kept. Text, intent and URI map to their ClipData factories. URI lists and
     * images log a warning, and they and any other type return null.
     */
    private ClipData toClipData(SemClipData semClipData) {
        ClipData clipData = null;
        if (semClipData instanceof SemHtmlClipData) {
            SemHtmlClipData html = (SemHtmlClipData) semClipData;
            clipData = ClipData.newPlainText(null, Html.fromHtml(html.getHtml()));
        } else if (semClipData instanceof SemTextClipData) {
            clipData = ClipData.newPlainText(null, ((SemTextClipData) semClipData).getText());
        } else if (semClipData instanceof SemIntentClipData) {
            clipData = ClipData.newIntent(null, ((SemIntentClipData) semClipData).getIntent());
        } else if (semClipData instanceof SemUriClipData) {
            clipData = ClipData.newRawUri(null, ((SemUriClipData) semClipData).getUri());
        } else if (semClipData instanceof SemUriListClipData) {
            Log.w(TAG, "SemUriListClipData currently not supported ");
        } else if (semClipData instanceof SemImageClipData) {
            Log.w(TAG, "SemImageClipData currently not supported ");
        }

        return clipData;
    }

    /**
     * Converts only the first item, testing text before HTML, intent and URI. An item made by
     * ClipData.newHtmlText carries text, so it comes back as a SemTextClipData. A null or empty
     * clip gives null.
     */
    private SemClipData toSemClipData(ClipData clipData) {
        SemClipData semClipData = null;

        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                semClipData = new SemTextClipData();
                ((SemTextClipData)semClipData).setText(item.getText());
            } else if (item.getHtmlText() != null ) {
                semClipData = new SemHtmlClipData();
                ((SemHtmlClipData)semClipData).setClipData(clipData);
                ((SemHtmlClipData)semClipData).setHtml(item.getHtmlText());
            } else if (item.getIntent() != null) {
                semClipData = new SemIntentClipData();
                ((SemIntentClipData)semClipData).setIntent(item.getIntent());
            } else if (item.getUri() != null) {
                semClipData = new SemUriClipData();
                ((SemUriClipData)semClipData).setUri(item.getUri());
            }

        }

        return semClipData;
    }
}
