package com.lormevio.notate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.lormevio.notate.activity.FoldersActivity;
import com.lormevio.notate.screen.splash.SplashActivity;
import com.talrotra.service.AppConnectConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import mdmclient.MdmClient;

/** The launcher on a phone: the splash screen waits for the MDM client's policies, then opens the folders screen. */
public class SplashStartTest extends SplashRun {

    @Test
    public void goesOnToTheFoldersScreenOncePoliciesArrive() {
        Intent next = startSplashAndDeliverPolicies(Map.of("allowcamera", "1"));
        assertEquals(FoldersActivity.class.getName(), next.getComponent().getClassName());
    }
}

/**
 * Test helper: the splash screen started on a phone with the Secure Apps Manager, and the MDM
 * client's policies delivered. One JVM for each class: the wrapper keeps its start per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartWithSecureAppsTest.App.class, qualifiers = "w360dp-h640dp")
abstract class SplashRun {

    protected SplashActivity splash;

    protected Intent startSplashAndDeliverPolicies(Map<String, String> policies) {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull("no next screen before the policies", shadowOf(splash).getNextStartedActivity());
        // the app asked the MDM client for its configuration at its start; the client answers
        Intent request;
        do request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (request != null && !MdmClient.INSTANCE.isConfigRequest(request));
        assertTrue(MdmClient.INSTANCE.isConfigRequest(request));
        Robolectric.buildIntentService(AppConnectConfigService.class,
                MdmClient.INSTANCE.configIntent(splash, policies)).create().handleIntent();
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null || ShadowDialog.getLatestDialog() != null) return next;
            sleep();
        }
        throw new AssertionError("the splash screen did not go on");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
