/*
 * Drives EwsFlaggedItemsService against a StubExchangeServer. setUp builds an ExchangeRig and an
 * account, then puts the repositories the service asks for into the application's Kodein
 * container. Each run() performs one pass of the service. The single test takes one flagged e-mail
 * through three passes: it is imported, its completion here is pushed back to the mailbox, and it
 * is dropped once its flag is cleared in the mailbox.
 */
package com.lormevio.notate.service.ews

import android.content.Intent
import com.fenrobex.ews.requests.impl.EWSResponse
import com.fenrobex.ews.requests.impl.support.EWSId
import com.lormevio.notate.data.storage.db.FlaggedEmailsStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.sync.KodeinTestApp
import com.lormevio.notate.service.sync.i.IServer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/**
 * The flagged e-mails service's run (below the wrapper's key gate) against the stand-in server:
 * e-mails flagged in the mailbox come in, one completed here goes back as the flag's completion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KodeinTestApp::class)
class EwsFlaggedItemsServiceTest {

    private val app = RuntimeEnvironment.getApplication() as KodeinTestApp
    private lateinit var rig: ExchangeRig
    private lateinit var flagged: IFlaggedEmailsRepository
    private lateinit var mailbox: ExchangeStorage
    private lateinit var server: IServer

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        server = rig.serverFor("corp\\jdoe", "secret")
        flagged = FlaggedEmailsStorage(app, rig.files)
        // This ExchangeStorage belongs to the test and shares the rig's HTTP and file
        // repositories. It reads and changes flags in the mailbox directly, alongside the service.
        mailbox = ExchangeStorage(rig.http, rig.files, rig.notebook, Dispatchers.IO)
        // The container must be set before run() builds the service. The service resolves its
        // repositories only from these six bindings.
        app.kodein = Kodein {
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<IHttpRepository>() with instance(rig.http)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<IFlaggedEmailsRepository>() with instance(flagged)
            bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with instance(Dispatchers.IO)
            bind<IPolicyRepository>() with instance(rig.policies)
        }
    }

    @After
    fun tearDown() {
        rig.close()
    }

    /**
     * onHandleIntent is invoked by reflection with its visibility lifted, so the pass runs on the
     * test thread and has finished when invoke returns. The intent comes from the service's own
     * getIntent.
     */
    private fun run() {
        val service = Robolectric.buildService(EwsFlaggedItemsService::class.java).get()
        EwsFlaggedItemsService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, EwsFlaggedItemsService.getIntent(app))
    }

    @Test
    fun flaggedMailsComeInAndOneCompletedHereIsCompletedThere() = runBlocking {
        // This is milliseconds since the epoch. It is compared for equality with the local due
        // date, so it must survive the round trip to the millisecond.
        val due = Date(1_800_000_000_000)
        val id = rig.exchange.mail(server, mailbox, "Call Ann", true, due)
        // This unflagged message makes single() below fail if the service also imports e-mails
        // that carry no flag.
        rig.exchange.mail(server, mailbox, "Newsletter", false)
        run()
        // single() throws on zero rows or on more than one, so exactly one e-mail must have come
        // in.
        val local = flagged.findAll().single()
        assertEquals("Call Ann", local.title)
        assertEquals("Call Ann", local.body.plain.trim())
        assertEquals(TaskStatus.NotStarted, local.taskStatus)
        assertEquals(due, local.flaggedEmailDueDate)
        assertEquals(SyncStatus.SYNCED, local.syncStatus)

        // Saving a copy as Completed with SYNCING_TO_EXCHANGE queues it for upload. The next pass
        // must push it and then set the row to SYNCED.
        flagged.save(local.copy(taskStatus = TaskStatus.Completed, syncStatus = SyncStatus.SYNCING_TO_EXCHANGE))
        run()
        assertEquals(TaskStatus.Completed, mailbox.getFlaggedEmail(local.ewsSpecificId).taskStatus)
        val completed = flagged.findAll().single()
        assertEquals(SyncStatus.SYNCED, completed.syncStatus)
        // A different change key shows that the local row took the key the server returned for the
        // completion update.
        assertNotEquals(local.ewsSpecificId.changeKey, completed.ewsSpecificId.changeKey)

        // The flag cleared in the mailbox takes the e-mail off the list here.
        mailbox.makeRequest(FlaggedItemRequests.UpdateItem(EWSId(id.f1_id, null)).set(FlaggedItemRequests.flagStatusUri(), null),
                EWSResponse::class.java)
        // The update above names the item with a null change key, because the key that mail()
        // returned predates the flag and completion updates. Setting the flag status to null
        // clears the flag, and this third pass must then drop the local row.
        run()
        assertTrue(flagged.findAll().isEmpty())
    }
}
