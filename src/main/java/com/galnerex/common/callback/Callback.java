/*
 * A callback with no arguments and no result; ServiceManager keeps one as the login-invalid
 * callback.
 */
package com.galnerex.common.callback;

public interface Callback {
    void call();
}
