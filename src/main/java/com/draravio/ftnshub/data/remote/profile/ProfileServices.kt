/*
 * Implements IProfileServices on top of a lazily created ProfileEndPoints proxy. Each form call
 * builds a map with the caller's authorization key, a fixed security_key string and its own
 * fields, then returns the endpoint's Single unchanged. The profile edit instead wraps every field
 * in a multipart RequestBody and adds several fixed fields. It attaches an image part only when
 * imageUrl looks like a local path.
 */
package com.draravio.ftnshub.data.remote.profile

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ProfileResponse
import com.draravio.ftnshub.data.models.ResponsePlans
import com.draravio.ftnshub.data.models.TimeLineResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileServices: IProfileServices {

    private val service: ProfileEndPoints by lazy {
        RemoteServiceFactory.instance.create(ProfileEndPoints::class.java)
    }

    override fun getUserPlans(authKey: String, planType: String, userType: String): Single<ResponsePlans> {
        // The interface's planType and userType are sent under the keys type and usertype.
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "type" to planType,
            "usertype" to userType
        )
        return service.getPlans(body)
    }

    override fun getUserTimeline(authKey: String): Single<TimeLineResponse> {
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER"
        )
        return service.getUserTimeline(body)
    }

    override fun getUserProfile(authKey: String, userId: String): Single<ProfileResponse> {
        // The key is spelled userid, with no underscore, unlike most other keys in this class.
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "userid" to userId
        )
        return service.getUserProfile(body)
    }

    override fun updateUserProfile(
        authKey: String,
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
    ): Single<String> {

        // Stays null for an empty or http-containing imageUrl, so the multipart request carries
        // text fields only.
        var fileBodyPart: MultipartBody.Part? = null

        // LinkedHashMap keeps parts in insertion order, so the request lists them in the order
        // assigned below. Values are nullable only to match the endpoint's parameter type; every
        // value set here is non-null.
        val body = LinkedHashMap<String , RequestBody?>()

        body["authorization_key"] = makeRequestBody(authKey)
        body["security_key"] = makeRequestBody("SECURITY_KEY_PLACEHOLDER")
        body["bio"] = makeRequestBody(bio)
        // These three fields carry fixed literals rather than caller input.
        body["week_type"] = makeRequestBody("X")
        body["plan_type"] = makeRequestBody("plan_type")
        body["price"] = makeRequestBody("0")
        body["mobile_no"] = makeRequestBody(mobileNum)
        body["fullname"] = makeRequestBody(fullname)
        body["email"] = makeRequestBody(email)
        // These two keys are capitalized, unlike the rest. The JSON strings are forwarded
        // verbatim, without being parsed here.
        body["ProgramPriceJson"] = makeRequestBody(programPriceJson)
        body["NutritionPriceJson"] = makeRequestBody(nutritionPriceJson)
        body["weight"] = makeRequestBody(weight)
        body["height"] = makeRequestBody(height)
        body["age"] = makeRequestBody(age)
        body["daily_activity"] = makeRequestBody(daily_activity)
        // Only local file paths are uploaded; remote URLs are left as they are
        if (imageUrl.isNotEmpty() && !imageUrl.contains("http")){
            val file = File(imageUrl)
            // The part is named image and always carries the same file name, whatever the local
            // file is called. OkHttp reads the file's bytes when the request body is written, not
            // here.
            fileBodyPart = MultipartBody.Part.createFormData(
                "image",
                "swift_file1.jpeg",
                RequestBody.create(MediaType.parse("multipart/form-data"), file)
            )
        }

        return service.updateUserProfile(body, fileBodyPart)
    }

    /**
     * Every text field of the profile edit goes through here, so they all share one media type.
     */
    private fun makeRequestBody(param : String) : RequestBody {
        return RequestBody.create(MediaType.parse("multipart/form-data"), param)
    }

    override fun logout(authKey: String): Single<BaseServerResponse> {
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER"
        )
        return service.logout(body)
    }

    override fun deletePost(authKey: String, postId: String): Single<BaseServerResponse> {

        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "post_id" to postId
        )
        return service.deleteUserPost(body)
    }

    override fun deleteProgram(authKey: String, fileId: String): Single<BaseServerResponse> {
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "file_id" to fileId
        )
        return service.deleteProgram(body)
    }

    /**
     * programId is sent as file_name_id and programState as is_public, passed through unchanged as
     * a string.
     */
    override fun changeProgramState(authKey: String, programId: String, programState: String): Single<BaseServerResponse> {
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "file_name_id" to programId,
            "is_public" to programState
        )
        return service.updateProgramState(body)
    }

}
