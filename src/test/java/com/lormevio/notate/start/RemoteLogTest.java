package com.lormevio.notate.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmelix.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import secureapps.SecureAppsManager;

/**
 * Once the app is bound to the manager's log service, the wrapper's log goes into the manager's
 * log through the native logging library that the app copied from the manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartWithSecureAppsTest.App.class)
public class RemoteLogTest {

    @Test
    public void logLinesReachTheManagersLog() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();

        Logger.w("RemoteLogTest", "line for the manager");

        File log = SecureAppsManager.logFile(RuntimeEnvironment.getApplication().getCacheDir());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("W/RemoteLogger: RemoteLogger initialized"));
        assertTrue(text, text.contains("W/RemoteLogTest: line for the manager"));
    }
}
