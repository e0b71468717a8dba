/*
 * Checks that SyncManager starts three Exchange services for an account on each request and again
 * each time a network becomes available. Started services are read from the application's shadow
 * and written as class name, action suffix and server id. Then the connectivity manager's
 * registered network callbacks are driven directly.
 */
package com.lormevio.notate.sync

import android.content.Intent
import android.net.ConnectivityManager
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.service.ews.EWSTasksService
import com.lormevio.notate.service.ews.EwsFlaggedItemsService
import com.lormevio.notate.service.sync.SyncCommand
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Drains the started-service queue; generateSequence stops at the first null, so each call
     * returns only what was started since the last call. For example, the notes service for server
     * 7 reads "EWSNotesService ACTION_SYNC 7", and a missing action or id prints null or -1.
     */
    private fun startedSyncs(): List<String> = generateSequence { shadowOf(app).nextStartedService }
            .map { "${it.component!!.className.substringAfterLast('.')} ${it.action?.substringAfterLast('.')} ${it.getLongExtra(SyncCommand.SYNC_SERVER_ID, -1)}" }
            .toList()

    @Test
    fun anAccountSyncRunsAgainEachTimeTheNetworkComesBack() {
        val manager = SyncManager(app, DelayedJobStorage(app))
        manager.startServerSync(7)
        // A second request for the same server is expected to start all three services again, not
        // be merged.
        manager.startServerSync(7)
        val both = listOf("${EWSNotesService::class.java.simpleName} ACTION_SYNC 7", "${EWSTasksService::class.java.simpleName} ACTION_SYNC 7",
                "${EwsFlaggedItemsService::class.java.simpleName} null -1")
        assertEquals(both + both, startedSyncs())

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        repeat(2) {
            // Every registered callback gets onAvailable with a fake network; each round must
            // start the three services exactly once more.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            assertEquals(both, startedSyncs())
        }
    }
}
