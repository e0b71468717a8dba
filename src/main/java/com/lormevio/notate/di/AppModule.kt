package com.lormevio.notate.di

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.room.migration.Migration
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.http.IronHttpStorage
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.db.FileCleaner
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportItemsRepository
import com.lormevio.notate.db.SupportItemsStorage
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.interactor.CreateTask
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.repository.db.ILocalDbRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.repository.policy.IDefaultPolicyRepository
import com.lormevio.notate.sync.SyncManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.setBinding
import org.kodein.di.generic.singleton

/**
 * What the other modules use and none of them binds. Imported before them: a set must be declared
 * before the first inSet() binding adds to it.
 */
internal val appModule = Kodein.Module("AppModule") {
    bind() from setBinding<IMdmLifecycleListener>()
    bind() from setBinding<Migration>()
    bind() from setBinding<IOpenInRepository>()

    bind<IDefaultPolicyRepository>() with singleton { DefaultPolicyStorage() }
    // The FileProvider authority under which files are handed to other apps (the logs mail).
    bind<Authority>() with singleton { Authority(instance<Context>().packageName + ".fileprovider") }
    bind<CoroutineDispatcher>(DiTag.ExchangeCoroutineDispatcher) with singleton { Dispatchers.IO }
    bind<SyncManager>() with singleton { SyncManager(instance(), instance()) }
    // Made anew for each caller, so that a ViewModel is built in the container that asks for it.
    bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }

    bind<IHttpRepository>() with singleton { instance<IronHttpStorage>() }

    // The database and its repositories, one of each for the app.
    bind<AppDatabase>() with singleton {
        instance<ILocalDbRepository>().openDatabase(instance(tag = DiTag.DatabaseFile), instance(), instance())
    }
    bind<FileCleaner>() with singleton { FileCleaner(instance()) }
    bind<SupportNotesRepository>() with singleton { SupportNotesRepository(instance(), instance()) }
    bind<SupportTasksRepository>() with singleton { SupportTasksRepository(instance(), instance()) }
    bind<SupportFoldersRepository>() with singleton { SupportFoldersRepository(instance(), instance()) }
    bind<SupportSmartFoldersRepository>() with singleton { SupportSmartFoldersRepository(instance()) }
    bind<SupportAttachmentsRepository>() with singleton { SupportAttachmentsRepository(instance(), instance()) }
    bind<SupportExchangeAccountRepository>() with singleton { SupportExchangeAccountRepository(instance(), instance()) }
    bind<SupportItemsRepository>() with singleton { SupportItemsStorage(instance(), instance(), instance()) }
    // The task lists' "new task", made anew for each caller (as CreateNote in the view models' module).
    bind<CreateTask>() with provider { CreateTask(instance(), instance()) }
    // The screens' way to open notes, tasks and the settings, and the login page's folder work.
    bind<IntentUtil>() with singleton { IntentUtil(instance(), instance()) }
    bind<FMController>() with provider { FMController(instance(), instance(), instance()) }
}
