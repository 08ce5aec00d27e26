package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * Fields are non-null Kotlin types, and numbers such as prices and ratings are kept as strings.
 * Keys mix snake_case and capitalised names like "ProgramPrice" and must match exactly. The
 * "articles" key maps to tips and "filenames" maps to plans, and only these two have defaults.
 */
class ExpertProfile(
    @field:Json(name = "id") var id: String,
    @field:Json(name = "type") var type: String,
    @field:Json(name = "fullname") var fullname: String,
    @field:Json(name = "image") var image: String,
    @field:Json(name = "image_url") var imageUrl: String,
    @field:Json(name = "bio") var bio: String,
    @field:Json(name = "username") var username: String,
    @field:Json(name = "email") var email: String,
    @field:Json(name = "mobile_no") var mobileNo: String,
    @field:Json(name = "weight") var weight: String,
    @field:Json(name = "height") var height: String,
    @field:Json(name = "age") var age: String,
    @field:Json(name = "daily_activity") var dailyActivity: String,
    @field:Json(name = "social_type") var socialType: String,
    @field:Json(name = "Program") var program: String,
    @field:Json(name = "ProgramPrice") var programPrice: List<ProgramPrice>,
    @field:Json(name = "Nutrition") var nutrition: String,
    @field:Json(name = "NutritionPrice") var nutritionPrice: List<NutritionPrice>,
    @field:Json(name = "Follow") var follow: String,
    @field:Json(name = "Follower") var follower: String,
    @field:Json(name = "Rating") var rating: String,
    @field:Json(name = "follow_status") var followStatus: String,
    @field:Json(name = "number_of_customers") var numberOfCustomers: String,
    @field:Json(name = "rating_customers") var ratingCustomers: String,
    @field:Json(name = "total_income") var totalIncome: String,
    @field:Json(name = "articles") var tips: List<TipsContent> = ArrayList(),
    @field:Json(name = "filenames") var plans: List<WorkoutDetails> = ArrayList()
)
