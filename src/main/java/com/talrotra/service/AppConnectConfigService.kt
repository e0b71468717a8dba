package com.talrotra.service

import android.app.IntentService
import android.app.Service
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.locksmith.LockSmithNames
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.logger.Logger
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.policy.IPolicyControlRepository
import java.io.File
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import timber.log.Timber
import unnamed.AppInterface
import unnamed.ContextDelegate

/**
 * IntentService worker named by its simple class name; work arrives in onHandleIntent only after
 * the gated lifecycle overrides below forward to IntentService.
 */
internal class AppConnectConfigService : IntentService(FPReflect.getSimpleName(AppConnectConfigService::class.java)),
    KodeinAware, ContextDelegate, AppInterface {

    companion object {
        /**
         * Log tag shared by the Timber calls; built from the same simple name passed to the
         * IntentService constructor.
         */
        private val TAG = FPReflect.getSimpleName(AppConnectConfigService::class.java)
    }

    /**
     * Created on the first authenticator bind and reused for every later one on this instance, so
     * the same proxy can be returned before and after a real delegate exists.
     */
    @Transient
    private var authenticatorBinder: AccountAuthenticatorHelper.ProxyBinder? = null

    /**
     * Kodein container taken from the Android context; used to resolve the repository below.
     */
    override val kodein: Kodein by kodein()

    /**
     * Resolved lazily, on first use inside applyPolicies.
     */
    private val controlPolicyRepository: IPolicyControlRepository by instance()

    override fun onHandleIntent(intent: Intent) {
        Timber.tag(TAG).d("Retrieving app-specific configurations from MobileIron")

        val config = intent.getBundleExtra("config")
        applyPolicies(config
            .keySet()
            .map {
                // Keys are lowercased so matching in applyPolicies ignores case, e.g.
                // "AllowCamera" becomes "allowcamera"; if two keys differ only by case, toMap
                // keeps whichever comes last. A value that is not a String reads as null.
                it.lowercase() to
                    config.getString(it)
            }
            .toMap())

        // The intent stored under "configAppliedIntent" is started only after the policies have
        // been passed to the repository.
        FPIntent.startService(this, FPIntent.getParcelableExtra(intent, "configAppliedIntent") as Intent)
    }

    private fun applyPolicies(rawPolicies: Map<String, String?>) {
        Timber.tag(TAG).v("applyPolicies(${rawPolicies.keys})")

        // Unknown keys map to null and are dropped by mapNotNull. A null value becomes "" for text
        // policies and false for boolean ones. A null "autodiscoveryurls" still yields a
        // one-element list [""], because splitting "" gives one empty string; "a,b" gives ["a",
        // "b"].
        val policies = rawPolicies.mapNotNull { (k, v) ->
            when (k) {
                "autodiscoveryurls" -> Policy.AutodiscoveryUrls((v ?: "").split(","))
                "useremail" -> Policy.DefaultExchangeEmail(v ?: "")
                "usernameprefill" -> Policy.DefaultUsername(v ?: "")
                "exchangeurl" -> Policy.DefaultExchangeUrl(v ?: "")
                "disablepeerverification" -> Policy.PeerVerification((!v.asBooleanPolicy))
                "allowcamera" -> Policy.Camera(v.asBooleanPolicy)
                "allowcontacts" -> Policy.Contacts(v.asBooleanPolicy)
                "allowgallery" -> Policy.Gallery(v.asBooleanPolicy)
                "allowattachments" -> Policy.Attachments(v.asBooleanPolicy)
                "allowfiles" -> Policy.AllowFiles(v.asBooleanPolicy)
                "allowgeotag" -> Policy.GeoLocation(v.asBooleanPolicy)
                "allowtasks" -> Policy.Tasks(v.asBooleanPolicy)
                "allowvoicerecordings" -> Policy.Microphone(v.asBooleanPolicy)
                "allowcrashreports" -> Policy.CrashReports(v.asBooleanPolicy)
                "enablekerberos" -> Policy.Kerberos(v.asBooleanPolicy)
                "allowlogging" -> Policy.AllowLogging(v.asBooleanPolicy)
                "allowhashedsharing" -> Policy.HashedSharing(v.asBooleanPolicy)
                "licensingkey" -> Policy.LicenseKey(v ?: "")
                "supportemail" -> Policy.SupportEmail(v ?: "")
                else -> null
            }
        }

        // Duplicates, as judged by Policy equality, collapse in the set before the repository sees
        // them.
        controlPolicyRepository.applyPolicies(policies.toSet())
    }

    /**
     * Only "1" or "true" in any letter case count as true; null, "0", "yes" or " true" with a
     * space are all false.
     */
    private val String?.asBooleanPolicy: Boolean
        get() = (this == "1" || this?.lowercase() == "true")

    /**
     * The private super* helpers let the overridden lifecycle methods reach IntentService only
     * after their key checks have run.
     */
    private fun superOnBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    private fun superOnCreate() {
        super.onCreate()
    }

    private fun superOnStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }

    private fun superOnStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The base* methods call the superclass directly. This returns the same directories as the
     * inherited getters, since this class does not override them.
     */
    fun baseGetExternalFilesDir(type: String?): File? {
        return super.getExternalFilesDir(type)
    }

    fun baseGetExternalCacheDir(): File? {
        return super.getExternalCacheDir()
    }

    /**
     * Unlike superGetSystemService, this goes through the override below and so through
     * LockSmithWrapper.
     */
    fun delegateGetSystemService(name: String): Any? {
        return getSystemService(name)
    }

    fun delegateStartActivitiesWithOptions(intents: Array<Intent>, options: Bundle?) {
        startActivities(intents, options)
    }

    fun delegateStartActivities(intents: Array<Intent>) {
        startActivities(intents)
    }

    fun baseGetApplicationInfo(): ApplicationInfo {
        return super.getApplicationInfo()
    }

    fun baseGetDatabasePath(name: String): File {
        return super.getDatabasePath(name)
    }

    fun delegateGetSystemServiceName(serviceClass: Class<*>): String? {
        return getSystemServiceName(serviceClass)
    }

    override fun superGetContentResolver(): ContentResolver {
        return super.getContentResolver()
    }

    fun delegateStartActivityWithOptions(intent: Intent, options: Bundle?) {
        startActivity(intent, options)
    }

    fun baseGetFilesDir(): File {
        return super.getFilesDir()
    }

    fun delegateStartActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun superGetPackageName(): String {
        return super.getPackageName()
    }

    fun baseGetCacheDir(): File {
        return super.getCacheDir()
    }

    override fun superGetPackageManager(): PackageManager {
        return super.getPackageManager()
    }

    override fun superGetSystemService(name: String): Any? {
        return super.getSystemService(name)
    }

    override fun superGetSystemServiceName(serviceClass: Class<*>): String? {
        return super.getSystemServiceName(serviceClass)
    }

    override fun superStartActivities(intents: Array<Intent>) {
        super.startActivities(intents)
    }

    override fun superStartActivities(intents: Array<Intent>, options: Bundle?) {
        super.startActivities(intents, options)
    }

    /**
     * The *Ref getters pass this service to AppStorage and return its FileRef wrappers instead of
     * plain File objects.
     */
    fun getCacheDirRef(): FileRef {
        return AppStorage.getCacheDir(this)
    }

    fun getDatabasePathRef(name: String): FileRef {
        return AppStorage.getDatabasePath(this, name)
    }

    fun getExternalCacheDirRef(): FileRef {
        return AppStorage.getExternalCacheDir(this)
    }

    fun getExternalFilesDirRef(type: String): FileRef {
        return AppStorage.getExternalFilesDir(this, type)
    }

    fun getFilesDirRef(): FileRef {
        return AppStorage.getFilesDir(this)
    }

    /**
     * Overridden so that any lookup through this context, including delegateGetSystemService, is
     * resolved by LockSmithWrapper.
     */
    override fun getSystemService(name: String): Any? {
        return LockSmithWrapper.getSystemServiceWrapped(this, name)
    }

    override fun getSystemServiceName(serviceClass: Class<*>): String? {
        return LockSmithWrapper.getSystemServiceNameFor(this, serviceClass)
    }

    // Without a LockSmith key, a login is requested and a placeholder binder (or none) is returned.
    override fun onBind(intent: Intent?): IBinder? {
        // An authenticator bind is recognised only by the exact action string; its proxy is built
        // once and kept in authenticatorBinder.
        var isAuthenticator = false
        if (intent != null && "android.accounts.AccountAuthenticator" == intent.action) {
            isAuthenticator = true
            if (authenticatorBinder == null) {
                authenticatorBinder = AccountAuthenticatorHelper.ProxyBinder(this, intent)
            }
        }
        // Without a key, an authenticator bind gets the proxy with no delegate set. Any other bind
        // calls stopSelf and then falls through to the sync-adapter and null cases below.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + javaClass.simpleName)
            val loginRequest = Intent(LockSmithNames.getPrefix() + "request_login")
            sendBroadcast(loginRequest)
            if (isAuthenticator) {
                return authenticatorBinder
            }
            stopSelf()
        } else if (LockSmithWrapper.secureAppsValid) {
            val binder = superOnBind(intent)
            if (isAuthenticator) {
                if (binder is Binder) {
                    // The proxy forwards to the real binder only when it is a Binder; otherwise it
                    // stays without a delegate.
                    authenticatorBinder!!.setDelegate(binder)
                } else if (binder != null) {
                    Logger.d("LockSmithWrapper", "onBind returned non-Binder!")
                }
                return authenticatorBinder
            }
            return binder
        }
        // Reached when there is no key, or a key but secureAppsValid is false; authenticator
        // callers still get the proxy.
        if (isAuthenticator) {
            return authenticatorBinder
        }
        if (intent != null && "android.content.SyncAdapter" == intent.action) {
            Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder")
            LockSmithWrapper.killProcessAfterDelay(3000L)
            return LockSmithWrapper.FPThreadedSyncAdapter(this).syncAdapterBinder
        }
        Logger.w("LockSmithWrapper", "onBind called without key, returning null binder")
        LockSmithWrapper.killProcessAfterDelay(1000L)
        return null
    }

    override fun onCreate() {
        // Unlike onStart, this checks secureAppsValid before the key. When it is false, nothing
        // further runs here, not even the IntentService setup.
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + javaClass.simpleName)
            val loginRequest = Intent(LockSmithNames.getPrefix() + "request_login")
            sendBroadcast(loginRequest)
            stopSelf()
            return
        }
        // Order matters: the wrapper's self-test, logger and application hooks run before
        // superOnCreate sets up IntentService.
        LockSmithWrapper.selfClearOnFailedTest()
        Logger.init(true, LockSmithWrapper.appContext)
        LockSmithWrapper.invokeApplicationOnCreate()
        superOnCreate()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        // Here the key is checked first. Since IntentService.onStartCommand calls onStart, a
        // started service passes both this check and the one in onStartCommand.
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStart(): " + javaClass.simpleName)
            val loginRequest = Intent(LockSmithNames.getPrefix() + "request_login")
            sendBroadcast(loginRequest)
            stopSelf()
            return
        }
        if (!LockSmithWrapper.secureAppsValid) {
            return
        }
        superOnStart(intent, startId)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStartCommand(): " + javaClass.simpleName)
            val loginRequest = Intent(LockSmithNames.getPrefix() + "request_login")
            sendBroadcast(loginRequest)
            stopSelf()
            // START_STICKY is returned even though the service has just asked to stop.
            return Service.START_STICKY
        }
        // Forwards to IntentService, which dispatches back into the onStart override above.
        return superOnStartCommand(intent, flags, startId)
    }

    /**
     * Activity launches from this context go through LockSmithWrapper; superStartActivities
     * bypasses it.
     */
    override fun startActivities(intents: Array<Intent>) {
        LockSmithWrapper.startActivitiesResolved(this, intents)
    }

    override fun startActivities(intents: Array<Intent>, options: Bundle?) {
        LockSmithWrapper.startActivitiesResolvedWithOptions(this, intents, options)
    }

    override fun startActivity(intent: Intent) {
        LockSmithWrapper.startActivityResolved(this, intent)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        LockSmithWrapper.startActivityResolvedWithOptions(this, intent, options)
    }
}
