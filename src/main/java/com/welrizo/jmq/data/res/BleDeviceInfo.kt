package com.welrizo.jmq.data.res

/**
 * A bound gun as device/insert takes it: the MAC without colons, its type and version.
 */
data class BleDeviceInfo(var device_id: String, var device_type: Int, var device_version: Int)
