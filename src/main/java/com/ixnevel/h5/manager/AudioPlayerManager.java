/*
 * Shared playlist player. play replaces whatever is playing with a new list, playNext takes files
 * from its head one at a time, and each completion releases the finished MediaPlayer and starts
 * the next. Every listener hears a start and the duration for each file, an error for each file
 * that fails, and one completion when the list runs out.
 */
package com.ixnevel.h5.manager;

import android.media.MediaPlayer;

import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.h5.listener.H5EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays audio files one after another and tells the listeners each file's duration. */
public class AudioPlayerManager implements MediaPlayer.OnCompletionListener {
    private static final AudioPlayerManager instance = new AudioPlayerManager();
    private final List<H5EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Paths not yet started; each one is removed from the head as it begins playing.
     */
    private final ArrayList<String> queue = new ArrayList<>();
    private MediaPlayer player;

    public static AudioPlayerManager getInstance() {
        return instance;
    }

    public void addListener(H5EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(H5EventListener listener) {
        listeners.remove(listener);
    }

    public void play(boolean play, String path) {
        // Wraps a single path in a one-item list.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        play(play, paths);
    }

    /** Stops what plays; with play true, then plays the paths in turn. */
    public void play(boolean play, ArrayList<String> paths) {
        // Clearing the queue and releasing first means a new call always cuts off the old list,
        // and a released player never reports completion.
        queue.clear();
        release();
        // With play false or null paths this only stops, and no completion is reported.
        if (play && paths != null) {
            queue.addAll(paths);
            playNext();
        }
    }

    private void playNext() {
        // Also reached at once by play(true, empty list), which reports completion without
        // starting anything.
        if (queue.isEmpty()) {
            for (H5EventListener listener : listeners) {
                listener.onPlaybackComplete();
            }
            return;
        }
        String path = queue.remove(0);
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.warn("can't play " + path + ": " + e);
            release();
            for (H5EventListener listener : listeners) {
                listener.onPlaybackError();
            }
            // Skips the failing file. Example with paths a, b, c where b fails: start for a; after
            // a completes, an error for b and a start for c; one completion at the end. Each
            // failure adds one level of recursion.
            playNext();
            return;
        }
        for (H5EventListener listener : listeners) {
            listener.onPlaybackStart();
            // The duration is read after start, so listeners get it right after onPlaybackStart.
            listener.onDurationReady(player.getDuration());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the finished player before preparing the next, so only one MediaPlayer exists
        // at a time.
        release();
        playNext();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
