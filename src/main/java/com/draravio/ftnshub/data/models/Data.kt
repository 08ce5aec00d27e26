/*
 * Moshi model of one media item that maps snake_case JSON keys such as created_time,
 * user_has_liked and carousel_media to camelCase properties. Every property is nullable with no
 * default, and nested objects such as user, images, likes, location and videos map to their own
 * model classes.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Data(
    @Json(name= "id")
    var id: String?,
    @Json(name= "user")
    var user: User?,
    @Json(name= "images")
    var images: Images?,
    @Json(name= "created_time")
    var createdTime: String?,
    @Json(name= "caption")
    var caption: Caption?,
    @Json(name= "user_has_liked")
    var userHasLiked: Boolean?,
    @Json(name= "likes")
    var likes: Likes?,
    @Json(name= "tags")
    var tags: List<String>?,
    @Json(name= "filter")
    var filter: String?,
    @Json(name= "comments")
    var comments: Comments?,
    @Json(name= "type")
    var type: String?,
    @Json(name= "link")
    var link: String?,
    @Json(name= "location")
    var location: Location?,
    @Json(name= "carousel_media")
    var carouselMedia: List<CarouselMedium>?,
    @Json(name= "videos")
    var videos: Videos?
)
