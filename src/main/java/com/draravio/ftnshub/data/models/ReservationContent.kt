/*
 * Pairs a reservation with its branch; the branch may be null.
 */
package com.draravio.ftnshub.data.models

data class ReservationContent(
    val branch: Branch?,
    val branchReservation: BranchReservation
)
