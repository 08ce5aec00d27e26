/*
 * Describes one expert as the server lists it. Moshi maps each JSON key to a nullable property,
 * and Parcelize lets the object travel inside Android bundles and intents.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property, so each Post in posts must also be parcelable;
 * prices and rating stay strings exactly as sent.
 */
@Parcelize
class Expert(

    @field:Json(name = "id")
    var id: String?,

    @field:Json(name = "fullname")
    var fullname: String?,

    @field:Json(name = "image")
    var image: String?,

    @Json(name = "authorization_key")
    var authorizationKey: String?,

    @Json(name = "type_id")
    var typeId: String?,

    @Json(name = "social_type")
    var socialType: String?,

    @Json(name = "program_price")
    var programPrice: String?,

    @Json(name = "nutrition_price")
    var nutritionPrice: String?,

    @Json(name = "Price")
    var price: String?,

    @Json(name = "Post")
    var posts: List<Post>?,

    @Json(name = "avg_rating")
    var avgRating: String?,

    @Json(name = "follow_status")
    var followStatus: String?
) : Parcelable
