/*
 * Wraps the user's timeline entries; body is nullable and may be absent.
 */
package com.draravio.ftnshub.data.models

data class TimeLineResponse(
    val body: List<TimelineData>?
)
