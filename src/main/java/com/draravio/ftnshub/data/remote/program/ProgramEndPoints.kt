package com.draravio.ftnshub.data.remote.program

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.EditProgramResponse
import com.draravio.ftnshub.data.models.ResponseNotesComment
import com.draravio.ftnshub.data.models.VideoUrlResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ProgramEndPoints {

    /**
     * Method used to get note's comments, if any.
     * @param requestBody The parameters of the request.
     *
     * @return List of comments on a given note.
     */
    @FormUrlEncoded
    @POST("get_comments_notes")
    fun getNoteComments(@FieldMap requestBody: Map<String, String>): Single<ResponseNotesComment>

    /**
     * Method used to get nutrition facts details with a given search item.
     * @param url Server URL to get nutrition facts.
     * @param requestBody The parameters of the request.
     *
     * @return The details provided.
     */
    @Headers("Cache-Control: no-cache", "Postman-Token: 72ee70f1-d017-435a-a766-1ac9d6d9a11d")
    @FormUrlEncoded
    @POST
    fun getNutritionFacts(@Url url: String ,@FieldMap requestBody: Map<String, String>): Single<String>

    /**
     * Method used to get the program data using client end point.
     * @param requestBody The parameters of the request.
     *
     * @return The details of a program for the client.
     */
    @FormUrlEncoded
    @POST("get_file_contents_b")
    fun getClientProgramDetails(@FieldMap requestBody: Map<String, String>): Single<EditProgramResponse>

    /**
     * Method used to get the program data using Expert end point.
     * @param requestBody The parameters of the request.
     *
     * @return The details of a program for the expert.
     */
    @FormUrlEncoded
    @POST("get_file_contents")
    fun getExpertProgramDetails(@FieldMap requestBody: Map<String, String>): Single<EditProgramResponse>

    /**
     * Method used to send a note to be added to a program.
     * @param requestBody The parameters of the request.
     *
     * @return The response of this operation.
     */
    @FormUrlEncoded
    @POST("send_notes")
    fun sendNoteToProgram(@FieldMap requestBody: Map<String, String>): Single<String>

    /**
     * Method used to send a comment on a given note.
     * @param requestBody The parameters of the request.
     *
     * @return The response of this operation.
     */
    @FormUrlEncoded
    @POST("send_notes_comments")
    fun sendNoteComment(@FieldMap requestBody: Map<String, String>): Single<String>

    /**
     * Method used to get object for a given video URL.
     * @param requestBody The parameters of the request.
     *
     * @return Object used to get the URL of the video.
     */
    @FormUrlEncoded
    @POST("get_video")
    fun getVideoUrl(@FieldMap requestBody: Map<String, String>): Single<VideoUrlResponse>

    /**
     * Method used to update the task status on the server.
     * @param requestBody The parameters of the request.
     *
     * @return The server response for this operation.
     */
    @FormUrlEncoded
    @POST("event_complete")
    fun updateTask(@FieldMap requestBody: Map<String, String>): Single<BaseServerResponse>
}
