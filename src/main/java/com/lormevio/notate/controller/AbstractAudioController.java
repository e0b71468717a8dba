package com.lormevio.notate.controller;

import android.app.Activity;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.lormevio.notate.activity.EditorActivity;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.lormevio.notate.fragment.callback.IMonitorCallBack;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.attachment.AudioState;
import com.valmelix.transformer.wrapper.FileRef;
import com.welvotra.media.audioplayer.MusicIntentReceiver;
import com.welvotra.media.audioplayer.interfaces.PlayerWrapper;
import com.welvotra.media.audioplayer.interfaces.ProgressUpdater;
import com.welvotra.media.audioplayer.interfaces.TimeUpdater;

import java.io.IOException;

import timber.log.Timber;

/**
 * Plays and records the note's audio attachments, one at a time, each in the file of its
 * attachment. While it plays or records, a bar (of the subclass) shows it; the play bar is told the
 * progress (percent) and the time played, and the media buttons and unplugged headphones steer
 * playback.
 */
public abstract class AbstractAudioController implements PlayerWrapper {
    private static final long TICK_MS = 200;

    protected final Activity mActivity;
    protected final FragmentManager mFragmentManager;
    private final IFileSystemRepository mFileSystemRepository;
    protected IMonitorCallBack mMonitorCallBack;
    protected IEditorCallBack mEditorCallBack;
    private boolean mFinishingOutside;

    private ProgressUpdater mProgressUpdater;
    private TimeUpdater mTimeUpdater;

    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    private AudioSpan mSpan;
    private long mRecordStart;
    private MusicIntentReceiver mMusicIntentReceiver;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            tick();
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    protected AbstractAudioController(Activity activity, FragmentManager fragmentManager,
                                      IFileSystemRepository fileSystemRepository) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mFileSystemRepository = fileSystemRepository;
    }

    /**
     * Shows the bar of the span: the play bar, or the record bar.
     */
    protected abstract void showBar(AudioSpan span, boolean recording);

    /**
     * The span's play state changed.
     */
    protected abstract void onStateChanged(AudioSpan span);

    /**
     * While recording: the time recorded so far and the loudness (0..1) since the last call.
     */
    protected abstract void onRecordTick(long millis, float level);

    public void setMonitorCallBack(IMonitorCallBack monitorCallBack) {
        mMonitorCallBack = monitorCallBack;
    }

    public void setEditorCallBack(IEditorCallBack editorCallBack) {
        mEditorCallBack = editorCallBack;
    }

    /**
     * Set when the bar is closed from outside (the monitor), so that closing it does not close
     * it again.
     */
    public void setFinishingOutside(boolean finishingOutside) {
        mFinishingOutside = finishingOutside;
    }

    public boolean isFinishingOutside() {
        return mFinishingOutside;
    }

    public void setProgressUpdater(ProgressUpdater progressUpdater) {
        mProgressUpdater = progressUpdater;
    }

    public void setPlayTimeListener(TimeUpdater timeUpdater) {
        mTimeUpdater = timeUpdater;
    }

    /**
     * The file of the span's attachment, in the folder of the editor's note.
     */
    protected FileRef getFile(AudioSpan span) {
        long noteId = mActivity.getIntent().getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1L);
        String id = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(span.getAttachment().getCid());
        return AttachmentFileProvider.getFileForAttachment(mFileSystemRepository, noteId, id.toUpperCase());
    }

    /**
     * Plays the span's recording from the given time (ms).
     */
    public void startPlay(final AudioSpan span, long position) {
        stopPlayOrRecording(false);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(getFile(span).getPath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Can't play the recording");
            player.release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                tick();
                mHandler.removeCallbacks(mTicker);
                span.setPlayState(AudioState.PAUSE);
                onStateChanged(span);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                tick();
            }
        });
        player.seekTo((int) position);
        mPlayer = player;
        mSpan = span;
        mMusicIntentReceiver = new MusicIntentReceiver(this);
        mActivity.registerReceiver(mMusicIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        showBar(span, false);
        play();
    }

    /**
     * Records into the span's attachment file; position is the time (ms) already recorded.
     */
    public void startRecording(AudioSpan span, long position) {
        stopPlayOrRecording(false);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(getFile(span).getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Can't record");
            recorder.release();
            return;
        }
        mRecorder = recorder;
        mSpan = span;
        mRecordStart = SystemClock.uptimeMillis() - position;
        span.setPlayState(AudioState.RECORD);
        showBar(span, true);
        onStateChanged(span);
        mHandler.post(mTicker);
    }

    /**
     * Ends playing or recording; with closeBar the bar goes too.
     */
    public void stopPlayOrRecording(boolean closeBar) {
        mHandler.removeCallbacks(mTicker);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Timber.e(e, "Nothing was recorded");
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mActivity.unregisterReceiver(mMusicIntentReceiver);
            mMusicIntentReceiver = null;
        }
        if (mSpan != null) {
            mSpan.setPlayState(AudioState.STOP);
            onStateChanged(mSpan);
            mSpan = null;
        }
        if (closeBar && mMonitorCallBack != null) {
            mMonitorCallBack.resetBar();
        }
    }

    /**
     * Stops the recording if it is the one playing, and takes it out of the note.
     */
    public void deleteAudioSpan(AudioSpan span) {
        if (span == mSpan) {
            stopPlayOrRecording(true);
        }
        span.delete();
    }

    /**
     * The editor's play and pause of a span.
     */
    public void forceAudioState(AudioSpan span, AudioState state) {
        if (state == AudioState.PLAY) {
            if (span == mSpan && mPlayer != null) {
                play();
            } else {
                startPlay(span, 0);
            }
        } else if (state == AudioState.PAUSE && span == mSpan) {
            pause();
        }
    }

    /**
     * Moves playback to the given percent of the recording; the bar follows once the player got
     * there.
     */
    public void moveAudioPlayTo(int progress) {
        if (mPlayer != null) {
            mPlayer.seekTo(mPlayer.getDuration() * progress / 100);
        }
    }

    @Override
    public void play() {
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
            mSpan.setPlayState(AudioState.PLAY);
            onStateChanged(mSpan);
            mHandler.post(mTicker);
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mTicker);
            mSpan.setPlayState(AudioState.PAUSE);
            onStateChanged(mSpan);
        }
    }

    @Override
    public void stop() {
        stopPlayOrRecording(true);
    }

    @Override
    public void togglePlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    private void tick() {
        if (mPlayer != null) {
            int position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            if (mProgressUpdater != null && duration > 0) {
                mProgressUpdater.onProgressUpdate((int) (100L * position / duration));
            }
            if (mTimeUpdater != null) {
                mTimeUpdater.updateTime(position);
            }
        } else if (mRecorder != null) {
            onRecordTick(SystemClock.uptimeMillis() - mRecordStart, mRecorder.getMaxAmplitude() / 32767f);
        }
    }
}
