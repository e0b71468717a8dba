package com.lormevio.notate.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mdmclient.MdmClient;

/**
 * The README's start command: the launcher activity on a phone, with the Secure Apps Manager installed
 * and the MDM client delivering the policies given as -Dnotate.policies ("key=value,key=value").
 * Prints what the splash screen shows, which activity comes next, what that one shows, and where it goes on to.
 */
public class Launcher extends SplashRun {

    @Test
    public void run() {
        Intent next = startSplashAndDeliverPolicies(
                MdmClient.INSTANCE.parse(System.getProperty("notate.policies", "allowcamera=1")));
        print(splash);
        if (next == null) {
            System.out.println("No next screen; a dialog shows:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            return;
        }
        System.out.println("Next: " + next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(classOf(next), next).setup().get();
        idle();
        print(shown);
        // without an Exchange account the phone goes on to the account's setup
        Intent then = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
        if (then != null) System.out.println("Then: " + then.getComponent().getClassName()
                + (shown.isFinishing() ? " (" + shown.getClass().getSimpleName() + " closes)" : ""));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
