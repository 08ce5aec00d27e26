/*
 * A Parcelable user record with an id, a name, an optional email, an image URL and a social type.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading for each constructor property.
 */
@Parcelize
data class BundleUser(val id: String,
                      val name: String,
                      val email: String?,
                      val imageUrl: String,
                      val socialType: String = ""
) : Parcelable
