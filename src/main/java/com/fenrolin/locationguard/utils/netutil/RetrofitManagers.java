/*
 * Holds one process-wide RequestService and rebuilds it only when the base URL changes.
 * setHEADER_URL records the wanted base, and getRequestService compares it with the base the
 * cached service was built on. doRequest subscribes a call and spreads the answer over the
 * listener's callbacks. The three state fields are touched only inside synchronized methods.
 */
package com.fenrolin.locationguard.utils.netutil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit client. The screens set the base URL before each request; the system
 * property locationguard.server, when set, replaces it.
 */
public class RetrofitManagers {
    public static final String SERVER_PROPERTY = "locationguard.server";

    private static RetrofitManagers instance;

    private String headerUrl;
    /**
     * The base URL the cached requestService was built with; it differs from headerUrl after a new
     * setHEADER_URL.
     */
    private String serviceUrl;
    private RequestService requestService;

    public static synchronized RetrofitManagers getInstance() {
        if (instance == null) {
            instance = new RetrofitManagers();
        }
        return instance;
    }

    public synchronized void setHEADER_URL(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            url = server;
        }
        // Retrofit rejects a base URL that does not end in "/". A base ending in "/api" becomes
        // "/api/", so getCode then posts to ".../api/getCode". A null url with no property set
        // throws here.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        headerUrl = url;
    }

    public synchronized RequestService getRequestService() {
        // Before any setHEADER_URL call, headerUrl is null and the build fails, so a base must be
        // set first.
        if (requestService == null || !headerUrl.equals(serviceUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(headerUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            requestService = retrofit.create(RequestService.class);
            serviceUrl = headerUrl;
        }
        return requestService;
    }

    /**
     * Runs the call off the main thread and answers on it: a "1001" answer's data to onSuccess,
     * then every answer's status and message to onStatus; a failed transport to onError.
     */
    public <T> Disposable doRequest(Observable<BaseBean<T>> observable, final RxObserverListener<T> listener) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean<T>>() {
                    @Override
                    public void accept(BaseBean<T> bean) {
                        // Comparing from the constant's side lets a null status fall through
                        // without a NullPointerException.
                        if ("1001".equals(bean.getStatus())) {
                            listener.onSuccess(bean.getData());
                        }
                        // Runs for every answer, 1001 included, after onSuccess. RxJava sends an
                        // exception thrown by either callback to the error consumer below.
                        listener.onStatus(new ErrorBean(bean.getStatus(), bean.getMessage()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        listener.onError(e);
                    }
                });
    }
}
