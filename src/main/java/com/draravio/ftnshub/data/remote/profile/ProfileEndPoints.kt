/*
 * Retrofit interface that maps each profile operation to a POST on a relative path. All but one
 * method send form-url-encoded fields from a string map, so the caller chooses every field name.
 * updateUserProfile instead sends a multipart body built from a map of RequestBody parts plus an
 * optional image part. Method names do not always match the paths, so check the annotation when
 * tracing a server route.
 */
package com.draravio.ftnshub.data.remote.profile

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ProfileResponse
import com.draravio.ftnshub.data.models.ResponsePlans
import com.draravio.ftnshub.data.models.TimeLineResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ProfileEndPoints {

    /**
     * This method posts to get_file even though it is named getPlans; the parsed response is
     * ResponsePlans.
     */
    @FormUrlEncoded
    @POST("get_file")
    fun getPlans(@FieldMap requestBody: Map<String, String>): Single<ResponsePlans>


    @FormUrlEncoded
    @POST("get_post")
    fun getUserTimeline(@FieldMap requestBody: Map<String, String>): Single<TimeLineResponse>

    @FormUrlEncoded
    @POST("get_profile_data")
    fun getUserProfile(@FieldMap requestBody: Map<String, String>): Single<ProfileResponse>

    @Multipart
    @POST("profile_edit")
    fun updateUserProfile(@PartMap requestBody: Map<String, @JvmSuppressWildcards RequestBody?>,
                          @Part image: MultipartBody.Part?): Single<String>

    @FormUrlEncoded
    @POST("logout")
    fun logout(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("delete_post")
    fun deleteUserPost(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    /**
     * Program deletion posts to delete_file and program state changes post to
     * toggle_file_name_status.
     */
    @FormUrlEncoded
    @POST("delete_file")
    fun deleteProgram(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

    @FormUrlEncoded
    @POST("toggle_file_name_status")
    fun updateProgramState(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>

}
