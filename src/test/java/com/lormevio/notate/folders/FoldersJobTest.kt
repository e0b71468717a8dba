package com.lormevio.notate.folders

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.lormevio.notate.R
import com.lormevio.notate.activity.FoldersActivity
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment
import com.lormevio.notate.start.StartWithSecureAppsTest
import com.lormevio.notate.waitFor
import com.talrotra.service.AppConnectConfigService
import mdmclient.MdmClient
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Test helper: the folders screen of a phone as the app starts it, on the app's own container and
 * database, with the Secure Apps Manager installed, the MDM client's policies delivered and an
 * Exchange account set up. The wrapper keeps its start state per process, so each job is a class
 * of its own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartWithSecureAppsTest.App::class, qualifiers = "w360dp-h640dp")
abstract class FoldersJobTest {

    protected val app = RuntimeEnvironment.getApplication() as NotateApp
    protected val accounts by lazy { app.kodein.direct.instance<SupportExchangeAccountRepository>() }
    protected val folders by lazy { app.kodein.direct.instance<SupportFoldersRepository>() }
    protected val smartFolders by lazy { app.kodein.direct.instance<SupportSmartFoldersRepository>() }
    protected lateinit var account: NBNotebook
    protected lateinit var screen: FoldersActivity

    @Before
    fun signIn() {
        // the MDM client delivers the policies, which the screens wait for
        Robolectric.buildIntentService(AppConnectConfigService::class.java,
                MdmClient.configIntent(app, mapOf("allowcamera" to "1"))).create().handleIntent()
        account = accounts.getNotebookById(accounts.createNotebook(NBNotebook(0L, "jdoe@corp.example").apply {
            type = NotebookType.EWS
            externalEmail = "jdoe@corp.example"
        }))
    }

    protected fun open(activity: Class<out FoldersActivity> = FoldersActivity::class.java): FoldersActivity {
        screen = Robolectric.buildActivity(activity).setup().get()
        idle()
        return screen
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the background work (loads, list updates) has shown [done]. */

    protected fun notebook(name: String, change: (NBFolder) -> Unit = {}): Long {
        val id = folders.createFolder(account.id, name, FolderClass.StickyNote)
        folders.updateFolder(folders.getFolderById(id).apply { syncStatus = SyncStatus.SYNCED; change(this) })
        return id
    }

    protected fun smart(name: String): Long {
        smartFolders.saveSmartFolder(NBSmartFolder(FolderClass.StickyNote).apply { this.name = name; isFilterAudio = true })
        return smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single { it.name == name }.id
    }

    protected val tabs get() = screen.findViewById<TabLayout>(R.id.tablayout)

    protected fun selectTab(position: Int) {
        tabs.getTabAt(position)!!.select()
        idle()
    }

    /** The list on the tab shown (the pager's page, by the tag that the pager gives it). */
    protected val list: ListView get() = screen.supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.pager}:${tabs.selectedTabPosition}")!!
            .requireView().findViewById(R.id.nt__folders_list)
    protected val rows get() = list.adapter as EditableSectionAdapter

    protected fun position(folderId: UniId) = rows.getAbsPositionByItemId(folderId.getListId())

    protected fun row(position: Int): View = rows.getView(position, null, list)

    /** The row showing [text] (a folder's row or a header's add button), or -1. */
    protected fun rowWith(text: String) = (0 until rows.count).indexOfFirst { pos ->
        allViews(row(pos)).any { (it as? TextView)?.text?.toString() == text && it.visibility == View.VISIBLE }
    }

    protected fun allViews(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    protected fun tap(folderId: UniId) {
        val pos = position(folderId)
        list.performItemClick(row(pos), pos, rows.getItemId(pos))
        idle()
    }

    protected fun press(position: Int, button: Int) {
        row(position).findViewById<View>(button).performClick()
        idle()
    }

    protected fun pressAdd(label: Int) = press(rowWith(app.getString(label)), R.id.btn_fm_header_add)

    /** Fills the dialog shown (its name field, the boxes labelled [checks]) and confirms it. */
    protected fun answer(text: String? = null, vararg checks: Int) {
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        val views = allViews(alert.window!!.decorView)
        if (text != null) views.filterIsInstance<EditText>().first().setText(text)
        checks.forEach { label -> views.filterIsInstance<CheckBox>().single { it.text == app.getString(label) }.isChecked = true }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The message of the last alert (the app's plain alerts). */
    protected fun alertText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** The activity that the screen started last, and the folder it was handed. */
    protected fun started(): Pair<String, UniId?> = shadowOf(screen).nextStartedActivity.let {
        it.component!!.className to it.getParcelableExtra<UniId>(NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID)
    }

    /** The services started since the last call, by class name. */
    protected fun startedServices(): List<String> =
            generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()

    /** Marks the folder synced, as the server's answer would, and waits for the list to show it so. */
    protected fun synced(id: Long) {
        folders.updateFolder(folders.getFolderById(id).apply { syncStatus = SyncStatus.SYNCED })
        val name = folders.getFolderById(id).name
        waitFor("$name synced") { position(UniId.fromServerId(id)).let { it > 0 && (rows.getItem(it) as NBFolder).let { f -> f.syncStatus == SyncStatus.SYNCED && f.name == name } } }
    }
}
