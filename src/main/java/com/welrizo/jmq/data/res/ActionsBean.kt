/*
 * Carries one lesson action between screens as a Parcelable; the Parcel constructor must read the
 * five fields in exactly the order writeToParcel writes them.
 */
package com.welrizo.jmq.data.res

import android.os.Parcel
import android.os.Parcelable

/**
 * One action of a lesson: its seconds, the gun's speed level and the demo image's asset name.
 */
class ActionsBean(
    var title: String,
    var duration: Int,
    var speed_level: Int,
    var desc: String,
    var demo_img: String
) : Parcelable {

    /**
     * The !! only satisfies Kotlin's non-null types; writeToParcel never writes a null string,
     * since all three string fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(duration)
        parcel.writeInt(speed_level)
        parcel.writeString(desc)
        parcel.writeString(demo_img)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ActionsBean> {
        override fun createFromParcel(parcel: Parcel) = ActionsBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ActionsBean>(size)
    }
}
