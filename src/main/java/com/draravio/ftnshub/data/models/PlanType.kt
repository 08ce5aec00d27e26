/*
 * Maps each plan kind to the string code stored in type.
 */
package com.draravio.ftnshub.data.models

enum class PlanType(val type: String) {
    Training("0"),
    Nutrition("1"),
    TrainingAndNutrition("2")
}
