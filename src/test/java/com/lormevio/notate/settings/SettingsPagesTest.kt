package com.lormevio.notate.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lormevio.notate.R
import com.lormevio.notate.activity.ISettingDetailsView
import com.lormevio.notate.app.dialog.ConnectionErrorDialog
import com.lormevio.notate.app.dialog.TwoBtnDialogListener
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.business_card_scanner.scanned_details.ISettingsDetailsListener
import com.lormevio.notate.business_card_scanner.scanned_details.ScannedDetailsFragment
import com.lormevio.notate.business_card_scanner.scanned_details.ScannedDetailsViewModel
import com.lormevio.notate.business_card_scanner.scanned_details_edit_field.ScannedDetailsEditFieldsFragment
import com.lormevio.notate.business_card_scanner.scanned_details_edit_field.ScannedDetailsEditFieldsViewModel
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerFragment
import com.lormevio.notate.business_card_scanner.settings_scanner.SettingsScannerViewModel
import com.lormevio.notate.contact_settings.SettingsContactsFragment
import com.lormevio.notate.contact_settings.SettingsContactsViewModel
import com.lormevio.notate.data.storage.contactsettingsrepository.ContactSettingsRepository
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.scanbusinesscards.ScanBusinessCardsRepository
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createLoginViewModel
import com.lormevio.notate.di.createScannedDetailsEditFieldsViewModel
import com.lormevio.notate.di.createScannedDetailsViewModel
import com.lormevio.notate.di.createSettingsContactsViewModel
import com.lormevio.notate.di.createSettingsScannerViewModel
import com.lormevio.notate.fragment.EwsFragment
import com.lormevio.notate.fragment.OtherFragment
import com.lormevio.notate.fragment.SettingsListFragment
import com.lormevio.notate.fragment.SettingsViewModel
import com.lormevio.notate.di.createSettingsViewModel
import com.lormevio.notate.activity.CommonFileManagerActivity
import com.lormevio.notate.model.Policy
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.data.storage.email.AndroidEmailStorage
import com.lormevio.notate.data.storage.deviceconfiguration.DeviceConfigurationStorage
import com.lormevio.notate.repository.email.IEmailRepository
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import android.os.Bundle
import android.content.ComponentName
import android.content.IntentFilter
import android.widget.ListView
import com.lormevio.notate.activity.SourceWebViewActivity
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.service.permissions.IronPermissionsService
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.model.business_cards.enums.ContactItemTypes
import com.lormevio.notate.repository.IContactSettingsRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.scan_business_cards_lib.IScanBusinessCardsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.screen.login.LoginViewModel
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.sync.KodeinTestApp
import com.lormevio.notate.sync.SyncManager
import com.valmelix.FPReflect
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Test helper: the settings pages' host, as the settings activities hold them. */
class PageHost : AppCompatActivity(), KodeinAware, EwsFragment.SetupListener, TwoBtnDialogListener, ISettingDetailsView,
        CommonFileManagerActivity.IActivityItemCallBack {
    override val kodein by closestKodein()
    var setupCompleted = false
    var chosen: Long? = null

    override fun choseItem(position: Long) { chosen = position }

    fun show(page: Fragment) = supportFragmentManager.beginTransaction().replace(android.R.id.content, page, "page").commitNow()
    val page: Fragment get() = supportFragmentManager.findFragmentByTag("page")!!

    override fun onSetupCompleted() { setupCompleted = true }
    override fun onNegativeClick() = (page as TwoBtnDialogListener).onNegativeClick()
    override fun onPositiveClick() = (page as TwoBtnDialogListener).onPositiveClick()
    override fun openBusinessCardCaptureFragment(shouldOpenCamera: Boolean) = show(SettingsScannerFragment.getFragment(shouldOpenCamera))
    override fun openBusinessCardDetailsFragment(recognizedImagePath: String?, items: ArrayList<DataBusinessCardItem>?) =
        show(ScannedDetailsFragment.getFragment(recognizedImagePath, items))
    override fun openBusinessCardEditFieldsFragment(listener: ISettingsDetailsListener, items: ArrayList<DataBusinessCardItem>?) {
        val edit = ScannedDetailsEditFieldsFragment.getFragment(items)
        edit.setSettingsDetailsChangeListener(listener)
        edit.show(supportFragmentManager, "edit")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = KodeinTestApp::class)
class SettingsPagesTest {

    private val app = RuntimeEnvironment.getApplication() as KodeinTestApp
    private lateinit var rig: ExchangeRig
    private lateinit var preferences: IUserPreferencesRepository
    private lateinit var host: PageHost

    @Before
    fun setUp() {
        System.setProperty("pelrofen.server", "https://127.0.0.1:9")
        rig = ExchangeRig(app)
        preferences = UserPreferencesStorage(app)
        val smartFolders = SupportSmartFoldersRepository(rig.database)
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportSmartFoldersRepository>() with instance(smartFolders)
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<IUserPreferencesRepository>() with instance(preferences)
            bind<IHttpRepository>() with instance(rig.http)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with instance(Dispatchers.IO)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<FMController>() with provider { FMController(instance(), instance(), instance()) }
            bind<ExchangeServerFactory>() with instance(ExchangeServerFactory(app, rig.accounts, rig.folders, rig.notes,
                rig.tasks, rig.http, rig.files, rig.reminders, rig.policies, Dispatchers.IO))
            bind<IScanBusinessCardsRepository>() with instance(ScanBusinessCardsRepository(app, preferences, "YOUR_SCAN_BUSINESS_CARDS_LICENSE_KEY"))
            bind<IContactSettingsRepository>() with instance(ContactSettingsRepository(preferences))
            bind<IPermissionsService>() with instance(IronPermissionsService())
            bind<IEmailRepository>() with instance(AndroidEmailStorage(app, Authority(app.packageName + ".fileprovider")))
            bind<IDeviceConfigurationRepository>() with instance(DeviceConfigurationStorage(app))
            bindViewModel<SettingsViewModel>(FPReflect.getSimpleName(SettingsViewModel::class.java)) with provider { createSettingsViewModel() }
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            bindViewModel<LoginViewModel>(FPReflect.getSimpleName(LoginViewModel::class.java)) with provider { createLoginViewModel() }
            bindViewModel<SettingsContactsViewModel>(FPReflect.getSimpleName(SettingsContactsViewModel::class.java)) with provider { createSettingsContactsViewModel() }
            bindViewModel<SettingsScannerViewModel>(FPReflect.getSimpleName(SettingsScannerViewModel::class.java)) with provider { createSettingsScannerViewModel() }
            bindViewModel<ScannedDetailsViewModel>(FPReflect.getSimpleName(ScannedDetailsViewModel::class.java)) with provider { createScannedDetailsViewModel() }
            bindViewModel<ScannedDetailsEditFieldsViewModel>(FPReflect.getSimpleName(ScannedDetailsEditFieldsViewModel::class.java)) with provider { createScannedDetailsEditFieldsViewModel() }
        }
        host = Robolectric.buildActivity(PageHost::class.java).setup().get()
    }

    @After
    fun tearDown() = rig.close()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun <T : View> find(id: Int): T = host.findViewById(id)

    private fun logIn(password: String) {
        host.show(EwsFragment())
        find<EditText>(R.id.et_ews_email).setText("jdoe@corp.example")
        find<EditText>(R.id.et_ews_username).setText("corp\\jdoe")
        find<EditText>(R.id.et_ews_password).setText(password)
        find<EditText>(R.id.et_ews_url).setText(rig.exchange.url)
        find<Button>(R.id.btn_ews_login).performClick()
    }

    @Test
    fun logsInToExchangeWithGoodCredentials() {
        logIn("secret")
        waitFor("the setup") { host.setupCompleted }
        val notebook = rig.accounts.getEWSNotebook()!!
        assertEquals(NotebookType.EWS, notebook.type)
        assertEquals("corp\\jdoe", notebook.externalUser)
        assertEquals(rig.exchange.url, notebook.externalUrl)
        assertTrue((host.page as EwsFragment).isEwsReady())
    }

    @Test
    fun aWrongPasswordShowsTheConnectionErrorAndStoresNoAccount() {
        logIn("wrong")
        waitFor("the error dialog") { host.supportFragmentManager.findFragmentByTag(ConnectionErrorDialog::class.simpleName) != null }
        assertNull(rig.accounts.getEWSNotebook())
        assertFalse(host.setupCompleted)
    }

    @Test
    fun anEmptyFieldIsMarkedAndNothingIsSent() {
        logIn("")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(find<EditText>(R.id.et_ews_password).error)
        assertNull(host.supportFragmentManager.findFragmentByTag("progress"))
        assertNull(rig.accounts.getEWSNotebook())
    }

    @Test
    fun theOtherPageSwitchesFollowThePoliciesAndItOpensTheAcknowledgements() {
        host.show(OtherFragment())
        // Logging is not allowed and attachments are licensed: both stay off; reminders are locked.
        assertEquals(View.GONE, find<View>(R.id.rl_enable_logging).visibility)
        val attachments = find<CompoundButton>(R.id.switch_attachment_share)
        assertFalse(attachments.isChecked || attachments.isClickable)
        assertFalse(find<View>(R.id.switch_enable_reminder).isEnabled)
        assertEquals(View.VISIBLE, find<View>(R.id.tv_note_about_notification).visibility)
        val geolocation = find<CompoundButton>(R.id.switch_enable_geolocation)
        geolocation.performClick()
        assertEquals(geolocation.isChecked, preferences.isGeoLocationEnabled)
        assertEquals("Version 1.0.1", find<TextView>(R.id.tv_version).text.toString())

        find<View>(R.id.open_source).performClick()
        assertEquals(SourceWebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theListOffersThePagesThatThePoliciesAllowAndSendsFeedbackToSupport() {
        rig.policies.applyPolicies(setOf(Policy.SupportEmail("help@corp.example"), Policy.Contacts(true)))
        host.show(SettingsListFragment().apply { arguments = Bundle() })
        val list = find<ListView>(R.id.nt__folders_list)
        // The contacts page is licensed, so it stays out of the list.
        assertEquals(listOf(0L, 1L, 3L), (0 until list.adapter.count).map { list.adapter.getItemId(it) })
        shadowOf(list).performItemClick(2)
        assertEquals(3L, host.chosen)

        // The system's chooser, which lists the e-mail apps.
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(chooser)
        shadowOf(app.packageManager).addIntentFilterForActivity(chooser,
            IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        find<Button>(R.id.send_feedback).performClick()
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@corp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun theContactsPageKeepsTheChosenLanguages() {
        host.show(SettingsContactsFragment())
        val languages = find<LinearLayout>(R.id.contacts_languages)
        (0 until languages.childCount).map { languages.getChildAt(it) as CheckBox }.first { it.text == "GERMAN" }.performClick()
        assertEquals(setOf("GERMAN"), preferences.contactScanLanguages)
    }

    @Test
    fun aPickedCardImageEndsAtTheEnginesLicenceRefusal() {
        val image = File(app.cacheDir, "card.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        host.show(SettingsScannerFragment.getFragment(false))
        find<Button>(R.id.btn_scan_gallery).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.scan_engine_not_licensed), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theDetailsOfGivenItemsAreEditedAndSavedAsAnExchangeContact() {
        val server = rig.serverFor("corp\\jdoe", "secret")
        host.openBusinessCardDetailsFragment(null, arrayListOf(
            DataBusinessCardItem("ann@corp.example", ContactItemTypes.EMAIL), DataBusinessCardItem("Ann", ContactItemTypes.NAME)))
        val rows = find<LinearLayout>(R.id.scanned_items)
        assertEquals("NAME: Ann", (rows.getChildAt(0) as TextView).text.toString())

        find<Button>(R.id.btn_scanned_edit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = host.supportFragmentManager.findFragmentByTag("edit")!!.requireView()
        (edit.findViewById<LinearLayout>(R.id.edit_fields).getChildAt(0) as EditText).setText("Ann Lee")
        edit.findViewById<Button>(R.id.btn_edit_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NAME: Ann Lee", (rows.getChildAt(0) as TextView).text.toString())

        find<Button>(R.id.btn_scanned_save).performClick()
        waitFor("the contact") { server.searchContacts("Ann Lee").isNotEmpty() }
    }
}
