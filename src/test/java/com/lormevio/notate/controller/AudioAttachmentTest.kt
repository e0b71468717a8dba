/*
 * Drives the audio controller through a bare host activity. setUp binds the test's file storage in
 * the app's Kodein, builds the host with note id 7, and wires the controller both ways: the host
 * forwards bar calls to the controller, and the controller reports back through the host. The
 * controller shows each bar by calling showTopBar, which keeps the started action mode, and bar()
 * reads that mode's custom view. Time moves only when idle advances the main looper, so every
 * label and progress check follows a known number of milliseconds.
 */
package com.lormevio.notate.controller

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.R
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.fragment.callback.IEditorCallBack
import com.lormevio.notate.fragment.callback.IMonitorCallBack
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.service.sync.KodeinTestApp
import com.sytevel.richtexteditor.attachment.AudioAttachment
import com.sytevel.richtexteditor.span.attachment.AudioSpan
import com.sytevel.richtexteditor.span.attachment.AudioState
import com.welvotra.media.audioplayer.MusicIntentReceiver
import com.welvotra.media.audioplayer.interfaces.ProgressUpdater
import com.welvotra.media.audioplayer.interfaces.TimeUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * A recording of a note made and played back through the editor's audio controller, with its bars
 * (record time; play/pause, seek bar and time) over the toolbar. The microphone and the player
 * are Robolectric's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KodeinTestApp::class)
class AudioAttachmentTest {

    /** Test helper: the editor's host as the audio bars see it, handing their calls to the controller. */
    class Host : AppCompatActivity(), IEditorCallBack, IMonitorCallBack {
        /**
         * Set in setUp after the activity is built; the forwarding overrides read it, so a bar
         * call before then would throw.
         */
        lateinit var controller: AbstractAudioController
        /**
         * The bar last started by showTopBar, or null once resetBar has finished it.
         */
        var actionMode: ActionMode? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate because the AppCompat delegate reads the theme there, and
            // the action-mode bar is styled from it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        /**
         * Editor actions are left as no-ops in this host.
         */
        override fun undo() {}
        override fun redo() {}
        override fun startRecordAudioWithRequestPermission() {}
        override fun getImageFromCameraWithRequestPermission() {}
        override fun getImageFromGalleryWithRequestPermission() {}
        override fun moveAudioPlayTo(progress: Int) = controller.moveAudioPlayTo(progress)
        override fun setProgressUpdater(progressUpdater: ProgressUpdater?) = controller.setProgressUpdater(progressUpdater)
        override fun setPlayTimeListener(timeUpdater: TimeUpdater?) = controller.setPlayTimeListener(timeUpdater)
        override fun forceAudioState(audioSpan: AudioSpan, state: AudioState) = controller.forceAudioState(audioSpan, state)
        /**
         * runOnUiThread runs the update at once on the main thread and posts it otherwise, so
         * idling the looper lets posted label updates land.
         */
        override fun inUiMode(text: String, view: TextView) = runOnUiThread { view.text = text }

        /**
         * Acts only while a bar is shown: setFinishingOutside(true) reaches the controller before
         * the mode is finished, and clearing the field makes a second call do nothing.
         */
        override fun resetBar() {
            actionMode?.let {
                controller.setFinishingOutside(true)
                it.finish()
                actionMode = null
            }
        }

        /**
         * The callback gets this host before the mode starts, and keeping the returned mode lets
         * bar() and the tests reach it and finish it.
         */
        override fun showTopBar(actionModeCallback: BaseActionModeCallback) {
            actionModeCallback.setCallBack(this)
            actionMode = startSupportActionMode(actionModeCallback)
        }

        override fun showBottomBar(fragment: Fragment, tag: String) {}
    }

    private val app = RuntimeEnvironment.getApplication() as KodeinTestApp
    private val files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
    private lateinit var host: Host
    private lateinit var span: AudioSpan

