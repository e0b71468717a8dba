package com.lormevio.notate.settings

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lormevio.notate.R
import com.lormevio.notate.activity.FoldersActivity
import com.lormevio.notate.activity.SettingsDetailsActivity
import com.lormevio.notate.activity.SettingsListActivity
import com.lormevio.notate.activity.SettingsTabletActivity
import com.lormevio.notate.activity.SourceWebViewActivity
import com.lormevio.notate.app.dialog.ConnectionErrorDialog
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerFragment
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.fragment.EwsFragment
import com.lormevio.notate.fragment.OtherFragment
import com.lormevio.notate.fragment.SettingsListFragment
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.business_cards.DataBusinessCardAddressItem
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.start.StartWithSecureAppsTest
import com.lormevio.notate.util.FileLogger
import com.lormevio.notate.util.IntentUtil
import com.talrotra.service.AppConnectConfigService
import exchangestub.StubExchangeServer
import mdmclient.MdmClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.io.File

/** The start of a PNG file: a card image as far as the engine's stand-in reads it. */
private val CARD = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())

/**
 * Test helper: the settings screens on the app's own container, on a phone, with the Secure Apps
 * Manager installed and the MDM client's policies delivered; the stand-in Exchange server on
 * 127.0.0.1 (user corp\jdoe). One JVM for each class: the wrapper keeps its start per process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartWithSecureAppsTest.App::class, qualifiers = "w360dp-h640dp")
abstract class SettingsRun {

    protected val app = RuntimeEnvironment.getApplication() as NotateApp
    protected val accounts by lazy { app.kodein.direct.instance<SupportExchangeAccountRepository>() }
    protected val exchange: StubExchangeServer = StubExchangeServer("jdoe", "corp", "secret", StubExchangeServer.Auth.NTLM).start()

    /** The configuration that the MDM client delivers. */
    protected open val policies = mapOf("allowcamera" to "1", "allowgallery" to "1")

    @Before
    fun deliverPolicies() = deliver(policies)

    protected fun deliver(config: Map<String, String>) {
        Robolectric.buildIntentService(AppConnectConfigService::class.java, MdmClient.configIntent(app, config))
            .create().handleIntent()
    }

    @After
    fun stopExchange() = exchange.stop()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitFor(what: String, condition: () -> Boolean) = com.lormevio.notate.waitFor(what, 30000, condition)


    /** The screen that [open] starts from another screen, as the app's IntentUtil starts it. */
    protected fun settings(open: IntentUtil.(Activity) -> Unit): AppCompatActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        app.kodein.direct.instance<IntentUtil>().open(from)
        return started(from)
    }

    /** The next screen that [from] started. */
    @Suppress("UNCHECKED_CAST")
    protected fun started(from: Activity): AppCompatActivity {
        val intent = shadowOf(from).nextStartedActivity
        val screen = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /** The phone's settings list with the page of [id] opened from it. */
    protected fun page(id: Long): SettingsDetailsActivity {
        val pages = settings { openGeneralSettings(it) }.findViewById<ListView>(R.id.nt__folders_list)
        shadowOf(pages).performItemClick((0 until pages.adapter.count).first { pages.adapter.getItemId(it) == id })
        return started(pages.context as Activity) as SettingsDetailsActivity
    }

    protected fun SettingsDetailsActivity.shown() = supportFragmentManager.findFragmentById(R.id.setting_details)

    /** Stores the Exchange account of the stand-in server, as a login does. */
    protected fun storeAccount(): NBNotebook = accounts.getNotebookById(accounts.createNotebook(NBNotebook(0L, "jdoe@corp.example").apply {
        type = NotebookType.EWS
        externalUrl = exchange.url
        externalUser = "corp\\jdoe"
        externalPassword = "secret"
        externalEmail = "jdoe@corp.example"
    }))

    /** The scanner page, opened from the phone's settings list with an Exchange account stored. */
    protected fun scanner(): SettingsDetailsActivity {
        storeAccount()
        return page(SettingsListFragment.SCAN_BUSINESS_CARD).also { assertTrue(it.shown() is SettingsScannerFragment) }
    }

    /** The next screen that this one started for a result with [action], passing over others. */
    protected fun Activity.nextStartedForResult(action: String): ShadowActivity.IntentForResult? =
        generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.intent.action == action }

    protected fun assertLicenceRefused() {
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.scan_engine_not_licensed), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}

