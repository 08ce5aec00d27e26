package com.draravio.ftnshub.data.remote.program

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.EditProgramResponse
import com.draravio.ftnshub.data.models.ResponseNotesComment
import com.draravio.ftnshub.data.models.VideoUrlResponse
import io.reactivex.Single

/**
 * Contract for the program-related remote calls. Every method returns a Single, so each call
 * yields exactly one result or one error. Methods typed Single<String> hand back the raw response
 * body for the caller to interpret, while the others return parsed model objects. Parameters are
 * plain strings and are passed through as given. No method here checks for empty IDs or keys
 * before sending.
 */
interface IProgramServices {
    /**
     * Method used to add a note for the given program.
     * @param authKey The User account key.
     * @param planId The program's ID which the note data are related to.
     * @param noteText The text of the note to add.
     * @param bestWeight The best weight feedback that the user added.
     *
     * @return The server response as a string.
     */
    fun addNoteToProgram(authKey: String,
                         planId: String,
                         noteText: String,
                         bestWeight: String): Single<String>

    /**
     * Method used to get all the comments of a note.
     * @param authKey The User account key.
     * @param secondUserId The second ID used in the note database table.
     *
     * @return the list of comments for a given note.
     */
    fun getNoteComments(authKey: String, secondUserId: String): Single<ResponseNotesComment>

    /**
     * Method used to query the nutrition facts for the provided search item.
     * @param searchItem The food item to search.
     *
     * @return Search item's details.
     */
    fun getNutritionFacts(searchItem: String): Single<String>

    /**
     * Method used to get all the details of the given file ID.
     * @param authKey The User account key.
     * @param fileId The file name ID of the program.
     * @param userType The type of the user who is using the app.
     *
     * @return Program details.
     */
    fun getProgramDetails(authKey: String, fileId: String, userType: String): Single<EditProgramResponse>

    /**
     * Method used to get the video URL given its ID.
     * @param authKey The User account key.
     * @param videoId The video URL's id.
     *
     * @return The response holding the video's URL.
     */
    fun getVideoUrl(authKey: String, videoId: String): Single<VideoUrlResponse>

    /**
     * Method used to send a comment for a given note.
     * @param authKey The User account key.
     * @param secondUserId The second ID used in the note database table.
     * @param notificationId The note's ID.
     * @param comment The comment text.
     *
     * @return The server response as a string.
     */
    fun sendNoteComment(authKey: String,
                        secondUserId: String,
                        notificationId: String,
                        comment: String): Single<String>

    /**
     * Method used to update one task item.
     * @param authKey The User account key.
     * @param planId The task ID.
     *
     * @return Server response.
     */
    fun updateTask(authKey: String, planId: String): Single<BaseServerResponse>
}
