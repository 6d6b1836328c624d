// Stand-in for okhttputils' Callback: what RequestCall.execute() reports to. The response is
// parsed on the background thread; onResponse/onError run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class Callback<T> {

    /** Background thread; throwing turns the call into onError. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Exception e);

    public abstract void onResponse(T response);
}