/** Logs in on the Exchange page to the stand-in [exchange] as corp\jdoe with [password]. */
fun logIn(page: Activity, exchange: StubExchangeServer, password: String) {
    page.findViewById<EditText>(R.id.et_ews_url).setText(exchange.url)
    page.findViewById<EditText>(R.id.et_ews_email).setText("jdoe@corp.example")
    page.findViewById<EditText>(R.id.et_ews_username).setText("corp\\jdoe")
    page.findViewById<EditText>(R.id.et_ews_password).setText(password)
    page.findViewById<Button>(R.id.btn_ews_login).performClick()
}

/** The phone's settings list offers the pages that the policies and the licence allow, and opens the chosen one. */
class SettingsListTest : SettingsRun() {
    @Test
    fun listsThePagesAndOpensTheChosenOne() {
        val list = settings { openGeneralSettings(it) }
        assertTrue(list is SettingsListActivity)
        val pages = list.findViewById<ListView>(R.id.nt__folders_list)
        // The contacts page is licensed: with no licence it stays out of the list.
        assertEquals(listOf(0L, 1L, 3L), (0 until pages.adapter.count).map { pages.adapter.getItemId(it) })
        shadowOf(pages).performItemClick(1)
        assertTrue((started(list) as SettingsDetailsActivity).shown() is EwsFragment)
    }
}

/** The list's feedback button writes to the support address that the policies give. */
class SendFeedbackTest : SettingsRun() {
    override val policies = mapOf("supportemail" to "help@corp.example")

    @Test
    fun sendsFeedbackToTheSupportAddress() {
        // The system's chooser, which lists the e-mail apps.
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(chooser)
        shadowOf(app.packageManager).addIntentFilterForActivity(chooser,
            IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        settings { openGeneralSettings(it) }.findViewById<Button>(R.id.send_feedback).performClick()
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@corp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }
}

/** The Other page: its switches as the policies allow, the version, and the acknowledgements. */
class OtherPageTest : SettingsRun() {
    override val policies = mapOf("allowlogging" to "1", "allowtasks" to "1", "allowgeotag" to "0", "allowattachments" to "1")

    @Test
    fun showsTheSwitchesThatThePoliciesAllowAndTheAcknowledgements() {
        val page = page(SettingsListFragment.GENERAL)
        assertTrue(page.shown() is OtherFragment)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.rl_enable_logging).visibility)
        assertFalse(page.findViewById<View>(R.id.switch_enable_geolocation).isClickable)
        // Attachments are licensed: with no licence the switch stays off.
        assertFalse(page.findViewById<CompoundButton>(R.id.switch_attachment_share).let { it.isChecked || it.isClickable })
        // Reminder notifications are not allowed by the permissions service.
        assertFalse(page.findViewById<View>(R.id.switch_enable_reminder).isEnabled)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_note_about_notification).visibility)
        assertEquals("Version 1.0.1", page.findViewById<TextView>(R.id.tv_version).text.toString())

        page.findViewById<View>(R.id.open_source).performClick()
        val acknowledgements = started(page)
        assertTrue(acknowledgements is SourceWebViewActivity)
        assertEquals("file:///android_asset/acknowledgements.html",
            shadowOf(acknowledgements.findViewById<WebView>(R.id.wv_source)).lastLoadedUrl)
    }
}

/** The Logging switch turns the log file that is mailed on and off: a logged line and a crash are written only while it is on. */
class LoggingSwitchTest : SettingsRun() {
    override val policies = mapOf("allowlogging" to "1")

    @Test
    fun writesLinesAndCrashesToTheLogFileOnlyWhileSwitchedOn() {
        val switch = page(SettingsListFragment.GENERAL).findViewById<CompoundButton>(R.id.switch_enable_logging)
        val log = FileLogger.logFile(app)
        fun crash(line: String) {
            Timber.tag("Sync").i(line)
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("note list out of sync"))
        }
        switch.performClick()
        crash("folder list fetched")
        val written = log.readText()
        assertTrue(written, written.contains("Syncfolder list fetched") && written.contains("IllegalStateException: note list out of sync"))
        switch.performClick()
        crash("not kept")
        assertEquals(written, log.readText())
    }
}

