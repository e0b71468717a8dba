package com.lormevio.notate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lormevio.notate.R;
import com.lormevio.notate.activity.FoldersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FilePermission;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;

/** The splash screen warns when the free-space check fails, and goes on once the user confirms. */
public class SplashFreeSpaceWarningTest extends SplashRun {

    @Test
    public void warnsWhenTheFreeSpaceCheckFailsAndGoesOnWhenConfirmed() {
        // the probe file is made, and the device refuses to write its 200 MB: the check fails as on a full disk
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
                if (perm instanceof FilePermission && perm.getActions().contains("write")
                        && perm.getName().contains("check_")
                        && Arrays.stream(new Throwable().getStackTrace()).noneMatch(f -> f.getMethodName().equals("createTempFile"))) throw new SecurityException("disk full");
            }
        });
        try {
            assertNull(startSplashAndDeliverPolicies(Map.of("allowcamera", "1")));
        } finally {
            System.setSecurityManager(null);
        }
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.free_space_warning), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FoldersActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
