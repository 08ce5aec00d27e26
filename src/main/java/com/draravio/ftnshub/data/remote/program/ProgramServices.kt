/*
 * Turns each program-service call into a map of form fields and forwards it to a Retrofit
 * endpoint, handing back the RxJava Single unchanged so the subscriber chooses threading and error
 * handling. Two endpoint proxies are built lazily from different RemoteServiceFactory instances.
 * Calls declared to return Single<String> go through stringService, and typed responses go through
 * service. Every request except the nutrition lookup carries authorization_key plus a fixed
 * security_key. Retrofit sends nothing until the returned Single is subscribed.
 */
package com.draravio.ftnshub.data.remote.program

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.EditProgramResponse
import com.draravio.ftnshub.data.models.ResponseNotesComment
import com.draravio.ftnshub.data.models.UserType
import com.draravio.ftnshub.data.models.VideoUrlResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class ProgramServices : IProgramServices {

    /**
     * Created on first access and reused after that; Kotlin's lazy is synchronized by default, so
     * concurrent first calls still build only one proxy.
     */
    private val service: ProgramEndPoints by lazy {
        RemoteServiceFactory
            .instance
            .create(ProgramEndPoints::class.java)
    }
    /**
     * Same endpoint interface, built from the factory's stringInstance; sendNoteComment,
     * getNutritionFacts and addNoteToProgram use it, so a new endpoint returning Single<String>
     * belongs here.
     */
    private val stringService: ProgramEndPoints by lazy {
        RemoteServiceFactory
            .stringInstance
            .create(ProgramEndPoints::class.java)
    }

    override fun sendNoteComment(authKey: String, secondUserId: String, notificationId: String, comment: String): Single<String> {
        // Each map entry becomes one form field through @FieldMap; a repeated key in mapOf keeps
        // only its last value.
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "user2id" to secondUserId,
            "notification_id" to notificationId,
            "comment" to comment
        )

        return stringService.sendNoteComment(requestBody)
    }

    override fun getNoteComments(authKey: String, secondUserId: String): Single<ResponseNotesComment> {
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "user2id" to secondUserId
        )

        // The response is typed as ResponseNotesComment, so this call goes through service rather
        // than stringService.
        return service.getNoteComments(requestBody)
    }

    override fun getNutritionFacts(searchItem: String): Single<String> {
        val requestBody = mapOf(
            "beanInputString" to searchItem,
            "detailsExpected" to "true"
        )

        // The URL is absolute and passed through @Url, so it replaces the factory's base URL; it
        // comes from the ftnshub.nutrition.url system property when that is set, otherwise from
        // the built-in default.
        return stringService.getNutritionFacts(System.getProperty("ftnshub.nutrition.url", "https://www.mynetdiary.com/openCatalogFindFoods.do"), requestBody)
    }

    override fun getProgramDetails(authKey: String, fileId: String, userType: String) : Single<EditProgramResponse> {
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "file_name_id" to fileId
        )

        // Expert goes to get_file_contents, while Client and any unrecognised user type both go to
        // get_file_contents_b.
        return when(userType) {
            UserType.Client.type -> service.getClientProgramDetails(requestBody)
            UserType.Expert.type -> service.getExpertProgramDetails(requestBody)
            else -> service.getClientProgramDetails(requestBody)
        }
    }

    /**
     * Method used to get the video URL given its ID.
     * @param authKey The User account key.
     * @param videoId The video URL's id.
     *
     * @return The response holding the video's URL.
     */
    override fun getVideoUrl(authKey: String, videoId: String): Single<VideoUrlResponse> {
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "video_id" to videoId
        )

        return service.getVideoUrl(requestBody)
    }

    /**
     * Method used to update one task item.
     * @param authKey The User account key.
     * @param planId The task ID.
     *
     * @return Server response.
     */
    override fun updateTask(authKey: String, planId: String) : Single<BaseServerResponse> {
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "plan_id" to planId,
            "comment" to "XX"
        )

        return service.updateTask(requestBody)
    }

    override fun addNoteToProgram(authKey: String, planId: String, noteText: String, bestWeight: String): Single<String> {
        // best_weight is passed on exactly as the caller gives it; nothing here formats or checks
        // it.
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "plan_id" to planId,
            "notes" to noteText,
            "best_weight" to bestWeight
        )

        return stringService.sendNoteToProgram(requestBody)
    }
}
