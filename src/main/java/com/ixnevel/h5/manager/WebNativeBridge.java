/*
 * Every method is a JavaScript-interface entry point that forwards to the one registered
 * NativeCallListener unchanged, on the WebView's JavaScript bridge thread. With no listener set, a
 * call is silently dropped. The instance is shared, so a page installs itself with setListener and
 * removes itself with release, and only the most recently set page hears calls.
 */
package com.ixnevel.h5.manager;

import android.webkit.JavascriptInterface;

import com.ixnevel.h5.listener.NativeCallListener;

/**
 * The object the page sees as "WebNativeBridge": each call hands its JSON params to the listener.
 */
public class WebNativeBridge {
    /**
     * Shared by every WebView that exposes it.
     */
    private static final WebNativeBridge instance = new WebNativeBridge();
    private NativeCallListener listener;

    public static WebNativeBridge getInstance() {
        return instance;
    }

    public void setListener(NativeCallListener listener) {
        // Replaces any earlier listener; there is only ever one.
        this.listener = listener;
    }

    public void release() {
        // After this, calls from a page that is still loaded do nothing instead of reaching a
        // finished screen.
        listener = null;
    }

    @JavascriptInterface
    public void playbackStop() {
        // The null check lets the page call at any time, including before setListener or after
        // release.
        if (listener != null) listener.onPlaybackStop();
    }

    @JavascriptInterface
    public void playAudio(String params) {
        // params is passed on as the raw string the page supplied; parsing it is left to the
        // listener.
        if (listener != null) listener.onPlayAudio(params);
    }

    @JavascriptInterface
    public void audioStop() {
        if (listener != null) listener.onAudioStop();
    }

    @JavascriptInterface
    public void recordCancel() {
        if (listener != null) listener.onRecordCancel();
    }

    @JavascriptInterface
    public void recordStart(String params) {
        if (listener != null) listener.onRecordStart(params);
    }

    @JavascriptInterface
    public void emptyEventA(String params) {
        if (listener != null) listener.onEmptyEventA(params);
    }

    @JavascriptInterface
    public void emptyEventB(String params) {
        if (listener != null) listener.onEmptyEventB(params);
    }

    @JavascriptInterface
    public void examOpen(String params) {
        if (listener != null) listener.onExamOpen(params);
    }

    @JavascriptInterface
    public void examDetailOpen(String params) {
        if (listener != null) listener.onExamDetailOpen(params);
    }

    @JavascriptInterface
    public void stateUpdate(String params) {
        if (listener != null) listener.onStateUpdate(params);
    }

    @JavascriptInterface
    public void emptyEventC(String params) {
        if (listener != null) listener.onEmptyEventC(params);
    }

    @JavascriptInterface
    public void openPayPage(String params) {
        if (listener != null) listener.onOpenPayPage(params);
    }

    @JavascriptInterface
    public void closeActivity(String params) {
        if (listener != null) listener.onCloseActivity(params);
    }

    @JavascriptInterface
    public void evaluateStart(String params) {
        if (listener != null) listener.onEvaluateStart(params);
    }

    @JavascriptInterface
    public void recordStop() {
        // Like the other no-argument calls, this takes nothing from the page.
        if (listener != null) listener.onRecordStop();
    }

    @JavascriptInterface
    public void emptyEventD() {
        if (listener != null) listener.onEmptyEventD();
    }

    @JavascriptInterface
    public void emptyEventE() {
        if (listener != null) listener.onEmptyEventE();
    }

    @JavascriptInterface
    public void reservedEvent() {
        if (listener != null) listener.onReservedEvent();
    }

    @JavascriptInterface
    public void reservedNotice() {
        if (listener != null) listener.onReservedNotice();
    }
}
