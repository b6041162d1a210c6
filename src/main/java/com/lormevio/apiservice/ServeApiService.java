/*
 * Retrofit interface for the service tab: banner, quick entries, nearby services, policy articles
 * and the full nearby-service list. Each is a form-encoded POST under /service/ that returns an
 * Observable of HttpResults.
 */
package com.lormevio.apiservice;

import io.reactivex.Observable;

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
    /**
     * Every method here takes existenceType as a String, while the home services take it as an
     * int. An int field is sent as its decimal text, so passing the same digits as a String yields
     * the same body.
     */
    @FormUrlEncoded
    @POST("/service/getBanner.go")
    Observable<HttpResults<ServeBannerModel>> getServiceBanner(@Field("existenceType") String existenceType);

    @FormUrlEncoded
    @POST("/service/getQuickEntry.go")
    Observable<HttpResults<ServeEntryModel>> getServiceEntry(@Field("existenceType") String existenceType);

    @FormUrlEncoded
    @POST("/service/getAroundService.go")
    Observable<HttpResults<ServeAroundModel>> getServiceAround(@Field("existenceType") String existenceType);

    @FormUrlEncoded
    @POST("/service/getArticel.go")
    Observable<HttpResults<ServePolicyModel>> getPolicyForum(@Field("addressCode") String addressCode, @Field("cityTag") String cityTag);

    @FormUrlEncoded
    @POST("/service/getAllAroundService.go")
    Observable<HttpResults<DetailServeModel>> getAllAroundService(@Field("existenceType") String existenceType);
}