/** The Exchange page logs in to the server with good credentials and goes on to the folders. */
class ExchangeLoginTest : SettingsRun() {
    @Test
    fun logsInAndStoresTheAccount() {
        val page = page(SettingsListFragment.EXCHANGE_SETTING)
        logIn(page, exchange, "secret")
        waitFor("the login") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(FoldersActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        val account = accounts.getEWSNotebook()!!
        assertEquals("corp\\jdoe", account.externalUser)
        assertEquals(exchange.url, account.externalUrl)
    }
}

/** A login with an empty field marks it and asks no server. */
class ExchangeLoginEmptyFieldTest : SettingsRun() {
    @Test
    fun marksTheEmptyFieldAndStoresNoAccount() {
        val page = page(SettingsListFragment.EXCHANGE_SETTING)
        logIn(page, exchange, "")
        idle()
        assertNotNull(page.findViewById<EditText>(R.id.et_ews_password).error)
        assertNull(page.supportFragmentManager.findFragmentByTag("progress"))
        assertNull(page.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName))
        assertNull(accounts.getEWSNotebook())
    }
}

/** A login that the server refuses shows the connection error and stores no account. */
class ExchangeLoginRefusedTest : SettingsRun() {
    @Test
    fun showsTheConnectionErrorAndStoresNoAccount() {
        val page = page(SettingsListFragment.EXCHANGE_SETTING)
        logIn(page, exchange, "wrong")
        waitFor("the error") { page.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName) != null }
        assertFalse(page.isFinishing)
        assertNull(accounts.getEWSNotebook())
    }
}

/** After a refused login, cancelling the connection error brings the stored account's settings back. */
class ExchangeLoginRefusedRestoreTest : SettingsRun() {
    @Test
    fun cancellingTheErrorShowsTheStoredSettings() {
        storeAccount()
        val page = page(SettingsListFragment.EXCHANGE_SETTING)
        logIn(page, exchange, "wrong")
        waitFor("the error") { page.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName) != null }
        val error = page.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName) as ConnectionErrorDialog
        (error.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("secret", page.findViewById<EditText>(R.id.et_ews_password).text.toString())
        assertEquals("secret", accounts.getEWSNotebook()!!.externalPassword)
    }
}

/** Over https with a self-signed certificate: refused while the policies have certificates checked, accepted while not. */
class ExchangeHttpsLoginTest : SettingsRun() {
    override val policies = mapOf("disablepeerverification" to "0")

    @Test
    fun refusesTheUntrustedCertificateWhileCheckedAndLogsInWhileNot() {
        val https = StubExchangeServer("jdoe", "corp", "secret", StubExchangeServer.Auth.NTLM).startHttps()
        try {
            val page = page(SettingsListFragment.EXCHANGE_SETTING)
            logIn(page, https, "secret")
            waitFor("the error") { page.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName) != null }
            assertNull(accounts.getEWSNotebook())
            deliver(mapOf("disablepeerverification" to "1"))
            logIn(page, https, "secret")
            waitFor("the login") { page.isFinishing }
            assertEquals(https.url, accounts.getEWSNotebook()!!.externalUrl)
        } finally {
            https.stop()
        }
    }
}

/** On a tablet the settings list and the chosen page stand side by side. */
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
class TabletSettingsTest : SettingsRun() {
    @Test
    fun showsTheListBesideTheExchangePageThenTheChosenPage() {
        val settings = settings { openGeneralSettings(it) }
        assertTrue(settings is SettingsTabletActivity)
        val panes = settings.supportFragmentManager
        assertTrue(panes.findFragmentById(R.id.folders_container) is SettingsListFragment)
        // With no account yet, the Exchange page comes first.
        assertTrue(panes.findFragmentById(R.id.notes_container) is EwsFragment)
        shadowOf(settings.findViewById<ListView>(R.id.nt__folders_list)).performItemClick(0)
        idle()
        assertTrue(panes.findFragmentById(R.id.notes_container) is OtherFragment)
    }
}

/** A card image picked from the gallery goes to the card engine, whose licence check refuses it. */
class ScanCardTest : SettingsRun() {
    @Test
    fun aPickedCardImageEndsAtTheEnginesLicenceRefusal() {
        val page = scanner()
        page.findViewById<Button>(R.id.btn_scan_gallery).performClick()
        val pick = page.nextStartedForResult(Intent.ACTION_GET_CONTENT)!!
        val image = File(app.cacheDir, "card.png").apply { writeBytes(CARD) }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertLicenceRefused()
    }
}

