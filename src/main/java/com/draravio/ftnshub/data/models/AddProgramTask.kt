/*
 * Moshi model for one exercise task in a program, every field a nullable string, made Parcelable
 * so tasks can travel between Android components. Writing and reading share one nine-field
 * sequence: writeToParcel writes the fields in declaration order, the Parcel constructor reads
 * them back in that order, and CREATOR rebuilds instances on the receiving side.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class AddProgramTask(@Json(name = "title")
                          var title : String?,
                          @Json(name = "description")
                          var description :String?,
                          @Json(name = "video_id")
                          var videoId : String?,
                          @Json(name = "best_weight")
                          var bestWeight : String?,
                          @Json(name = "notes")
                          var notes : String?,
                          @Json(name = "notes_count")
                          var notesCount : String?,
                          @Json(name = "id")
                          var id : String?,
                          @Json(name = "plan_id")
                          var planId : String?,
                          @Json(name = "completion_status")
                          var completionStatus : String?,
) : Parcelable {
    /**
     * Values are read by position, so this order must match writeToParcel exactly; any mismatch
     * silently shifts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(videoId)
        parcel.writeString(bestWeight)
        parcel.writeString(notes)
        parcel.writeString(notesCount)
        parcel.writeString(id)
        parcel.writeString(planId)
        parcel.writeString(completionStatus)
    }

    /**
     * Zero means the contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<AddProgramTask> {
        override fun createFromParcel(parcel: Parcel): AddProgramTask {
            return AddProgramTask(parcel)
        }

        /**
         * Entries start null and are filled in by the caller.
         */
        override fun newArray(size: Int): Array<AddProgramTask?> {
            return arrayOfNulls(size)
        }
    }
}
