/*
 * Searches a two-paragraph note for "cat" with the search bar's down and up buttons and checks the
 * selection at each step, including the wrap past the last match.
 */
package com.lormevio.notate.editor

import android.widget.EditText
import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FindInNoteTest : EditorJobTest() {
    @Test
    fun findSelectsEachPlaceOfTheWordDownAndUpGoingRound() {
        val opened = open("<div>Cats and dogs.</div><div>More cats.</div>")
        val editor = editor(opened)
        editor.setSelection(0)
        shadowOf(opened).clickMenuItem(R.id.mi_search)
        idle()
        val field = opened.findViewById<EditText>(R.id.tv_search_input)
        field.setText("cat")
        opened.findViewById<android.view.View>(R.id.btn_search_down).performClick()
        idle()
        // The search starts at the cursor and ignores case, so "Cats" at 0 is the first match.
        assertEquals(0, editor.selectionStart)
        opened.findViewById<android.view.View>(R.id.btn_search_down).performClick()
        idle()
        // In "Cats and dogs.\nMore cats." the second match starts at 14 + 1 + 5 = 20 and ends at
        // 23.
        assertEquals(20, editor.selectionStart)
        assertEquals(23, editor.selectionEnd)
        opened.findViewById<android.view.View>(R.id.btn_search_down).performClick()
        idle()
        // A third step down wraps back to the first match, and up from there wraps to the last.
        assertEquals(0, editor.selectionStart)
        opened.findViewById<android.view.View>(R.id.btn_search_up).performClick()
        idle()
        assertEquals(20, editor.selectionStart)
    }
}
