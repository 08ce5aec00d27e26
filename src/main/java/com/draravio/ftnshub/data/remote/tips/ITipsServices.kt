/*
 * Contract for the tips feature: fetching all tips, voting on one, and posting a comment or reply,
 * each answered once through a Single.
 */
package com.draravio.ftnshub.data.remote.tips

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.TipsResponse

import io.reactivex.Single

interface ITipsServices {

    fun getAllTips(authKey : String) : Single<TipsResponse>

    fun addATipVote(authKey : String, tipId : String, voteType: String) : Single<BaseServerResponse>

    fun addCommentOrReply(authKey : String, tipId : String, comment : String, isReply : Boolean = false, parentId : String = "-1") : Single<BaseServerResponse>
}
