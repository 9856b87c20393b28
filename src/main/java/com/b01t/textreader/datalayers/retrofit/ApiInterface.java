/*
 * Retrofit declaration of one GET request to ads with the key as the app_key query parameter,
 * parsed into AdDataResponse.
 */
package com.b01t.textreader.datalayers.retrofit;

import com.common.module.model.AdDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("ads")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("app_key") String appKey);
}
