/*
 * Single shared holder for the old network layer's callback. newInstance always returns the same
 * object, and its public field stays null until a page assigns its OnHttpCallBack.
 */
package com.ixnevel.corelib.core.oldnetwork;

/** The old network layer: holds the callback of the page that listens to its requests. */
public class RequestUtil {

    public interface OnHttpCallBack {
        void onSuccessful(RequestTypeEnum requestType, Object response);

        void onFailed(String errorMsg);
    }

    private static final RequestUtil instance = new RequestUtil();

    /**
     * One slot only; assigning it replaces whichever page's callback was there.
     */
    public OnHttpCallBack mOnHttpCallBack;

    public static RequestUtil newInstance() {
        return instance;
    }
}
