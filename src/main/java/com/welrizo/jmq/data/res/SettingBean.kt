/*
 * Holds a user's profile fields plus user id, device id and device name.
 */
package com.welrizo.jmq.data.res

data class SettingBean (
        var sex:String,
        var height:Int,
        var weight:Int,
        var nickname:String,
        var birthday:String,
        var device_id:String,
        var user_id:Int,
        var device_name:String
)
