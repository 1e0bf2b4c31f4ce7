/*
 * Parcelable lesson detail passed between screens, holding its actions as a typed list of
 * ActionsBean.
 */
package com.welrizo.jmq.data.res

import android.os.Parcel
import android.os.Parcelable

/**
 * `<lesson id>.json`: a lesson and its actions; durations are in seconds, images are asset names without ".jpg".
 */
class LessonDetailBean(
    var id: Int,
    var name: String,
    var level: String,
    var duration: Int,
    var suggestion: String,
    var equipment: String,
    var adaptor: String,
    var intro_img: String,
    var equip_img: String,
    var actions: List<ActionsBean>
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; swapping two reads of one type
     * would swap their values, and a type mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString()!!,
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.createTypedArrayList(ActionsBean.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(level)
        parcel.writeInt(duration)
        parcel.writeString(suggestion)
        parcel.writeString(equipment)
        parcel.writeString(adaptor)
        parcel.writeString(intro_img)
        parcel.writeString(equip_img)
        // The actions list goes last and is rebuilt through ActionsBean.CREATOR, so each action is
        // flattened by its own writeToParcel.
        parcel.writeTypedList(actions)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LessonDetailBean> {
        override fun createFromParcel(parcel: Parcel) = LessonDetailBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<LessonDetailBean>(size)
    }
}
