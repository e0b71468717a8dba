/*
 * Checks three of the wrapper's hooks on platform calls. A reflected call to
 * clearApplicationUserData still clears data. A broadcast PendingIntent started through
 * FPBasicApplication.startIntentSender sends its broadcast with the fill-in intent's action and
 * extra. One ResettableEvent.signal releases every thread blocked in await.
 */
package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.valmelix.FPMethodReflect;
import com.valmelix.locksmith.ResettableEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The wrapper's hooks on plain platform calls. */
@RunWith(RobolectricTestRunner.class)
public class WrapperHooksTest {

    @Test
    public void theNoArgumentClearApplicationUserDataIsCalledThroughTheReflectionHook() throws Exception {
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);

        // The Method is passed with its receiver, so the call takes the reflection path, yet it
        // must return true and clear data in Robolectric's shadow.
        assertEquals(true, FPMethodReflect.invoke(ActivityManager.class.getMethod("clearApplicationUserData"), am));
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void aBroadcastSenderStartsWithAFillInThatNoActivityAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // attachBaseContext is protected, so an instance initializer in an anonymous subclass
        // calls it, making the Robolectric application the wrapper's base.
        FPBasicApplication wrapped = new FPBasicApplication() {
            {
                attachBaseContext(app);
            }
        };
        // FLAG_MUTABLE lets the fill-in intent's action and extra be merged into the empty
        // broadcast intent when it is sent.
        PendingIntent sender = PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_MUTABLE);

        wrapped.startIntentSender(sender.getIntentSender(), new Intent("notate.TEST").putExtra("k", "v"), 0, 0, 0);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("notate.TEST", sent.getAction());
        assertEquals("v", sent.getStringExtra("k"));
    }

    @Test
    public void oneSignalWakesEveryWaiter() throws Exception {
        ResettableEvent event = new ResettableEvent();
        AtomicInteger woken = new AtomicInteger();
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = new Thread(() -> {
                if (event.await()) {
                    woken.incrementAndGet();
                }
            });
            waiters[i].start();
        }
        for (Thread waiter : waiters) {
            // Waits until both threads block inside await, so signal cannot run before a waiter is
            // waiting and the result does not depend on timing.
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }

        event.signal();
        for (Thread waiter : waiters) {
            // The 5-second limit makes a waiter that was never woken fail the isAlive check
            // instead of hanging the test.
            waiter.join(5000);
            assertFalse(waiter.isAlive());
        }
        assertEquals(2, woken.get());
    }
}
