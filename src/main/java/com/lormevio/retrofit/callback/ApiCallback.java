package com.lormevio.retrofit.callback;

import com.lormevio.common.log.Logger;
import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Receives one backend call. Code 1 goes to onSuccess with the results and desc; any other code
 * (9009 included) goes to onError with the code and desc. A failed HTTP status goes to onError
 * with that status, and a failure without a response with -1 and the friendly error text.
 */
public abstract class ApiCallback<T> implements Observer<HttpResults<T>> {

    public abstract void onSuccess(T data, String desc);

    public void onError(int code, String desc) {
        Logger.debug("request failed: " + code + " " + desc);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResults<T> result) {
        if (result.code == 1) {
            onSuccess(result.results, result.desc);
        } else {
            onError(result.code, result.desc);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            onError(((HttpException) e).code(), e.getMessage());
        } else {
            onError(-1, LormevioFund.getInstance().getString(R.string.gjj_friendly_error_toast));
        }
    }

    @Override
    public void onComplete() {
    }
}
