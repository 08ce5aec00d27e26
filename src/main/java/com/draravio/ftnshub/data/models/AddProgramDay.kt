/*
 * Moshi model for one program week keyed by capitalized English day names, each holding that day's
 * task list; a day absent from the JSON parses as null rather than an empty list.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class AddProgramDay(
    @Json(name = "Sunday")
    var sunday: MutableList<AddProgramTask>?,
    @Json(name = "Monday")
    var monday : MutableList<AddProgramTask>?,
    @Json(name = "Tuesday")
    var tuesday : MutableList<AddProgramTask>?,
    @Json(name = "Wednesday")
    var wednesday : MutableList<AddProgramTask>?,
    @Json(name = "Thursday")
    var thursday : MutableList<AddProgramTask>?,
    @Json(name = "Friday")
    var friday : MutableList<AddProgramTask>?,
    @Json(name = "Saturday")
    var saturday : MutableList<AddProgramTask>?
)
