/*
 * Expandable-list group for one day: name becomes the group title and daysInfo its AddProgramTask
 * items, which writeToParcel flattens into a Parcel.
 */
package com.draravio.ftnshub.data.models

import android.os.Parcel
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

data class DayModal(
    var name:String,
    var daysInfo:List<AddProgramTask>
) : ExpandableGroup<AddProgramTask>(name,daysInfo){


        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(title)
            // A null list still writes a flag byte and a size, so the field order stays fixed.
            if (items == null) {
                dest?.writeByte(0.toByte());
                dest?.writeInt(0);
            } else {
                dest?.writeByte(1.toByte());
                dest?.writeInt(items.size);
                // The item class is written only for a non-empty list, taken from the first item.
                if (items.size > 0) {
                    val itemClass = items[0].javaClass
                    dest?.writeSerializable(itemClass)
                }
                dest?.writeList(items);
            }
        }
    }
