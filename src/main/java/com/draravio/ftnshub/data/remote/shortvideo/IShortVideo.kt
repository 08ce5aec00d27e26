/*
 * Contract for short videos: fetch the list, or upload a video from a local path with a title.
 * Both calls take auth and security keys.
 */
package com.draravio.ftnshub.data.remote.shortvideo

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ShortVideosResponse

import io.reactivex.Single

interface IShortVideo {

    fun getShortVideos(authKey: String, securityKey: String): Single<ShortVideosResponse>

    fun uploadShortVideo(
        authKey: String,
        securityKey: String,
        title: String,
        videoUri: String
    ): Single<BaseServerResponse>
}
