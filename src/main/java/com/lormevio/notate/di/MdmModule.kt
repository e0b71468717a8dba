/*
 * Kodein DI module that wires the MDM storage, permission and database bindings, pulling in the
 * fabric identifier and policy modules first. Singleton bindings are built once per container on
 * first request. Provider bindings build a new value on every retrieval. Two bindings add elements
 * to sets instead of holding a single binding for their type.
 */
package com.lormevio.notate.di

import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.solmetro.gd.factories.IronMdmLifecycleRepository
import com.lormevio.notate.data.storage.authorization.AuthorizationStorage
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.email.AndroidEmailStorage
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.data.storage.http.IronHttpStorage
import com.lormevio.notate.data.storage.license.LicenseStorage
import com.lormevio.notate.repository.authorizaton.IAuthorizationRepository
import com.lormevio.notate.repository.db.ILocalDbRepository
import com.lormevio.notate.repository.email.IEmailRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.service.permissions.IronPermissionsService
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.inSet
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

internal val mdmModule = Kodein.Module("MdmModule") {

    import(fabricIdentifierModule)
    import(policyModule)

    // Each instance() argument is resolved by parameter type from this container, including
    // bindings supplied by the imported modules.
    bind<ILicenseRepository>() with singleton { LicenseStorage(instance()) }
    bind<IPermissionsService>() with singleton { IronPermissionsService() }
    bind<IronHttpStorage>() with singleton { IronHttpStorage(instance()) }
    bind<IEmailRepository>() with singleton { AndroidEmailStorage(instance(), instance()) }
    bind<IFileSystemRepository>() with singleton { AndroidFileSystemStorage(instance(), instance()) }
    bind<ILocalDbRepository>() with singleton { AndroidLocalDbStorage(instance()) }
    // inSet adds this listener to the set of IMdmLifecycleListener bindings, so it is delivered
    // together with any other contributions.
    bind<IMdmLifecycleListener>().inSet() with singleton { IronMdmLifecycleRepository() }
    bind<SupportSQLiteOpenHelper.Factory>() with provider { FrameworkSQLiteOpenHelperFactory() }
    // The DiTag.DatabaseFile tag keeps this path apart from other String bindings. The absolute
    // path of notate.s3db under the app files directory is rebuilt on each request.
    bind<String>(DiTag.DatabaseFile) with provider { FileRef(AppStorage.getFilesDir(instance()), "notate.s3db").absolutePath }
    bind<IAuthorizationRepository>() with singleton { AuthorizationStorage() }
    // Because this is a provider, each resolution of the migration set gets a fresh
    // Migration_15_16.
    bind<Migration>().inSet() with provider { Migration_15_16() }
}
