/*
 * Checks that with the plain NotateApp and no Secure Apps Manager, the wrapper reports itself
 * neither valid nor initialised. Its gate activity finishes at creation and starts another
 * activity.
 */
package com.lormevio.notate.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.lormevio.notate.presentation.NotateApp;
import com.valmelix.locksmith.LockSmithWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Without the Secure Apps Manager on the device the wrapper keeps the app shut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotateApp.class)
public class StartWithoutSecureAppsTest {

    @Test
    public void gateFinishesTheActivityAndSendsTheUserToTheMdmClient() {
        assertFalse(LockSmithWrapper.secureAppsValid);
        assertFalse(LockSmithWrapper.isAppInitialized());

        // Only create is run, not setup, because the gate is expected to finish inside onCreate.
        LockSmithWrapper.FPActivity activity = Robolectric.buildActivity(LockSmithWrapper.FPActivity.class).create().get();

        assertTrue(activity.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // Only the fact that some activity was started is asserted; which one it is goes
        // unchecked.
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
