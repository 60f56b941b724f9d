/*
 * A Retrofit client that parses JSON with Gson and returns RxJava2 Observables. getInstance reads
 * the current API base URL on every call and rebuilds the client when the URL has changed. Callers
 * should therefore fetch the instance for each request instead of keeping it.
 */
package com.galnerex.caidou.api;

import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/** The API server, at the API base URL of the settings. */
public class ApiClient {

    /**
     * The relative path is resolved against the base URL, so a base URL ending in "api/" calls
     * "api/user/info"; Retrofit requires the base URL to end with a slash.
     */
    interface ApiService {
        @GET("user/info")
        Observable<UserInfoSettingEntity> getUserInfo(@HeaderMap Map<String, String> headers);
    }

    private static ApiClient instance;
    private final String baseUrl;
    private final ApiService service;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService.class);
    }

    /** Built again when the API base URL setting changes. */
    public static synchronized ApiClient getInstance() {
        String baseUrl = AppConfigHelper.instance().getApiBaseUrl();
        // If the setting changes from one URL to another, the next call builds a new client and
        // drops the old one. The URL must have been loaded by AppConfigHelper.resetState
        // beforehand.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    /** headers: access-token. */
    public Observable<UserInfoSettingEntity> getUserInfo(Map<String, String> headers) {
        // The request is sent only when the Observable is subscribed, and again for each new
        // subscription.
        return service.getUserInfo(headers);
    }
}
