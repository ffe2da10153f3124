/*
 * Builds one Retrofit 1 RESTWebService with its own Gson, OkHttp3 client and header interceptor,
 * then offers two calls that forward to it. Each public method wraps the caller's Callback in one
 * typed to the envelope and passes on only the payload. AndroidAnnotations injects app before it
 * runs init, and init must run before either call, since both use service.
 */
package com.application.xeropan.net;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * One instance per application: the sample lessons (lessons tried without an account, opened
 * with a sampleLessonId) over the main endpoint. The requests carry no Auth-Token, only the
 * locale and the platform, and the answers come in the usual RestResponse envelope; the callers
 * get the payload, or the RetrofitError unchanged.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SampleTestWebServerService {
    @App
    XeropanApplication app;

    /**
     * Set only by init and null until then.
     */
    private RESTWebService service;

    @AfterInject
    void init() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Date fields are read through DateDeserializer, which is registered for Date.class
        // alongside the pattern above.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        // Each timeout is 60 seconds; a stall past any of them fails the call with a
        // RetrofitError.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // LogLevel.NONE keeps request and response lines out of the log.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(XeropanApplication.WEB_ENDPOINT_ADDRESS)
                .setConverter(new GsonConverter(gson)).setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.NONE).setRequestInterceptor(new RequestInterceptor() {
                    // Read at call time, so a changed locale is used by the next call.
                    public void intercept(RequestFacade request) {
                        request.addHeader("Accept-Language", app.getCurrentLocale());
                        request.addHeader("platform", app.getPlatform());
                    }
                }).build();
        service = restAdapter.create(RESTWebService.class);
    }

    public void getSampleLesson(int sampleLessonId, final Callback<LessonDTO> callback) {
        service.getSampleLesson(sampleLessonId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                // If the JSON has no "response" key, Gson leaves the field null, and the caller
                // receives null as its payload.
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is passed on unchanged, so the caller still sees its kind and
                // any HTTP response.
                callback.failure(error);
            }
        });
    }

    /**
     * Unwraps the answer the same way as getSampleLesson, with the LessonResult sent as the JSON
     * body.
     */
    public void evaluateSampleLesson(int sampleLessonId, LessonResult result, final Callback<LessonResultResponse> callback) {
        service.evaluateSampleLesson(sampleLessonId, result, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void success(RestResponse<LessonResultResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
}
