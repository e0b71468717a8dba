/*
 * Runs SplashViewModel against a real database holding one EWS notebook and a PolicyStorage the
 * test fills by hand, with observers that log each event as a string. The first test holds the
 * model in the retrieving state until policies are applied, then expects "next" and two sync
 * starts for the notebook. The second makes the free-space probe fail through a SecurityManager
 * and expects only the warning, with no probe file left behind.
 */
package com.lormevio.notate.screen.splash

import android.content.Context
import android.os.Looper
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lormevio.notate.data.storage.authorization.AuthorizationStorage
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.Policy
import com.lormevio.notate.service.sync.SyncCommand
import com.lormevio.notate.repository.logs.ILogsRepository
import com.lormevio.notate.sync.SyncManager
import com.solmetro.gd.factories.AndroidLocalDbStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Permission

/** The splash screen's wait: first policy set, free-space check, authorization, then the next screen. */
@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var database: AppDatabase
    private val policies = PolicyStorage(DefaultPolicyStorage())
    private lateinit var viewModel: SplashViewModel
    /**
     * Events are kept in arrival order, so assertions check both which events fired and how many.
     */
    private val events = mutableListOf<String>()
    private var notebookId = 0L

    @Before
    fun setUp() {
        database = AndroidLocalDbStorage(context).openDatabase(File(context.filesDir, "notate.s3db").absolutePath,
            FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
        val logs = object : ILogsRepository { override fun sendLogsByEmail() {} }
        val accounts = SupportExchangeAccountRepository(database)
        notebookId = accounts.createNotebook(NBNotebook(0L, "user@example.test").apply { type = NotebookType.EWS })
        viewModel = SplashViewModel(context, accounts, SyncManager(context, DelayedJobStorage(context)),
            policies, logs, AuthorizationStorage())
        viewModel.gotoNextScreenEvent.observeForever { events += "next" }
        viewModel.freeSpaceWarningEvent.observeForever { events += "warning" }
    }

    @After
    fun tearDown() = database.close()

    /** Idles the main looper until [done] or 30 s. */
    private fun idleUntil(done: () -> Boolean) {
        // Polls every 20 ms, idling the main looper each round so posted work runs; after 30 s it
        // returns without failing and leaves the assertions to do so.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun goesOnToTheNextScreenOncePoliciesArrive() {
        viewModel.waitForPolicies()
        idleUntil { viewModel.isRetrievingPolicies.value == true }
        // A pause with no policies applied shows that the model does not move on by itself.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.isEmpty())

        policies.applyPolicies(setOf(Policy.Camera(true)))
        idleUntil { events.isNotEmpty() }

        assertEquals(listOf("next"), events)
        assertFalse(viewModel.isRetrievingPolicies.value!!)
        // the Exchange account's sync was started on the way
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .filter { it.action?.endsWith("ACTION_SYNC") == true }.map { it.getLongExtra(SyncCommand.SYNC_SERVER_ID, -1) }.toList()
        // Two sync starts are expected, both for the one notebook.
        assertEquals(listOf(notebookId, notebookId), started)
    }

    @Test
    fun warnsInsteadOfGoingOnWhenTheFreeSpaceCheckFails() {
        // the device refuses to write the probe file once it is created (as a full disk would)
        val created = HashSet<String>()
        // Every permission is allowed, and a write to a check_ file passes only the first time for
        // each path: add returns false once the path is in the set, so creating the probe succeeds
        // and the next write to it throws.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkWrite(file: String) {
                if (File(file).name.startsWith("check_") && !created.add(file)) throw SecurityException("no space left")
            }
        })
        try {
            policies.applyPolicies(emptySet())
            viewModel.waitForPolicies()
            idleUntil { events.isNotEmpty() }
        } finally {
            // Removed in finally, so a failing wait cannot leave the manager in place for later
            // tests.
            System.setSecurityManager(null)
        }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("warning"), events)
        // The probe file is removed even though the check failed.
        assertTrue(context.filesDir.listFiles()!!.none { it.name.startsWith("check_") })
    }
}
