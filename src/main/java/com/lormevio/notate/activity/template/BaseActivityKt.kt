/*
 * Gives every activity subclass the shared repositories, the sync manager and the permission and
 * intent helpers from the nearest Kodein container. Each `by instance()` property is a lazy
 * lookup: nothing is fetched when the activity is built, only when a property is first read.
 */
package com.lormevio.notate.activity.template

import androidx.appcompat.app.AppCompatActivity
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/** The app's activities: AppCompat screens that take their objects from the app's container. */
abstract class BaseActivityKt : AppCompatActivity(), KodeinAware {

    /**
     * Found through the activity's context, lazily, so the container is looked up only when the
     * first property below is read.
     */
    override val kodein: Kodein by closestKodein()

    /** Told when an activity has set up its screen (MDM screen policies). */
    val mdmLifecycleListeners: Set<IMdmLifecycleListener> by instance()

    /**
     * Each is fetched from the container on first read and the same object is returned after that;
     * whether other screens get the same object depends on how the container binds the type.
     */
    val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    val foldersRepository: SupportFoldersRepository by instance()
    val smartFoldersRepository: SupportSmartFoldersRepository by instance()
    val notesRepository: SupportNotesRepository by instance()
    val tasksRepository: SupportTasksRepository by instance()
    val policyRepository: IPolicyRepository by instance()
    val syncManager: SyncManager by instance()
    val reminderNotificationRepository: ReminderNotificationsRepository by instance()
    val permissionService: IPermissionsService by instance()
    val intentUtil: IntentUtil by instance()
}
