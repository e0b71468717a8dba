/*
 * Gives AbstractAudioController its bars as an action mode that the monitor callback shows over
 * the toolbar. showBar inflates either the play bar, driven by an AudioPlayControl, or the record
 * bar, made of a time text and an EqualizerView. The view references live only while the mode
 * lives. onStateChanged and onRecordTick update whichever of them exist. Closing the mode clears
 * the views and, unless it was closed from outside, stops playback or recording.
 */
package com.lormevio.notate.controller;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;

import com.lormevio.notate.R;
import com.lormevio.notate.controller.query.AudioPlayControl;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.view.EqualizerView;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;

import java.util.Locale;

/**
 * Shows the play bar (AudioPlayControl) and the record bar (the time recorded, and its loudness in
 * an EqualizerView) in an action mode over the editor's toolbar; its Done ends playing or recording.
 */
public class ActionModeAudioController extends AbstractAudioController {
    private AudioPlayControl mPlayControl;
    private TextView mRecordTime;
    private EqualizerView mEqualizer;

    public ActionModeAudioController(Activity activity, FragmentManager fragmentManager,
                                     IFileSystemRepository fileSystemRepository) {
        super(activity, fragmentManager, fileSystemRepository);
    }

    @Override
    protected void showBar(final AudioSpan span, final boolean recording) {
        // Without a monitor callback no bar is shown, but playback or recording started by the
        // base class goes on.
        if (mMonitorCallBack == null) {
            return;
        }
        mMonitorCallBack.showTopBar(new BaseActionModeCallback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The recording flag picks the layout and decides which set of fields is filled
                // below.
                View bar = View.inflate(mActivity, recording ? R.layout.audio_record_bar : R.layout.audio_play_bar, null);
                mode.setCustomView(bar);
                if (recording) {
                    mRecordTime = bar.findViewById(R.id.tv_play_time);
                    mEqualizer = bar.findViewById(R.id.equalizer_view);
                } else {
                    mPlayControl = new AudioPlayControl();
                    mPlayControl.init(bar);
                    mPlayControl.setEditorCallBack(mEditorCallBack);
                    // The control gets the span at once, so it shows the span's current state.
                    mPlayControl.setAndUpdateAudioSpan(span);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu was not changed and no item click is handled; the
                // custom view carries the whole bar.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The outside flag is read and reset in one step, so the next close counts as the
                // user's unless the flag is set again.
                boolean outside = isFinishingOutside();
                setFinishingOutside(false);
                // The control is held in a local before the fields are cleared.
                // stopPlayOrRecording below calls onStateChanged, and with the field already null
                // that call no longer reaches the closing bar.
                AudioPlayControl playControl = mPlayControl;
                mPlayControl = null;
                mRecordTime = null;
                mEqualizer = null;
                if (!outside) {
                    // false, because the action mode is already closing; true would ask the
                    // monitor to reset the bar again.
                    stopPlayOrRecording(false);
                    if (playControl != null) {
                        playControl.doneClick();
                    }
                } else if (playControl != null) {
                    // When the bar is closed from outside, nothing is stopped here, and the
                    // control only disconnects.
                    playControl.disconnectToService();
                }
            }
        });
    }

    @Override
    protected void onStateChanged(AudioSpan span) {
        if (mPlayControl != null) {
            mPlayControl.setAndUpdateAudioSpan(span);
        }
    }

    @Override
    protected void onRecordTick(long millis, float level) {
        if (mRecordTime != null) {
            // Example: 75400 ms gives 75 s and "01:15". Minutes are not wrapped into hours, so
            // 3600 s shows "60:00". Locale.ROOT keeps the digits ASCII.
            long seconds = millis / 1000;
            mRecordTime.setText(String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
        }
        if (mEqualizer != null) {
            // level is the base class's max amplitude divided by 32767, so it lies in 0..1.
            mEqualizer.putData(level);
        }
    }
}
