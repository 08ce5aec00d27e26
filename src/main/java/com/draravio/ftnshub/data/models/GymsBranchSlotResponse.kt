/*
 * Status envelope whose only payload is a single reservations count.
 */
package com.draravio.ftnshub.data.models

data class GymsBranchSlotResponse(
    val code: Int,
    val message: String,
    val reservations_count: Int
)
