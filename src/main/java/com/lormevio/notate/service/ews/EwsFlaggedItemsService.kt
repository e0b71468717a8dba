/*
 * Runs a two-way sync of flagged emails between the local repository and an Exchange server, and
 * wraps the Android service lifecycle in key checks. Each intent passes a credentials check and a
 * FlaggedItems policy check, then obtains an Exchange store and works on the Exchange dispatcher.
 * The sync first resets failed items, then pushes pending local changes, then pulls server items
 * by comparing change keys, and finally deletes local rows the server no longer lists. The
 * lifecycle callbacks (onCreate, onStart, onStartCommand and onBind) each consult LockSmithWrapper
 * first; without a valid key they broadcast a login request and stop the service. The context
 * calls for system services and activity starts are routed through LockSmithWrapper, and the
 * super-prefixed accessors reach the IntentService originals directly.
 */
package com.lormevio.notate.service.ews

import android.app.IntentService
import android.content.ContentResolver
import android.content.Context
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
import com.sytevel.richtexteditor.converter.parser.HtmlParser
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.extension.timber
import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.Policy
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.inline.FlaggedEmailId
import com.lormevio.notate.model.inline.ItemBody
import com.lormevio.notate.model.inline.Timestamp
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.synchronization.ISynchronizationRepository
import com.lormevio.notate.service.sync.e.ServerConflictException
import com.lormevio.notate.service.sync.e.ServerException
import com.lormevio.notate.service.sync.e.ServerNetworkException
import com.lormevio.notate.service.sync.e.ServerNotFoundException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import timber.log.Timber
import unnamed.AppInterface
import unnamed.ContextDelegate
import java.io.File
import java.util.Date

class EwsFlaggedItemsService : IntentService(EwsFlaggedItemsService::class.simpleName), KodeinAware, ContextDelegate, AppInterface {
    /**
     * Created on the first authenticator bind and kept for later binds, so every authenticator
     * caller gets the same proxy; once the key checks pass, the real binder is attached to it with
     * setDelegate.
     */
    @Transient
    private var authenticatorBinder: AccountAuthenticatorHelper.ProxyBinder? = null

    /**
     * The repositories below are resolved lazily from this container on first access, which
     * normally happens in onHandleIntent on the worker thread.
     */
    override val kodein by kodein()

    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val httpRepository: IHttpRepository by instance()
    private val fileSystemRepository: IFileSystemRepository by instance()
    private val flaggedEmailsRepository: IFlaggedEmailsRepository by instance()
    private val synchronizationRepository: ISynchronizationRepository by instance()
    /**
     * The same tagged dispatcher is handed to determineExchangeStorage and used by withContext, so
     * all Exchange work shares it.
     */
    private val exchangeCoroutineDispatcher: CoroutineDispatcher by instance(DiTag.ExchangeCoroutineDispatcher)
    private val policiesRepository: IPolicyRepository by instance()
    private val licenseRepository: ILicenseRepository by instance()

    /**
     * Runs on the IntentService worker thread, one intent at a time, so blocking it with
     * runBlocking holds up nothing else; the intent's contents are ignored and every start
     * triggers a full pass, unless credentials are missing, the policy is off or no Exchange store
     * can be determined.
     */
    override fun onHandleIntent(intent: Intent) {
        runBlocking {
            if (!exchangeAccountRepository.verifyCredentialsSetExist()
                    || !policiesRepository.getPolicy(Policy.FlaggedItems::class.java).isEnabled()) {
                return@runBlocking
            }

            val exchangeRepository = exchangeAccountRepository.determineExchangeStorage(httpRepository, fileSystemRepository, exchangeCoroutineDispatcher)
                    ?: return@runBlocking

            withContext(exchangeCoroutineDispatcher) {
                synchronize(exchangeRepository)
            }
        }
    }

    /**
     * The order matters: restoring first puts previously failed items back into
     * SYNCING_TO_EXCHANGE so the push retries them, and pushing before pulling lets local edits
     * reach the server before change keys are compared; any exception escaping a step skips the
     * remaining steps and is only logged.
     */
    private suspend fun synchronize(exchangeRepository: ExchangeStorage) {
        Timber.tag(TAG).v("synchronize()")
        try {
            restoreFailedSyncStatuses()
            synchronizeAllToExchange(exchangeRepository)
            synchronizeAllFromExchange(exchangeRepository)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Can't synchronize flagged items")
        }
        Timber.tag(TAG).v("finish()")
    }

