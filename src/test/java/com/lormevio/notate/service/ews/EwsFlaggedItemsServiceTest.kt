package com.lormevio.notate.service.ews

import android.content.Intent
import com.fenrobex.ews.requests.impl.EWSResponse
import com.fenrobex.ews.requests.impl.support.EWSId
import com.fenrobex.ews.requests.impl.support.PropertyId
import com.lormevio.notate.data.storage.db.FlaggedEmailsStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNoteBody
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.service.sync.KodeinTestApp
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

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        rig.serverFor("corp\\jdoe", "secret")
        flagged = FlaggedEmailsStorage(app, rig.files)
        mailbox = ExchangeStorage(rig.http, rig.files, rig.notebook, Dispatchers.IO)
        app.kodein = Kodein {
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<IHttpRepository>() with instance(rig.http)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<IFlaggedEmailsRepository>() with instance(flagged)
            bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with instance(Dispatchers.IO)
        }
    }

    @After
    fun tearDown() {
        rig.close()
    }

    private fun run() {
        val service = Robolectric.buildService(EwsFlaggedItemsService::class.java).get()
        EwsFlaggedItemsService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, EwsFlaggedItemsService.getIntent(app))
    }

    /** An item in the inbox, flagged for follow-up (2) or not. */
    private fun mail(subject: String, flag: String?, due: Date?): EWSId {
        val server = rig.serverFor("corp\\jdoe", "secret")
        val note = NBNote().apply { name = subject; body = NBNoteBody().apply { data = "<p>$subject</p>" } }
        val id = (server.createItemOnServer(note, EwsIdWrapper(EWSId(rig.exchange.folderId("inbox"), null))) as IEwsId).id
        if (flag != null) {
            mailbox.makeRequest(FlaggedItemRequests.UpdateItem(id).set(FlaggedItemRequests.flagStatusUri(), flag)
                    .set(FlaggedItemRequests.taskDateUri(PropertyId.TaskDueDate), due?.let { com.fenrobex.ews.requests.impl.adapters.EWSDateTimeTypeAdapter().marshal(it) }),
                    EWSResponse::class.java)
        }
        return id
    }

    @Test
    fun flaggedMailsComeInAndOneCompletedHereIsCompletedThere() = runBlocking {
        val due = Date(1_800_000_000_000)
        val id = mail("Call Ann", FlaggedItemRequests.FLAGGED, due)
        mail("Newsletter", null, null)
        run()
        val local = flagged.findAll().single()
        assertEquals("Call Ann", local.title)
        assertEquals("Call Ann", local.body.plain.trim())
        assertEquals(TaskStatus.NotStarted, local.taskStatus)
        assertEquals(due, local.flaggedEmailDueDate)
        assertEquals(SyncStatus.SYNCED, local.syncStatus)

        flagged.save(local.copy(taskStatus = TaskStatus.Completed, syncStatus = SyncStatus.SYNCING_TO_EXCHANGE))
        run()
        assertEquals(TaskStatus.Completed, mailbox.getFlaggedEmail(local.ewsSpecificId).taskStatus)
        val completed = flagged.findAll().single()
        assertEquals(SyncStatus.SYNCED, completed.syncStatus)
        assertNotEquals(local.ewsSpecificId.changeKey, completed.ewsSpecificId.changeKey)

        // The flag cleared in the mailbox takes the e-mail off the list here.
        mailbox.makeRequest(FlaggedItemRequests.UpdateItem(EWSId(id.f1_id, null)).set(FlaggedItemRequests.flagStatusUri(), null),
                EWSResponse::class.java)
        run()
        assertTrue(flagged.findAll().isEmpty())
    }
}
