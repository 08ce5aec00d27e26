/*
 * Pairs one week's days with a local expanded flag, false by default.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

data class AddProgramWeek(
        @Json(name = "week")
        var week: AddProgramDay?,
         var isExpanded : Boolean = false
    )
