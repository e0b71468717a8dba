/*
 * Runs the camera path end to end. The camera button asks for the CAMERA permission, and a granted
 * result starts an image-capture activity. The test writes a PNG to the output URI that activity
 * was given. The returned result then puts an image span into the editor and an image record into
 * the store.
 */
package com.lormevio.notate.editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FPFileProvider
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.R
import com.sytevel.richtexteditor.attachment.ImageAttachment
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CameraPictureTest : EditorJobTest() {
    @Test
    fun aPictureTakenWithTheCameraIsAddedAtTheCursor() {
        // Registers the file provider so that the output URI in the capture intent can be opened
        // for writing below.
        Robolectric.setupContentProvider(FPFileProvider::class.java)
        val opened = open("<div>Trip</div>")
        val editor = editor(opened)
        editor.setSelection(4)
        // the camera is not a licensed policy: its button shows; the permission is asked for first
        val button = opened.findViewById<View>(R.id.btn_camera)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val request = shadowOf(opened).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Hands the grant back to the activity as the system would, which is what starts the
        // capture.
        opened.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // the camera app writes its picture where it is told
        val camera = shadowOf(opened).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use {
            // The picture written here is 64 by 48 pixels; the span drawable's width is checked
            // against 64 below.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(opened).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        idle()

        // The picture goes on a new line after the cursor at 4, as the object replacement
        // character U+FFFC.
        assertEquals("Trip\n\uFFFC", editor.text.toString())
        val span = editor.text.getSpans(0, editor.length(), AttachmentSpan::class.java).single()
        assertTrue(span.attachment is ImageAttachment)
        assertEquals(64, span.drawable.bounds.width())
        leave(opened)
        // The image record is looked up by type for this note after leaving, and exactly one must
        // exist.
        val record = attachments.getAttachmentsByTypes(notes.getNoteById(noteId), arrayOf(FileEwsAttachment.Type.IMAGE_TYPE)).single()
        // The record is typed image/jpeg even though a PNG was written to the capture URI.
        assertEquals("image/jpeg", record.type)
        assertTrue(AttachmentFileProvider.getFileForAttachment(files, noteId, record.internalId).length() > 0)
        // The saved body refers to the picture by cid: and the record's internal id, in a div of
        // its own.
        assertEquals("<div>Trip</div><div><img src=\"cid:${record.internalId}\"></div>", body())
    }
}
