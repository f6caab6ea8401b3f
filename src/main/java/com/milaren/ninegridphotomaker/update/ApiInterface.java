/*
 * Retrofit endpoint: a bodiless POST to the relative path "index" that returns a ResponseData.
 */
package com.milaren.ninegridphotomaker.update;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ApiInterface {

    @POST("index")
    Call<ResponseData> getupdate();
}
