package com.fenrolin.locationguard.utils.netutil;

import android.util.Log;

/**
 * Callbacks of one request, all on the main thread: onSuccess gets the data of a "1001" answer,
 * onStatus then gets every answer's status and message, onError a failed transport.
 */
public abstract class RxObserverListener<T> {

    public abstract void onSuccess(T data);

    public abstract void onStatus(ErrorBean errorBean);

    public void onError(Throwable e) {
        Log.e("RxObserverListener", "request failed", e);
    }
}
