/*
 * Wraps one Retrofit observable. The caller sets the source and the callback, then calls
 * subscribe, which starts the work on RxJava's io scheduler and delivers results through an
 * executor that posts to the activity's UI thread. Every item goes to onSuccess. An error goes to
 * onFailure once, after any session callbacks registered with ServiceManager have run. Both
 * setters must be called before subscribe, since neither field is checked for null.
 */
package com.ixnevel.corelib.core.network;

import android.app.Activity;

import com.galnerex.common.manager.ServiceManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;

import java.io.IOException;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Runs a request on the io thread and hands its result to the callback on the activity's main
 * thread. HTTP 401 runs the token-timeout callback, HTTP 403 the login-invalid callback.
 */
public class RetrofitRequestManager<T> {
    public static final int TOKEN_TIMEOUT = 401;
    public static final int LOGIN_INVALID = 403;

    private final Activity activity;
    private Observable<T> sourceObservable;
    private ObserverCallback<T> observerCallback;

    public RetrofitRequestManager(Activity activity) {
        this.activity = activity;
    }

    public void setSourceObservable(Observable<T> sourceObservable) {
        this.sourceObservable = sourceObservable;
    }

    public void setObserverCallback(ObserverCallback<T> observerCallback) {
        this.observerCallback = observerCallback;
    }

    public void subscribe() {
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                // runOnUiThread runs the command at once when already on the UI thread and queues
                // it otherwise, so the callback always runs on the main thread.
                activity.runOnUiThread(command);
            }
        };
        sourceObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.from(mainThread))
            .subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(T t) {
                    // Called once per emitted item; a Retrofit call normally emits one.
                    observerCallback.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof HttpException) {
                        int code = ((HttpException) e).code();
                        // Example: a 401 with a registered token callback runs that callback, then
                        // still reaches onFailure with "http 401" and isNetError false. A 401 with
                        // no callback registered goes straight to onFailure.
                        if (code == TOKEN_TIMEOUT && ServiceManager.getInstance().getTokenTimeoutCallback() != null) {
                            ServiceManager.getInstance().getTokenTimeoutCallback().call();
                        } else if (code == LOGIN_INVALID && ServiceManager.getInstance().getLoginInvalidCallback() != null) {
                            ServiceManager.getInstance().getLoginInvalidCallback().call();
                        }
                        // HTTP errors are never flagged as network errors, since a response did
                        // arrive.
                        observerCallback.onFailure("http " + code, e.getMessage(), false);
                    } else {
                        // Other errors report their class's simple name. Any IOException, such as
                        // a socket timeout or a refused connection, sets isNetError.
                        observerCallback.onFailure(e.getClass().getSimpleName(), e.getMessage(),
                            e instanceof IOException);
                    }
                }

                @Override
                public void onComplete() {
                }
            });
    }
}
