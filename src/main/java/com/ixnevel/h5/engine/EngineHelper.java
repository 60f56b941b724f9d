/*
 * Single owner of the speech engine. init creates and initialises it once for the application, the
 * control methods pass straight through to it, and as the engine's callback it forwards each
 * report to every registered listener. Evaluators on several pages therefore share one engine and
 * all hear every result, which is why SpeechEvaluator filters reports by its own active flag.
 */
package com.ixnevel.h5.engine;

import android.content.Context;

import com.speech.SpeechEngine;
import com.speech.SpeechError;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drives the speech engine and tells every listener what it reports, on the engine's thread. */
public class EngineHelper implements SpeechEngine.Callback {

    public interface OnReadyListener {
        void onReadyComplete();

        void onJsonResult(JSONObject result);

        void onSpeechError(SpeechError error);

        void onPairResult(String pair, String engine);

        void onDone();
    }

    private static final EngineHelper instance = new EngineHelper();
    /**
     * No duplicates and no removal. Copy-on-write, so the engine thread can iterate while a page
     * adds a listener.
     */
    private final List<OnReadyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until init, so start, stop, cancel and isRecording must not be called before it.
     */
    private SpeechEngine engine;

    public static EngineHelper getInstance() {
        return instance;
    }

    public void addListener(OnReadyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts the engine at the application's start; the listeners hear onReadyComplete. */
    public void init(Context context) {
        // Uses the application context, so the engine never holds a page's activity.
        engine = new SpeechEngine(context.getApplicationContext(), this);
        engine.init();
    }

    public void start(String refText, String coreType) {
        engine.start(refText, coreType);
    }

    public boolean isRecording() {
        return engine.isRecording();
    }

    public void stop() {
        engine.stop();
    }

    public void cancel() {
        engine.cancel();
    }

    @Override
    public void onReady() {
        for (OnReadyListener listener : listeners) {
            listener.onReadyComplete();
        }
    }

    @Override
    public void onResult(JSONObject result) {
        for (OnReadyListener listener : listeners) {
            listener.onJsonResult(result);
        }
    }

    @Override
    public void onError(SpeechError error) {
        for (OnReadyListener listener : listeners) {
            listener.onSpeechError(error);
        }
    }

    @Override
    public void onDone() {
        for (OnReadyListener listener : listeners) {
            listener.onDone();
        }
    }
}
