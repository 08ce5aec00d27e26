/*
 * Holds the Android platform entry of the update-check reply.
 */
package com.draravio.ftnshub.data.models

data class AppUpdateResponseBody(
    val platformAndroid: PlatformAndroid
)
