package com.lormevio.notate.tasks

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.activity.TasksActivity
import com.lormevio.notate.model.UniId
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helper: the task list of one project through TasksActivity, as the folders screen opens it. */
abstract class TaskListJobTest : TaskJobTest() {

    /** Opens the list, and waits until it shows [count] tasks. */
    protected fun open(list: UniId, count: Int): TasksActivity {
        val intent = Intent(app, TasksActivity::class.java).putExtra(NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID, list)
        val activity = track(Robolectric.buildActivity(TasksActivity::class.java, intent).setup()).get()
        waitFor("$count tasks") { names(activity).size == count }
        return activity
    }

    protected fun list(activity: TasksActivity): ListView = activity.findViewById(android.R.id.list)

    protected fun names(activity: TasksActivity): List<String> {
        val list = list(activity)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_task_title).text.toString() }
    }

    protected fun click(activity: TasksActivity, name: String) {
        val list = list(activity)
        val position = names(activity).indexOf(name)
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class ProjectListTest : TaskListJobTest() {
    @Test
    fun theListShowsTheProjectsTasksUnderItsName() {
        newTask("Alpha")
        newTask("Beta")
        rig.tasks.createTask(rig.folders.createFolder(rig.notebook.id, "Other", com.lormevio.notate.model.FolderClass.Task), "Elsewhere", false)
        val activity = open(UniId.fromServerId(projectId), 2)
        assertEquals(setOf("Alpha", "Beta"), names(activity).toSet())
        assertEquals("Project", activity.supportActionBar!!.title)
    }
}
