package com.brideno.usecase;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * One call to the app's server through Retrofit: a subclass builds the Call from its params, and
 * execute sends it. The last call can be cancelled.
 */
public abstract class RetrofitRequestUseCase<R, P> {
    private P params;
    private Call<R> call;

    public RetrofitRequestUseCase(P params) {
        this.params = params;
    }

    protected abstract Call<R> request(Callback<R> callback);

    protected P getParams() {
        return params;
    }

    public void setParams(P params) {
        this.params = params;
    }

    protected RetrofitRequest getRequest() {
        return RetrofitRequest.getInstance();
    }

    public void execute(Callback<R> callback) {
        call = request(callback);
        call.enqueue(callback);
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
