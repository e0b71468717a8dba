package com.lormevio.notate.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormevio.notate.presentation.NotateApp;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.key.KeyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import secureapps.SecureAppsInstaller;
import secureapps.SecureAppsManager;

/** The app starts through the wrapper with the Secure Apps Manager on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartWithSecureAppsTest.App.class)
public class StartWithSecureAppsTest {

    /** The app's own Application, on a device where the manager is installed first. */
    public static class App extends NotateApp {
        @Override
        protected void attachBaseContext(Context base) {
            SecureAppsInstaller.install(this, base);
            super.attachBaseContext(base);
            SecureAppsInstaller.grantMasterPermission(this);
        }
    }

    @Test
    public void startsWithTheManagersSessionKey() {
        assertTrue(LockSmithWrapper.secureAppsValid);
        assertTrue(LockSmithWrapper.hasKey);
        assertTrue(LockSmithWrapper.isAppInitialized());
        assertArrayEquals(SecureAppsManager.sessionKey(), KeyManager.getKey(false));
    }
}
