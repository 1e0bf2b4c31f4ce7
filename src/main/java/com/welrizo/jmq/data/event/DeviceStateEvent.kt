/*
 * Wraps a device state as a mutable integer; the companion constants give the codes 0 to 5 their
 * state names.
 */
package com.welrizo.jmq.data.event

//设备状态
data class DeviceStateEvent(var state: Int) {
    companion object {
        //待机
        internal const val STANDBY = 0
        //开启
        internal const val START = 1
        //功能模式
        internal const val FUNCTION = 2
        //暂停
        internal const val PAUSE = 3
        //停止
        internal const val STOP = 4
        //错误
        internal const val ERROR = 5
    }
}
