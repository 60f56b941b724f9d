/*
 * A callback with no arguments and no result; ServiceManager keeps one as the token-timeout
 * callback.
 */
package com.galnerex.common.callback;

public interface TimeoutCallback {
    void call();
}
