package com.sytevel.richtexteditor.span.attachment;

/**
 * What an audio attachment is doing: playing, paused, stopped, or being recorded.
 */
public enum AudioState {
    PLAY, PAUSE, STOP, RECORD
}
