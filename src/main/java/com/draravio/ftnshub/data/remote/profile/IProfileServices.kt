/*
 * Declares the profile-related remote calls: plans, timeline, profile read and edit, logout, and
 * deleting or changing the state of posts and programs. Each call takes the caller's authorization
 * key and returns an Rx Single. updateUserProfile takes every field as a String, including price
 * data already serialized to JSON, and yields the raw response text rather than a parsed model.
 */
package com.draravio.ftnshub.data.remote.profile

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ProfileResponse
import com.draravio.ftnshub.data.models.ResponsePlans
import com.draravio.ftnshub.data.models.TimeLineResponse
import io.reactivex.Single

interface IProfileServices {

    fun getUserPlans(authKey:String,planType: String,userType:String): Single<ResponsePlans>
    fun getUserTimeline(authKey:String): Single<TimeLineResponse>
    fun getUserProfile(authKey:String, userId:String): Single<ProfileResponse>
    /**
     * In ProfileServices, imageUrl is uploaded only when it is non-empty and does not contain
     * http; otherwise no image part is sent.
     */
    fun updateUserProfile(
        authKey:String,
        bio: String,
        mobileNum: String,
        fullname: String,
        email: String,
        programPriceJson: String,
        nutritionPriceJson: String,
        height: String,
        weight: String,
        age: String,
        daily_activity: String,
        imageUrl: String
    )
            : Single<String>
    fun logout(authKey:String): Single<BaseServerResponse>
    fun deletePost(authKey: String, postId: String): Single<BaseServerResponse>
    fun deleteProgram(authKey: String, fileId: String): Single<BaseServerResponse>
    fun changeProgramState(authKey: String, programId: String, programState: String): Single<BaseServerResponse>
}
