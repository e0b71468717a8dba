/*
 * An audio attachment span that carries a play state, starting at STOP, and uses the handler's
 * audio close icon in place of the image one.
 */
package com.sytevel.richtexteditor.span.attachment;

import android.graphics.drawable.Drawable;

import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.attachment.AudioAttachment;

/**
 * A sound recording in the text, with its play state.
 */
public class AudioSpan extends AttachmentSpan {
    private AudioState mPlayState = AudioState.STOP;

    public AudioSpan(AudioAttachment attachment) {
        super(attachment);
    }

    public AudioState getPlayState() {
        return mPlayState;
    }

    public void setPlayState(AudioState playState) {
        mPlayState = playState;
    }

    /**
     * With no handler this is null, and draw then places no close icon.
     */
    @Override
    protected Drawable getCloseIcon() {
        AttachmentHandler handler = getAttachment().getHandler();
        return handler == null ? null : handler.getCloseAudioIcon();
    }
}
