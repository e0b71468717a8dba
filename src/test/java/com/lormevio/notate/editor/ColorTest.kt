/*
 * Colours the text and background of two ranges of one paragraph through the toolbar pickers, then
 * checks the colour button's background and the saved spans.
 */
package com.lormevio.notate.editor

import android.widget.AdapterView
import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorTest : EditorJobTest() {
    /**
     * Clicks an item of the picker the toolbar button shows, taken as the first child of the
     * controls placeholder; no item view is passed, only the position and its id.
     */
    private fun pick(opened: com.lormevio.notate.activity.EditorActivity, position: Int) {
        val picker = opened.findViewById<android.view.ViewGroup>(R.id.placeholder_show_controls_fragment).getChildAt(0) as AdapterView<*>
        picker.performItemClick(null, position, picker.getItemIdAtPosition(position))
        idle()
    }

    @Test
    fun theColourPickersColourAndMarkTheSelection() {
        val opened = open("<div>red and marked</div>")
        val editor = editor(opened)
        editor.setSelection(0, 3)
        tap(opened, R.id.btn_text_color)
        pick(opened, 2)                              // red
        // Offsets 8 to 14 cover "marked" in "red and marked".
        editor.setSelection(8, 14)
        tap(opened, R.id.btn_text_highlight)
        pick(opened, 1)                              // yellow
        editor.setSelection(1)
        idle()
        // With the cursor at 1, inside the red range, the colour button's background shows opaque
        // red.
        assertEquals(0xFFFF0000.toInt(), (opened.findViewById<android.view.View>(R.id.btn_text_color).background
                as android.graphics.drawable.ColorDrawable).color)

        leave(opened)
        assertEquals("<div><span style=\"color:#ff0000\">red</span> and "
                + "<span style=\"background-color:#ffff00\">marked</span></div>", body())
    }
}
