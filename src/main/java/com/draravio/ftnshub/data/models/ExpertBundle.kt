/*
 * Wraps only an expert id so it can be passed as a Parcelable.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class ExpertBundle(val id: String) : Parcelable
