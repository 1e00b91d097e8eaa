package com.landaza.generic.interfaces;

import retrofit2.Retrofit;

/**
 * Answer of MyRetrofit.getInstance: a Retrofit set on the API address found in DNS, or the message
 * of the failure.
 */
public interface GetRetrofitCallback {
    void onSuccess(Retrofit retrofit);

    void onFailure(String message);
}
