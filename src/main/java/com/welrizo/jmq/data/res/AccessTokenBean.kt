/*
 * Holds an access token with its expiry, refresh token and user identifiers.
 */
package com.welrizo.jmq.data.res

data class AccessTokenBean(
    var access_token: String, //访问令牌
    var expires_in: Int,//	access_token超时时间
    var refresh_token: String,//	用户刷新access_token
    var openid: String,//	授权用户唯一标识
    var scope: String,//	用户授权的作用域
    var unionid: String,
)
