/*
 * Checks that undo and redo step through a history holding typed text and then a bold style. It
 * also checks that each button is disabled when it has no step left, as at the start and at the
 * end here.
 */
package com.lormevio.notate.editor

import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UndoRedoTest : EditorJobTest() {
    @Test
    fun undoTakesBackTypingAndStylesAndRedoDoesThemAgain() {
        val opened = open("<div>draft</div>")
        val editor = editor(opened)
        val undo = opened.findViewById<android.view.View>(R.id.btn_undo)
        val redo = opened.findViewById<android.view.View>(R.id.btn_redo)
        assertFalse(undo.isEnabled)
        editor.setSelection(5)
        editor.text.insert(5, " one")
        editor.setSelection(0, 5)
        tap(opened, R.id.btn_bold)
        idle()
        assertTrue(undo.isEnabled)

        // The first undo takes back the bold, which is the last step, and the second takes back
        // the typed " one".
        undo.performClick()
        idle()
        assertEquals("<div>draft one</div>", html(editor))
        assertTrue(redo.isEnabled)
        undo.performClick()
        idle()
        assertEquals("<div>draft</div>", html(editor))
        // Two redos replay both steps in order, and nothing is left to redo after them.
        redo.performClick()
        redo.performClick()
        idle()
        assertEquals("<div><b>draft</b> one</div>", html(editor))
        assertFalse(redo.isEnabled)
    }

    /**
     * Strips the head and tail strings from the editor's HTML so that only the body's divs are
     * compared.
     */
    private fun html(editor: com.lormevio.notate.view.MyCustomEditText) =
            editor.textHTML.removePrefix(head).removeSuffix(tail)
}
