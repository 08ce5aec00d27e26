/*
 * Wraps BadgesCount; body is nullable and must be checked before use.
 */
package com.draravio.ftnshub.data.models

data class BadgesCountResponse(
    val body: BadgesCount?
)
