/*
 * Declares the Retrofit calls for loading a chat history and sending messages. Both send calls
 * post to send_messages and return the body as a String, while the history call is parsed into
 * ChatBaseResponse.
 */
package com.draravio.ftnshub.data.remote.chat

import com.draravio.ftnshub.data.models.ChatBaseResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ChatEndPoints {

    @FormUrlEncoded
    @POST("get_chat")
    fun getChatHistory(@FieldMap requestBody: Map<String, String>): Single<ChatBaseResponse>

    /**
     * Either part may be null, and Retrofit then leaves it out of the request.
     */
    @Multipart
    @POST("send_messages")
    fun sendImageMessage(
            @PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody>,
            @Part image: MultipartBody.Part?,
            @Part thumbnail: MultipartBody.Part?
    ): Single<String>

    /**
     * The explicit Content-Type header matches the type that FormUrlEncoded already implies.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("send_messages")
    fun sendTextMessage(@FieldMap requestBody: Map<String, String>): Single<String>
}