    /**
     * Gives entities whose sync status is SYNC_TO_EXCHANGE_FAIL another chance to be synchronized.
     */
    private suspend fun restoreFailedSyncStatuses() {
        Timber.tag(TAG).v("restoreFailedSyncStatuses()")
        // Each matching row is saved on its own, so a failure part-way leaves the earlier rows
        // already reset.
        flaggedEmailsRepository.findAll()
                .filter { it.syncStatus == SyncStatus.SYNC_TO_EXCHANGE_FAIL }
                .map { it.copy(syncStatus = SyncStatus.SYNCING_TO_EXCHANGE) }
                .forEach { flaggedEmailsRepository.save(it) }
    }

    private suspend fun synchronizeAllToExchange(exchangeRepository: ExchangeRepository) {
        Timber.tag(TAG).v("synchronizeAllToExchange()")
        val needSynchronize = { flaggedEmail: FlaggedEmail ->
            flaggedEmail.syncStatus == SyncStatus.SYNCING_TO_EXCHANGE
        }
        flaggedEmailsRepository.findAll()
                .filter(needSynchronize)
                .forEach { synchronizeOneToExchange(exchangeRepository, it) }
    }

    /**
     * Outcomes for a pending item: success stores the identifier returned by the server together
     * with SYNCED, a conflict marks it CONFLICT, not-found deletes the local row, and any other
     * ServerException marks it SYNC_TO_EXCHANGE_FAIL so the next run retries it; catch clauses are
     * tried in order, so the specific ones come first.
     */
    private suspend fun synchronizeOneToExchange(exchangeRepository: ExchangeRepository, flaggedEmail: FlaggedEmail) {
        Timber.tag(TAG).v("synchronizeOneToExchange(name = ${flaggedEmail.name})")
        when (flaggedEmail.syncStatus) {
            SyncStatus.SYNCING_TO_EXCHANGE -> try {
                val ewsSpecificId = exchangeRepository.updateFlaggedEmail(flaggedEmail)
                flaggedEmailsRepository.save(
                        flaggedEmail.copy(ewsSpecificId = ewsSpecificId, syncStatus = SyncStatus.SYNCED)
                )
            } catch (e: ServerConflictException) {
                flaggedEmailsRepository.save(
                        flaggedEmail.copy(syncStatus = SyncStatus.CONFLICT)
                )
            } catch (e: ServerNotFoundException) {
                flaggedEmailsRepository.deleteById(flaggedEmail.id)
            } catch (e: ServerException) {
                flaggedEmailsRepository.save(
                        flaggedEmail.copy(syncStatus = SyncStatus.SYNC_TO_EXCHANGE_FAIL)
                )
            }
            else -> Unit
        }
    }

    /**
     * The to-do search starts concurrently with the folder listing inside coroutineScope, so if a
     * folder query throws, the scope cancels that search; the per-folder queries themselves run
     * one after another.
     */
    private suspend fun synchronizeAllFromExchange(exchangeRepository: ExchangeRepository) = coroutineScope {
        Timber.tag(TAG).v("synchronizeAllFromExchange()")
        // True when there is no local row, or when the change keys differ. For example, a local
        // key A against a server key B gives true and triggers a full fetch, while equal keys skip
        // the item. An item listed both in a folder and in the to-do search is fetched once; on
        // its second appearance the keys already match.
        val isDifferentFromLocal: suspend (IExchangeItem) -> Boolean = { exchangeItem ->
            val localFlaggedEmail = flaggedEmailsRepository.findByEwsId(exchangeItem.ewsSpecificId.id)
            localFlaggedEmail?.ewsSpecificId?.changeKey != exchangeItem.ewsSpecificId.changeKey
        }
        val flaggedEmailsInToDoSearch = async { exchangeRepository.findFlaggedEmailsInToDoSearch() }

        val folders = exchangeRepository.findAllFolders()
        val exchangeItems = folders.map {
            exchangeRepository.findFlaggedEmails(it.ewsId)
        }.flatten() + flaggedEmailsInToDoSearch.await()

        // Each item has its own try, so one failing fetch or save does not stop the others.
        exchangeItems.forEach { exchangeItem ->
            try {
                if (isDifferentFromLocal(exchangeItem)) {
                    val exchangeEmail = exchangeRepository.getFlaggedEmail(exchangeItem.ewsSpecificId)
                    synchronizeOneFromExchange(exchangeEmail)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "can't synchronize one flagged item")
            }
        }

        // Receives the full server list, including items whose fetch failed above, so those local
        // rows are kept.
        deleteNonexistentFromExchange(exchangeItems)
    }

