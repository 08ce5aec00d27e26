/*
 * Routes calls to two Retrofit proxies of the same interface. The user, media and comment reads go
 * through the instagramInstance factory using an access token. The sync call goes through the
 * factory that HomeServices also uses, and carries the app's authorization and security keys. Each
 * proxy is created lazily on first use.
 */
package com.draravio.ftnshub.data.remote.instagram

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.CommentOnPost
import com.draravio.ftnshub.data.models.InstagramMediaResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class InstagramService {

    /**
     * Serves the three v1 GET calls.
     */
    private val instagramService: IInstagramService by lazy {
        RemoteServiceFactory.instagramInstance.create(IInstagramService::class.java)
    }

    /**
     * Used only by syncAppWithInstagram.
     */
    private val service: IInstagramService by lazy {
        RemoteServiceFactory.instance.create(IInstagramService::class.java)
    }


    fun getInstagramUser(token: String): Single<InstagramResponseBody> {
        return instagramService.getUserInfoByAccessToken(token)
    }

    fun getRecentMedia(token: String): Single<InstagramMediaResponse> {
        return instagramService.getRecentMedia(token)
    }

    fun getCommentsOnPost(
        token: String,
        mediaId: String
    ): Single<CommentOnPost> {
        return instagramService.getCommentsOnPost(token, mediaId)
    }

    /**
     * The arrays are passed into the body unchanged.
     */
    fun syncAppWithInstagram(
        authKey: String,
        securityKey: String,
        imageUrls: Array<String>,
        videoUrls: Array<String>,
        videoThumbUrls: Array<String>,
    ): Single<BaseServerResponse> {
        val requestBody = SyncRequestBody(authKey, securityKey, imageUrls, videoUrls, videoThumbUrls)
        return service.syncAppWithInstagram(requestBody)
    }
}
