/*
 * Holds one workout plan with its author, file and votes; the vote helpers read and rewrite the
 * votes list in place.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class WorkoutDetails(
    @Json(name = "Plan")
    val plan: List<Workout>,
    @Json(name = "User")
    val user: NewUser,
    @Json(name = "FileName")
    val file: FileName,
    @Json(name = "votes")
    val votes: MutableList<Vote> = mutableListOf()
) {

    /**
     * Up votes minus down votes: 3 up and 1 down give 2.
     */
    fun votesCount() = votes.filter { it.isUpVote }.size - votes.filter { !it.isUpVote }.size

    fun votingType(userId: String): String{
        val vote = votes.firstOrNull { it.userId == userId }
        return vote?.let { if (it.isUpVote) "1" else "0" } ?: "-1"
    }

    fun toggleVote(userId: String, voteType: String) {

        val foundVoteIndex = votes.indexOfFirst { it.userId == userId }
        if (foundVoteIndex != -1) votes.removeAt(foundVoteIndex)

        // Drops the user's earlier vote first, so each user keeps at most one; any voteType other
        // than "1" is stored as a down vote.
        val newVote = Vote("", userId, "", voteType == "1")
        votes.add(newVote)

    }
}
