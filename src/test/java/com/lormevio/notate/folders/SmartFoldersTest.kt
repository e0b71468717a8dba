/*
 * Covers smart notebooks on the notes tab and smart projects on the tasks tab: making them from a
 * header's add button, and editing and deleting them in edit mode. answer fills the dialog's name
 * field and ticks the filter boxes. Each result is read back from the smart folders repository and
 * found in the list by its smart UniId.
 */
package com.lormevio.notate.folders

import com.lormevio.notate.R
import com.lormevio.notate.activity.NotesActivity
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.UniId
import com.lormevio.notate.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A smart notebook made from the list's add button keeps its filters and opens into its notes list. */
class NewSmartNotebookTest : FoldersJobTest() {
    @Test
    fun aSmartNotebookIsMadeWithItsFiltersAndOpens() {
        open()
        pressAdd(R.string.filemanager_add_smart_notebook)
        // Ticks only the audio filter box besides typing the name.
        answer("Voice memos", R.string.smart_filter_audio)
        // single() holds because this test makes the only smart notebook.
        val made = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single()
        assertTrue(made.name == "Voice memos" && made.isFilterAudio)
        // The new row appears after a background reload, so the tap waits for its position.
        waitFor("Voice memos") { position(UniId.fromSmartId(made.id)) > 0 }
        tap(UniId.fromSmartId(made.id))
        assertEquals(NotesActivity::class.java.name to UniId.fromSmartId(made.id), started())
    }
}

class EditSmartNotebookTest : FoldersJobTest() {
    @Test
    fun aSmartNotebookIsEditedInEditMode() {
        // smart() saves the notebook with the audio filter on, so the edit must keep that box
        // while adding favourites.
        val id = smart("Audio")
        open()
        shadowOf(screen).clickMenuItem(R.id.mi_edit)
        press(position(UniId.fromSmartId(id)), R.id.ib_fm_item_edit)
        answer("Recordings", R.string.smart_filter_favourites)
        val edited = smartFolders.getSmartFolderById(id)
        assertTrue(edited.name == "Recordings" && edited.isFilterAudio && edited.isFilterFav)
        waitFor("Recordings") { rowWith("Recordings") > 0 }
    }
}

class DeleteSmartNotebookTest : FoldersJobTest() {
    @Test
    fun aSmartNotebookIsDeletedOnceConfirmed() {
        val id = smart("Audio")
        open()
        shadowOf(screen).clickMenuItem(R.id.mi_edit)
        press(position(UniId.fromSmartId(id)), R.id.ib_fm_item_delete)
        answer()
        // A negative position means the row has left the list.
        waitFor("Audio gone") { position(UniId.fromSmartId(id)) < 0 }
        assertEquals(null, smartFolders.getSmartFolderById(id))
    }
}

/** The tasks tab makes smart projects with the tasks' own filters. */
class NewSmartProjectTest : FoldersJobTest() {
    @Test
    fun aSmartProjectIsMadeFromTheTasksTab() {
        open()
        selectTab(1)
        pressAdd(R.string.filemanager_smart_project_add)
        answer("Done", R.string.smart_filter_completed)
        // Smart projects are stored under FolderClass.Task, apart from the notes' smart notebooks.
        val project = smartFolders.getSmartFoldersForUI(FolderClass.Task).single()
        // Only the completed box was ticked, so the incompleted filter stays off.
        assertTrue(project.name == "Done" && project.isFilterCompleted && !project.isFilterIncompleted)
        waitFor("Done") { position(UniId.fromSmartId(project.id)) > 0 }
    }
}
