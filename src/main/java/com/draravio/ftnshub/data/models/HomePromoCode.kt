/*
 * Home view entry wrapping a promo code response that must not be null.
 */
package com.draravio.ftnshub.data.models

class HomePromoCode(
        val promoCode: PromoCodeResponse
) : HomeViews()
