/*
 * Replaces the platform ClipboardManager with a subclass that holds the real manager as delegate
 * and routes each clip read, write and clear by TextClassifierHook.current(). allow mode forwards
 * to the delegate. In appconnect and inappconnect the clip is kept in TextClassifierHook.store(),
 * and only the PLACEHOLDER text is written to the system clipboard when config.enabled is set.
 * currentClip then returns the system clip unless it is the placeholder, in which case it returns
 * the stored one. Public getters go through currentClip and clip setters through storeClip, so the
 * mode is read fresh on each call.
 */
package com.valmelix.transformer.wrapper.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ServiceManager;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook.Config;

public final class ClipboardHook extends ClipboardManager {

    private static final String TAG = "FPClipboardManager";

    public static final String SERVICE_NAME = "clipboard";

    /**
     * Single shared instance; the arguments of the first getInstance call fix it.
     */
    private static ClipboardHook INSTANCE;

    private ClipboardManager delegate;

    /**
     * The superclass constructor can throw ServiceNotFoundException, which getInstance turns into
     * IllegalStateException.
     */
    public ClipboardHook(Context context, Handler handler, ClipboardManager delegate) throws ServiceManager.ServiceNotFoundException {
        super(context, handler);
        this.delegate = delegate;
    }

    public ClipboardHook(ClipboardManager delegate) throws ServiceManager.ServiceNotFoundException {
        // Uses the application context and a main-looper Handler, not a caller context.
        this(LockSmithWrapper.appContext, new Handler(Looper.getMainLooper()), delegate);
    }

    public static ClipboardHook getInstance(Context context, ClipboardManager delegate) {
        if (INSTANCE == null) {
            try {
                // Up to API 26 the caller's context goes to the superclass; later levels use
                // LockSmithWrapper.appContext through the one-argument constructor.
                if (Build.VERSION.SDK_INT <= 26) {
                    INSTANCE = new ClipboardHook(context, new Handler(Looper.getMainLooper()), delegate);
                } else {
                    INSTANCE = new ClipboardHook(delegate);
                }
            } catch (ServiceManager.ServiceNotFoundException e) {
                throw new IllegalStateException("no clipboard service", e);
            }
        }
        return INSTANCE;
    }

    private ClipData currentClip() {
        Config config;
        ClipData clipData;

        config = TextClassifierHook.current();
        TextClassifierHook.log(TAG, "getClipboardData() config=" + config);

        switch (config.mode) {
            case allow:
                clipData = delegate.getPrimaryClip();
                break;

            case appconnect:
                if (config.enabled) {
                    // if the system clipboard only holds the placeholder, use the locally stored clip
                    clipData = delegate.getPrimaryClip();
                    // Example: with enabled set, if the system holds the PLACEHOLDER the stored
                    // clip is returned; if another app has since put text there, that text is
                    // returned as is.
                    if (isPlaceholder(clipData)) {
                        clipData = TextClassifierHook.store().appConnectClip();
                    }
                } else {
                    // return what we have locally stored
                    clipData = TextClassifierHook.store().appConnectClip();
                }
                break;

            case inappconnect:
                if (config.enabled) {
                    // if the system clipboard only holds the placeholder, use the locally stored clip
                    clipData = delegate.getPrimaryClip();
                    if (isPlaceholder(clipData)) {
                        clipData = TextClassifierHook.store().inAppConnectClip();
                    }
                } else {
                    // return what we have locally stored
                    clipData = TextClassifierHook.store().inAppConnectClip();
                }
                break;

            default:
                throw new IllegalArgumentException("getClipboardData(): Unknown clipData mode: " + config.mode);
        }
        TextClassifierHook.log(TAG, "getClipboardData() " + clipData);
        return clipData;
    }

    /**
     * Only the first item's text is compared; a clip whose first item is a URI or intent is never
     * a placeholder.
     */
    private boolean isPlaceholder(ClipData clipData) {
        if (clipData == null || clipData.getItemCount() <= 0) {
            return false;
        } else {
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();
            return (text != null && text.toString().equals(TextClassifierHook.PLACEHOLDER));
        }
    }

