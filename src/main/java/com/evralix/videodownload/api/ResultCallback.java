package com.evralix.videodownload.api;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a service call, delivered on the main thread.
 */
public interface ResultCallback<T> {

    void onSuccess(Response response, T result);

    void onFailure(Call call, Exception e);
}
