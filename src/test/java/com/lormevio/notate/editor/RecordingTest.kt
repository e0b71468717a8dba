/*
 * Checks recording into a note. With RECORD_AUDIO granted, the record hook inserts one AudioSpan
 * at the caret, in RECORD state, and the record bar shows its timer and equalizer. Closing the
 * bar's action mode stops the recording, and leaving the note stores an audio attachment that is
 * linked from a new line.
 */
package com.lormevio.notate.editor

import android.Manifest
import android.view.View
import android.widget.TextView
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.R
import com.lormevio.notate.view.EqualizerView
import com.sytevel.richtexteditor.span.attachment.AudioSpan
import com.sytevel.richtexteditor.span.attachment.AudioState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class RecordingTest : EditorJobTest() {
    @Test
    fun aRecordingIsAddedAndRecordedBelowTheHiddenMicrophone() {
        val opened = open("<div>Call Ann</div>")
        // recordings are a licensed policy: without a licence the microphone is hidden
        assertEquals(View.INVISIBLE, opened.findViewById<View>(R.id.btn_mic).visibility)

        // the button's hook, with the permission held
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Offset 8 is the end of "Call Ann", so the recording goes after the text.
        editor(opened).setSelection(8)
        opened.startRecordAudioWithRequestPermission()
        // After 1100 ms of recording the timer reads 00:01.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        val span = editor(opened).text.getSpans(0, editor(opened).length(), AudioSpan::class.java).single()
        assertEquals(AudioState.RECORD, span.playState)
        assertEquals("00:01", opened.findViewById<TextView>(R.id.tv_play_time).text.toString())
        assertNotNull(opened.findViewById<EqualizerView>(R.id.equalizer_view))
        // Done on the record bar ends the recording
        opened.findViewById<View>(androidx.appcompat.R.id.action_mode_close_button).performClick()
        assertEquals(AudioState.STOP, span.playState)

        leave(opened)
        val record = attachments.getAttachmentsByTypes(notes.getNoteById(noteId), arrayOf(FileEwsAttachment.Type.AUDIO_TYPE)).single()
        assertEquals("audio/mp4", record.type)
        // The link carries the stored attachment's internal id and name, so both are read back
        // from the repository rather than fixed in the test.
        assertEquals("<div>Call Ann</div><div><a href=\"cid:${record.internalId}\" type=\"audio/*\">${record.name}</a></div>", body())
    }
}
