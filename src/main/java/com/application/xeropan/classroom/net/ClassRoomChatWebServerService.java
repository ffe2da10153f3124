package com.application.xeropan.classroom.net;

import com.application.xeropan.android.XeropanApplication;
import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * One instance per application: the client of the classroom chat server's REST API
 * (XeropanApplication.CLASSROOM_CHAT_API_ADDRESS), authorised by the user's access token in the
 * x-api-key header, like the chat screen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomChatWebServerService {
    @App
    XeropanApplication app;

    private ClassRoomChatRESTService service;

    @AfterInject
    void init() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(XeropanApplication.CLASSROOM_CHAT_API_ADDRESS)
                .setConverter(new GsonConverter(new Gson())).setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.NONE).setRequestInterceptor(new RequestInterceptor() {
                    // Read at call time, so a new token is used by the next call.
                    public void intercept(RequestFacade request) {
                        request.addHeader("x-api-key", app.getAccessToken());
                    }
                }).build();
        service = restAdapter.create(ClassRoomChatRESTService.class);
    }

    /**
     * The number of messages in the chat room that the user has not read yet.
     */
    public void getUnreadMessageCount(String chatRoomId, Callback<Integer> callback) {
        service.getUnreadMessageCount(chatRoomId, callback);
    }
}
