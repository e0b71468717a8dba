/*
 * Checks that the manager's forget-key broadcast changes this app's key only when the broadcast's
 * package list names this app. The test moves the manager to a new session, sends the broadcast
 * twice, and after each one compares the wrapper's key with the manager's.
 */
package com.lormevio.notate.start;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import secureapps.SecureAppsManager;

/** The manager's forget-key broadcast ends the app's session key (logout on the manager's side). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartWithSecureAppsTest.App.class)
public class ForgetKeyTest {

    /**
     * Sends the broadcast through the Robolectric application and then idles the main looper, so
     * the receiver has handled it before the caller reads the key.
     */
    private static void forgetKey(ArrayList<String> packageNames) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(LockSmithWrapper.ActionReceiver.ACTION_FORGET_KEY)
                .putStringArrayListExtra(LockSmithWrapper.ActionReceiver.PACKAGE_NAMES_EXTRA, packageNames));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyIsForgottenOnlyWhenTheBroadcastNamesThisApp() {
        // The start key is kept before the manager opens a new session, so the asserts can tell
        // whether the wrapper still holds the old key or has taken the new one.
        byte[] firstSession = SecureAppsManager.sessionKey();
        SecureAppsManager.newSession();

        // A list that names only another package is expected to leave the wrapper's key as it was.
        forgetKey(new ArrayList<>(Collections.singletonList("some.other.app")));
        assertArrayEquals(firstSession, KeyManager.getKey(false));

        // Once this app's own package is named, the wrapper's key must match the manager's new
        // session key.
        forgetKey(new ArrayList<>(Collections.singletonList(RuntimeEnvironment.getApplication().getPackageName())));
        assertArrayEquals(SecureAppsManager.sessionKey(), KeyManager.getKey(false));
    }
}
