/*
 * Routes OkHttp logging interceptor output to LogUtils.i under the RetrofitClient tag.
 */
package com.welrizo.jmq.net

import com.welrizo.jmq.utils.LogUtils

import okhttp3.logging.HttpLoggingInterceptor

internal object RetrofitLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtils.i("RetrofitClient", message)
    }
}
