/*
 * Runs the folder-sharing screens against an ExchangeRig, which holds the account, folders and
 * mailboxes, and a StubSharingServer started per test. setUp builds the Exchange side, creates a
 * local notebook linked to the server's root sticky-note folder, points the sharing host property
 * at the stub, and installs a Kodein container on App with the rig's repositories and the two
 * server factories. menu and open drive the folder's ShareMenuPopup into FolderSharingActivity.
 * rows reads the addresses shown in a list, and sharedByMe reads the service's record of the
 * folder. Work runs on Dispatchers.IO, so every check after a click polls with waitFor.
 */
package com.lormevio.notate.sharing

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.data.storage.license.LicenseStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.popup.ShareMenuPopup
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.ews.sharing.CloudSharingAPI
import com.lormevio.notate.service.ews.sharing.EmailHash
import com.lormevio.notate.service.ews.sharing.FolderPermissions
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.factories.ISharingServiceFactory
import com.lormevio.notate.service.factories.SharingServiceFactory
import com.lormevio.notate.service.sync.i.IServer
import com.lormevio.notate.service.sync.i.IServerId
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.view.ContactsCompletionView
import com.lormevio.notate.waitFor
import com.valmelix.FPReflect
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import secureapps.SecureAppsInstaller
import sharingstub.StubSharingServer

/**
 * Test helper: folder sharing through FolderSharingActivity, with the Secure Apps Manager
 * installed, against the stand-in Exchange server (permissions, names) and the stand-in sharing
 * server. The wrapper keeps its start state per process, so each job below is a class of its own,
 * run in a JVM of its own.
 */
/** Test helper: a folders screen's fragment, the host of a folder's menu. */
class FoldersFragment : BaseFragment()

