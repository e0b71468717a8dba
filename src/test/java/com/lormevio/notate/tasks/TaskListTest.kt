/*
 * Drives the task list of one project through TasksActivity under Robolectric and reads the shown
 * titles back from the ListView rows. TaskListJobTest holds the shared steps: open builds the
 * activity with the folder extra and waits for the expected row count, names lays the list out so
 * its child rows exist and collects their titles, click finds a row by title and clicks it, and
 * select turns on selection mode from the menu before clicking rows. Each test class stores its
 * tasks through newTask or rig before calling open, so open can wait for that count. It then acts
 * on the screen and checks both the views and the stored tasks.
 */
package com.lormevio.notate.tasks

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.content.DialogInterface
import androidx.appcompat.widget.ActionMenuView
import androidx.cursoradapter.widget.CursorAdapter
import com.lormevio.notate.R
import com.lormevio.notate.activity.TaskEditorActivity
import com.lormevio.notate.activity.TasksActivity
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.waitFor
import com.mobeta.android.dslv.DragSortListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Test helper: the task list of one project through TasksActivity, as the folders screen opens it. */
abstract class TaskListJobTest : TaskJobTest() {

    /** Opens the list, and waits until it shows [count] tasks. */
    protected fun open(list: UniId, count: Int): TasksActivity {
        // The list to show is chosen by the same extra the folders screen puts on its intent,
        // holding the project's id as a UniId.
        val intent = Intent(app, TasksActivity::class.java).putExtra(NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID, list)
        // Robolectric's setup() takes the activity through create, start and resume before any row
        // is read; get() hands back the running activity.
        val activity = track(Robolectric.buildActivity(TasksActivity::class.java, intent).setup()).get()
        // Rows appear only once the list's data has loaded, so the count is waited for instead of
        // read at once.
        waitFor("$count tasks") { names(activity).size == count }
        return activity
    }

    /**
     * The list is looked up by the platform id android.R.id.list.
     */
    protected fun list(activity: TasksActivity): ListView = activity.findViewById(android.R.id.list)

    protected fun names(activity: TasksActivity): List<String> {
        val list = list(activity)
        // Robolectric does not lay views out by itself, so the list is measured and laid out here
        // to create its child rows; rows that fall below the 4000 px height are not created and so
        // are not named.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        // Only created child rows are read, top to bottom, so the result is what the screen shows,
        // not the adapter's whole data.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_task_title).text.toString() }
    }

    /** Starts selecting from the screen's menu and checks the rows. */
    protected fun select(activity: TasksActivity, vararg rows: String): ActionMenuView {
        // The menu item turns on selection mode, in which the row clicks below check rows.
        shadowOf(activity).clickMenuItem(R.id.mi_select_tasks)
        rows.forEach { click(activity, it) }
        // The selection bar is found by searching the whole window's view tree; the !! fails the
        // test at once if no such menu appeared.
        return actionMenu(activity.window.decorView)!!
    }

    /**
     * Depth-first search for an ActionMenuView. The delete-item check applies only to what a
     * group's search returns, not to a view that is itself an ActionMenuView: if the first menu
     * found inside a group has no delete item, that group yields null and the search moves on to
     * the group's next sibling.
     */
    private fun actionMenu(view: View): ActionMenuView? = view as? ActionMenuView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { actionMenu(group.getChildAt(it)) } }
            ?.takeIf { it.menu.findItem(R.id.mi_delete) != null }

    protected fun click(activity: TasksActivity, name: String) {
        val list = list(activity)
        // names() lays the list out first, so the index it returns matches a created child row.
        val position = names(activity).indexOf(name)
        // The click passes the row view, its position and the adapter's row id to the list's
        // item-click listener, as a tap on the row would.
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class ProjectListTest : TaskListJobTest() {
    @Test
    fun theListShowsTheProjectsTasksUnderItsName() {
        newTask("Alpha")
        newTask("Beta")
        // A task in another task folder of the same notebook must not appear, which shows the list
        // is limited to its own project.
        rig.tasks.createTask(rig.folders.createFolder(rig.notebook.id, "Other", FolderClass.Task), "Elsewhere", false)
        val activity = open(UniId.fromServerId(projectId), 2)
        assertEquals(setOf("Alpha", "Beta"), names(activity).toSet())
        // The action bar title is the project's name.
        assertEquals("Project", activity.supportActionBar!!.title)
    }
}

class NewTaskFromListTest : TaskListJobTest() {
    @Test
    fun aNewTaskIsMadeInTheProjectAndOpensInTheEditor() {
        newTask("Alpha")
        val activity = open(UniId.fromServerId(projectId), 1)
        // The started intent already carries the id of a stored task, so the new-task item stores
        // the task before the editor starts.
        shadowOf(activity).clickMenuItem(R.id.mi_new_task)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TaskEditorActivity::class.java.name, started.component!!.className)
        val created = rig.tasks.getTaskById(started.getLongExtra(TaskEditorActivity.EXTRA_TASK_ID, -1))
        assertEquals(projectId, created.folderId)
        // The just-created flag is true here; a tap on an existing task sends it as false, as
        // OpenTaskFromListTest checks.
        assertTrue(started.getBooleanExtra(TaskEditorActivity.EXTRA_NOTE_JUST_CREATED, false))
    }
}

