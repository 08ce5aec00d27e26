/*
 * Immutable data class with value equality over id, name and imageUrl.
 */
package com.draravio.ftnshub.data.models

data class InstagramUser(val id: String, val name: String, val imageUrl: String)
