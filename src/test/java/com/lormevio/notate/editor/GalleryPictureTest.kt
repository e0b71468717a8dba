/*
 * Picks a picture through the gallery button. The test answers the get-content request with a 1200
 * by 400 PNG file, then checks the span's width and the saved img tag.
 */
package com.lormevio.notate.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.lormevio.notate.R
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class GalleryPictureTest : EditorJobTest() {
    @Test
    fun aPicturePickedInTheGalleryIsAddedScaledToThePage() {
        val opened = open("<div>Beach</div>")
        editor(opened).setSelection(5)
        opened.findViewById<View>(R.id.btn_gallery).performClick()
        val gallery = shadowOf(opened).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        assertEquals("image/*", gallery.intent.type)

        // The picture is written to the cache directory and returned as a file URI.
        val picked = picture(File(app.cacheDir, "beach.png"), 1200, 400)
        shadowOf(opened).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()

        val span = editor(opened).text.getSpans(0, editor(opened).length(), AttachmentSpan::class.java).single()
        // no wider than the note's page
        assertEquals(595, span.drawable.bounds.width())
        leave(opened)
        // The saved img uses the span's own source, so the test does not fix its id.
        assertEquals("<div>Beach</div><div><img src=\"${span.source}\"></div>", body())
    }
}
