/*
 * Turns plain arguments into the form-field maps that HomeEndPoints posts, adding the
 * authorization key and a security key to every request. The Retrofit proxy is built on first use,
 * so constructing the class does no network setup. The like and comment calls send a fixed set of
 * fields, filling the ones that don't vary with the literal X, and booleans become "1" or "0".
 * Each method returns the Single without subscribing, so no request runs until the caller
 * subscribes.
 */
package com.draravio.ftnshub.data.remote.home

import com.draravio.ftnshub.data.models.BadgesCountResponse
import com.draravio.ftnshub.data.models.BaseResponseHome
import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

/**
 * Sent as security_key by every method here except getHome, which takes the value from its caller.
 */
private const val SECURITY_KEY = "YOUR_SECURITY_KEY"

class HomeServices : IHomeServices {

    /**
     * The proxy is created once, on first access, and every later call reuses it.
     */
    private val service: HomeEndPoints by lazy {
        RemoteServiceFactory.instance.create(HomeEndPoints::class.java)
    }

    override fun getBadgesCount(
        authKey: String
    ): Single<BadgesCountResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
        )
        return service.getBadgesCount(map)
    }

    override fun getHome(authKey: String, securityKey: String): Single<BaseResponseHome> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to securityKey
        )
        return service.getHome(map)
    }

    override fun favClicked(
        authKey: String,
        postId: String,
        isLike: Boolean
    ): Single<BaseServerResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to postId,
            "type" to when (isLike) {
                true -> 1.toString()
                false -> 0.toString()
            },
            "comment" to "X",
            "comment_id" to "X",
        )
        return service.likeAndUnlikePost(map)
    }

    override fun removePost(
        authKey: String,
        postId: String
    ): Single<BaseServerResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to postId
        )
        return service.removePost(map)
    }

    override fun getCommentDetails(
        authKey: String,
        postId: String
    ): Single<BaseResponseHome> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to postId
        )
        return service.postCommentsListing(map)
    }

    override fun favCommentClicked(
        authKey: String,
        commentId: String,
        isLike: Boolean
    ): Single<BaseServerResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to "X",
            "type" to when (isLike) {
                true -> 1.toString()
                false -> 0.toString()
            },
            "comment" to "X",
            "comment_id" to commentId
        )
        return service.likeAndUnlikeComment(map)

    }


    override fun sendCommentPost(
        authKey: String,
        postId: String,
        message: String
    ): Single<BaseServerResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to postId,
            "comment" to message,
            "comment_id" to "X"
        )
        return service.commentPost(map)
    }

    override fun sendReplyComment(
        authKey: String,
        commentId: String,
        message: String
    ): Single<BaseServerResponse> {
        val map = mapOf<String, String>(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "post_id" to "X",
            "comment" to message,
            "comment_id" to commentId
        )
        return service.replyComment(map)
    }

    override fun sendFeedback(
        authKey: String,
        feedback: String,
        type: String
    ): Single<BaseServerResponse> {
        // The map's types are inferred here, and type is forwarded unchecked as feedback_type.
        val map = mapOf(
            "authorization_key" to authKey,
            "security_key" to SECURITY_KEY,
            "feedback" to feedback,
            "feedback_type" to type
        )
        return service.sendFeedback(map)
    }

}