    /**
     * Deletes every local row whose Exchange id is missing from the server list, whatever its sync
     * status. A pending, conflicting or failed row without a matching id is removed too, and an
     * empty server list removes all local rows. The lookup scans the whole list once for each
     * local row.
     */
    private suspend fun deleteNonexistentFromExchange(exchangeItems: List<IExchangeItem>) {
        timber.v("deleteNonexistentFromExchange()")
        val existsOnServer = { flaggedEmail: FlaggedEmail ->
            exchangeItems.any { it.ewsSpecificId.id == flaggedEmail.ewsSpecificId.id }
        }
        flaggedEmailsRepository.findAll()
                .filterNot(existsOnServer)
                .forEach { flaggedEmail ->
                    Timber.tag(TAG).v("deleteById(name = ${flaggedEmail.name})")
                    flaggedEmailsRepository.deleteById(flaggedEmail.id)
                }
    }

    /**
     * The local row is looked up again by Exchange id. With no local row, the server copy is
     * inserted. Equal change keys mean no change. A SYNCED row is overwritten with the server
     * values. A SYNCING_TO_EXCHANGE row also gets the server values but is marked CONFLICT. Rows
     * in any other status are left untouched.
     */
    private suspend fun synchronizeOneFromExchange(exchangeEmail: IExchangeFlaggedEmail) {
        Timber.tag(TAG).v("synchronizeOneFromExchange(name = ${exchangeEmail.title})")
        val localFlaggedEmail = flaggedEmailsRepository.findByEwsId(exchangeEmail.ewsSpecificId.id)

        if (localFlaggedEmail == null) {
            val flaggedEmail = mapToLocal(localFlaggedEmail, exchangeEmail)
            flaggedEmailsRepository.save(flaggedEmail)
            Timber.tag(TAG).v("save(name = ${flaggedEmail.name}, syncStatus = ${flaggedEmail.syncStatus})")
        } else {
            when {
                localFlaggedEmail.ewsSpecificId.changeKey == exchangeEmail.ewsSpecificId.changeKey -> {
                    // nothing to do
                }

                localFlaggedEmail.syncStatus == SyncStatus.SYNCED -> {
                    val flaggedEmail = mapToLocal(localFlaggedEmail, exchangeEmail)
                    flaggedEmailsRepository.save(flaggedEmail)
                    Timber.tag(TAG).v("save(name = ${flaggedEmail.name}, syncStatus = ${flaggedEmail.syncStatus})")
                }

                localFlaggedEmail.syncStatus == SyncStatus.SYNCING_TO_EXCHANGE -> {
                    val flaggedEmail = mapToLocal(localFlaggedEmail, exchangeEmail)
                    flaggedEmailsRepository.save(flaggedEmail.copy(
                            syncStatus = SyncStatus.CONFLICT
                    ))
                    Timber.tag(TAG).v("save(name = ${flaggedEmail.name}, syncStatus = ${flaggedEmail.syncStatus})")
                }
            }
        }
    }

    /**
     * Keeps the local id and createdAt when a row exists, otherwise uses a new id and now;
     * modifiedAt is always now. The body is stored both as HTML and as plain text parsed by
     * HtmlParser. hasReminderDueDate is true exactly when the server gives a reminder date. The
     * local sync status is kept, or SYNCED for new rows, which is why the caller at 204 overrides
     * it for conflicts.
     */
    private fun mapToLocal(localFlaggedEmail: FlaggedEmail?, exchangeFlaggedEmail: IExchangeFlaggedEmail): FlaggedEmail {
        val now = Date()
        return FlaggedEmail(
                id = localFlaggedEmail?.id ?: FlaggedEmailId.new,
                title = exchangeFlaggedEmail.title,
                body = ItemBody(
                        exchangeFlaggedEmail.body,
                        HtmlParser().parsePlainText(exchangeFlaggedEmail.body)
                ),
                importance = exchangeFlaggedEmail.importance,
                flaggedEmailDueDate = exchangeFlaggedEmail.flaggedEmailDueDate,
                flaggedEmailStartDate = exchangeFlaggedEmail.flaggedEmailStartDate,
                taskStatus = exchangeFlaggedEmail.taskStatus,
                flaggedEmailCompleteDate = exchangeFlaggedEmail.flaggedEmailCompleteDate,
                hasReminderDueDate = exchangeFlaggedEmail.reminderDueDate != null,
                reminderDueDate = exchangeFlaggedEmail.reminderDueDate,
                timestamp = Timestamp(
                        createdAt = localFlaggedEmail?.timestamp?.createdAt ?: now,
                        modifiedAt = now
                ),
                ewsSpecificId = exchangeFlaggedEmail.ewsSpecificId,
                syncStatus = localFlaggedEmail?.syncStatus ?: SyncStatus.SYNCED,
                syncStatusBeforeLock = localFlaggedEmail?.syncStatusBeforeLock ?: SyncStatus.SYNCED
        )
    }

