/*
 * Listener for AudioPlayerManager, which calls these methods on every registered listener as
 * playback of its list proceeds.
 */
package com.ixnevel.h5.listener;

/** What AudioPlayerManager tells the page. */
public interface H5EventListener {
    void onPlaybackStart();

    /** Playback of the whole list ended. */
    void onPlaybackComplete();

    /**
     * The value of MediaPlayer.getDuration for the file that just started, in milliseconds.
     */
    void onDurationReady(long duration);

    /** A file could not be played. */
    void onPlaybackError();
}
