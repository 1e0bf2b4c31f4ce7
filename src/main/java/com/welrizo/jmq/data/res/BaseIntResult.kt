/*
 * Pairs a string result code and message with an integer payload.
 */
package com.welrizo.jmq.data.res

data class BaseIntResult(
    var resultCode: String,
    var resultMsg: String,
    var data: Int,
)
