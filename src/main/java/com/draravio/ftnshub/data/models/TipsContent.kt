/*
 * Models a parcelable tip article parsed from JSON, with author, comments and a mutable vote list
 * that the vote methods read and rewrite per user.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TipsContent(
        @Json(name = "Article")
        val article: Article,

        @Json(name = "User")
        var user: NewUser,

        @field:Json(name = "votes")
        val votes: MutableList<Vote> = mutableListOf(),

        @field:Json(name = "comments")
        val comments: MutableList<TipComment>,

        var isExpanded: Boolean = false
):Parcelable{
        /**
         * Net score, upvotes minus downvotes: three up and one down gives 2, and an empty list
         * gives 0.
         */
        fun votesCount(): Int{
                return votes.filter { it.isUpVote }.size - votes.filter { !it.isUpVote }.size
        }
        /**
         * Returns "1", "0" or "-1" for the user's first upvote, downvote, or no vote.
         */
        fun votingType(userId: String): String{
                val vote = votes.firstOrNull { it.userId.equals(userId) }
                if(vote != null){
                        return if(vote.isUpVote) "1"
                        else "0"
                }
                return "-1"
        }
        /**
         * Replaces the user's first vote with a new one, and any voteType but "1" is stored as a
         * downvote.
         */
        fun toggleVote(userId: String, voteType: String){
                val index = votes.indexOfFirst { it.userId.equals(userId) }
                if(index != -1){
                        votes.removeAt(index)
                }
                votes.add(Vote(
                        userId = userId,
                        articleId = article.id,
                        isUpVote = voteType == "1",
                        id = ""
                ))
        }
}
