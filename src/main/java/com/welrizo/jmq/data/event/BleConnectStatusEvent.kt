package com.welrizo.jmq.data.event

/**
 * Posted when the gun is bound (1) or unbound (0).
 */
data class BleConnectStatusEvent(var status: Int)
