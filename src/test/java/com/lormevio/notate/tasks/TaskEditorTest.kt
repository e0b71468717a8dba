/*
 * Drives the task editor through its save, cancel, delete, menu and reminder paths, one test class
 * per path, over TaskJobTest's repositories. Each test creates a task in the rig's project and
 * opens the editor. It changes widgets as a user would, then leaves through back, lifecycle calls
 * or a menu item. Afterwards it reads the stored task back from rig.tasks. Dialogs are reached as
 * ShadowDialog's latest dialog, and waitFor polls for results the editor finishes after the call
 * returns.
 */
package com.lormevio.notate.tasks

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.service.ReminderNotificationBroadcastReceiver
import com.lormevio.notate.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Picks a day in the date dialog that a click on [field] opens. */
private fun TaskJobTest.pickDay(field: View, year: Int, month: Int, day: Int) {
    // The click must show a DatePickerDialog, which then is the latest dialog; the cast fails
    // otherwise.
    field.performClick()
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // Months are zero based as in Calendar, so the Calendar constants are passed straight through.
    dialog.updateDate(year, month, day)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Idling the main looper delivers the picked date to the editor before the next step.
    shadowOf(Looper.getMainLooper()).idle()
}

class EditTaskTest : TaskJobTest() {
    @Test
    fun titleDatesImportanceAndStatusAreSavedOnLeavingAndTheTaskIsSent() {
        val id = newTask("Draft")
        val editor = openEditor(id)
        assertEquals("Draft", editor.findViewById<EditText>(R.id.et_task_title).text.toString())
        editor.findViewById<EditText>(R.id.et_task_title).setText("Quarterly report")
        // The selection index is the enum's ordinal, so this relies on the spinner's entries
        // following Importance's order.
        editor.findViewById<Spinner>(R.id.sp_task_importance).setSelection(Importance.High.ordinal)
        editor.findViewById<CheckBox>(R.id.cb_task_completed).isChecked = true
        pickDay(editor.findViewById(R.id.tv_task_start_date), 2031, Calendar.MARCH, 2)
        pickDay(editor.findViewById(R.id.tv_task_due_date), 2031, Calendar.MARCH, 9)
        // Nothing is saved directly; leaving the screen is what writes the edits.
        editor.onBackPressed()
        waitFor("the editor to close") { editor.isFinishing }

        val saved = rig.tasks.getTaskById(id)
        assertEquals("Quarterly report", saved.name)
        assertEquals(Importance.High, saved.importance)
        assertEquals(TaskStatus.Completed, saved.taskStatus)
        assertNotNull(saved.completeDate)
        // Compared with a cleared Calendar, so the stored start and due dates carry no time of
        // day, only midnight local time.
        assertEquals(Calendar.getInstance().apply { clear(); set(2031, Calendar.MARCH, 2) }.time, saved.startDate)
        assertEquals(Calendar.getInstance().apply { clear(); set(2031, Calendar.MARCH, 9) }.time, saved.dueDate)
        // A sync status of SYNCING_TO_EXCHANGE shows the edited task is queued for the server.
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, saved.syncStatus)
    }
}

class LeaveAgainTest : TaskJobTest() {
    @Test
    fun eachLeaveSavesTheEditsMadeSinceTheUserCameBack() {
        val id = newTask("Draft")
        val controller = openController(id)
        val title = controller.get().findViewById<EditText>(R.id.et_task_title)
        title.setText("First")
        // Pause and stop without destroy is the path where the editor saves; restart, start and
        // resume then bring back the same activity.
        controller.pause().stop()
        waitFor("the first save on stop") { rig.tasks.getTaskById(id).name == "First" }
        controller.restart().start().resume()
        title.setText("Second")
        // The second stop must save the edits made after the return, not only the first ones.
        controller.pause().stop()
        waitFor("the second save on stop") { rig.tasks.getTaskById(id).name == "Second" }
    }
}

class CloseRemovedTaskTest : TaskJobTest() {
    @Test
    fun closingTheEditorOfATaskRemovedMeanwhileClosesIt() {
        val id = newTask("Draft")
        val editor = openEditor(id)
        // The stored task is deleted while the editor still shows it.
        rig.tasks.deleteTask(id)
        editor.onBackPressed()
        waitFor("the editor to close") { editor.isFinishing }
        // Leaving must not write the removed task back into storage.
        assertNull(rig.tasks.getTaskById(id))
    }
}

