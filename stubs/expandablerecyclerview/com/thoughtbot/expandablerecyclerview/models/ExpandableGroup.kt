// Stand-in for expandablerecyclerview's ExpandableGroup (com.thoughtbot:expandablerecyclerview): a titled group of child items.
package com.thoughtbot.expandablerecyclerview.models

import android.os.Parcel
import android.os.Parcelable

open class ExpandableGroup<T : Parcelable>(val title: String, val items: List<T>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(title)
        dest?.writeList(items)
    }
}