class TaskSearchTest : TaskListJobTest() {
    @Test
    fun typingFiltersByNameAndClearingShowsAll() {
        newTask("Buy milk")
        newTask("Call Bob")
        newTask("Buy bread")
        val activity = open(UniId.fromServerId(projectId), 3)
        // The match ignores case: "buy" finds both titles beginning with "Buy" and leaves out
        // "Call Bob".
        activity.findViewById<EditText>(R.id.tv_search_input).setText("buy")
        waitFor("the search result") { names(activity).toSet() == setOf("Buy milk", "Buy bread") }
        // The clear button empties the filter, and the list goes back to all three tasks.
        activity.findViewById<View>(R.id.iv_search_clear).performClick()
        waitFor("all tasks") { names(activity).size == 3 }
    }
}

class TaskSortTest : TaskListJobTest() {
    @Test
    fun theChosenSortOrdersTheList() {
        newTask("Beta")
        newTask("Alpha")
        newTask("Gamma")
        val activity = open(UniId.fromServerId(projectId), 3)
        // Creation order is Beta, Alpha, Gamma, so a descending sort by creation would give Gamma,
        // Alpha, Beta. The expected Gamma, Beta, Alpha shows that position 0 sorts by name,
        // descending at first.
        activity.findViewById<Spinner>(R.id.sort_criteria).setSelection(0)
        waitFor("the names backwards") { names(activity) == listOf("Gamma", "Beta", "Alpha") }
        // The direction button flips the order to ascending.
        activity.findViewById<View>(R.id.sort_direction).performClick()
        waitFor("the names in order") { names(activity) == listOf("Alpha", "Beta", "Gamma") }
    }
}

class ReorderTest : TaskListJobTest() {
    @Test
    fun aTaskDraggedInTheCustomOrderKeepsItsNewPlace() {
        newTask("Alpha")
        newTask("Beta")
        newTask("Gamma")
        val activity = open(UniId.fromServerId(projectId), 3)
        // Position 4 selects the custom order, in which the list starts in creation order and
        // dragging is enabled.
        activity.findViewById<Spinner>(R.id.sort_criteria).setSelection(4)
        waitFor("the custom order") { names(activity) == listOf("Alpha", "Beta", "Gamma") }
        val list = list(activity) as DragSortListView
        assertTrue(list.isDragEnabled)
        val tasks = list.inputAdapter as CursorAdapter
        // The current cursor is kept so that the wait below can tell when the list has been
        // reloaded with a new cursor.
        val shown = tasks.cursor
        // The list's drop, as a drag ends: a touch drag needs the row's drawing cache, which this host does not draw.
        list.moveItem(0, 2)
        // The drop rearranges the shown rows at once, before any reload.
        assertEquals(listOf("Beta", "Gamma", "Alpha"), names(activity))
        // This is an identity comparison: a different cursor object means the adapter has taken
        // fresh data.
        waitFor("the reload") { tasks.cursor !== shown }
        // The order still holds after the reload, so it was stored and not only rearranged on
        // screen.
        assertEquals(listOf("Beta", "Gamma", "Alpha"), names(activity))
        // The stored order ids follow the new places: moving index 0 to 2 gives Beta 0, Gamma 1
        // and Alpha 2, so all three rows are renumbered.
        assertEquals(listOf(0L, 1L, 2L), (0..2).map { rig.tasks.getTaskById(list.adapter.getItemId(it)).orderId })
    }
}

