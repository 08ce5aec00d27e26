/*
 * Enum that pairs each media kind with its lowercase string; for example, Image has type "image".
 */
package com.draravio.ftnshub.data.models

enum class InstagramMediaType(val type: String) {
    Image("image"),
    Video("video"),
    Carousel("carousel")
}
