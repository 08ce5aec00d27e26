/*
 * Moshi reads one carousel item's images and type from JSON; both may be null.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class CarouselMedium(

    @field:Json(name = "images")
    var images: Images_?,

    @field:Json(name = "type")
    var type: String?

)
