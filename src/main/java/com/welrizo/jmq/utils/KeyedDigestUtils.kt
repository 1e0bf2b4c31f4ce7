package com.welrizo.jmq.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs request values with the key shared with the backend: HMAC-SHA1, as lower-case hex.
 */
object KeyedDigestUtils {
    private const val SIGN_KEY = "YOUR_SIGN_KEY"

    @JvmStatic
    fun getKeyedDigestSHA1(value: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(SIGN_KEY.toByteArray(), "HmacSHA1"))
        return mac.doFinal(value.toByteArray()).joinToString("") { String.format("%02x", it) }
    }
}
