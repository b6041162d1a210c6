/*
 * Retrofit service interface whose methods each describe one form-encoded POST under /gjj/: paged
 * order listing and deletion, city and supported-region lookups, maintenance notices, banners,
 * guide pages, branch search by city and coordinates, and login-page configuration. Retrofit
 * builds the implementation at runtime, turns each @Field parameter into a form field, and
 * resolves each path, because of its leading slash, from the root of the base URL's host. Every
 * method except getLoginConfig returns an RxJava Observable of HttpResults wrapping its model, so
 * the request runs only on subscription. getLoginConfig hands back a raw Call whose body the
 * caller must read and close.
 */
package com.lormevio.apiservice;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import com.lormevio.data.CityListModel;
import com.lormevio.data.EmptyModel;
import com.lormevio.data.FundBranchResults;
import com.lormevio.data.GuideBannerModel;
import com.lormevio.data.GuideDetailsModel;
import com.lormevio.data.GuideLoanModel;
import com.lormevio.data.PaymentOrderModel;
import com.lormevio.data.SupportOrgs;
import com.lormevio.retrofit.model.HttpResults;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    //查询我的订单
    @FormUrlEncoded
    @POST("/gjj/getOrderList.go")
    Observable<HttpResults<PaymentOrderModel>> getPaymentOrders(@Field("pn") int pageNumber, @Field("ps") int pageSize);

    //删除公积金订单
    @FormUrlEncoded
    @POST("/gjj/deleteQQXBOrder.go")
    Observable<HttpResults<EmptyModel>> deletePaymentOrder(@Field("recordId") String recordId);

    //搜索城市
    @FormUrlEncoded
    @POST("/gjj/getCityCodes.go")
    Observable<HttpResults<CityListModel>> getCityList(@Field("placeHolder") String placeHolder);

    //维护通知
    @FormUrlEncoded
    @POST("/gjj/cityNotificationService.go")
    Observable<HttpResults<String>> getMaintainNotification(@Field("addressCode") String addressCode, @Field("businessType") int businessType, @Field("handle") String handle);

    //轻松享办banner
    @FormUrlEncoded
    @POST("/gjj/serviceAdvertisement.go")
    Observable<HttpResults<GuideBannerModel>> getPaymentBanners(@Field("existenceType") int existenceType);

    //支持城市
    @FormUrlEncoded
    @POST("/gjj/getOrderedCitysByProvince.go")
    Observable<HttpResults<SupportOrgs>> getSupportOrgs(@Field("placeHolder") String placeHolder);

    //流程指南
    @FormUrlEncoded
    @POST("/gjj/measuresResultPageUiConfig.go")
    Observable<HttpResults<GuideDetailsModel>> getGuideDetails(@Field("measuresType") int measuresType);

    //查询网点
    @FormUrlEncoded
    @POST("/gjj/getAgentInfos.go")
    Observable<HttpResults<FundBranchResults>> getAgentBranches(@Field("ccitycode") String cityCode,
                                                       @Field("clongitude") String longitude,
                                                       @Field("clatitude") String latitude,
                                                       @Field("networkPointType") int networkPointType);

    //登录页配置
    @FormUrlEncoded
    @POST("/gjj/logInPageUiConfig.go")
    Call<ResponseBody> getLoginConfig(@Field("addressCode") String addressCode, @Field("businessType") int businessType);

    //贷款流程指南
    @FormUrlEncoded
    @POST("/gjj/serviceLoan.go")
    Observable<HttpResults<GuideLoanModel>> getGuideLoan(@Field("existenceType")int existenceType);
}
