package com.lormevio.notate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.R;
import com.lormevio.notate.activity.FoldersItemsActivity;
import com.lormevio.notate.activity.SettingsTabletActivity;
import com.lormevio.notate.fragment.EwsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The launcher on a tablet without an Exchange account: the folders screen goes on to the tablet's Exchange setup. */
public class TabletStartTest extends TabletRun {

    @Test
    public void theFoldersScreenGoesOnToTheExchangeSetup() {
        assertTrue(rightPane(exchangeSetup()) instanceof EwsFragment);
    }
}

/** Test helper: the splash screen started on a tablet with no Exchange account set up. */
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
abstract class TabletRun extends SplashRun {

    /** The tablet settings that the folders screen, opened by the splash screen, goes on to (and leaves for). */
    protected SettingsTabletActivity exchangeSetup() {
        Intent next = startSplashAndDeliverPolicies(Map.of("allowcamera", "1"));
        FoldersItemsActivity folders = Robolectric.buildActivity(FoldersItemsActivity.class, next).setup().get();
        idle();
        assertTrue(folders.isFinishing());
        Intent setup = shadowOf(folders).getNextStartedActivity();
        assertEquals(SettingsTabletActivity.class.getName(), setup.getComponent().getClassName());
        SettingsTabletActivity settings = Robolectric.buildActivity(SettingsTabletActivity.class, setup).setup().get();
        idle();
        return settings;
    }

    protected static Fragment rightPane(SettingsTabletActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.notes_container);
    }
}
