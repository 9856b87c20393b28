package com.b01t.textreader.datalayers.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * The ad server's base URL is the system property adServerUrl, read at each call; by default
     * it points at this machine.
     */
    public static <T> T createAdService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("adServerUrl", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
