package com.welrizo.jmq.data.req

/**
 * Every field is a non-null String, so callers must supply all seven.
 */
data class LoginReq(
    var passport: String,//用户名
    var platform: String,//设备平台
    var password: String,//密码
    var app_id: String,//app_id
    var access_token: String,
    var unionid: String,
    var verifycode: String //验证码
)
