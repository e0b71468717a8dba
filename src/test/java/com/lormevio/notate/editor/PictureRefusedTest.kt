/*
 * Checks the two refused picture paths. A denied camera permission shows a toast and starts no
 * capture. A gallery result pointing to a file that was never written shows a toast and leaves the
 * text and the image records unchanged.
 */
package com.lormevio.notate.editor

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class PictureRefusedTest : EditorJobTest() {
    /** A camera without its permission, and a picked picture that can't be read, add nothing. */
    @Test
    fun aDeniedCameraAndAnUnreadablePickedPictureAddNothing() {
        val opened = open("<div>Trip</div>")
        opened.findViewById<View>(R.id.btn_camera).performClick()
        val request = shadowOf(opened).lastRequestedPermission
        // The denial is handed back to the activity as the system would.
        opened.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        // generateSequence drains every started activity until it returns null, and none of them
        // may be an image capture.
        assertTrue(generateSequence { shadowOf(opened).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })

        opened.findViewById<View>(R.id.btn_gallery).performClick()
        val gallery = shadowOf(opened).nextStartedActivityForResult
        // gone.png is never created, so reading it must fail.
        val picked = File(app.cacheDir, "gone.png")
        shadowOf(opened).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        assertEquals(app.getString(R.string.msg_cant_attach_image), ShadowToast.getTextOfLatestToast())
        assertEquals("Trip", editor(opened).text.toString())
        // No image record was created for the note.
        assertTrue(attachments.getAttachmentsByTypes(notes.getNoteById(noteId), arrayOf(FileEwsAttachment.Type.IMAGE_TYPE)).isEmpty())
    }
}
