/*
 * Sets the font and size of a word through the toolbar pickers, then steps a wider selection up by
 * one size and checks the size label and the saved spans.
 */
package com.lormevio.notate.editor

import android.widget.AdapterView
import android.widget.TextView
import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Test

class FontAndSizeTest : EditorJobTest() {
    /**
     * Clicks an item of the picker that the last tapped toolbar button shows in the controls
     * placeholder.
     */
    private fun pick(opened: com.lormevio.notate.activity.EditorActivity, position: Int) {
        val picker = opened.findViewById<android.view.ViewGroup>(R.id.placeholder_show_controls_fragment).getChildAt(0) as AdapterView<*>
        picker.performItemClick(null, position, picker.getItemIdAtPosition(position))
        idle()
    }

    @Test
    fun theFontAndSizePickersAndTheSizeStepsChangeTheSelection() {
        val opened = open("<div>small print here</div>")
        val editor = editor(opened)
        // Offsets 0 to 5 cover "small".
        editor.setSelection(0, 5)
        tap(opened, R.id.btn_typeface)
        pick(opened, 1)                              // serif
        tap(opened, R.id.btn_text_size)
        pick(opened, 7)                              // 24
        assertEquals("24 pt", opened.findViewById<TextView>(R.id.btn_text_size).text.toString())
        // the steps change each size by one from its own
        editor.setSelection(0, 11)
        tap(opened, R.id.btn_text_size_increase)
        // Both sizes rise by one, 24 to 25 and the other to 17, so the label shows the range.
        assertEquals("17 - 25 pt", opened.findViewById<TextView>(R.id.btn_text_size).text.toString())

        leave(opened)
        // The size span wraps the font span on "small", and " print" gets only its new size.
        assertEquals("<div><span style=\"font-size:25px\"><span style=\"font-family:serif\">small</span></span>"
                + "<span style=\"font-size:17px\"> print</span> here</div>", body())
    }
}
