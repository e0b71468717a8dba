/*
 * Routes the wrapped app's intent calls through static methods that take the receiver (intent,
 * context, activity, package manager, bundle or parcel) as their first argument and make the
 * platform call. Most methods that hand an intent to the system first pass it through
 * makeParcelable, so the system gets a plain Intent copy rather than this subclass;
 * startActivityDirect and the queries pass it as it is. resolveActivityInternal checks whether an
 * activity intent has a target, keeping per-package answers for explicit intents in one static map
 * shared by every caller.
 */
package com.valmelix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ContextDelegate;

/**
 * The wrapped app's Intent, with the static forms through which the app's intent calls pass.
 * Activity intents are resolved before they are started: an intent that no installed activity
 * answers resolves to null.
 */
public class FPIntent extends Intent {

    /** Whether the known Google packages may be reached (read-only) by the wrapped app. */
    public static final boolean ALLOW_ACCESS_GOOGLE = false;

    /** Package name to "installed", filled by resolveActivityInternal, emptied on package changes. */
    private static final Map<String, Boolean> installedPackages = new ConcurrentHashMap<>();

    /**
     * Each constructor forwards its arguments to the Intent constructor of the same shape.
     */
    public FPIntent() {
        super();
    }

    public FPIntent(Intent o) {
        super(o);
    }

    public FPIntent(String action) {
        super(action);
    }

    public FPIntent(String action, Uri uri) {
        super(action, uri);
    }

    public FPIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * The two-argument form always reads and fills the package cache.
     */
    public static Intent resolveActivityInternal(PackageManager pm, Intent intent) {
        return resolveActivityInternal(pm, intent, true);
    }

    /**
     * Returns the intent when an activity answers it, else null. An explicit intent counts when
     * its package is installed; with useCache the answer for that package is kept until
     * removePackageFromCache.
     */
    public static Intent resolveActivityInternal(PackageManager pm, Intent intent, boolean useCache) {
        ComponentName component = intent.getComponent();
        // An implicit intent is checked against the package manager each time and never cached;
        // the same intent object comes back, not a copy.
        if (component == null) {
            return pm.resolveActivity(intent, 0) != null ? intent : null;
        }
        String pkg = component.getPackageName();
        // Without useCache the map is neither read nor written, so an uncached check leaves the
        // stored answer as it was.
        Boolean installed = useCache ? installedPackages.get(pkg) : null;
        if (installed == null) {
            try {
                // Only the package is checked: a component naming a class that the installed
                // package lacks still resolves.
                pm.getPackageInfo(pkg, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            // False answers are cached too, so a package installed after a miss stays unresolved
            // until removePackageFromCache drops its entry.
            if (useCache) {
                installedPackages.put(pkg, installed);
            }
        }
        return installed ? intent : null;
    }

    public static void removePackageFromCache(String packageName) {
        installedPackages.remove(packageName);
    }

    /** A plain Intent copy, the form that is handed to the system. */
    public static Intent makeParcelable(Intent intent) {
        // null stays null; otherwise the copy constructor puts the intent's action, data,
        // component and extras into a plain Intent.
        return intent == null ? null : new Intent(intent);
    }

    public static void startActivityDirect(Context context, Intent intent) {
        // The intent goes out as given, with no copy.
        context.startActivity(intent);
    }

    /** Starts the activity past the wrapper's hooks (a ContextDelegate's own overrides included). */
    public static void startActivityDirectStub(Context context, Intent intent) {
        // A ContextDelegate gets the copy as a one-element array through superStartActivities; any
        // other context takes it through startActivity.
        if (context instanceof ContextDelegate) {
            ((ContextDelegate) context).superStartActivities(new Intent[] {makeParcelable(intent)});
        } else {
            context.startActivity(makeParcelable(intent));
        }
    }

    public static void startActivityDirectStub(Context context, Intent intent, Bundle options) {
        if (context instanceof ContextDelegate) {
            ((ContextDelegate) context).superStartActivities(new Intent[] {makeParcelable(intent)}, options);
        } else {
            context.startActivity(makeParcelable(intent), options);
        }
    }

    public static void startActivityForResultDirectStub(Activity activity, Intent intent, int requestCode) {
        // The requestCode comes back unchanged in the activity's onActivityResult.
        activity.startActivityForResult(makeParcelable(intent), requestCode);
    }

    public static void startActivityForResultDirectStub(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(makeParcelable(intent), requestCode, options);
    }

    public static ComponentName startService(Context context, Intent intent) {
        // Returns the started service's component, or null when no such service is found.
        return context.startService(makeParcelable(intent));
    }

    public static void setResult(Activity activity, int resultCode, Intent data) {
        // A null data stays null, so a result without an intent is passed on as such.
        activity.setResult(resultCode, makeParcelable(data));
    }

    public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    public static List<ResolveInfo> queryIntentServices(PackageManager pm, Intent intent, int flags) {
        return pm.queryIntentServices(intent, flags);
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        // The PendingIntent is built from the copy, so later edits to the caller's intent do not
        // change it.
        return PendingIntent.getActivity(context, requestCode, makeParcelable(intent), flags);
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, makeParcelable(intent), flags);
    }

    public static Intent createChooser(Intent target, CharSequence title) {
        // Only the target is copied; the chooser intent is returned as the platform built it.
        return Intent.createChooser(makeParcelable(target), title);
    }

    public static String getAction(Intent intent) {
        // The accessors from here on forward to the receiver passed first and return what it
        // returns.
        return intent.getAction();
    }

    public static Intent setAction(Intent intent, String action) {
        return intent.setAction(action);
    }

    public static Intent setComponent(Intent intent, ComponentName component) {
        return intent.setComponent(component);
    }

    public static Intent putExtra(Intent intent, String name, Parcelable value) {
        return intent.putExtra(name, value);
    }

    public static Intent putParcelableArrayListExtra(Intent intent, String name, ArrayList<? extends Parcelable> value) {
        return intent.putParcelableArrayListExtra(name, value);
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name) {
        // T is inferred at the call site; a stored value of another type fails there with
        // ClassCastException.
        return intent.getParcelableExtra(name);
    }

    public static Parcelable getParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }

    public static void putParcelable(Bundle bundle, String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }

    public static Parcelable readParcelable(Parcel parcel, ClassLoader loader) {
        // loader finds the value's class; values must be read in the order writeParcelable wrote
        // them.
        return parcel.readParcelable(loader);
    }

    public static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
        parcel.writeParcelable(value, flags);
    }
}
