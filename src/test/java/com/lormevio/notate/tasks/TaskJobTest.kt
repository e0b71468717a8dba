/*
 * Sets up each task editor test with a fresh ExchangeRig, a server account and a task folder named
 * Project. The app's Kodein container is replaced with bindings over the rig's repositories. Tests
 * create tasks with newTask, open the editor through openEditor or openController, and read its
 * menu with menuOf. Each controller passed through track is wound down after the test, before the
 * rig is closed.
 */
package com.lormevio.notate.tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.Menu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lormevio.notate.R
import com.lormevio.notate.activity.TaskEditorActivity
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.service.ReminderNotificationsStorage
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.sharing.SharingJobTest
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.waitFor
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.kodein.di.generic.provider
import androidx.lifecycle.ViewModelProvider
import com.lormevio.notate.data.storage.db.FlaggedEmailsStorage
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createTaskListViewModel
import com.lormevio.notate.domain.usecases.ResolveLocalFolderId
import com.lormevio.notate.interactor.CreateTask
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.fragment.TaskListViewModel
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.valmelix.FPReflect
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Test helper: the task screens on a device with the Secure Apps Manager (the app of the sharing
 * tests), over the app's Room repositories, with a project to hold the tasks. The wrapper keeps
 * its start state per process, so each job is a class of its own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SharingJobTest.App::class)
abstract class TaskJobTest {

    protected val app = RuntimeEnvironment.getApplication() as SharingJobTest.App
    /**
     * Set in setUp before each test; reading it earlier throws.
     */
    protected lateinit var rig: ExchangeRig
    /**
     * Id of the task folder made in setUp; every task from newTask goes into it.
     */
    protected var projectId = 0L
    /**
     * Controllers to wind down in tearDown; track is the only thing that fills it.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        rig.serverFor("corp\\jdoe", "secret")
        // The folder is made in the rig's notebook with the Task class so it can hold tasks.
        projectId = rig.folders.createFolder(rig.notebook.id, "Project", FolderClass.Task)
        // The container is rebuilt before each test, so screens resolve this test's rig and not an
        // earlier one.
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportSmartFoldersRepository>() with instance(SupportSmartFoldersRepository(rig.database))
            bind<SupportNotesRepository>() with instance(rig.notes)
            bind<SupportTasksRepository>() with instance(rig.tasks)
            // instance binds an object made now; singleton builds on first request and keeps it;
            // provider builds a new object on every request.
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<IUserPreferencesRepository>() with singleton { UserPreferencesStorage(app) }
            // instance() inside the lambda resolves another binding from this same container when
            // the singleton is first built.
            bind<ReminderNotificationsRepository>() with singleton { ReminderNotificationsStorage(app, rig.tasks, rig.folders, instance()) }
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<IFlaggedEmailsRepository>() with singleton { FlaggedEmailsStorage(app, rig.files) }
            bind<IntentUtil>() with singleton { IntentUtil(instance(), instance()) }
            bind() from provider { ResolveLocalFolderId(instance(), instance<SupportFoldersRepository>()) }
            bind() from provider { CreateTask(instance(), instance()) }
            // dkodein is the container's direct view, so the factory can build the view models
            // registered below.
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            bindViewModel<TaskListViewModel>(FPReflect.getSimpleName(TaskListViewModel::class.java)) with provider { createTaskListViewModel() }
        }
    }

    @After
    fun tearDown() {
        // Activities already destroyed are skipped; the rest go through pause, stop and destroy
        // before the rig closes on the next line.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        rig.close()
    }


    /**
     * Creates the task in setUp's project folder and returns its stored id.
     */
    protected fun newTask(name: String): Long =
            rig.tasks.createTask(projectId, name, false)

    /** Opens the editor as the app's lists and reminders do (IntentUtil.openTask's extras). */
    protected fun openEditor(taskId: Long, justCreated: Boolean = false): TaskEditorActivity =
            openEditor(Intent(app, TaskEditorActivity::class.java)
                    .putExtra(TaskEditorActivity.EXTRA_TASK_ID, taskId)
                    .putExtra(TaskEditorActivity.EXTRA_NOTE_JUST_CREATED, justCreated))

    /**
     * Every editor is opened through openController, so each one is tracked and closed after the
     * test.
     */
    protected fun openEditor(intent: Intent): TaskEditorActivity = openController(intent).get()

    /**
     * This intent leaves out the just-created extra and returns the controller, so the test can
     * drive the lifecycle itself.
     */
    protected fun openController(taskId: Long): ActivityController<TaskEditorActivity> =
            openController(Intent(app, TaskEditorActivity::class.java).putExtra(TaskEditorActivity.EXTRA_TASK_ID, taskId))

    /**
     * setup takes the activity through creation to resumed and visible before it is tracked.
     */
    private fun openController(intent: Intent): ActivityController<TaskEditorActivity> =
            track(Robolectric.buildActivity(TaskEditorActivity::class.java, intent).setup())

    /** Closes the screen after the test. */
    fun <T : Activity> track(controller: ActivityController<T>): ActivityController<T> = controller.also { opened.add(it) }

    /** The toolbar's menu as the screen prepares it. */
    protected fun menuOf(activity: AppCompatActivity): Menu {
        // invalidateOptionsMenu only schedules a rebuild; idling the main looper runs it, so the
        // menu reflects the task's current state.
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        // The menu is read from the toolbar, where its items carry the visibility and enabled
        // state set while it was prepared.
        return activity.findViewById<Toolbar>(R.id.toolbar).menu
    }

    /**
     * Null when no dialog has been shown; the cast throws if the latest dialog is not an appcompat
     * AlertDialog.
     */
    protected fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog?
}
