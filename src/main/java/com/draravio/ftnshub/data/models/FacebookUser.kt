/*
 * Immutable value holding a user's id, name, email and image URL.
 */
package com.draravio.ftnshub.data.models

data class FacebookUser(
    val id: String,
    val name: String,
    val email: String,
    val imageUrl: String
)
