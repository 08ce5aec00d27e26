/*
 * Contract for sharing a post: auth key, media path, text and type go in, and one server response
 * comes out.
 */
package com.draravio.ftnshub.data.remote.share

import com.draravio.ftnshub.data.models.BaseServerResponse

import io.reactivex.Single

interface IShareServices {

    fun sharePost(
        authKey: String,
        mediaUri: String,
        message: String,
        type: String
    ): Single<BaseServerResponse>
}