class EmptyTitleTest : TaskJobTest() {
    @Test
    fun aTaskWithoutTitleIsNotSavedAndTheUserIsWarned() {
        val id = newTask("Draft")
        val editor = openEditor(id)
        // A title of only spaces counts as empty.
        editor.findViewById<EditText>(R.id.et_task_title).setText("  ")
        editor.onBackPressed()
        waitFor("the warning") { latestAlert()?.isShowing == true }
        assertEquals(editor.getString(R.string.cant_create_task_with_empty_title),
                latestAlert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The editor stays open, and the stored name keeps its old value.
        assertFalse(editor.isFinishing)
        assertEquals("Draft", rig.tasks.getTaskById(id).name)
    }
}

class CancelTaskTest : TaskJobTest() {
    @Test
    fun cancelGivesBackTheTaskAsOpenedEvenAfterAStopSavedTheEdit() {
        val id = newTask("Draft")
        val controller = openController(id)
        val editor = controller.get()
        editor.findViewById<EditText>(R.id.et_task_title).setText("Changed")
        controller.pause().stop()
        // From here the stored name is already Changed, so cancel has to restore the task as it
        // was at opening, not as storage holds it.
        waitFor("the save on stop") { rig.tasks.getTaskById(id).name == "Changed" }
        controller.restart().start().resume()
        val menu = menuOf(editor)
        assertTrue(menu.findItem(R.id.mi_cancel).isEnabled)
        editor.onOptionsItemSelected(menu.findItem(R.id.mi_cancel))
        assertTrue(editor.isFinishing)
        assertEquals("Draft", rig.tasks.getTaskById(id).name)
    }
}

class CancelNewTaskTest : TaskJobTest() {
    @Test
    fun cancelDeletesATaskJustCreated() {
        val id = newTask("")
        // justCreated marks the task as new, so cancel deletes it instead of restoring it.
        val editor = openEditor(id, justCreated = true)
        editor.findViewById<EditText>(R.id.et_task_title).setText("Something")
        editor.onOptionsItemSelected(menuOf(editor).findItem(R.id.mi_cancel))
        assertTrue(editor.isFinishing)
        assertNull(rig.tasks.getTaskById(id))
    }
}

class DeleteTaskTest : TaskJobTest() {
    @Test
    fun aConfirmedDeleteTrashesTheTaskForTheServerAndClosesTheEditor() {
        val id = newTask("Old")
        val editor = openEditor(id)
        val menu = menuOf(editor)
        assertTrue(menu.findItem(R.id.mi_delete).isVisible)
        editor.onOptionsItemSelected(menu.findItem(R.id.mi_delete))
        waitFor("the question") { latestAlert()?.isShowing == true }
        // Confirms the delete question with the positive button.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the editor to close") { editor.isFinishing }
        val deleted = rig.tasks.getTaskById(id)
        // The task is moved to the trash, not removed, and its sync status marks it for the
        // server.
        assertTrue(deleted.inTrash())
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, deleted.syncStatus)
    }
}

class DeleteHiddenTest : TaskJobTest() {
    @Test
    fun deleteIsHiddenForATaskSharedWithTheUserAndBothActionsForATrashedOne() {
        // isOwn set to false marks the task as shared with the user; updateTask stores it before
        // the editor reads it.
        val shared = rig.tasks.getTaskById(newTask("Theirs")).apply { isOwn = false }
        rig.tasks.updateTask(shared)
        val trashed = rig.tasks.getTaskById(newTask("Gone")).apply { setInTrash(true) }
        rig.tasks.updateTask(trashed)

        val sharedEditor = openEditor(shared.id)
        val sharedMenu = menuOf(sharedEditor)
        assertFalse(sharedMenu.findItem(R.id.mi_delete).isVisible)
        assertTrue(sharedMenu.findItem(R.id.mi_cancel).isVisible)

        val trashedEditor = openEditor(trashed.id)
        val trashedMenu = menuOf(trashedEditor)
        assertFalse(trashedMenu.findItem(R.id.mi_delete).isVisible)
        assertFalse(trashedMenu.findItem(R.id.mi_cancel).isVisible)
        // For a trashed task the title field is disabled as well, so it cannot be edited.
        assertFalse(trashedEditor.findViewById<EditText>(R.id.et_task_title).isEnabled)
    }
}

class ReminderTest : TaskJobTest() {
    @Test
    fun aReminderSetInTheEditorPostsANotificationThatOpensTheTask() {
        val id = newTask("Call the bank")
        val editor = openEditor(id)
        // The reminder box opens a date dialog and then a time dialog; the looper is idled after
        // each so the next one appears.
        editor.findViewById<CheckBox>(R.id.cb_task_reminder).performClick()
        val day = ShadowDialog.getLatestDialog() as DatePickerDialog
        day.updateDate(2031, Calendar.MAY, 4)
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(9, 30)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.onBackPressed()
        waitFor("the editor to close") { editor.isFinishing }

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm must fire at the picked day and time in local time, to the millisecond.
        assertEquals(Calendar.getInstance().apply { clear(); set(2031, Calendar.MAY, 4, 9, 30) }.timeInMillis, alarm.triggerAtMs)
        // The receiver is called directly with the alarm's saved intent, standing in for the alarm
        // manager firing it.
        ReminderNotificationBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor("the notification") { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        // With no due date set, the text is the title followed by "(no due date)".
        assertEquals("Call the bank (no due date)", shadowOf(notification).contentText.toString())

        // The notification's content intent is fed to the editor, so the test checks that it opens
        // the same task.
        val opened = openEditor(shadowOf(notification.contentIntent).savedIntent)
        assertEquals("Call the bank", opened.findViewById<EditText>(R.id.et_task_title).text.toString())
    }
}
