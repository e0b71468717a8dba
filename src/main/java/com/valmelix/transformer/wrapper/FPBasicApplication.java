/*
 * Application base class that routes system services, start-up and activity launches through the
 * library's wrappers. getSystemService returns hooked clipboard managers and an FPDownloadManager
 * in place of the platform services. onCreate initialises LockSmith when needed and runs the
 * library's deferred start-up only when secure apps are valid and KeyManager returns a key. Each
 * startActivity and startActivities overload resolves its intents with
 * FPIntent.resolveActivityInternal, makes them parcelable, and throws ActivityNotFoundException on
 * a null result. The startIntentSender overloads send their fill-in intent through fillIn first.
 */
package com.valmelix.transformer.wrapper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.sec.clipboard.ClipboardExManager;
import android.support.multidex.MultiDex;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.AppConfig;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.clipboard.ClipboardExHook;
import com.valmelix.transformer.wrapper.clipboard.ClipboardHook;
import com.valmelix.transformer.wrapper.clipboard.SemClipboardHook;
import com.samsung.android.content.clipboard.SemClipboardManager;

@SuppressLint("Registered")
public class FPBasicApplication extends Application {
    private static final String TAG = "FPBasicApplication";

    /**
     * Each clipboard hook wraps the real manager obtained from super; "download" creates a new
     * FPDownloadManager on every call, and any other name goes to the platform.
     */
    @Override
    public Object getSystemService(String name) {
        switch (name) {
            case "clipboard":
                return ClipboardHook.getInstance(this, (ClipboardManager) super.getSystemService("clipboard"));
            case "clipboardEx":
                return ClipboardExHook.getInstance(this, (ClipboardExManager) super.getSystemService("clipboardEx"));
            case "semclipboard":
                return SemClipboardHook.getInstance((SemClipboardManager) super.getSystemService("semclipboard"));
            case "download":
                return new FPDownloadManager(getContentResolver(), getPackageName());
            default:
                return super.getSystemService(name);
        }
    }

    @Override
    public void onCreate() {
        // A null appContext is taken to mean LockSmith has not been set up yet, so initLockSmith
        // is skipped when it is already set.
        if (LockSmithWrapper.appContext == null) {
            LockSmithWrapper.initLockSmith(this);
        }

        // When secure apps are not valid, the app starts as a plain Application and key handling
        // is skipped.
        if (!LockSmithWrapper.secureAppsValid) {
            super.onCreate();
            return;
        }

        // If getKey(true) returns null, the logger, request executor and config load below never
        // run.
        if (KeyManager.getKey(true) != null) {
            Logger.d(TAG, "We have a key!");
            LockSmithWrapper.selfClearOnFailedTest();

            /* Initialize logger */
            Logger.init(true, LockSmithWrapper.appContext);
            LockSmithWrapper.runDelayedOnCreates();

            RequestExecutor.start();
            AppConfig.loadConfig();

            // The app is marked initialised only after the delayed onCreates, the request executor
            // and the config load have all run.
            LockSmithWrapper.setAppInitialized(true);
        } else {
            Logger.d(TAG, "no key for FPBasicApplication.onCreate!");
            super.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LockSmithWrapper.onAppTerminated();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs as soon as the base context is attached, which is before onCreate,
        // so classes in secondary dex files can load during onCreate.
        MultiDex.install(base);
    }

    @Override
    public void startActivities(Intent[] intents) {
        // Fills a new array and leaves the caller's untouched; super.startActivities runs only
        // after the loop, so one unresolved intent aborts the whole batch before any activity
        // starts.
        Intent[] is = new Intent[intents.length];

        for (int i = 0; i < intents.length; i++) {
            is[i] = FPIntent.makeParcelable(FPIntent.resolveActivityInternal(getPackageManager(), intents[i]));

            if (is[i] == null) {
                throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
            }
        }

        super.startActivities(is);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Resolves intents exactly as the overload above does; options are passed to super
        // unchanged.
        Intent[] is = new Intent[intents.length];

        for (int i = 0; i < intents.length; i++) {
            is[i] = FPIntent.makeParcelable(FPIntent.resolveActivityInternal(getPackageManager(), intents[i]));

            if (is[i] == null) {
                throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
            }
        }

        super.startActivities(is, options);
    }

    @Override
    public void startActivity(Intent intent) {
        // The explicit check stops a null intent before it reaches resolveActivityInternal.
        if (intent == null) {
            throw new NullPointerException();
        }

        // super receives the Intent returned by resolveActivityInternal, made parcelable, not the
        // caller's object; a null result means nothing can handle it.
        Intent i = FPIntent.resolveActivityInternal(getPackageManager(), intent);
        if (i != null) {
            i = FPIntent.makeParcelable(i);
        } else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }

        super.startActivity(i);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (intent == null) {
            throw new NullPointerException();
        }

        Intent i = FPIntent.resolveActivityInternal(getPackageManager(), intent);
        if (i != null) {
            i = FPIntent.makeParcelable(i);
        } else {
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);
        }

        super.startActivity(i, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        // Because fillIn runs first, SendIntentException can be thrown here before super is ever
        // called.
        super.startIntentSender(intent, fillIn(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        super.startIntentSender(intent, fillIn(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * The fill-in intent that both startIntentSender overloads pass on. One that names a component
     * of a package that isn't installed throws SendIntentException, so the sender is never started.
     * Others only fill in the sender's own.
     */
    private Intent fillIn(Intent fillInIntent) throws IntentSender.SendIntentException {
        // A null fill-in returns null and the sender starts normally; a fill-in with no component
        // is only made parcelable; one with a component is resolved, and a null resolution throws.
        Intent i = fillInIntent == null || fillInIntent.getComponent() == null ? fillInIntent : FPIntent.resolveActivityInternal(getPackageManager(), fillInIntent);
        if (i != null) {
            i = FPIntent.makeParcelable(i);
        } else if (fillInIntent != null) {
            throw new IntentSender.SendIntentException();
        }
        return i;
    }
}
