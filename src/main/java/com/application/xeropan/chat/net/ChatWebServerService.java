/*
 * Sends chat messages to chatbot servers through Retrofit clients cached by endpoint URL. init()
 * must run first, because getService builds every adapter from the Gson and OkHttpClient created
 * there; the subclass sets app and then calls init(). sendMessage looks up or creates the client
 * for the endpoint and hands the call, with its callback, to Retrofit.
 */
package com.application.xeropan.chat.net;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.HashMap;
import java.util.Map;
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
 * One instance per application: talks to the chatbot servers. Every chatbot names its own
 * endpoint, so one REST client is built per endpoint and reused. The bot's answer comes bare (no
 * envelope) and goes to the callback unchanged, as does a RetrofitError.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatWebServerService {
    @App
    XeropanApplication app;

    /**
     * Keyed by the endpoint string. An entry is made on first use and never removed, so each
     * distinct endpoint costs one adapter.
     */
    private final Map<String, ChatBotRESTService> services = new HashMap<>();
    private Gson gson;
    private OkHttpClient client;

    @AfterInject
    void init() {
        gson = new GsonBuilder().create();
        // One HTTP client shared by every adapter, so all endpoints use the same 30-second
        // connect, read and write timeouts.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public void sendMessage(String endpoint, String conversationId, String lang, ChatMessageForm form, Callback<ChatMessageDTO> callback) {
        getService(endpoint).sendMessage(conversationId, lang, form, callback);
    }

    /**
     * Synchronized so that two threads asking for the same new endpoint don't both build and store
     * an adapter.
     */
    private synchronized ChatBotRESTService getService(String endpoint) {
        ChatBotRESTService service = services.get(endpoint);
        if (service == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
                    .setConverter(new GsonConverter(gson)).setClient(new Ok3Client(client))
                    .setLogLevel(RestAdapter.LogLevel.NONE).setRequestInterceptor(new RequestInterceptor() {
                        // Runs for every request, not once per adapter, so a locale change after
                        // the adapter was cached still reaches the header.
                        public void intercept(RequestFacade request) {
                            // When app is null the two headers are left out, and the request still
                            // goes.
                            if (app != null) {
                                request.addHeader("Accept-Language", app.getCurrentLocale());
                                request.addHeader("platform", app.getPlatform());
                            }
                        }
                    }).build();
            service = restAdapter.create(ChatBotRESTService.class);
            services.put(endpoint, service);
        }
        return service;
    }
}
