/*
 * Builds SharingViewModel directly, without any screen, and checks the state it settles into when
 * Exchange and the sharing service disagree or the service cannot be reached. setUp links a local
 * sticky-note folder to the server's root folder and starts a stub sharing server. viewModel()
 * creates a model that starts loading for that folder, and the local waitFor polls its LiveData
 * values while running the main looper. The fixture order matches SharingJobTest, without a DI
 * container.
 */
package com.lormevio.notate.sharing

import android.os.Looper
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.ews.sharing.EmailHash
import com.lormevio.notate.service.ews.sharing.FolderPermissions
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.factories.SharingServiceFactory
import com.lormevio.notate.service.sync.e.ServerNetworkException
import com.lormevio.notate.service.sync.i.IServer
import com.lormevio.notate.service.sync.i.IServerId
import com.lormevio.notate.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sharingstub.StubSharingServer

/** The recipients a folder's sharing screen starts from, when Exchange and the sharing service disagree or fail. */
@RunWith(RobolectricTestRunner::class)
class SharingViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var rig: ExchangeRig
    private lateinit var sharing: StubSharingServer
    private lateinit var server: IServer
    private lateinit var folder: NBFolder

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        server = rig.serverFor("corp\\jdoe", "secret")
        sharing = StubSharingServer("YOUR_PROD_APPLICATION_SECRET").start()
        System.setProperty("notate.sharing.host", sharing.url)
        val serverFolder = server.getRootFolder(FolderClass.StickyNote).first
        folder = rig.folders.getFolderById(rig.folders.createFolder(rig.notebook.id, serverFolder.name, FolderClass.StickyNote))
        server.setServerId(folder, serverFolder as IServerId<*>)
        rig.folders.updateFolder(folder)
        folder = rig.folders.getFolderById(folder.id)
    }

    @After
    fun tearDown() {
        sharing.stop()
        rig.close()
    }

    /**
     * The model is given every dependency directly; each test creates it only after arranging the
     * server state.
     */
    private fun viewModel() = SharingViewModel(folder.id, SyncManager(app, DelayedJobStorage(app)), rig.accounts, rig.folders,
            ExchangeServerFactory(app, rig.accounts, rig.folders, rig.notes, rig.tasks, rig.http, rig.files, rig.reminders,
                    rig.policies, Dispatchers.IO), SharingServiceFactory(app, rig.folders, rig.http))

    /**
     * Runs queued main-looper tasks, so posted LiveData values arrive, then returns the first
     * non-null value. It polls every 20 ms for up to 20000 ms and fails with "timed out".
     */
    private fun <T> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun onlyPeopleKnownToBothExchangeAndTheSharingServiceAreListed() {
        // Exchange grants the first and second mailbox, while the service records the second and a
        // third. The overlap is the second alone, which is the one expected result.
        server.updateFolderPermissions(listOf(FolderPermissions("Ann Lee", "ann@corp.example"),
                FolderPermissions("Bob Stone", "bob@corp.example")), folder)
        SharingServiceFactory(app, rig.folders, rig.http).serviceFor(server)
                .shareFolder(folder, listOf(EmailHash.calculate("bob@corp.example"), EmailHash.calculate("cy@corp.example")))
        val vm = viewModel()
        // The cast to Editing yields null until loading has finished, so the wait ends only on
        // that state.
        val state = waitFor { vm.state.value as? SharingState.Editing }
        assertEquals(listOf("bob@corp.example"), state.existingRecipients.map { it.userEmail })
    }

    @Test
    fun anUnreachableSharingServiceIsReportedAndTheScreenKeepsLoading() {
        // Stopped before the model exists, so its first call to the service fails.
        sharing.stop()
        val vm = viewModel()
        // getContentIfNotHandled consumes the event, so it can be read only once.
        val error = waitFor { vm.onError.value?.getContentIfNotHandled() }
        assertTrue(error is ServerNetworkException)
        // After the failure, the state has not left Loading.
        assertTrue(vm.state.value is SharingState.Loading)
        // Restarted so that tearDown's stop acts on a running server.
        sharing = StubSharingServer("YOUR_PROD_APPLICATION_SECRET").start()
    }
}
