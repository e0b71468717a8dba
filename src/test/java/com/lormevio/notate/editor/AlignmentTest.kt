/*
 * Checks that the alignment buttons style whole paragraphs, centring the first and right-aligning
 * the third while the second keeps no style.
 */
package com.lormevio.notate.editor

import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AlignmentTest : EditorJobTest() {
    @Test
    fun theAlignmentButtonsAlignTheSelectedParagraphs() {
        val opened = open("<div>title</div><div>body</div><div>signature</div>")
        val editor = editor(opened)
        editor.setSelection(1)
        tap(opened, R.id.btn_align_center)
        editor.setSelection(editor.text.indexOf("sig"))
        tap(opened, R.id.btn_align_right)
        // Offset 2 lies inside "title", so the centre button should read as checked again.
        editor.setSelection(2)
        idle()
        assertTrue(checked(opened.findViewById(R.id.btn_align_center)))

        leave(opened)
        assertEquals("<div style=\"text-align:center\">title</div><div>body</div>"
                + "<div style=\"text-align:right\">signature</div>", body())
    }
}
