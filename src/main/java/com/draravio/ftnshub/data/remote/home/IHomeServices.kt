/*
 * Hides the home-feed calls behind plain-string parameters, so callers never build form maps
 * themselves. HomeServices is the implementation shown, and each method returns a Single carrying
 * the parsed server reply.
 */
package com.draravio.ftnshub.data.remote.home

import com.draravio.ftnshub.data.models.BadgesCountResponse
import com.draravio.ftnshub.data.models.BaseResponseHome
import com.draravio.ftnshub.data.models.BaseServerResponse
import io.reactivex.Single

interface IHomeServices {

    /**
     * Only this call takes the security key from the caller; the others supply it inside
     * HomeServices.
     */
    fun getHome(authKey: String, securityKey: String): Single<BaseResponseHome>
    fun getCommentDetails(authKey: String, postId: String): Single<BaseResponseHome>

    fun getBadgesCount(authKey: String): Single<BadgesCountResponse>

    fun favClicked(
        authKey: String,
        postId: String,
        isLike: Boolean
    ): Single<BaseServerResponse>

    /**
     * Identifies the target by comment id alone; no post id is passed.
     */
    fun favCommentClicked(
        authKey: String,
        commentId: String,
        isLike: Boolean
    ): Single<BaseServerResponse>

    fun sendFeedback(
        authKey: String,
        feedback: String,
        type: String
    ): Single<BaseServerResponse>

    fun removePost(authKey: String, postId: String): Single<BaseServerResponse>


    fun sendCommentPost(
        authKey: String,
        postId: String,
        message: String
    ): Single<BaseServerResponse>

    fun sendReplyComment(
        authKey: String,
        commentId: String,
        message: String
    ): Single<BaseServerResponse>

}
