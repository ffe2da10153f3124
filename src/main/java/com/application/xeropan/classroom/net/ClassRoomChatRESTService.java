package com.application.xeropan.classroom.net;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The classroom chat server's REST API. Answers are the values themselves, without an envelope.
 */
public interface ClassRoomChatRESTService {

    @GET("/chats/{chatRoomId}/unread-count")
    void getUnreadMessageCount(@Path("chatRoomId") String chatRoomId, Callback<Integer> callback);
}
