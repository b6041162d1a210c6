/*
 * Declares the help-loan HTTP endpoints for Retrofit: the user testimonials, the applicant count
 * and the application page URL. Each is a GET returning an RxJava Observable of a wrapped result.
 */
package com.lormevio.apiservice;

import io.reactivex.Observable;

import com.lormevio.data.HelpLoanApply;
import com.lormevio.data.HelpLoanNumber;
import com.lormevio.data.UserSoundData;
import com.lormevio.retrofit.model.HttpResults;

import retrofit2.http.GET;

public interface LoanApiService {
    //助贷用户心声
    @GET("/loan/getUserSound.go")
    Observable<HttpResults<UserSoundData>> getUserSound();

    //助贷申请人数
    @GET("/loan/getApplyNumber.go")
    Observable<HttpResults<HelpLoanNumber>> getApplyNumber();

    //助贷申请页面，需登录
    @GET("/loan/getHelpUrl.go")
    Observable<HttpResults<HelpLoanApply>> getHelpUrl();
}
