/*
 * Builds form-field maps for expert, plan and review requests and passes them to Retrofit proxies
 * of IExpertService, returning each call's Single unchanged. Both proxies are created lazily on
 * first use. rateExpert goes through the string-returning proxy, and every other method goes
 * through the one that yields typed response models. Some methods take the security key from the
 * caller, while the rest fill in a fixed string.
 */
package com.draravio.ftnshub.data.remote.expert

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.ExpertResponse
import com.draravio.ftnshub.data.models.ProfileResponse
import com.draravio.ftnshub.data.models.TimeLineResponse
import com.draravio.ftnshub.data.models.TopExpertsResponse
import com.draravio.ftnshub.data.models.WorkoutsResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class ExpertService {

    /**
     * Typed proxy, built from RemoteServiceFactory.instance the first time a method reads it and
     * reused after that.
     */
    private val service: IExpertService by lazy {
        RemoteServiceFactory.instance.create(IExpertService::class.java)
    }
    // Backed by the factory instance that returns raw string bodies
    private val rawService by lazy {
        RemoteServiceFactory.stringInstance.create(IExpertService::class.java)
    }


    /**
     * Goes through rawService, which matches the Single<String> type that add_review is declared
     * with. The rating and review are sent exactly as given, with no checks.
     */
    fun rateExpert(authKey:String,secondUserId:String,rating:String,
                   review:String,shareId:String):Single<String>{
        val body = mapOf(
            "authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "user2id" to secondUserId,
            "rating" to rating,
            "share_id" to shareId,
            "review" to review
        )
        return rawService.rateExpert(body)
    }

    /**
     * pageNumber is not a form field but is placed into the URL path, so page 3 posts to
     * provider_list/page:3.
     */
    fun getExperts(authKey: String,securityKey: String,pageNumber: Int): Single<ExpertResponse>{
        val body = mapOf("authorization_key" to authKey, "security_key" to securityKey)
        return service.getExperts(body,pageNumber)
    }


    fun getTopExperts(authKey: String): Single<TopExpertsResponse>{
        val body = mapOf("authorization_key" to authKey, "security_key" to "SECURITY_KEY_PLACEHOLDER")
        return service.getTopExperts(body)
    }

    /**
     * keyword is sent as given, so an empty keyword still goes out as a form field.
     */
    fun searchExpert(authKey: String,securityKey: String,keyword:String):Single<ExpertResponse>{
        val body = mapOf("authorization_key" to authKey,
            "security_key" to securityKey,
            "keyword" to keyword)
        return service.searchExpert(body)
    }

    fun getExpertProfile(authKey: String,userId: String,securityKey: String):Single<ProfileResponse>{
        val body = mapOf("authorization_key" to authKey,
            "userid" to userId,
            "security_key" to securityKey)
        return service.getExpertProfile(body)
    }


    fun getExpertTimeLine(authKey: String,userId: String):Single<TimeLineResponse>{
        val body = mapOf("authorization_key" to authKey,
            "userid" to userId,
            "security_key" to "SECURITY_KEY_PLACEHOLDER")
        return service.getExpertTimeLine(body)
    }

    fun getFreePlans(authKey: String):Single<WorkoutsResponse>{
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER")
        return service.getFreeAllPlans(body)
    }

    /**
     * planId travels under file_name_id and isPublic under is_public, both as strings the caller
     * has already formatted.
     */
    fun togglePlanPrivateOrPublich(authKey: String,planId: String,isPublic:String):Single<BaseServerResponse>{
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "file_name_id" to planId,
            "is_public" to isPublic)
        return service.togglePlanFreeOrPrivate(body)
    }

    /**
     * Uses the same file_name_id key as the toggle call, and the vote direction is sent unchanged
     * under is_up.
     */
    fun addVoteToWorkout(authKey: String,planId: String,voteType: String):Single<BaseServerResponse>{
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "file_name_id" to planId,
            "is_up" to voteType)
        return service.addVoteToWorkout(body)
    }
}
