/*
 * Carries a note with its file, notification, second-user and exercise references between Android
 * components, using a hand-written Parcelable implementation.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcel
import android.os.Parcelable

data class NoteCommentInfo(
    var notes: String?,
    var fileName: String?,
    var notificationId: String?,
    var secondUserId: String?,
    var titleExercise: String?
) : Parcelable {
    /**
     * Reads the five strings in the same order writeToParcel writes them, so reordering either
     * side shifts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notes)
        parcel.writeString(fileName)
        parcel.writeString(notificationId)
        parcel.writeString(secondUserId)
        parcel.writeString(titleExercise)
    }

    /**
     * Returns zero because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding instances; newArray
     * returns nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<NoteCommentInfo> {
        override fun createFromParcel(parcel: Parcel): NoteCommentInfo {
            return NoteCommentInfo(parcel)
        }

        override fun newArray(size: Int): Array<NoteCommentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
