/*
 * Records a user's booking at a branch for one session and date.
 */
package com.draravio.ftnshub.data.models

data class BranchReservation(
        val id: Int,
        val creation_time: String,
        val user_id: Int,
        val branch_id: Int,
        val session_time: String,
        val date: String
)
