package com.draravio.ftnshub.data.remote.review

import com.draravio.ftnshub.data.models.AllReviewsResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit interface: both map entries become form fields of one POST to review_listing, resolved
 * against the base URL.
 */
interface ReviewEndPoint {

    /**
     * Method used to get all the app's reviews.
     * @param requestBody The parameters of the request.
     *
     * @return List of review objects.
     */
    @FormUrlEncoded
    @POST("review_listing")
    fun getAllReviews(@FieldMap requestBody: Map<String, String>) : Single<AllReviewsResponse>
}
