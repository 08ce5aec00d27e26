/*
 * Status envelope listing gyms with their branches; the body may be null rather than empty.
 */
package com.draravio.ftnshub.data.models

data class GymsAvailableResponse(
    val code: Int,
    val message: String,
    val body: List<GymWithBranchesModel>?
)
