package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so an expert can be handed between Android components. Every field is nullable, and
 * the JSON keys "Price" and "Post" are capitalised and must match exactly.
 */
@Parcelize
class Expert(

    @field:Json(name = "id")
    var id: String?,

    @field:Json(name = "fullname")
    var fullname: String?,

    @field:Json(name = "image")
    var image: String?,

    @field:Json(name = "authorization_key")
    var authorizationKey: String?,

    @field:Json(name = "type_id")
    var typeId: String?,

    @field:Json(name = "social_type")
    var socialType: String?,

    @field:Json(name = "program_price")
    var programPrice: String?,

    @field:Json(name = "nutrition_price")
    var nutritionPrice: String?,

    @field:Json(name = "Price")
    var price: String?,

    @field:Json(name = "Post")
    var posts: List<Post>?,

    @field:Json(name = "avg_rating")
    var avgRating: String?,

    @field:Json(name = "follow_status")
    var followStatus: String?
) : Parcelable