/** A card photographed with the camera, once its permissions are granted, goes to the engine, which refuses. */
class ScanCardByCameraTest : SettingsRun() {
    @Test
    fun aTakenCardPhotoEndsAtTheEnginesLicenceRefusal() {
        val page = scanner()
        page.findViewById<Button>(R.id.btn_scan_camera).performClick()
        waitFor("the permission request") { shadowOf(page).lastRequestedPermission != null }
        val request = shadowOf(page).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        lateinit var capture: ShadowActivity.IntentForResult
        waitFor("the camera") { page.nextStartedForResult(MediaStore.ACTION_IMAGE_CAPTURE)?.also { capture = it } != null }
        // The camera writes the photo where the app asked.
        app.contentResolver.openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(CARD) }
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertLicenceRefused()
    }
}

/** Where the policies forbid the camera, the scanner says so and opens none. */
class ScanCardCameraForbiddenTest : SettingsRun() {
    override val policies = mapOf("allowcamera" to "0", "allowgallery" to "0")

    @Test
    fun theCameraStaysClosed() {
        val page = scanner()
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_scan_gallery).visibility)
        page.findViewById<Button>(R.id.btn_scan_camera).performClick()
        waitFor("the message") { page.findViewById<TextView>(R.id.tv_scan_status).text.toString() == app.getString(R.string.scan_camera_not_allowed) }
        assertNull(shadowOf(page).lastRequestedPermission)
        assertNull(page.nextStartedForResult(MediaStore.ACTION_IMAGE_CAPTURE))
    }
}

/** Recognised items open in the details page and its edit screen, and are saved as an Exchange contact with each field. */
class ScannedDetailsTest : SettingsRun() {
    @Test
    fun givenItemsAreEditedAndSavedAsAContact() {
        storeAccount()
        val page = page(SettingsListFragment.SCAN_BUSINESS_CARD)
        page.openBusinessCardDetailsFragment(null, arrayListOf(
            DataBusinessCardItem("ann@corp.example", ContactItemTypes.EMAIL), DataBusinessCardItem("Ann", ContactItemTypes.NAME),
            DataBusinessCardItem("Lee & Co", ContactItemTypes.COMPANY), DataBusinessCardItem("+1 555 0100", ContactItemTypes.WORK_PHONE),
            DataBusinessCardItem("+1 555 0199", ContactItemTypes.MOBILE_PHONE),
            DataBusinessCardItem("1 Main St", ContactItemTypes.ADDRESS, null, DataBusinessCardAddressItem(street = "1 Main St"))))
        idle()
        val rows = page.findViewById<LinearLayout>(R.id.scanned_items)
        assertEquals("NAME: Ann", (rows.getChildAt(0) as TextView).text.toString())

        page.findViewById<Button>(R.id.btn_scanned_edit).performClick()
        idle()
        val edit = page.supportFragmentManager.findFragmentByTag("tag_fr_scan_business_card_details_edit_items")!!.requireView()
        (edit.findViewById<LinearLayout>(R.id.edit_fields).getChildAt(0) as EditText).setText("Ann Lee")
        edit.findViewById<Button>(R.id.btn_edit_done).performClick()
        idle()
        assertEquals("NAME: Ann Lee", (rows.getChildAt(0) as TextView).text.toString())

        page.findViewById<Button>(R.id.btn_scanned_save).performClick()
        waitFor("the contact") { exchange.contact("Ann Lee") != null }
        assertEquals(mapOf("DisplayName" to "Ann Lee", "CompanyName" to "Lee & Co", "EmailAddress" to "ann@corp.example",
            "PhysicalAddresses.Business.Street" to "1 Main St", "PhoneNumbers.BusinessPhone" to "+1 555 0100",
            "PhoneNumbers.MobilePhone" to "+1 555 0199"), exchange.contact("Ann Lee")!! - "DateTimeCreated")
    }
}

/** Recognised items of one type open in the details page in the order that they came. */
class ScannedDetailsOrderTest : SettingsRun() {
    @Test
    fun itemsOfOneTypeKeepTheirOrder() {
        val page = page(SettingsListFragment.SCAN_BUSINESS_CARD)
        page.openBusinessCardDetailsFragment(null, arrayListOf(
            DataBusinessCardItem("ann@corp.example", ContactItemTypes.EMAIL), DataBusinessCardItem("ann@home.example", ContactItemTypes.EMAIL)))
        idle()
        val rows = page.findViewById<LinearLayout>(R.id.scanned_items)
        assertEquals(listOf("EMAIL: ann@corp.example", "EMAIL: ann@home.example"),
            (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
    }
}
