package com.fenrolin.locationguard.utils.netutil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscriptions of a screen's requests.
 */
public class RxManager {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void addObserver(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /** Drops every kept subscription, so no answer reaches a screen that is gone. */
    public void clear() {
        compositeDisposable.clear();
    }
}
