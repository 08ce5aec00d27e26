/*
 * Moshi model for the server's code and message pair, aliased below as a general response type.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class AddPlanResponse(@Json(name = "code")
                           var code: Int?,
                           @Json(name = "message")
                           var message : String?
                           )

typealias BaseServerResponse = AddPlanResponse
