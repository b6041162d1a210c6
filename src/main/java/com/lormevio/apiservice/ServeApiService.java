package com.lormevio.apiservice;

import b.a.l;

import com.lormevio.data.DetailServeModel;
import com.lormevio.data.ServeAroundModel;
import com.lormevio.data.ServeBannerModel;
import com.lormevio.data.ServeEntryModel;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.retrofit.model.HttpResults;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServeApiService {
    @FormUrlEncoded
    @POST("/service/getBanner.go")
    l<HttpResults<ServeBannerModel>> getServiceBanner(@Field("existenceType") String cityCode);

    @FormUrlEncoded
    @POST("/service/getQuickEntry.go")
    l<HttpResults<ServeEntryModel>> getServiceEntry(@Field("existenceType") String cityCode);

    @FormUrlEncoded
    @POST("/service/getAroundService.go")
    l<HttpResults<ServeAroundModel>> getServiceAround(@Field("existenceType") String cityCode);

    @FormUrlEncoded
    @POST("/service/getArticel.go")
    l<HttpResults<ServePolicyModel>> getPolicyForum(@Field("addressCode") String addressCode, @Field("cityTag") String cityTag);

    @FormUrlEncoded
    @POST("/service/getAllAroundService.go")
    l<HttpResults<DetailServeModel>> getAllAroundService(@Field("existenceType") String cityCode);
}
