/*
 * Retrofit interface for account operations: a mobile-number check, sending verification codes,
 * password login, account and profile fetches, and resetting, setting and changing passwords. It
 * also has two endpoints that take an arbitrary field map. Every method is a form-encoded POST,
 * and all but submitAddAccount return an Observable of HttpResults, so nothing is sent until
 * subscription.
 */
package com.lormevio.apiservice;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import com.lormevio.data.EmptyModel;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.LoginLogicInfo;
import com.lormevio.data.UserInfoModel;
import com.lormevio.retrofit.model.HttpResults;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApiService {
    @FormUrlEncoded
    @POST("/user/loginMobileChkNew.go")
    Observable<HttpResults<LoginLogicInfo>> getLoginLogic(@Field("mobileNo") String mobileNo);

    /**
     * Three methods post to the same sendYzmNew endpoint and differ only in their extra field:
     * none, imgYzm, or yzmChannelType. The two getSendYzm overloads are told apart by parameter
     * count.
     */
    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicInfo>> getSendYzm(@Field("mobileNo") String mobileNo, @Field("yzmType") String yzmType) ;

    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicInfo>> getSendFromImg(@Field("mobileNo") String mobileNo, @Field("yzmType") String yzmType, @Field("imgYzm") String imgYzm);

    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicInfo>> getSendYzm(@Field("mobileNo") String mobileNo, @Field("yzmType") String yzmType, @Field("yzmChannelType") String yzmChannelType);

    /**
     * The credentials, the signing fields and the device details all go in one form. A null
     * argument leaves that field out of the body rather than sending an empty value.
     */
    @FormUrlEncoded
    @POST("/user/pwdLogin.go")
    Observable<HttpResults<UserInfoModel>> loginWithPwd(@Field("mobileNo") String mobileNo, @Field("pwd") String pwd,
                                               @Field("merchantacctId") String merchantacctId, @Field("signType") String signType,
                                               @Field("signMsg") String signMsg, @Field("cdevicemodel") String cdevicemodel,
                                               @Field("cdeviceos") String cdeviceos, @Field("cdevicebrand") String cdevicebrand,
                                               @Field("cdeviceimei") String cdeviceimei, @Field("cdeviceresolution") String cdeviceresolution,
                                               @Field("cgetuiid") String cgetuiid, @Field("cxmid") String cxmid,
                                               @Field("chwid") String chwid);

    /**
     * Only a placeholder is sent, since a form-encoded Retrofit method needs at least one field.
     */
    @FormUrlEncoded
    @POST("/gjj/indexNew.go")
    Observable<HttpResults<GjjDefaultUserData>> getUserAccountInfo(@Field("placeholder") String placeholder);

    @FormUrlEncoded
    @POST("/user/queryuserinfo.go")
    Observable<HttpResults<GjjUserInfo>> getUserInfo(@Field("placeholder") String placeholder);

    @FormUrlEncoded
    @POST("/user/forgetAlterPwd.go")
    Observable<HttpResults<EmptyModel>> resetPwd(@Field("newPwd") String newPwd, @Field("mobileNo") String mobileNo);

    /**
     * forgetPwd posts the number and the code type to isLoadImgYzm and expects no payload model.
     */
    @FormUrlEncoded
    @POST("/user/isLoadImgYzm.go")
    Observable<HttpResults<EmptyModel>> forgetPwd(@Field("mobileNo") String mobileNo, @Field("yzmType") String yzmType);

    @FormUrlEncoded
    @POST("/user/loginSetPwd.go")
    Observable<HttpResults<EmptyModel>> initializePwd(@Field("newPwd") String newPwd);

    @FormUrlEncoded
    @POST("/user/modifyPwd.go")
    Observable<HttpResults<LoginLogicInfo>> changePwd(@Field("oPwd") String oPwd, @Field("newPwd") String newPwd);

    /**
     * Each map entry becomes its own form field, so the caller builds the whole field set. The
     * reply payload is a plain String.
     */
    @FormUrlEncoded
    @POST("/user/preLogin.go")
    Observable<HttpResults<String>> accountPreLogin(@FieldMap Map<String, String> params);

    /**
     * This returns a raw Call<ResponseBody>, not Observable<HttpResults<...>>, so the result is not wrapped in
     * HttpResults.
     */
    @FormUrlEncoded
    @POST("/user/gjjlogin.go")
    Call<ResponseBody> submitAddAccount(@FieldMap Map<String, String> params);
}
