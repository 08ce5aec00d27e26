package com.draravio.ftnshub.data.remote.review

import com.draravio.ftnshub.data.models.AllReviewsResponse
import io.reactivex.Single

/**
 * Review access. Unlike the program calls, the caller supplies the security key here.
 */
interface IReviewServices {
    /**
     * Method used to get all the reviews of the app.
     * @param authKey The User account key.
     * @param securityKey The user security key.
     * @return List of the app reviews.
     */
    fun getAllReviews(authKey: String, securityKey: String): Single<AllReviewsResponse>
}
