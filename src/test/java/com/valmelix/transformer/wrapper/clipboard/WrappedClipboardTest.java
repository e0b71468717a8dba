/*
 * Checks the clipboard hook against Robolectric's system clipboard. PolicyProvider answers the
 * clipboard policy query with one row whose mode the tests set. wrapped(mode) sets that mode,
 * refreshes the hook's policy and asks LockSmithWrapper for the hooked clipboard. In the in-app
 * mode, copies are kept by the hook while the system clipboard holds
 * TextClassifierHook.PLACEHOLDER. In the allow mode, the system clipboard is used directly.
 */
package com.valmelix.transformer.wrapper.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrappedClipboardTest {

    /** The Secure Apps Manager's clipboard policy: clips stay inside the app, the system holds a placeholder. */
    public static class PolicyProvider extends ContentProvider {
        /**
         * Static, so wrapped() can change the answer of the provider instance that Robolectric
         * created, which the test keeps no reference to.
         */
        static String mode = "inappconnect";

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row, the current mode with enabled set to true,
         * whatever URI, projection or selection is passed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"mode", "enabled"});
            cursor.addRow(new Object[] {mode, "true"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    private ClipboardManager system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LockSmithWrapper.appContext = app;
        // LockSmithNames is initialised for the app before its clipboard policy URI is read below.
        LockSmithNames.initLockSmithNames(app);
        ProviderInfo info = new ProviderInfo();
        info.authority = LockSmithNames.getClipboardPolicyUri().getAuthority();
        // Registers the provider under the authority of the policy URI, so policy queries reach
        // PolicyProvider.
        Robolectric.buildContentProvider(PolicyProvider.class).create(info);
        // The unhooked platform clipboard shows what other apps would see.
        system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private ClipboardManager wrapped(String mode) {
        PolicyProvider.mode = mode;
        // The policy is refreshed after the mode changes, so the hooked clipboard returned next
        // follows the new row.
        TextClassifierHook.refreshPolicy();
        return (ClipboardManager) LockSmithWrapper.getSystemServiceHooked(app, Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void aCopyInsideTheAppPastesInsideTheAppWhileOtherAppsSeeThePlaceholder() {
        ClipboardManager clipboard = wrapped("inappconnect");
        assertTrue(clipboard instanceof ClipboardHook);

        // After this copy, the system clipboard holds only the placeholder, while the hooked
        // clipboard's getPrimaryClip and getText give the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "Quarterly plan: ship the sync fix"));

        assertEquals(TextClassifierHook.PLACEHOLDER, system.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quarterly plan: ship the sync fix", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quarterly plan: ship the sync fix", clipboard.getText().toString());

        // text copied in another app after that is what a paste gives
        system.setPrimaryClip(ClipData.newPlainText(null, "from elsewhere"));
        // Once the system clip is something other than the placeholder, the hooked clipboard
        // returns the system clip instead of its own.
        assertEquals("from elsewhere", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // clearing empties the app's clip and leaves the placeholder outside
        system.setPrimaryClip(ClipData.newPlainText(null, TextClassifierHook.PLACEHOLDER));
        // With the placeholder back on the system clipboard, clearing leaves the hooked view with
        // no clip and hasText false.
        clipboard.clearPrimaryClip();
        assertNull(clipboard.getPrimaryClip());
        assertFalse(clipboard.hasText());
    }

    @Test
    public void underTheAllowPolicyTheSystemClipboardIsUsedAsItIs() {
        ClipboardManager clipboard = wrapped("allow");

        clipboard.setPrimaryClip(ClipData.newPlainText("note", "shared text"));

        // Under allow, the clip is written straight to the system clipboard.
        assertEquals("shared text", system.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(clipboard.hasPrimaryClip());
    }
}