    @Before
    fun setUp() {
        // Bound before the activity is built, so any lookup of IFileSystemRepository through the
        // app resolves to files, where the playback test writes the recording.
        app.kodein = Kodein { bind<IFileSystemRepository>() with instance(files) }
        // Note id 7 must match the id the playback test passes to getFileForAttachment.
        host = Robolectric.buildActivity(Host::class.java, Intent().putExtra(EditorActivity.EXTRA_NOTE_ID, 7L)).setup().get()
        // Both callbacks are set before any start call reaches the controller.
        host.controller = AudioControlFactory().getAudioControl(host, host.supportFragmentManager).apply {
            setMonitorCallBack(host)
            setEditorCallBack(host)
        }
        // The attachment is named "REC1", the same name the playback test uses for its file; the 8
        // × 8 bitmap only serves as its drawable.
        span = AudioSpan(AudioAttachment(host, "REC1", BitmapDrawable(host.resources, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), null))
    }

    /**
     * Throws if no bar is shown, since actionMode is null then.
     */
    private fun bar() = host.actionMode!!.customView

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun aRecordingIsMadeInTheAttachmentsFile() {
        host.controller.startRecording(span, 0)
        // 2100 ms shows as "00:02", the whole seconds passed.
        idle(2100)

        assertEquals(AudioState.RECORD, span.playState)
        assertEquals("00:02", bar().findViewById<TextView>(R.id.tv_play_time).text.toString())
        // Done on the record bar ends the recording
        host.actionMode!!.finish()
        assertEquals(AudioState.STOP, span.playState)
    }

    @Test
    fun aRecordingPlaysPausesSeeksAndStopsForTheHeadphones() {
        val file = AttachmentFileProvider.getFileForAttachment(files, 7L, "REC1").apply { writeBytes(ByteArray(16)) }
        // Registers the file as a 4000 ms clip with no preparation delay, so playback starts at
        // once and ends after four seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(4000, 0))

        host.controller.startPlay(span, 0)
        idle(1200)
        val toggle = bar().findViewById<ToggleButton>(R.id.tb_play_stop)
        val seek = bar().findViewById<SeekBar>(R.id.seek_bar_time)
        assertEquals(AudioState.PLAY, span.playState)
        assertTrue(toggle.isChecked)
        // 1200 of 4000 ms is 30 %; the range allows for a progress update that trails the clock.
        assertTrue(seek.progress in 25..30)
        assertEquals("00:01", bar().findViewById<TextView>(R.id.tv_play_time).text.toString())

        toggle.performClick()
        assertEquals(AudioState.PAUSE, span.playState)
        assertTrue(!toggle.isChecked)

        seek.progress = 50
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called
        // directly; 50 % of 4000 ms is 2000 ms, which shows as "00:02".
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        idle(100)
        assertEquals("00:02", bar().findViewById<TextView>(R.id.tv_play_time).text.toString())

        toggle.performClick()
        assertEquals(AudioState.PLAY, span.playState)
        // unplugged headphones pause it (the receiver below the wrapper's key gate)
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<MusicIntentReceiver>().single()
        // handleMediaIntent is private, so it is made accessible and called directly with the
        // noisy-audio action; single() also checks that exactly one MusicIntentReceiver is
        // registered during playback.
        MusicIntentReceiver::class.java.getDeclaredMethod("handleMediaIntent", android.content.Context::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(receiver, host, Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertEquals(AudioState.PAUSE, span.playState)

        toggle.performClick()
        // Resumed from 2000 ms, a further 2500 ms passes the 4000 ms end.
        idle(2500)
        // played to its end
        assertEquals(100, seek.progress)
        assertEquals(AudioState.PAUSE, span.playState)

        host.actionMode!!.finish()
        assertEquals(AudioState.STOP, span.playState)
        // Finishing the play bar also unregisters the receiver.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is MusicIntentReceiver })
    }
}
