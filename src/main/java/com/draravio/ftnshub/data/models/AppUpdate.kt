package com.draravio.ftnshub.data.models

/**
 * build is the minimum supported build number, sent as a string.
 */
data class AppUpdate(
    val active: Boolean,
    val isForce: Boolean,
    val build: String
)
