package com.rentaria.tv.utils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The playlinks service, under the base URL that the activities give Retrofit.
 */
public interface RestAPI {

    @POST("playlinks")
    Call<PlaylinksRes> getPlaylinksResResCall(@Body PlaylinksReq playlinksReq);
}
