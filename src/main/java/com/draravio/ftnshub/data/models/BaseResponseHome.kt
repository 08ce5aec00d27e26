package com.draravio.ftnshub.data.models

/**
 * Feed and comment listings share this envelope; promoCode is null when no promotion runs.
 */
data class BaseResponseHome(
    val body: List<HomeBody>,
    val promoCode: PromoCodeResponse?
)
