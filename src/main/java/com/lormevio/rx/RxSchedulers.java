/*
 * Supplies a transformer that makes a backend call start on an io thread and deliver its results
 * to the main thread.
 */
package com.lormevio.rx;

import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Backend calls run on the io scheduler and deliver on the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<HttpResults<T>, HttpResults<T>> applySchedulers() {
        return new ObservableTransformer<HttpResults<T>, HttpResults<T>>() {
            @Override
            public ObservableSource<HttpResults<T>> apply(Observable<HttpResults<T>> upstream) {
                // subscribeOn starts the Retrofit call on an io thread; observeOn moves every
                // result, error and completion to the main thread, so callbacks may touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
