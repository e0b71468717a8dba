/*
 * Pins an activity to the orientation it shows now, and releases that pin. lockScreenOrientation
 * first infers the device's natural orientation. A landscape configuration at rotation 0 or 180,
 * or a portrait one at 90 or 270, means the unrotated screen is landscape. It then maps the
 * current rotation to a fixed orientation constant, using one table for landscape-natural devices
 * and another for portrait-natural ones. unlockScreenOrientation hands orientation control back to
 * the system.
 */
package com.lormevio.notate.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.valmelix.locksmith.LockSmithWrapper;

public class ScreenHelper {
    public static void lockScreenOrientation(Activity activity) {
        WindowManager windowManager = (WindowManager) LockSmithWrapper.getSystemServiceHooked(activity, Context.WINDOW_SERVICE);
        Configuration configuration = activity.getResources().getConfiguration();
        // The rotation is one of the four Surface constants, and both switches below cover all
        // four.
        int rotation = windowManager.getDefaultDisplay().getRotation();


        // Example: a phone in portrait at ROTATION_0 fails this test and takes the else branch,
        // which requests PORTRAIT. Turned to ROTATION_90 and reporting landscape, it still fails
        // the test and requests LANDSCAPE.
        if ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // The natural orientation is landscape here, so rotation 0 maps to LANDSCAPE. Each
            // quarter turn then steps through reverse portrait, reverse landscape and portrait.
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }

    }

    public static void unlockScreenOrientation(Activity activity) {
        // UNSPECIFIED lets the system choose the orientation again, undoing any value set by
        // lockScreenOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
