/*
 * Wraps a string as a multipart field body for the short-video upload.
 */
package com.draravio.ftnshub.data.remote.shortvideo

import okhttp3.MediaType
import okhttp3.RequestBody

fun makeRequestBody(param: String): RequestBody {
    return RequestBody.create(
        MediaType.parse("multipart/form-data"),
        param
    )
}
