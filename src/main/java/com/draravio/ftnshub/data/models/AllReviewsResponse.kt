/*
 * Wraps the review list; body is nullable, so callers must check it.
 */
package com.draravio.ftnshub.data.models

data class AllReviewsResponse(
    val body: List<Review>?
)
