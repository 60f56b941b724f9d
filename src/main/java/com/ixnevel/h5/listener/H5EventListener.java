package com.ixnevel.h5.listener;

/** What AudioPlayerManager tells the page. */
public interface H5EventListener {
    /** Playback started. */
    void onIdleA();

    /** Playback of the whole list ended. */
    void onIdleB();

    void onDurationReady(long duration);

    /** A file could not be played. */
    void onIdleI();
}
