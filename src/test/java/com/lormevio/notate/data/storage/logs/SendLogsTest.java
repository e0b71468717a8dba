/*
 * Tests log sending and file logging. LogsStorage sends the log file through AndroidEmailStorage
 * as a chooser intent whose mail carries a content URI. Robolectric's package manager resolves the
 * chooser only after installChooser, and the no-email-app test leaves that call out to get
 * NotFoundEmailClientException. The other tests cover FileLogger switched off and a log path it
 * cannot open. tearDown uproots Timber's trees, which are static, so a later test's log calls
 * never reach an earlier test's FileLogger.
 */
package com.lormevio.notate.data.storage.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FPFileProvider;

import com.lormevio.notate.data.storage.deviceconfiguration.DeviceConfigurationStorage;
import com.lormevio.notate.data.storage.email.AndroidEmailStorage;
import com.lormevio.notate.model.Email;
import com.lormevio.notate.model.inline.Authority;
import com.lormevio.notate.repository.email.NotFoundEmailClientException;
import com.lormevio.notate.util.FileLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    /**
     * The storage builds attachment URIs with this authority, as the expected URI below shows.
     */
    private static final String AUTHORITY = "com.lormevio.notate.fileprovider";

    private Application app;
    private LogsStorage logs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        logs = new LogsStorage(app, new AndroidEmailStorage(app, new Authority(AUTHORITY)), new DeviceConfigurationStorage(app));
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    /** The system's chooser, which lists the e-mail apps. */
    private void installChooser() {
        // Without this activity and filter, nothing resolves ACTION_CHOOSER.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        // The default category is needed because startActivity resolves implicit intents as if
        // they carried it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    @Test
    public void theLogFileGoesToTheChosenEmailApp() throws Exception {
        FileLogger fileLogger = new FileLogger(app);
        FileLogger.setEnabled(app, true);
        Timber.plant(fileLogger);
        // Tag and message reach the file side by side, which the "Syncfolder list fetched" check
        // below expects.
        Timber.tag("Sync").i("folder list fetched");
        // Flushed so the line is in the file before it is sent.
        fileLogger.flush();
        installChooser();
        // FileProvider keeps its roots for the JVM, so only this test reaches the provider
        Robolectric.setupContentProvider(FPFileProvider.class);

        logs.sendLogsByEmail();

        // The started activity is the chooser, and the mail intent rides inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose an app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Notate Android Logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version: "));
        // Lets the chosen app read the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + AUTHORITY + "/shared_logs/notate.log", attachment.toString());
        // Read back through the content resolver, so the bytes come from the provider set up
        // above.
        try (InputStream in = app.getContentResolver().openInputStream(attachment)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Syncfolder list fetched"));
        }
    }

    @Test
    public void nothingIsWrittenWhileFileLoggingIsOff() throws IOException {
        FileLogger fileLogger = new FileLogger(app);
        FileLogger.setEnabled(app, false);
        Timber.plant(fileLogger);
        Timber.i("not kept");
        fileLogger.flush();

        // File.length() gives 0 both for an empty file and for a missing one.
        assertEquals(0, FileLogger.logFile(app).length());
    }

    @Test
    public void aLogFileThatCannotBeOpenedLeavesLoggingQuiet() {
        // A directory at the log file's path makes opening it for writing fail; the test passes if
        // planting, logging and flushing throw nothing.
        assertTrue(FileLogger.logFile(app).mkdir());
        FileLogger fileLogger = new FileLogger(app);
        FileLogger.setEnabled(app, true);
        Timber.plant(fileLogger);
        Timber.i("not kept");
        fileLogger.flush();

        // File.delete removes a directory only when it is empty, so this also shows the directory
        // stayed in place and got nothing written into it.
        assertTrue(FileLogger.logFile(app).delete());
    }

    @Test(expected = NotFoundEmailClientException.class)
    public void withoutAnEmailAppTheSendFails() {
        // installChooser is not called here, so no activity answers the chooser.
        new AndroidEmailStorage(app, new Authority(AUTHORITY)).send("Choose an app",
                new Email("", "s", "b", null));
    }

    @Test
    public void withoutAttachmentNoStreamIsAdded() {
        installChooser();
        new AndroidEmailStorage(app, new Authority(AUTHORITY)).send("Choose an app",
                new Email("support@example.org", "s", "b", null));
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The address goes in as the first entry of the EXTRA_EMAIL array.
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
