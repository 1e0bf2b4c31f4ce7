package com.welrizo.jmq.data.event

/**
 * Posted by BleConnectService when the saved gun's link drops.
 */
data class BleStateEvent(var mac: String)
