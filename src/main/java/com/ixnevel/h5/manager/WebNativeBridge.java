package com.ixnevel.h5.manager;

import android.webkit.JavascriptInterface;

import com.ixnevel.h5.listener.NativeCallListener;

/**
 * The object the page sees as "WebNativeBridge": each call hands its JSON params to the listener.
 */
public class WebNativeBridge {
    private static final WebNativeBridge instance = new WebNativeBridge();
    private volatile NativeCallListener listener;

    public static WebNativeBridge getInstance() {
        return instance;
    }

    public void setListener(NativeCallListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @JavascriptInterface
    public void playbackStop() {
        NativeCallListener l = listener;
        if (l != null) l.onPlaybackStop();
    }

    @JavascriptInterface
    public void playAudio(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onPlayAudio(params);
    }

    @JavascriptInterface
    public void audioStop() {
        NativeCallListener l = listener;
        if (l != null) l.onAudioStop();
    }

    @JavascriptInterface
    public void recordCancel() {
        NativeCallListener l = listener;
        if (l != null) l.onRecordCancel();
    }

    @JavascriptInterface
    public void recordStart(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onRecordStart(params);
    }

    @JavascriptInterface
    public void emptyEventA(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onEmptyEventA(params);
    }

    @JavascriptInterface
    public void emptyEventB(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onEmptyEventB(params);
    }

    @JavascriptInterface
    public void examOpen(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onExamOpen(params);
    }

    @JavascriptInterface
    public void examDetailOpen(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onExamDetailOpen(params);
    }

    @JavascriptInterface
    public void stateUpdate(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onStateUpdate(params);
    }

    @JavascriptInterface
    public void emptyEventC(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onEmptyEventC(params);
    }

    @JavascriptInterface
    public void openPayPage(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onOpenPayPage(params);
    }

    @JavascriptInterface
    public void closeActivity(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onCloseActivity(params);
    }

    @JavascriptInterface
    public void evaluateStart(String params) {
        NativeCallListener l = listener;
        if (l != null) l.onEvaluateStart(params);
    }

    @JavascriptInterface
    public void recordStop() {
        NativeCallListener l = listener;
        if (l != null) l.onRecordStop();
    }

    @JavascriptInterface
    public void emptyEventD() {
        NativeCallListener l = listener;
        if (l != null) l.onEmptyEventD();
    }

    @JavascriptInterface
    public void emptyEventE() {
        NativeCallListener l = listener;
        if (l != null) l.onEmptyEventE();
    }

    @JavascriptInterface
    public void reservedEvent() {
        NativeCallListener l = listener;
        if (l != null) l.onReservedEvent();
    }

    @JavascriptInterface
    public void reservedNotice() {
        NativeCallListener l = listener;
        if (l != null) l.onReservedNotice();
    }
}