    /**
     * With enabled unset nothing reaches the system clipboard, so listeners registered on the
     * delegate are not told about the write.
     */
    private void storeClip(ClipData clipData) {
        TextClassifierHook.log(TAG, "setClipboardData() " + clipData);
        Config config = TextClassifierHook.current();
        switch (config.mode) {
            case allow:
                delegate.setPrimaryClip(clipData);
                break;

            case appconnect:
                if (config.enabled) {
                    // store a placeholder in the system clipboard
                    delegate.setPrimaryClip(ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER));
                }
                TextClassifierHook.store().setAppConnectClip(clipData);
                break;

            case inappconnect:
                if (config.enabled) {
                    // store a placeholder in the system clipboard
                    delegate.setPrimaryClip(ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER));
                }
                TextClassifierHook.store().setInAppConnectClip(clipData);
                break;

            default:
                throw new IllegalArgumentException("setClipboardData(): Unknown clipData mode: " + config.mode);
        }
    }

    /**
     * In enabled modes the system clip is overwritten with the placeholder rather than emptied.
     * appconnect clears the whole store, while inappconnect only nulls the in-app clip and leaves
     * any appconnect clip in place.
     */
    private void clearClip() {
        TextClassifierHook.log(TAG, "clearClipboardData()");
        Config config = TextClassifierHook.current();
        switch (config.mode) {
            case allow:
                delegate.clearPrimaryClip();
                break;

            case appconnect:
                if (config.enabled) {
                    delegate.setPrimaryClip(ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER));
                }
                TextClassifierHook.store().clear();
                break;

            case inappconnect:
                if (config.enabled) {
                    delegate.setPrimaryClip(ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER));
                }
                TextClassifierHook.store().setInAppConnectClip(null);
                break;

            default:
                throw new IllegalArgumentException("clearClipboardData(): Unknown clipData mode: " + config.mode);
        }
    }

    @Override
    public ClipData getPrimaryClip() {
        TextClassifierHook.log(TAG, "Entering getPrimaryClip()");
        return currentClip();
    }

    @Override
    public void setPrimaryClip(ClipData clipData) {
        TextClassifierHook.log(TAG, "Entering setPrimaryClip()");
        storeClip(clipData);
    }

    @Override
    public void clearPrimaryClip() {
        TextClassifierHook.log(TAG, "Entering clearPrimaryClip()");
        clearClip();
    }

    @Override
    public boolean hasPrimaryClip() {
        boolean result = false;
        // With enabled unset and nothing stored this is false even when the system clipboard holds
        // content.
        result = currentClip() != null;
        TextClassifierHook.log(TAG, "hasPrimaryClip() returning " + result);
        return result;
    }

    @Override
    public ClipDescription getPrimaryClipDescription() {
        TextClassifierHook.log(TAG, "Entering getPrimaryClipDescription()");

        if (currentClip() != null) {
            // currentClip runs a second time here, so the description comes from a fresh read
            // after the null test.
            return currentClip().getDescription();
        }

        return null;
    }

    @Override
    @Deprecated
    public CharSequence getText() {
        TextClassifierHook.log(TAG, "Entering getText()");

        CharSequence result = null;
        ClipData clipData = currentClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // coerceToText also turns a URI or intent item into text, so getText can return text
            // while hasText is false.
            result = clipData.getItemAt(0).coerceToText(LockSmithWrapper.appContext);
            TextClassifierHook.log(TAG, "getText(): returning: " + result);
        }

        return result;
    }

    @Override
    @Deprecated
    public void setText(CharSequence text) {
        TextClassifierHook.log(TAG, "Entering setText()");

        // Wrapping the text as a plain-text ClipData sends it through the same mode routing as
        // setPrimaryClip.
        ClipData clipData = ClipData.newPlainText(null, text);
        storeClip(clipData);
    }

    @Override
    @Deprecated
    public boolean hasText() {
        TextClassifierHook.log(TAG, "Entering hasText()");

        boolean result = false;
        ClipData clipData = currentClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            // Only a non-empty text field counts: a URI-only clip or an empty string gives false.
            result = text != null && text.length() > 0;
        }

        TextClassifierHook.log(TAG, "hasText(): Returning: " + result);

        return result;
    }

    @Override
    public void addPrimaryClipChangedListener(OnPrimaryClipChangedListener onPrimaryClipChangedListener) {
        // Listeners attach to the delegate, so they hear about system clipboard changes, including
        // placeholder writes, but not writes that only update the store.
        delegate.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
    }

    @Override
    public void removePrimaryClipChangedListener(OnPrimaryClipChangedListener onPrimaryClipChangedListener) {
        delegate.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
    }
}
