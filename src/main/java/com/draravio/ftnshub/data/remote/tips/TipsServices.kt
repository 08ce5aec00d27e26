/*
 * Turns tips actions into form-encoded field maps and posts them through a Retrofit proxy of the
 * nested TipsEndPoints, built lazily from the shared factory. Every request carries the caller's
 * authorization_key and a fixed security_key, and vote and comment requests also send the tip id
 * as article_id. Each method returns the endpoint's Single as is, so the call runs on subscription
 * and its errors reach the subscriber.
 */
package com.draravio.ftnshub.data.remote.tips

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.TipsResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory

import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class TipsServices : ITipsServices {

    private val service by lazy {
        RemoteServiceFactory.instance.create(TipsEndPoints::class.java)
    }

    override fun getAllTips(authKey: String): Single<TipsResponse> {
        val requestBody = mapOf("authorization_key" to authKey, "security_key" to "YOUR_SECURITY_KEY")

        return service.getAllArticles(requestBody)
    }

    override fun addATipVote(authKey: String, tipId: String, voteType: String): Single<BaseServerResponse> {
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "YOUR_SECURITY_KEY",
            "article_id" to tipId,
            "is_up" to voteType
        )

        return service.toggleTipVote(requestBody)
    }

    override fun addCommentOrReply(
        authKey: String,
        tipId: String,
        comment: String,
        isReply: Boolean,
        parentId: String
    ): Single<BaseServerResponse> {
        // Mutable so that the optional reply fields below can be added.
        val requestBody = mutableMapOf(
            "authorization_key" to authKey,
            "security_key" to "YOUR_SECURITY_KEY",
            "article_id" to tipId,
            "comment" to comment
        )

        if (isReply) requestBody["is_reply"] = true.toString()
        // "-1" means no parent, matching the interface default: parentId "42" adds parent_id=42,
        // while "-1" omits the field. is_reply and parent_id are set independently of each other.
        if (parentId != "-1") requestBody["parent_id"] = parentId

        return service.addCommentOrReply(requestBody)
    }

    interface TipsEndPoints {

        @FormUrlEncoded
        @POST("get_articles")
        fun getAllArticles(@FieldMap requestBody : Map<String, String>): Single<TipsResponse>

        @FormUrlEncoded
        @POST("add_article_vote")
        fun toggleTipVote(@FieldMap requestBody : Map<String, String>): Single<BaseServerResponse>

        @FormUrlEncoded
        @POST("add_article_comment")
        fun addCommentOrReply(@FieldMap requestBody : Map<String, String>): Single<BaseServerResponse>
    }
}
