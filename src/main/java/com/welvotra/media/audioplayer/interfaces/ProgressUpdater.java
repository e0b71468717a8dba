package com.welvotra.media.audioplayer.interfaces;

/**
 * Told how far playback has come, in percent (0-100).
 */
public interface ProgressUpdater {
    void onProgressUpdate(int progress);
}
