/*
 * Holds mutable user profile fields together with a device id.
 */
package com.welrizo.jmq.data.req

data class UserReq(
    var sex: String,
    var height: Int,
    var weight: Int,
    var nickname: String,
    var birthday: String,
    var device_id: String,
)
