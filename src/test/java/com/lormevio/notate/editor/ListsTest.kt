/*
 * Turns paragraphs into numbered, check and bulleted lists, adds an item with a new line, and
 * ticks the check box with a simulated tap. It then checks the saved list HTML.
 */
package com.lormevio.notate.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import com.lormevio.notate.R
import com.sytevel.richtexteditor.span.list.marker.CheckMarkSpan
import org.junit.Assert.assertEquals
import org.junit.Test

class ListsTest : EditorJobTest() {
    @Test
    fun paragraphsBecomeListsANewLineGoesOnWithTheListAndABoxIsTicked() {
        val opened = open("<div>eggs</div><div>milk</div><div>call Ann</div><div>pay rent</div>")
        val editor = editor(opened)
        // Offsets 0 to 6 run from "eggs" into "milk", so both paragraphs become numbered items.
        editor.setSelection(0, 6)
        tap(opened, R.id.btn_numbered_list)
        // a new line at the end of an item starts the next one, numbered on
        val end = editor.text.indexOf("milk") + 4
        editor.setSelection(end)
        editor.text.insert(end, "\n")
        // After the newline the cursor sits on the new line, which is where "bread" goes.
        editor.text.insert(editor.selectionStart, "bread")
        // The range from "call" to the start of "pay" covers only the "call Ann" paragraph.
        editor.setSelection(editor.text.indexOf("call"), editor.text.indexOf("pay"))
        tap(opened, R.id.btn_checklist)
        editor.setSelection(editor.text.indexOf("pay"))
        tap(opened, R.id.btn_bulleted_list)
        // the box is ticked with a tap on it, once it is drawn
        editor.draw(Canvas(Bitmap.createBitmap(editor.width, editor.height, Bitmap.Config.ARGB_8888)))
        val box = editor.text.getSpans(0, editor.length(), CheckMarkSpan::class.java).single().drawArea
        // drawArea is in text coordinates, so the padding is added and the scroll taken away to
        // reach view coordinates.
        val x = box.exactCenterX() + editor.totalPaddingLeft - editor.scrollX
        val y = box.exactCenterY() + editor.totalPaddingTop - editor.scrollY
        val now = SystemClock.uptimeMillis()
        // A down and an up 10 ms apart at the box's centre make a tap.
        editor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        editor.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0))

        leave(opened)
        // The check item saves as a list with no marker style and a checked input.
        assertEquals("<ol><li>eggs</li><li>milk</li><li>bread</li></ol>"
                + "<ul style=\"list-style-type:none\"><li><input type=\"checkbox\" checked=\"checked\">call Ann</li></ul>"
                + "<ul><li>pay rent</li></ul>", body())
    }
}
