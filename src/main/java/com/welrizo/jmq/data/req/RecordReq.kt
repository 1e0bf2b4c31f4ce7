/*
 * Carries a lesson's list of record entries as a Parcelable so it can pass between Android
 * components. Each entry writes its four constructor fields and then duration, and reads them back
 * in the same order.
 */
package com.welrizo.jmq.data.req

import android.os.Parcel
import android.os.Parcelable

/**
 * A finished lesson, sent to record/insert and handed to the finish screen.
 */
class RecordReq(var massageRecordReqs: List<MassageRecordReqsBean>) : Parcelable {

    /**
     * Reads the list through the entry CREATOR; the !! throws if the parcel held a null list.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MassageRecordReqsBean.CREATOR)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(massageRecordReqs)
    }

    override fun describeContents() = 0

    /**
     * Times are in seconds; duration is the counted lesson time.
     */
    class MassageRecordReqsBean(
        var plan_id: Int,
        var plan_name: String,
        var start_timestamp: Int,
        var end_timestamp: Int
    ) : Parcelable {
        var duration: Int = 0

        /**
         * Fields are read in the order writeToParcel writes them, and duration, which is not a
         * constructor parameter, is read last in the body.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt()) {
            duration = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(plan_id)
            parcel.writeString(plan_name)
            parcel.writeInt(start_timestamp)
            parcel.writeInt(end_timestamp)
            parcel.writeInt(duration)
        }

        override fun describeContents() = 0

        /**
         * A companion named CREATOR becomes the static CREATOR field that Parcelable needs, and
         * the outer list reads its entries through it.
         */
        companion object CREATOR : Parcelable.Creator<MassageRecordReqsBean> {
            override fun createFromParcel(parcel: Parcel) = MassageRecordReqsBean(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MassageRecordReqsBean>(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<RecordReq> {
        override fun createFromParcel(parcel: Parcel) = RecordReq(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RecordReq>(size)
    }
}
