package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An expert's price for each plan type and week length, passed to the payment sheet.
 */
@Parcelize
data class AllPlansPrices(
    val priceForBothFourWeekType: String?,
    val priceForBothEightWeekType: String?,
    val priceForBothTwelveWeekType: String?,
    val priceForWorkoutFourWeekType: String?,
    val priceForWorkoutEightWeekType: String?,
    val priceForWorkoutTwelveWeekType: String?,
    val priceForNutritionFourWeekType: String?,
    val priceForNutritionEightWeekType: String?,
    val priceForNutritionTwelveWeekType: String?
) : Parcelable