class CompleteFromListTest : TaskListJobTest() {
    @Test
    fun theBoxCompletesTheTaskAndStrikesItsTitle() {
        val alpha = newTask("Alpha")
        val activity = open(UniId.fromServerId(projectId), 1)
        // The click stores the status and completion date before it returns, since the asserts
        // follow without idling; the strike-through arrives with the reload and is waited for.
        list(activity).getChildAt(0).findViewById<CheckBox>(R.id.cb_task_complete).performClick()
        assertEquals(TaskStatus.Completed, rig.tasks.getTaskById(alpha).taskStatus)
        assertNotNull(rig.tasks.getTaskById(alpha).completeDate)
        waitFor("the struck title") {
            // The size check makes sure the row exists before its title's paint flags are read.
            names(activity).size == 1 && list(activity).getChildAt(0).findViewById<TextView>(R.id.tv_task_title).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0
        }
    }
}

class OpenTaskFromListTest : TaskListJobTest() {
    @Test
    fun aTappedTaskOpensInTheEditor() {
        newTask("Alpha")
        val beta = newTask("Beta")
        val activity = open(UniId.fromServerId(projectId), 2)
        // Outside selection mode, a row click opens that task in the editor.
        click(activity, "Beta")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TaskEditorActivity::class.java.name, started.component!!.className)
        assertEquals(beta, started.getLongExtra(TaskEditorActivity.EXTRA_TASK_ID, -1))
        assertFalse(started.getBooleanExtra(TaskEditorActivity.EXTRA_NOTE_JUST_CREATED, true))
    }
}

class DeleteTasksFromListTest : TaskListJobTest() {
    @Test
    fun selectedTasksGoToTheTrashAfterTheQuestion() {
        val alpha = newTask("Alpha")
        val beta = newTask("Beta")
        newTask("Gamma")
        val activity = open(UniId.fromServerId(projectId), 3)
        val menu = select(activity, "Alpha", "Beta")
        // Delete is enabled once rows are checked.
        assertTrue(menu.menu.findItem(R.id.mi_delete).isEnabled)
        menu.menu.performIdentifierAction(R.id.mi_delete, 0)
        // The delete action shows its question through posted work; idling lets latestAlert find
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing moves to the trash until the question's positive button is pressed.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the shorter list") { names(activity) == listOf("Gamma") }
        // Deleted tasks stay in the store, marked as in the trash, and can still be read by id.
        assertTrue(rig.tasks.getTaskById(alpha).inTrash() && rig.tasks.getTaskById(beta).inTrash())
    }
}

class DeleteTaskWithReminderTest : TaskListJobTest() {
    @Test
    fun aTrashedTaskLeavesNoAlarm() {
        val alpha = newTask("Alpha")
        // A reminder one day ahead (86,400,000 ms) keeps its alarm pending when it is checked.
        rig.tasks.updateTask(rig.tasks.getTaskById(alpha).apply { isReminder = true; reminderDueDate = Date(System.currentTimeMillis() + 86_400_000) })
        // The alarm is scheduled through the repository before the screen opens, and the next
        // assert confirms it exists.
        app.kodein.direct.instance<ReminderNotificationsRepository>().updateReminderNotification(alpha)
        // Robolectric's shadow AlarmManager records scheduled alarms, so their absence can be
        // checked after the delete.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertNotNull(alarms.peekNextScheduledAlarm())
        val activity = open(UniId.fromServerId(projectId), 1)
        select(activity, "Alpha").menu.performIdentifierAction(R.id.mi_delete, 0)
        shadowOf(Looper.getMainLooper()).idle()
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A second idle lets the deletion's posted work finish before the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
