/*
 * Holds the full expert profile the server returns: identity, body measurements, social counts,
 * rating and income as non-null strings, plus lists of price tiers, articles and workout files,
 * each bound to its JSON key by Moshi.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class ExpertProfile(
    @field:Json(name = "id") var id: String,
    @field:Json(name = "type") var type: String,
    @field:Json(name = "fullname") var fullname: String,
    @field:Json(name = "image") var image: String,
    @Json(name = "image_url") var imageUrl: String,
    @field:Json(name = "bio") var bio: String,
    @field:Json(name = "username") var username: String,
    @field:Json(name = "email") var email: String,
    @Json(name = "mobile_no") var mobileNo: String,
    @field:Json(name = "weight") var weight: String,
    @field:Json(name = "height") var height: String,
    @field:Json(name = "age") var age: String,
    @Json(name = "daily_activity") var dailyActivity: String,
    @Json(name = "social_type") var socialType: String,
    @Json(name = "Program") var program: String,
    @Json(name = "ProgramPrice") var programPrice: List<ProgramPrice>,
    @Json(name = "Nutrition") var nutrition: String,
    @Json(name = "NutritionPrice") var nutritionPrice: List<NutritionPrice>,
    @Json(name = "Follow") var follow: String,
    @Json(name = "Follower") var follower: String,
    @Json(name = "Rating") var rating: String,
    @Json(name = "follow_status") var followStatus: String,
    @Json(name = "number_of_customers") var numberOfCustomers: String,
    @Json(name = "rating_customers") var ratingCustomers: String,
    @Json(name = "total_income") var totalIncome: String,
    @Json(name = "articles") var tips: List<TipsContent> = ArrayList(),
    @Json(name = "filenames") var plans: List<WorkoutDetails> = ArrayList()
)
