/*
 * Declares a Kodein module that binds repository interfaces to their storage classes and sets up
 * factories for Exchange servers and folder sharing. Each binding gets its constructor arguments
 * by type from the same container through instance(), so every such type must be bound in a module
 * loaded alongside this one. Singleton bindings build one shared object on first request, while
 * provider bindings build a new object on every request. Two bindings add to sets rather than
 * single slots, and the lifecycle listener set is declared here before an element is added to it.
 */
package com.lormevio.notate.di

import com.lormevio.notate.data.storage.contactsettingsrepository.ContactSettingsRepository
import com.lormevio.notate.data.storage.db.FlaggedEmailsStorage
import com.lormevio.notate.data.storage.deviceconfiguration.DeviceConfigurationStorage
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.logs.LogsStorage
import com.lormevio.notate.data.storage.pdfexporter.PdfExportStorage
import com.lormevio.notate.data.storage.scanbusinesscards.ScanBusinessCardsRepository
import com.lormevio.notate.data.storage.synchronization.SynchronizationStorage
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.model.IApplicationLifecycleListener
import com.lormevio.notate.repository.IContactSettingsRepository
import com.lormevio.notate.repository.app_lifecycle.IAppLifecycleRepository
import com.lormevio.notate.repository.delayedjob.IDelayedJobRepository
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.logs.ILogsRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.repository.pdfexporter.IPdfExportRepository
import com.lormevio.notate.repository.scan_business_cards_lib.IScanBusinessCardsRepository
import com.lormevio.notate.repository.synchronization.ISynchronizationRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.service.ReminderNotificationsStorage
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.factories.ISharingServiceFactory
import com.lormevio.notate.service.factories.SharingServiceFactory
import com.lormevio.notate.storage.app_lifecycle.AppLifecycleStorage
import com.lormevio.notate.storage.openin.OpenInAndroidStorage
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.inSet
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.setBinding
import org.kodein.di.generic.singleton

internal val repositoriesModule = Kodein.Module(name = "RepositoriesModule") {
    // Declares the Set<IApplicationLifecycleListener> binding; the inSet() contribution at the end
    // of this module adds its element here, and consumers retrieve all listeners together as one
    // set.
    bind() from setBinding<IApplicationLifecycleListener>()

    //Exchange
    bind<ExchangeServerFactory>() with provider {
        // Nine arguments are matched by type alone; the tenth carries the
        // ExchangeCoroutineDispatcher tag because a plain instance() lookup resolves only untagged
        // bindings. Being a provider, each request yields a fresh factory.
        ExchangeServerFactory(instance(), instance(), instance(),
            instance(), instance(), instance(), instance(), instance(), instance(), instance(tag = DiTag.ExchangeCoroutineDispatcher))
    }

    // Folder sharing for an account's server: the cloud sharing service.
    bind<ISharingServiceFactory>() with singleton { SharingServiceFactory(instance(), instance(), instance()) }

    // Added to a set instead of bound alone, so this storage is reached by retrieving the set of
    // IOpenInRepository; the singleton scope still keeps one OpenInAndroidStorage across
    // retrievals.
    bind<IOpenInRepository>().inSet() with singleton {
        OpenInAndroidStorage(
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }

    bind<IUserPreferencesRepository>() with singleton { UserPreferencesStorage(instance()) }

    bind<IFlaggedEmailsRepository>() with singleton {
        FlaggedEmailsStorage(
            instance(), instance()
        )
    }

    bind<ReminderNotificationsRepository>() with singleton { ReminderNotificationsStorage(instance(), instance(), instance(), instance()) }

    bind<IDeviceConfigurationRepository>() with singleton { DeviceConfigurationStorage(instance()) }

    // Provider scope: each lookup builds a new LogsStorage, so state held by one instance is not
    // seen by the next caller.
    bind<ILogsRepository>() with provider { LogsStorage(instance(), instance(), instance()) }

    bind<IPdfExportRepository>() with provider {
        PdfExportStorage(
            instance(), instance(), instance(), instance()
        )
    }

    // Synchronization
    bind<ISynchronizationRepository>() with singleton { SynchronizationStorage() }

    bind<IDelayedJobRepository>() with singleton { DelayedJobStorage(instance()) }

    // A new repository is built per request, each time given the same fixed key string as its
    // third argument.
    bind<IScanBusinessCardsRepository>() with provider {
        ScanBusinessCardsRepository(instance(), instance(),
            "YOUR_SCAN_BUSINESS_CARDS_LICENSE_KEY")
    }

    bind<IContactSettingsRepository>() with provider {
        ContactSettingsRepository(instance())
    }

    // One AppLifecycleStorage serves every request for IAppLifecycleRepository.
    bind<IAppLifecycleRepository>() with singleton {
        AppLifecycleStorage()
    }

    // This provider constructs its own AppLifecycleStorage whenever the listener set is resolved,
    // so the set element is a different object from the IAppLifecycleRepository singleton above.
    bind<IApplicationLifecycleListener>().inSet() with provider {
        AppLifecycleStorage()
    }
}
