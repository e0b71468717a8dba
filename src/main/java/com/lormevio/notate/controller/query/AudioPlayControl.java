/*
 * Drives a playback bar for one AudioSpan: a play/pause toggle, a seek bar and an elapsed-time
 * label. It registers itself with the editor callback as both progress updater and play-time
 * listener. Progress and time updates arrive through those interfaces, while user seeks and
 * play/pause requests go back through the same callback. setEditorCallBack must come before any of
 * init's listeners fire, and doneClick resets the bar and unregisters both listeners.
 */
package com.lormevio.notate.controller.query;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.attachment.AudioState;
import com.lormevio.notate.R;
import com.lormevio.notate.controller.Doner;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.welvotra.media.audioplayer.interfaces.ProgressUpdater;
import com.welvotra.media.audioplayer.interfaces.TimeUpdater;

public class AudioPlayControl implements ProgressUpdater, Doner, TimeUpdater {

    /**
     * This is the label text restored by resetAll; it matches the mm:ss format that updateTime
     * produces.
     */
    public static final String RESET_TIME = "00:00";

    private ToggleButton mPlayToggleButton;

    private TextView mTimeTextView;
    private SeekBar mTimePlaySeekBar;
    private AudioSpan mAudioSpan;
    private IEditorCallBack mEditorCallBack;

    public void init(View root) {
        mTimeTextView = root.findViewById(R.id.tv_play_time);
        mPlayToggleButton = root.findViewById(R.id.tb_play_stop);
        mTimePlaySeekBar = root.findViewById(R.id.seek_bar_time);
        mTimePlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at release is sent, so dragging does not seek on every
                // intermediate progress change.
                mEditorCallBack.moveAudioPlayTo(seekBar.getProgress());
            }
        });
        mPlayToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAudioState();
            }
        });
        // If a playing span was set before the views existed, the toggle is synced here, since the
        // earlier update found no button to change.
        if (mAudioSpan != null && mAudioSpan.getPlayState() == AudioState.PLAY) {
            forceBtnToPlayState();
        }
    }

    public void done() {
        mEditorCallBack.resetBar();
    }

    public void disconnectToService() {
        mEditorCallBack.setProgressUpdater(null);
        mEditorCallBack.setPlayTimeListener(null);
    }

    public void setEditorCallBack(IEditorCallBack editorCallBack) {
        this.mEditorCallBack = editorCallBack;
        // Registration happens as soon as the callback is assigned, so the callback must not be
        // null.
        connectToService();
    }

    public void connectToService() {
        mEditorCallBack.setProgressUpdater(this);
        mEditorCallBack.setPlayTimeListener(this);
    }

    private void changeAudioState() {
        // Any state other than PLAY requests PLAY; mAudioSpan must already have been set through
        // setAndUpdateAudioSpan.
        AudioState targetState = AudioState.PLAY == mAudioSpan.getPlayState()
                ? AudioState.PAUSE
                : AudioState.PLAY;
        mEditorCallBack.forceAudioState(mAudioSpan, targetState);
    }

    public void setAndUpdateAudioSpan(AudioSpan audioSpan) {
        this.mAudioSpan = audioSpan;
        updateTopBarUIState();
    }

    private void updateTopBarUIState() {
        if (mAudioSpan.getPlayState() == AudioState.PLAY) {
            forceBtnToPlayState();
        } else {
            forceBtnToPauseState();
        }
    }

    public void forceBtnToPauseState() {
        if (mPlayToggleButton != null) {
            mPlayToggleButton.setChecked(false);
        }
    }

    public void forceBtnToPlayState() {
        if (mPlayToggleButton != null) {
            mPlayToggleButton.setChecked(true);
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        mTimePlaySeekBar.setProgress(progress);
    }

    // Shows the elapsed play time as mm:ss
    @Override
    public void updateTime(long millis) {
        if (mTimeTextView == null) {
            return;
        }
        // Whole seconds are split into minutes and seconds: 125000 ms gives 125 s, then 2 min and
        // 5 s, shown as 02:05. Minutes are not capped, so 100 minutes show three digits.
        millis /= 1000;

        final long min = millis / 60;
        millis %= 60;
        final long sec = millis;

        final String time = String.format("%02d:%02d", min, sec);
        // The formatted text and the target view are handed to the editor callback instead of
        // being set here directly.
        mEditorCallBack.inUiMode(time, mTimeTextView);
    }

    public void seekToEnd() {
        // The seek bar is jumped to a fixed progress value of 100.
        mTimePlaySeekBar.setProgress(100);
    }

    public void resetAll() {
        mTimeTextView.setText(RESET_TIME);
        mTimePlaySeekBar.setProgress(0);
        forceBtnToPauseState();
    }

    @Override
    public void doneClick() {
        // Ends the bar's session: the editor resets the bar, then this control stops receiving
        // progress and time updates until connectToService is called again.
        done();
        disconnectToService();
    }
}
