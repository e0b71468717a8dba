package com.lormevio.notate.fragment.callback;

import android.widget.TextView;

import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.sytevel.richtexteditor.span.attachment.AudioState;
import com.welvotra.media.audioplayer.interfaces.ProgressUpdater;
import com.welvotra.media.audioplayer.interfaces.TimeUpdater;

/**
 * What the editor's toolbars and its audio bar ask of the activity that hosts the editor.
 */
public interface IEditorCallBack {
    void undo();

    void redo();

    void startRecordAudioWithRequestPermission();

    void getImageFromCameraWithRequestPermission();

    void getImageFromGalleryWithRequestPermission();

    /** Moves the playing recording to this percent of its length. */
    void moveAudioPlayTo(int progress);

    /** Closes the audio bar. */
    void resetBar();

    /** Who is told the playing recording's progress (percent); null: nobody. */
    void setProgressUpdater(ProgressUpdater progressUpdater);

    /** Who is told the playing recording's time (ms); null: nobody. */
    void setPlayTimeListener(TimeUpdater timeUpdater);

    /** Plays or pauses the recording of the span. */
    void forceAudioState(AudioSpan audioSpan, AudioState state);

    /** Shows the text in the view, on the main thread. */
    void inUiMode(String text, TextView view);
}
