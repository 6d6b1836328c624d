// Stand-in for the app's MyJsonHttpResponseHandler (in loopj's package, but an okhttputils Callback):
// the body of a 2xx answer parsed as a JSON object goes to onSuccess(JSONObject); a network error,
// a non-2xx status or a body that is not a JSON object goes to onFailure(Throwable). Main thread.
package com.loopj.android.http;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

public class MyJsonHttpResponseHandler extends Callback<JSONObject> {

    public MyJsonHttpResponseHandler() {
    }

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return new JSONObject(response.body().string());
    }

    @Override
    public void onError(Exception e) {
        onFailure(e);
    }

    @Override
    public void onResponse(JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(Throwable throwable) {
    }
}