/**
 * Each job below is a subclass, so every test gets this same fixture, built new in setUp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SharingJobTest.App::class)
abstract class SharingJobTest {

    /** Test helper: the app on a device with the manager, its container set by the test. */
    class App : NotateApp(), KodeinAware {
        /**
         * Starts as the container NotateApp builds; being a var lets each setUp replace it before
         * any screen is built.
         */
        override var kodein: Kodein = super.kodein

        override fun attachBaseContext(base: Context) {
            // The installer runs on the raw base context before the application attaches to it.
            SecureAppsInstaller.install(this, base)
            super.attachBaseContext(base)
            // The master permission is granted only after super has attached the context.
            SecureAppsInstaller.grantMasterPermission(this)
        }
    }

    /**
     * Shared with ImportJobTest through the Config, which makes this cast hold.
     */
    protected val app = RuntimeEnvironment.getApplication() as App
    protected lateinit var rig: ExchangeRig
    protected lateinit var sharing: StubSharingServer
    protected lateinit var server: IServer
    protected lateinit var folder: NBFolder
    /**
     * Stays null when a test only uses menu(); tearDown then destroys nothing.
     */
    private var activity: ActivityController<FolderSharingActivity>? = null

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        // The connected server for the rig's account. Every permission and email-hash call in
        // these tests goes through it.
        server = rig.serverFor("corp\\jdoe", "secret")
        // These two mailboxes are what name resolution can return in the contact search.
        rig.exchange.addMailbox("Ann Lee", "ann@corp.example")
        rig.exchange.addMailbox("Bob Stone", "bob@corp.example")
        sharing = StubSharingServer("YOUR_PROD_APPLICATION_SECRET").start()
        // Set once the stub is running, since its url is only known then.
        System.setProperty("notate.sharing.host", sharing.url)
        // Only the first member of the returned pair, the server folder, is used.
        val serverFolder = server.getRootFolder(FolderClass.StickyNote).first
        // Creates a local sticky-note folder in the rig's notebook, named like the server folder,
        // then reads it back by its new id.
        folder = rig.folders.getFolderById(rig.folders.createFolder(rig.notebook.id, serverFolder.name, FolderClass.StickyNote))
        // Links the local folder to the server folder's id. The update stores the link, and the
        // reload gives later calls the folder as stored.
        server.setServerId(folder, serverFolder as IServerId<*>)
        rig.folders.updateFolder(folder)
        folder = rig.folders.getFolderById(folder.id)
        // Every screen resolves from this container, so it holds the same rig objects that the
        // assertions read.
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportNotesRepository>() with instance(rig.notes)
            bind<SupportTasksRepository>() with instance(rig.tasks)
            bind<IHttpRepository>() with instance(rig.http)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<ReminderNotificationsRepository>() with instance(rig.reminders)
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<ILicenseRepository>() with instance(LicenseStorage(rig.policies))
            // Exchange work runs on IO threads, not the main looper, which is why the tests poll
            // instead of just idling.
            bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with instance(Dispatchers.IO)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<ExchangeServerFactory>() with instance(ExchangeServerFactory(app, rig.accounts, rig.folders, rig.notes,
                    rig.tasks, rig.http, rig.files, rig.reminders, rig.policies, Dispatchers.IO))
            bind<ISharingServiceFactory>() with instance(SharingServiceFactory(app, rig.folders, rig.http))
            // Each ViewModelProvider request gets a new factory over the direct container.
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            // Tagged with its simple class name. The six constructor arguments are resolved by
            // type from the bindings above.
            bindViewModel<SharingViewModel>(FPReflect.getSimpleName(SharingViewModel::class.java)) with provider {
                SharingViewModel(instance(), instance(), instance(), instance(), instance(), instance())
            }
        }
    }

    @After
    fun tearDown() {
        // The activity goes down first, then the stub server, then the rig that owns the database.
        activity?.pause()?.stop()?.destroy()
        sharing.stop()
        rig.close()
    }


    /** The folder's menu on a folders screen (a fragment of the app's container). */
    protected fun menu(): Pair<ShareMenuPopup, FragmentActivity> {
        // A bare FragmentActivity that hosts FoldersFragment, so the popup has a real fragment and
        // window to attach to.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FoldersFragment()
        // commitNow attaches the fragment at once, before the popup is built on it.
        host.supportFragmentManager.beginTransaction().add(fragment, "folders").commitNow()
        // The host is returned too, since the activity the menu starts is read from its shadow.
        return Pair(ShareMenuPopup(rig.folders, fragment, host.window.decorView, folder.id), host)
    }

    /** Opens sharing from the notebook's menu, and waits for its first screen. */
    protected fun open(): FolderSharingActivity {
        val (menu, host) = menu()
        // A folder already shared by this account opens share settings, otherwise share folder.
        // This choice decides whether the add or the edit screen comes first.
        menu.menu.performIdentifierAction(if (folder.isSharesByMe) R.id.action_share_settings else R.id.action_share_folder, 0)
        // The menu only records a started intent. Building the activity from it is what actually
        // opens the screen.
        val intent = shadowOf(host).nextStartedActivity
        activity = Robolectric.buildActivity(FolderSharingActivity::class.java, intent).setup()
        val opened = activity!!.get()
        // The screen counts as ready only when the toolbar exists and the fragment container is
        // visible.
        waitFor("the sharing screen") { opened.findViewById<View>(R.id.dialog_toolbar) != null && opened.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        return opened
    }

    protected fun rows(activity: FolderSharingActivity, list: Int): List<String> {
        val view = activity.findViewById<RecyclerView>(list)
        // A RecyclerView creates no child views until it is laid out. Measuring with 0, an
        // unspecified size, and laying out in a 1000 by 2000 box binds the rows that fit.
        view.measure(0, 0)
        view.layout(0, 0, 1000, 2000)
        // Only rows laid out in that box are read. Each row must hold a recipientEmail TextView.
        return (0 until view.childCount).map { view.getChildAt(it).findViewById<TextView>(R.id.recipientEmail).text.toString() }
    }

    /**
     * Asks the sharing service, over the rig's HTTP client, for this owner's record of the folder.
     * It may be null, which is why the tests use !!.
     */
    protected fun sharedByMe() = CloudSharingAPI(rig.http).getFolderSharedByMe(server.userEmailHash, folder.externalId, FolderClass.StickyNote.shareType())

    /** Ann and Bob have the folder already: Exchange permissions and the sharing service's records. */
    protected fun shareWithAnnAndBob() {
        val people = listOf(FolderPermissions("Ann Lee", "ann@corp.example"), FolderPermissions("Bob Stone", "bob@corp.example"))
        // The Exchange side of the share: both people are written as folder permissions.
        server.updateFolderPermissions(people, folder)
        // The service side of the share: the same people are stored as email hashes through the
        // sharing service for this server.
        SharingServiceFactory(app, rig.folders, rig.http).serviceFor(server).shareFolder(folder, people.map { EmailHash.calculate(it) })
        // Also changes the in-memory folder, which open() checks when it chooses the menu action.
        folder.sharedStatus = SharedStatus.BY_ME
        rig.folders.updateFolder(folder)
    }
}

class OpenSharingTest : SharingJobTest() {
    @Test
    fun opensSharingForANotebookWithNoRecipientsOnTheAddScreen() {
        // With no share yet, open() takes the share-folder action.
        val opened = open()
        assertTrue(opened.supportFragmentManager.findFragmentById(R.id.container) is SharingAddFragment)
        // The activity must be opened for this test's folder.
        assertEquals(folder.id, opened.folderId)
    }
}

class SearchContactsTest : SharingJobTest() {
    @Test
    fun searchesContactsByResolvingNames() {
        val opened = open()
        // Typing into the completion view starts a name lookup against the rig's mailboxes.
        opened.findViewById<ContactsCompletionView>(R.id.shareWithCompletionView).append("Ann")
        waitFor("the suggestions") { rows(opened, R.id.recipientsSuggestionList).isNotEmpty() }
        // Only one mailbox matches the typed name, so exactly one suggestion row is expected.
        assertEquals(listOf("ann@corp.example"), rows(opened, R.id.recipientsSuggestionList))
    }
}

