package com.valmelix.locksmith;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

/**
 * Tracks a single activity through nested onCreate calls. The state is static and unsynchronized.
 */
public final class ActivityTracker {
    private static final String TAG = "ActivityHierarchy";

    private ActivityTracker() { }

    /**
     * Holds an Activity statically; the reference is cleared once nestingDepth returns to 0.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    private static int nestingDepth;

    /**
     * While one activity is tracked, a different one is logged and ignored; its matching finish
     * call will log too.
     */
    public static void activityOnCreateStarted(final Activity activity) {
        if (currentActivity == null) {
            // No other activity is tracked.
            currentActivity = activity;
            nestingDepth = 1;
        } else if (currentActivity == activity) {
            // This activity is already tracked, nest deeper.
            nestingDepth++;
        } else {
            // Another activity is already tracked.
            Log.e(TAG, "Another activity activityOnCreateStarted called when previous wasn't over."
                    + " Previous: " + String.valueOf(currentActivity.getClass())
                    + " next: " + String.valueOf(activity.getClass()));
        }
    }

    public static void activityOnCreateFinished(final Activity activity) {
        // nestingDepth is only touched for the tracked activity, which always has depth of at
        // least 1, so it never goes below 0.
        if (currentActivity == activity) {
            // This activity is currently tracked. Unwind one level deep.
            nestingDepth--;
            if (nestingDepth == 0) {
                // All nesting levels unwound.
                currentActivity = null;
            }
        } else if (currentActivity == null) {
            // No previous call to onCreate
            Log.e(TAG, "Activity activityOnCreateFinished called without prior"
                    + " activityOnCreateStarted. Activity: " + String.valueOf(activity.getClass()));
        } else {
            // Another activity is currently tracked.
            Log.e(TAG, "Another activity activityOnCreateFinished called when previous wasn't over."
                    + " Previous: " + String.valueOf(currentActivity.getClass())
                    + " next: " + String.valueOf(activity.getClass()));
        }
    }

    /**
     * Returns {@code true} if {@code activity} is the tracked activity and its {@code onCreate()}
     * is not nested, {@code false} otherwise.
     */
    public static boolean isOnCreateCallFromActivity(final Activity activity) {
        if (currentActivity == activity) {
            // A depth of 1 means this is the outermost onCreate.
            return (nestingDepth == 1);
        } else {
            // Another activity is tracked, or none is.
            Log.e(TAG, "Another activity isOnCreateCallFromActivityImplementation called when previous"
                    + " wasn't over. Previous: "
                    + (currentActivity == null ? null : currentActivity.getClass())
                    + " next: " + String.valueOf(activity.getClass()));
            return false;
        }
    }
}
