package com.welrizo.jmq.data.res

/**
 * A page of the user's lesson records; timestamps and durations are in seconds.
 */
class Records(var resultCode: String, var resultMsg: String, var data: List<DataBean>) {
    private var offset: Int = 0

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    class DataBean(var timestamp: Int, var plan_id: Int, var plan_name: String, var duration: Int)
}