class AddRecipientsTest : SharingJobTest() {
    @Test
    fun addsRecipientsToExchangeAndTheSharingService() {
        val opened = open()
        val field = opened.findViewById<ContactsCompletionView>(R.id.shareWithCompletionView)
        field.append("Ann")
        waitFor("the suggestions") { rows(opened, R.id.recipientsSuggestionList).isNotEmpty() }
        // Clicking the first suggestion turns it into a token in the field.
        opened.findViewById<RecyclerView>(R.id.recipientsSuggestionList).getChildAt(0).performClick()
        waitFor("the token") { field.objects.isNotEmpty() }
        // Done only runs after the token exists, so the recipient is part of the share.
        opened.findViewById<Toolbar>(R.id.dialog_toolbar).menu.performIdentifierAction(R.id.action_sharing_done, 0)

        // The recipients list shows up once the edit screen has replaced the add screen.
        waitFor("the recipients list") { opened.findViewById<View>(R.id.recipientsList) != null }
        // One recipient must be in three places: Exchange permissions, the service's active
        // records, and the local folder's shared status.
        assertEquals(listOf("ann@corp.example"), server.getFolderPermissions(folder).map { it.userEmail })
        assertEquals(listOf(EmailHash.calculate("ann@corp.example")), sharedByMe()!!.activeShareRecord.map { it.emailHash })
        assertEquals(SharedStatus.BY_ME, rig.folders.getFolderById(folder.id).sharedStatus)
    }
}

class RecipientsListTest : SharingJobTest() {
    @Test
    fun listsTheRecipientsWithTheirState() {
        shareWithAnnAndBob()
        // Only the second person accepts, so the two rows must show different states.
        CloudSharingAPI(rig.http).acceptSharedFolder(folder.externalId, server.userEmailHash, EmailHash.calculate("bob@corp.example"))
        val opened = open()
        // The folder is shared by this account now, so open() takes the settings action and the
        // edit screen comes first.
        assertTrue(opened.supportFragmentManager.findFragmentById(R.id.container) is SharingEditFragment)
        val list = opened.findViewById<RecyclerView>(R.id.recipientsList)
        assertEquals(listOf("ann@corp.example", "bob@corp.example"), rows(opened, R.id.recipientsList))
        // The states follow the same row order as the addresses: the recipient who has not
        // accepted shows Invited, the one who accepted shows Shared.
        assertEquals(listOf("Invited", "Shared"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.recipientState).text.toString()
        })
    }
}

class RemoveRecipientTest : SharingJobTest() {
    @Test
    fun removesOneRecipient() {
        shareWithAnnAndBob()
        val opened = open()
        val list = opened.findViewById<RecyclerView>(R.id.recipientsList)
        // Called only for its layout pass, so that getChildAt(0) has a row to click.
        rows(opened, R.id.recipientsList)
        list.getChildAt(0).findViewById<View>(R.id.removeRecipientButton).performClick()
        // Waits for the list to show just the remaining recipient.
        waitFor("the shorter list") { rows(opened, R.id.recipientsList) == listOf("bob@corp.example") }
        // The removal must reach both Exchange and the sharing service.
        assertEquals(listOf("bob@corp.example"), server.getFolderPermissions(folder).map { it.userEmail })
        assertEquals(listOf(EmailHash.calculate("bob@corp.example")), sharedByMe()!!.activeShareRecord.map { it.emailHash })
    }
}

class AcceptRejectShareTest : SharingJobTest() {
    @Test
    fun anIncomingShareIsRefusedAtTheLicenceAndCanBeRejected() {
        // Ann shares her notebook (here: the same server folder id) with this account.
        val api = CloudSharingAPI(rig.http)
        val shareType = FolderClass.StickyNote.shareType()
        // Creates a share owned by the hash of another mailbox with this account as its only
        // recipient, on this same folder id.
        api.createSharedFolder(folder.externalId, EmailHash.calculate("ann@corp.example"), listOf(server.userEmailHash), shareType)
        // WITH_ME makes the popup offer accept and reject.
        folder.sharedStatus = SharedStatus.WITH_ME
        rig.folders.updateFolder(folder)
        val (menu, host) = menu()

        menu.menu.performIdentifierAction(R.id.action_share_accept, 0)
        waitFor("the question") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting shows an error_syncing alert and goes no further.
        waitFor("the licence alert") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == host.getString(R.string.error_syncing) }
        // The share stays pending on the service and is not accepted locally.
        assertTrue(api.getFolderSharedWithMe(server.userEmailHash, folder.externalId, shareType)!!.isPending)
        assertFalse(rig.folders.getFolderById(folder.id).isShareAccepted)

        menu.menu.performIdentifierAction(R.id.action_share_reject, 0)
        // The wait is for a visible negative button, the one the next line clicks.
        waitFor("the question") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility == View.VISIBLE }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Rejecting removes the share from the service.
        waitFor("the rejected share") { api.getFolderSharedWithMe(server.userEmailHash, folder.externalId, shareType) == null }
        // The local folder is then deleted. runCatching turns both a thrown lookup and a null
        // result into null.
        waitFor("the folder gone") { runCatching { rig.folders.getFolderById(folder.id) }.getOrNull() == null }
    }
}
