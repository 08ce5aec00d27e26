/*
 * Home view entry carrying an optional expert list, which is null by default.
 */
package com.draravio.ftnshub.data.models

class HomeExperts(
        val expertList: List<TopExpertWrapper>? = null
) : HomeViews()
