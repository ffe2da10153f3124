/*
 * Retrofit endpoints for a chat conversation, each returning an RxJava Single: paged and
 * timestamp-based message fetches, message deletion and multipart attachment uploads. Paths have
 * no leading slash, so Retrofit resolves them against the base URL's path.
 */
package com.valvolor.chat.core.api

import com.valvolor.chat.model.message.Message
import com.valvolor.chat.model.message.MessageListWrapper
import com.valvolor.chat.model.response.DeleteResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatApi {

    @GET("chat/conversations/{conversationId}/messages")
    fun getMessages(@Path("conversationId") conversationId: String, @Query("page") page: Int, @Query("limit") limit: Int): Single<MessageListWrapper>


    @GET("chat/conversations/{conversationId}/messagesFromTimeStamp/{lastMessageTimestamp}")
    fun getMessagesFromTimestamp(
        @Path("conversationId") conversationId: String,
        @Path("lastMessageTimestamp") lastMessageTimestamp: String
    ): Single<MessageListWrapper>

    @DELETE("chat/conversations/{conversationId}/messages/{messageId}")
    fun deleteMessage(
            @Path("conversationId") conversationId: String,
            @Path("messageId") messageId: String
    ): Single<DeleteResponse>

    @Multipart
    @POST("chat/conversations/{conversationId}/attachments/{senderId}")
    fun uploadAttachment(
        @Path("conversationId") conversationId: String,
        @Path("senderId") senderId: String,
        @Part part: MultipartBody.Part
    ): Single<Message>

    /**
     * Same route, parts and result type as uploadAttachment.
     */
    @Multipart
    @POST("chat/conversations/{conversationId}/attachments/{senderId}")
    fun uploadAttachmentAlt(
        @Path("conversationId") conversationId: String,
        @Path("senderId") senderId: String,
        @Part part: MultipartBody.Part
    ): Single<Message>
}
