/*
 * Each method matches one WebNativeBridge call of the same name with an "on" prefix. It runs on
 * the thread the WebView uses for JavaScript-interface calls rather than the main thread, so
 * implementations that touch views must switch threads.
 */
package com.ixnevel.h5.listener;

/** The page's calls through WebNativeBridge; params is the page's JSON. */
public interface NativeCallListener {
    void onPlaybackStop();

    void onPlayAudio(String params);

    void onAudioStop();

    void onRecordCancel();

    void onRecordStart(String params);

    void onEmptyEventA(String params);

    void onEmptyEventB(String params);

    void onExamOpen(String params);

    void onExamDetailOpen(String params);

    void onStateUpdate(String params);

    void onEmptyEventC(String params);

    void onOpenPayPage(String params);

    void onCloseActivity(String params);

    void onEvaluateStart(String params);

    void onRecordStop();

    void onEmptyEventD();

    void onEmptyEventE();

    void onReservedEvent();

    void onReservedNotice();
}
