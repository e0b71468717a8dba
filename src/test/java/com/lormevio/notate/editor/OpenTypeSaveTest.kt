/*
 * Opens a note with a bold word, checks the editor text and the title, types after the word, and
 * checks the saved body and the sync status.
 */
package com.lormevio.notate.editor

import com.lormevio.notate.model.SyncStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class OpenTypeSaveTest : EditorJobTest() {
    @Test
    fun aNoteOpensWithItsTitleAndBodyAndWhatIsTypedIsSavedOnLeaving() {
        val opened = open("<div><b>Milk</b></div>")
        val editor = editor(opened)
        assertEquals("Milk", editor.text.toString())
        assertEquals("Plan", opened.findViewById<android.widget.EditText>(com.lormevio.notate.R.id.et_title).text.toString())

        editor.setSelection(4)
        // Text inserted at 4, after "Milk", lands outside the bold tag.
        editor.text.insert(4, " and eggs")
        leave(opened)

        assertEquals("<div><b>Milk</b> and eggs</div>", body())
        // Leaving marks the note for sync.
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, notes.getNoteById(noteId).syncStatus)
    }
}
