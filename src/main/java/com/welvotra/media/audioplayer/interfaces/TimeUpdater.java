package com.welvotra.media.audioplayer.interfaces;

/**
 * Told the time played so far, in milliseconds.
 */
public interface TimeUpdater {
    void updateTime(long millis);
}
