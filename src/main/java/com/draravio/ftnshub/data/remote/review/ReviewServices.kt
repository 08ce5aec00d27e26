package com.draravio.ftnshub.data.remote.review

import com.draravio.ftnshub.data.models.AllReviewsResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single

class ReviewServices : IReviewServices {

    /**
     * Created on first use, so Retrofit builds the proxy only when reviews are first requested.
     */
    private val service: ReviewEndPoint by lazy {
        RemoteServiceFactory
            .instance
            .create(ReviewEndPoint::class.java)
    }

    /**
     * Method used to get all the reviews of the app.
     * @param authKey The User account key.
     * @param securityKey The user security key.
     * @return List of the app reviews.
     */
    override fun getAllReviews(authKey: String, securityKey: String) : Single<AllReviewsResponse> {
        // Both keys come from the caller and are sent unchanged. Empty strings are not rejected
        // here.
        val requestBody = mapOf(
            "authorization_key" to authKey,
            "security_key" to securityKey
        )

        return service.getAllReviews(requestBody)
    }
}
