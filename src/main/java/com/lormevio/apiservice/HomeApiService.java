/*
 * Retrofit interface for home-screen content: entry tiles, loan and credit-card items, hot news,
 * banners, detail banners, detail-page loan configuration, an advertisement and the full service
 * list. Each is a form-encoded POST under /gjj/ that returns an Observable of HttpResults around
 * its model, sent only when subscribed.
 */
package com.lormevio.apiservice;

import io.reactivex.Observable;

import com.lormevio.data.DetailAdervertisementModel;
import com.lormevio.data.DetailbannerModel;
import com.lormevio.data.HomeAdModel;
import com.lormevio.data.HomeBannerModel;
import com.lormevio.data.HomeEntryModel;
import com.lormevio.data.HotNewsModel;
import com.lormevio.data.LoanAndCreditCardModel;
import com.lormevio.data.MoreServiceModel;
import com.lormevio.retrofit.model.HttpResults;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeApiService {
    @FormUrlEncoded
    @POST("/gjj/homeEntry.go")
    Observable<HttpResults<HomeEntryModel>> getHomeEntryData(@Field("existenceType") int existenceType);

    @FormUrlEncoded
    @POST("/gjj/indexHarvest.go")
    Observable<HttpResults<LoanAndCreditCardModel>> getLoanCreditCardData(@Field("existenceType") int existenceType);

    /**
     * The placeholder field carries no data of its own; it is there because a form-encoded
     * Retrofit method must have at least one field.
     */
    @FormUrlEncoded
    @POST("/gjj/gonggaoIndex.go")
    Observable<HttpResults<HotNewsModel>> getHotNewsData(@Field("placeholder") String placeholder);

    @FormUrlEncoded
    @POST("/gjj/IndexAdvertisement.go")
    Observable<HttpResults<HomeBannerModel>> getBannerData(@Field("existenceType") int existenceType);

    /**
     * Here businessType is a String, while ApiService sends businessType as an int. The caller
     * therefore supplies its text form directly.
     */
    @FormUrlEncoded
    @POST("/gjj/advertisementNew.go")
    Observable<HttpResults<DetailbannerModel>> getDetailBanner(@Field("addressCode") String addressCode,@Field("caccount")String caccount,@Field("businessType")String businessType);


    @FormUrlEncoded
    @POST("/gjj/detailLoanConfig.go")
    Observable<HttpResults<DetailAdervertisementModel>> getDetailAdervertisement(@Field("addressName")String addressName);


//    获取广告
    @FormUrlEncoded
    @POST("/gjj/shootAdvertisement.go?")
    Observable<HttpResults<HomeAdModel>> getHomeAdvertisment(@Field("existenceType")String existenceType);

    /**
     * Both skin and channel go into the form body, and Retrofit leaves out either one whose
     * argument is null.
     */
    @FormUrlEncoded
    @POST("/gjj/getAllServicesUiConfig.go")
    Observable<HttpResults<MoreServiceModel>> getMoreService(@Field("skin") String skin, @Field("channel") String channel);
}
