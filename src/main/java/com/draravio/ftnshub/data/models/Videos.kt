/*
 * Lists video variants parsed from JSON, where standard and low resolution share one type and low
 * bandwidth uses another.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Videos(
    @Json(name = "standard_resolution")
    var standardResolution: LowResolution__?,
    @Json(name = "low_bandwidth")
    var lowBandwidth: LowBandwidth?,
    @Json(name = "low_resolution")
    var lowResolution: LowResolution__?
)
