/*
 * Pairs a title and a body, made Parcelable by @Parcelize for passing in Bundles.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificationCustomModel(val title:String,val body:String):Parcelable
{
}
