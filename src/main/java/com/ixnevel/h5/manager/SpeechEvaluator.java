/*
 * Per-page front end to the shared EngineHelper. init registers it with the helper, and
 * startEvaluate records the text and marks it active. Every engine report passes to its own
 * listeners only while active is set. onDone or cancel clears the flag, so reports from another
 * page's evaluation, or after this one ended, are dropped.
 */
package com.ixnevel.h5.manager;

import android.content.Context;

import com.ixnevel.h5.engine.EngineHelper;
import com.speech.SpeechError;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page's speech evaluation on the shared engine. Its listeners hear only the evaluations that
 * it started, on the engine's thread.
 */
public class SpeechEvaluator implements EngineHelper.OnReadyListener {

    public interface StateListener {
        void onResultReceived(JSONObject result);

        void onSpeechError(SpeechError error);

        void onEvaluateDone();
    }

    public interface ResultListener {
        void onPairResult(String voiceResource, String voiceMap);
    }

    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<ResultListener> resultListeners = new CopyOnWriteArrayList<>();
    /**
     * Written on the page's thread and read on the engine's, hence volatile.
     */
    private volatile boolean active;
    private String refText;
    private String coreType;

    /** The engine is the application's (EngineHelper.init), shared by every evaluator. */
    public SpeechEvaluator(Context context) {
    }

    public void init() {
        // Must be called before anything is heard. Calling it twice adds nothing, since the helper
        // skips duplicates.
        EngineHelper.getInstance().addListener(this);
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addResultListener(ResultListener listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    /** Removes the listener from both lists. */
    public void removeListener(Object listener) {
        // Takes Object so one call removes a page that implements both listener interfaces.
        stateListeners.remove(listener);
        resultListeners.remove(listener);
    }

    public void startEvaluate(String refText, String coreType) {
        this.refText = refText;
        this.coreType = coreType;
        // Set before the engine starts so its earliest report is not dropped.
        active = true;
        EngineHelper.getInstance().start(refText, coreType);
    }

    /** Evaluates the last reference text again. */
    public void restart() {
        // Clears active and cancels the engine first, then starts afresh. Before any
        // startEvaluate, both stored values are null and are passed on as such.
        cancel();
        startEvaluate(refText, coreType);
    }

    public boolean isRecording() {
        return EngineHelper.getInstance().isRecording();
    }

    public void stopRecording() {
        // Leaves active set, so the final result and onDone still reach the listeners.
        EngineHelper.getInstance().stop();
    }

    public void cancel() {
        // Cleared before the engine is cancelled, so anything the engine still reports is ignored.
        active = false;
        EngineHelper.getInstance().cancel();
    }

    @Override
    public void onReadyComplete() {
    }

    @Override
    public void onJsonResult(JSONObject result) {
        if (active) {
            for (StateListener listener : stateListeners) {
                listener.onResultReceived(result);
            }
        }
    }

    @Override
    public void onSpeechError(SpeechError error) {
        if (active) {
            for (StateListener listener : stateListeners) {
                listener.onSpeechError(error);
            }
        }
    }

    @Override
    public void onPairResult(String pair, String engine) {
        // Forwarded only while active. Example: page A started an evaluation and page B did not,
        // so B's listeners hear nothing of A's result.
        if (active) {
            for (ResultListener listener : resultListeners) {
                listener.onPairResult(pair, engine);
            }
        }
    }

    @Override
    public void onDone() {
        if (active) {
            // Cleared first, so one evaluation reports done only once, and later engine reports
            // are ignored until the next start.
            active = false;
            for (StateListener listener : stateListeners) {
                listener.onEvaluateDone();
            }
        }
    }
}
