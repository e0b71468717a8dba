package com.welvotra.media.audioplayer.interfaces;

/**
 * A player that the media buttons and the headphones control.
 */
public interface PlayerWrapper {
    void play();

    void pause();

    void stop();

    void togglePlay();
}
