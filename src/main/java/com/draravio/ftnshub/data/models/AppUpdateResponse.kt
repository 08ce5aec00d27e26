/*
 * Top-level update-check reply; body is declared non-null, unlike most envelopes here.
 */
package com.draravio.ftnshub.data.models

data class AppUpdateResponse(
    val body: AppUpdateResponseBody
)
