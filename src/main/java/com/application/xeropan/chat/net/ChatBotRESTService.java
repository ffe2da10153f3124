package com.application.xeropan.chat.net;

import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The chatbot endpoint's REST interface (Retrofit 1): one message of a conversation in, the bot's
 * reply out. The language is sent only for sample lessons (null leaves the query out).
 */
public interface ChatBotRESTService {

    @POST("/conversations/{conversationId}/messages")
    void sendMessage(@Path("conversationId") String conversationId, @Query("lang") String lang,
                     @Body ChatMessageForm form, Callback<ChatMessageDTO> callback);
}
