/*
 * Checks on a tablet that clicking the settings list's scan-business-card row puts the scanner
 * fragment in the right pane.
 */
package com.lormevio.notate.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lormevio.notate.R;
import com.lormevio.notate.activity.SettingsTabletActivity;
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerFragment;
import com.lormevio.notate.fragment.SettingsListFragment;

import org.junit.Test;

/** The tablet settings' Scan business cards row opens the scanner beside the list. */
public class TabletScanBusinessCardsTest extends TabletRun {

    @Test
    public void theScanRowOpensTheScanner() {
        SettingsTabletActivity settings = exchangeSetup();
        ListView rows = settings.findViewById(R.id.nt__folders_list);
        // The row's position is found by its item id rather than fixed, so the test holds if rows
        // are reordered.
        int scan = 0;
        while (rows.getAdapter().getItemId(scan) != SettingsListFragment.SCAN_BUSINESS_CARD) scan++;
        // Clicks the row the way a user's tap would, through the list's item click handling.
        shadowOf(rows).performItemClick(scan);
        idle();
        assertTrue(rightPane(settings) instanceof SettingsScannerFragment);
    }
}
