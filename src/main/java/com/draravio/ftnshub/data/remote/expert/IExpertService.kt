/*
 * Declares the expert endpoints for Retrofit. Each method is a form-encoded POST whose map entries
 * become the request fields. Its Single carries the decoded model, or for add_review the body as a
 * String. ExpertService is the shown caller and builds every map.
 */
package com.draravio.ftnshub.data.remote.expert

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ExpertResponse
import com.draravio.ftnshub.data.models.ProfileResponse
import com.draravio.ftnshub.data.models.TimeLineResponse
import com.draravio.ftnshub.data.models.TopExpertsResponse
import com.draravio.ftnshub.data.models.WorkoutsResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface IExpertService {

    @FormUrlEncoded
    @POST("provider_list/page:{pageNumber}")
    fun getExperts(@FieldMap requestBody: Map<String,String>,
                   @Path("pageNumber")pageNumber:Int):Single<ExpertResponse>


    @FormUrlEncoded
    @POST("get_top_experts")
    fun getTopExperts(@FieldMap requestBody: Map<String,String>):Single<TopExpertsResponse>

    @FormUrlEncoded
    @POST("search_provider")
    fun searchExpert(@FieldMap requestBody: Map<String,String>):Single<ExpertResponse>

    @FormUrlEncoded
    @POST("get_profile_data")
    fun getExpertProfile(@FieldMap requestBody: Map<String,String>):Single<ProfileResponse>

    @FormUrlEncoded
    @POST("get_post_2")
    fun getExpertTimeLine(@FieldMap requestBody: Map<String,String>):Single<TimeLineResponse>

    @FormUrlEncoded
    @POST("get_filenames")
    fun getFreeAllPlans(@FieldMap requestBody: Map<String,String>):Single<WorkoutsResponse>

    @FormUrlEncoded
    @POST("toggle_plan")
    fun togglePlanFreeOrPrivate(@FieldMap requestBody: Map<String,String>):Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("add_file_name_vote")
    fun addVoteToWorkout(@FieldMap requestBody: Map<String,String>):Single<BaseServerResponse>

    /**
     * Declared as Single<String>, so it needs a proxy whose factory can convert a plain text body.
     * ExpertService uses rawService for this call.
     */
    @FormUrlEncoded
    @POST("add_review")
    fun rateExpert(@FieldMap requestBody: Map<String,String>):Single<String>
}
