/*
 * Outcome handler for RetrofitRequestManager: one call per item, or one failure with its type,
 * message and network flag.
 */
package com.ixnevel.corelib.core.network.observer;

public interface ObserverCallback<T> {
    void onSuccess(T t);

    void onFailure(String errorType, String msg, boolean isNetError);
}
