/*
 * Checks both saves of an open note: one when the main looper is moved past half a minute, and one
 * when the activity is paused and stopped.
 */
package com.lormevio.notate.editor

import android.os.Looper
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AutoSaveTest : EditorJobTest() {
    @Test
    fun anOpenNoteIsSavedEveryHalfMinuteAndWhenTheEditorGoesToTheBackground() {
        val opened = open("<div>first</div>")
        val editor = editor(opened)
        editor.setSelection(5)
        editor.text.insert(5, " draft")
        // 31 seconds takes the looper just past the 30-second save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("the autosave") { body() == "<div>first draft</div>" }
        waitFor("its status") { opened.findViewById<TextView>(R.id.autosave_status).text.startsWith("Saved at") }

        editor.text.append(" two")
        activity!!.pause().stop()
        waitFor("the save on stop") { body() == "<div>first draft two</div>" }
        // The stop save happens while the activity stays open, and the title keeps its set-up
        // name.
        assertTrue(!opened.isFinishing)
        assertEquals("Plan", notes.getNoteById(noteId).name)
    }
}
