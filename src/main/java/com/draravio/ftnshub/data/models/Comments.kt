/*
 * Moshi model holding only the nullable comment total read from the count key.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Comments(
    @Json(name = "count")
    var count: Int?
)
