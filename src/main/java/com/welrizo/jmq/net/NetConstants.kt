package com.welrizo.jmq.net

/**
 * Error codes are strings and are compared as strings, so the leading zeros in 000000 matter.
 */
object NetConstants {
    const val KEY_USER_ID = "user_id"   // 用于请求业务的key


    /* 错误码 */

    // 请求的 access_token 不存在或者过期
    const val ERRNO_TOKEN_FAIL = "400401"
    // 请求成功
    const val ERRNO_SUCCESS = "000000"
    // 短息验证模块 验证码为空
    const val ERRNO_VERIFY_CODE_EMPTY = "400108"   // error_code
    // 短息验证模块 校验验证码失败
    const val ERRNO_VERIFY_CODE_ERROR = "400109"   // error_code
    // 账号已存在
    const val ERRNO_ACCOUNT_EXISTED = "1002"
    // 手机号账号不存在
    const val ERRNO_ACCOUNT_NOT_EXISTED = "400104"

    // 授权凭证，该字段的值为 appid
    const val WE_CHAT_KEY_APP_ID = "appid"
    // 授权凭证，该字段的值为 secret
    const val WE_CHAT_KEY_SECRET = "secret"
    // 授权凭证，该字段的值为 code
    const val WE_CHAT_KEY_CODE = "code"
    // 授权类型，该字段的值为：authorization_code
    const val WE_CHAT_KEY_GRANT_TYPE = "grant_type"
    /**
     * The value for WE_CHAT_KEY_GRANT_TYPE. The other WE_CHAT_KEY entries are only query keys.
     */
    const val WE_CHAT_VALUE_GRANT_TYPE = "authorization_code"


    /**
     * Query keys for getWeChatInfo.
     */
    const val WE_CHAT_KEY_ACCESS_TOKEN = "access_token"
    const val WE_CHAT_KEY_OPEN_ID = "openid"

    const val WE_CHAT_KEY_UNION_ID = "unionid"

    /**
     * The "jmq.server" system property (e.g. "http://127.0.0.1:8080/") points the backend, WeChat's API and OSS at
     * one machine; without it each keeps its own address.
     */
    @JvmStatic
    fun server(defaultUrl: String): String = System.getProperty("jmq.server") ?: defaultUrl
}
