/*
 * Checks audio playback in the editor. A note that links a stored audio attachment by cid opens
 * with one AudioSpan. A tap on the span plays it under Robolectric's shadow media player, and a
 * tap on its close icon stops it and removes it, so the saved body keeps only the text line and an
 * empty line.
 */
package com.lormevio.notate.editor

import android.widget.TextView
import android.widget.ToggleButton
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.R
import com.sytevel.richtexteditor.span.attachment.AudioSpan
import com.sytevel.richtexteditor.span.attachment.AudioState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

class PlayRecordingTest : EditorJobTest() {
    @Test
    fun aTapOnARecordingPlaysItAndItsCloseIconTakesItOutStopped() {
        attachments.createAttachment("", "memo.m4a", "AUD1", noteId, "", "", "audio/mp4")
        val file = AttachmentFileProvider.getFileForAttachment(files, noteId, "AUD1").apply { writeBytes(ByteArray(16)) }
        // Registers a 4000 ms duration with no preparation delay for this file's path, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(4000, 0))
        val opened = open("<div>Memo</div><div><a href=\"cid:AUD1\" type=\"audio/*\">memo.m4a</a></div>")
        val editor = editor(opened)
        val span = editor.text.getSpans(0, editor.length(), AudioSpan::class.java).single()

        tapSpan(editor, span, onClose = false)
        // After 1200 ms of playback the timer is expected to show whole seconds: 1.2 s gives
        // 00:01.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        assertEquals(AudioState.PLAY, span.playState)
        assertTrue(opened.findViewById<ToggleButton>(R.id.tb_play_stop).isChecked)
        assertEquals("00:01", opened.findViewById<TextView>(R.id.tv_play_time).text.toString())

        tapSpan(editor, span, onClose = true)
        assertEquals(AudioState.STOP, span.playState)
        // Only the span's line text goes, leaving the first line and its newline.
        assertEquals("Memo\n", editor.text.toString())
        leave(opened)
        assertEquals("<div>Memo</div><div><br></div>", body())
    }
}
