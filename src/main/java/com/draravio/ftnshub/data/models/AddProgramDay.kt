package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * Keys are capitalized day names; a missing day stays null rather than an empty list.
 */
data class AddProgramDay(
    @Json(name = "Sunday")
    var Sunday: List<AddProgramTask>?,
    @Json(name = "Monday")
    var Monday : List<AddProgramTask>?,
    @Json(name = "Tuesday")
    var Tuesday : List<AddProgramTask>?,
    @Json(name = "Wednesday")
    var Wednesday : List<AddProgramTask>?,
    @Json(name = "Thursday")
    var Thursday : List<AddProgramTask>?,
    @Json(name = "Friday")
    var Friday : List<AddProgramTask>?,
    @Json(name = "Saturday")
    var Saturday : List<AddProgramTask>?
)
