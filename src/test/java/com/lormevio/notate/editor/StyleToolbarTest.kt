/*
 * Checks the bold, italic and underline buttons. They style a selection and take a style off where
 * it is already present. They follow the styles at the caret, and at a bare caret they style the
 * text typed next.
 */
package com.lormevio.notate.editor

import com.lormevio.notate.R
import com.sytevel.richtexteditor.span.BoldSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StyleToolbarTest : EditorJobTest() {
    @Test
    fun eachStyleButtonStylesTheSelectionAndTheToolbarFollowsTheSelection() {
        val opened = open("<div>one two three</div>")
        val editor = editor(opened)
        // Offsets 4 to 7 select "two". Bold is later taken off "t" alone (4 to 5), so it stays on
        // "wo".
        editor.setSelection(4, 7)
        tap(opened, R.id.btn_bold)
        tap(opened, R.id.btn_italic)
        tap(opened, R.id.btn_underlined)
        // bold again takes it off the part of the selection that has it
        editor.setSelection(4, 5)
        tap(opened, R.id.btn_bold)

        // Offset 6 lies inside the bold "wo", and offset 1 lies in the unstyled "one".
        editor.setSelection(6)
        idle()
        assertTrue(checked(opened.findViewById(R.id.btn_bold)))
        assertTrue(checked(opened.findViewById(R.id.btn_underlined)))
        editor.setSelection(1)
        idle()
        assertFalse(checked(opened.findViewById(R.id.btn_bold)))
        assertFalse(checked(opened.findViewById(R.id.btn_italic)))

        // at the caret a style applies to what is typed next
        editor.setSelection(editor.length())
        tap(opened, R.id.btn_bold)
        editor.text.append("!")
        // The appended "!" is the last character, so exactly one BoldSpan must cover it.
        assertEquals(1, spansAt<BoldSpan>(editor.text, editor.length() - 1).size)

        leave(opened)
        assertEquals("<div>one <i><u>t<b>wo</b></u></i> three<b>!</b></div>", body())
    }
}
