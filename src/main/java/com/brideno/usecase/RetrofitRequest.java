/*
 * Holds one lazily built Retrofit service for the app's server. The base url is read once when the
 * instance is built. The api key is read again on every request.
 */
package com.brideno.usecase;

import android.os.Handler;
import android.os.Looper;

import com.brideno.core.IntegrationVidApp;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the app's server (IntegrationVidApp.apiBaseURL); every call carries the
 * header x-api-key, and its callback runs on the main thread, where the callers touch views.
 */
public class RetrofitRequest {
    private static RetrofitRequest instance;
    private final VidAppService service;

    private RetrofitRequest() {
        // The interceptor adds the key to each outgoing request, replacing any header of the same
        // name.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().header("x-api-key", IntegrationVidApp.apiKey).build());
            }
        }).build();
        service = new Retrofit.Builder()
                .baseUrl(IntegrationVidApp.apiBaseURL)
                .client(client)
                .callbackExecutor(new Executor() {
                    // The handler is created once per executor and bound to the main looper, so it
                    // works from any thread.
                    private final Handler mainThread = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable runnable) {
                        mainThread.post(runnable);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VidAppService.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized RetrofitRequest getInstance() {
        if (instance == null) {
            instance = new RetrofitRequest();
        }
        return instance;
    }

    public VidAppService getService() {
        return service;
    }
}