    /**
     * Notify client, that synchronisation is in progress
     */
    private suspend fun publishSynchronizationState(block: suspend () -> Unit) {
        try {
            synchronizationRepository.applyState(ISynchronizationRepository.Action.StartFlaggedItemsSynchronization)
            block()
        }
        finally { synchronizationRepository.applyState(ISynchronizationRepository.Action.StopFlaggedItemsSynchronization) }
    }


    private suspend fun<T> safeServerQuery (safeValue: T, block: suspend () -> T): T {
        return try {
            block()
        } catch (e: ServerNetworkException) {
            safeValue
        }
    }

    /**
     * The handle helpers call the IntentService implementations directly, bypassing this class's
     * key-checking overrides; the lifecycle overrides below call them only once their checks allow
     * it.
     */
    private fun handleStart(intent: Intent?, startId: Int) {
        super<IntentService>.onStart(intent, startId)
    }

    private fun handleStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super<IntentService>.onStartCommand(intent, flags, startId)
    }

    private fun handleCreate() {
        super<IntentService>.onCreate()
    }

    private fun handleBind(intent: Intent?): IBinder? {
        return super<IntentService>.onBind(intent)
    }

    /**
     * The super-prefixed accessors reach the IntentService behaviour and skip this class's
     * overrides; for example, superGetSystemService bypasses the LockSmithWrapper routing of
     * getSystemService.
     */
    fun superGetExternalFilesDir(type: String?): File? = super<IntentService>.getExternalFilesDir(type)

    fun superGetExternalCacheDir(): File? = super<IntentService>.getExternalCacheDir()

    /**
     * Goes through the overridden getSystemService, and so through LockSmithWrapper, unlike
     * superGetSystemService.
     */
    fun invokeGetSystemService(name: String): Any? = getSystemService(name)

    fun invokeStartActivitiesWithOptions(intents: Array<Intent>, options: Bundle?) {
        startActivities(intents, options)
    }

    fun invokeStartActivities(intents: Array<Intent>) {
        startActivities(intents)
    }

    fun superGetApplicationInfo(): ApplicationInfo = super<IntentService>.getApplicationInfo()

    fun superGetDatabasePath(name: String): File = super<IntentService>.getDatabasePath(name)

    fun invokeGetSystemServiceName(serviceClass: Class<*>): String? = getSystemServiceName(serviceClass)

    override fun superGetContentResolver(): ContentResolver = super<IntentService>.getContentResolver()

    fun invokeStartActivityWithOptions(intent: Intent, options: Bundle?) {
        startActivity(intent, options)
    }

    fun superGetFilesDir(): File = super<IntentService>.getFilesDir()

    /**
     * The invoke-prefixed starters dispatch to this class's startActivity and startActivities
     * overrides, so they are resolved through LockSmithWrapper.
     */
    fun invokeStartActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun superGetPackageName(): String = super<IntentService>.getPackageName()

    fun superGetCacheDir(): File = super<IntentService>.getCacheDir()

    override fun superGetPackageManager(): PackageManager = super<IntentService>.getPackageManager()

    override fun superGetSystemService(name: String): Any? = super<IntentService>.getSystemService(name)

    override fun superGetSystemServiceName(serviceClass: Class<*>): String? = super<IntentService>.getSystemServiceName(serviceClass)

    override fun superStartActivities(intents: Array<Intent>) = super<IntentService>.startActivities(intents)

    override fun superStartActivities(intents: Array<Intent>, options: Bundle?) = super<IntentService>.startActivities(intents, options)

    /**
     * The Ref accessors hand this context to AppStorage and return a FileRef instead of a plain
     * File.
     */
    fun getCacheDirRef(): FileRef = AppStorage.getCacheDir(this)

    fun getDatabasePathRef(name: String): FileRef = AppStorage.getDatabasePath(this, name)

    fun getExternalCacheDirRef(): FileRef? = AppStorage.getExternalCacheDir(this)

    fun getExternalFilesDirRef(type: String?): FileRef? = AppStorage.getExternalFilesDir(this, type)

    fun getFilesDirRef(): FileRef = AppStorage.getFilesDir(this)

    /**
     * Both system-service lookups are answered by LockSmithWrapper for this context rather than by
     * the platform directly.
     */
    override fun getSystemService(name: String): Any? = LockSmithWrapper.getSystemServiceWrapped(this, name)

    override fun getSystemServiceName(serviceClass: Class<*>): String? = LockSmithWrapper.getSystemServiceNameFor(this, serviceClass)

    /**
     * With no valid key, a login request is broadcast; authenticator callers get the proxy without
     * a delegate, and any other caller stops the service and falls through to the returns at the
     * bottom. With a valid key and secureAppsValid, the real binder is returned, wrapped in the
     * proxy for authenticators. With a valid key but secureAppsValid false, the call also falls
     * through to the bottom.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val isAuthenticator: Boolean
        if (intent != null && "android.accounts.AccountAuthenticator" == intent.action) {
            isAuthenticator = true
            if (authenticatorBinder == null) {
                authenticatorBinder = AccountAuthenticatorHelper.ProxyBinder(this, intent)
            }
        } else {
            isAuthenticator = false
        }
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + javaClass.simpleName)
            val loginIntent = Intent(LockSmithNames.getPrefix() + "request_login")
            (this as android.app.Service).sendBroadcast(loginIntent)
            if (isAuthenticator) {
                return authenticatorBinder
            }
            (this as android.app.Service).stopSelf()
        } else if (LockSmithWrapper.secureAppsValid) {
            val binder = handleBind(intent)
            if (isAuthenticator) {
                if (binder is Binder) {
                    // The non-null assertion holds because isAuthenticator is only true after the
                    // block above has assigned authenticatorBinder.
                    authenticatorBinder!!.setDelegate(binder)
                } else if (binder != null) {
                    Logger.d("LockSmithWrapper", "onBind returned non-Binder!")
                }
                return authenticatorBinder
            }
            return binder
        }
        if (isAuthenticator) {
            return authenticatorBinder
        }
        // Without a key, sync adapters get a placeholder binder and other callers get none
        if (intent != null && "android.content.SyncAdapter" == intent.action) {
            Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder")
            LockSmithWrapper.killProcessAfterDelay(3000L)
            return LockSmithWrapper.FPThreadedSyncAdapter(this).syncAdapterBinder
        }
        Logger.w("LockSmithWrapper", "onBind called without key, returning null binder")
        LockSmithWrapper.killProcessAfterDelay(1000L)
        return null
    }

    /**
     * When secureAppsValid is false, the service is created without any key check. Otherwise a
     * missing key stops the service before IntentService.onCreate runs, which is why onStart and
     * onStartCommand repeat the key check. With a key, selfClearOnFailedTest, Logger.init and
     * invokeApplicationOnCreate run before the IntentService setup.
     */
    override fun onCreate() {
        if (!LockSmithWrapper.secureAppsValid) {
            handleCreate()
            return
        }
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + javaClass.simpleName)
            val loginIntent = Intent(LockSmithNames.getPrefix() + "request_login")
            (this as android.app.Service).sendBroadcast(loginIntent)
            (this as android.app.Service).stopSelf()
            return
        }
        LockSmithWrapper.selfClearOnFailedTest()
        Logger.init(true, LockSmithWrapper.appContext)
        LockSmithWrapper.invokeApplicationOnCreate()
        handleCreate()
    }

    /**
     * Only once the key check passes does the intent reach IntentService.onStart, which queues it
     * for onHandleIntent.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStart(): " + javaClass.simpleName)
            val loginIntent = Intent(LockSmithNames.getPrefix() + "request_login")
            (this as android.app.Service).sendBroadcast(loginIntent)
            (this as android.app.Service).stopSelf()
            return
        }
        handleStart(intent, startId)
    }

    /**
     * Without a key, the service returns without queuing the intent. With one,
     * IntentService.onStartCommand calls onStart, so the key is checked a second time there.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key AbstractFPService.onStartCommand(): " + javaClass.simpleName)
            val loginIntent = Intent(LockSmithNames.getPrefix() + "request_login")
            (this as android.app.Service).sendBroadcast(loginIntent)
            (this as android.app.Service).stopSelf()
            return 1
        }
        return handleStartCommand(intent, flags, startId)
    }

    /**
     * Every activity start from this service is resolved by LockSmithWrapper; the
     * superStartActivities variants bypass it.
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

    companion object {
        /**
         * Used as the Timber tag for all sync logging.
         */
        val TAG: String = FPReflect.getSimpleName(EwsFlaggedItemsService::class.java)

        /**
         * Builds an FPIntent aimed at this service class; starting the service with it queues one
         * sync pass through onHandleIntent.
         */
        fun getIntent(context: Context): Intent {
            return FPIntent(context, EwsFlaggedItemsService::class.java)
        }
    }
}
