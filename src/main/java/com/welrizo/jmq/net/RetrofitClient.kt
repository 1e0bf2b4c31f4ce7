/*
 * Builds one Retrofit instance when the object is first accessed and exposes the ApiService
 * implementation created from it. Every request passes through a single OkHttp interceptor. It
 * reads X-TOKEN from AppPreferences and builds the User-Agent again on each call, so a token saved
 * after startup reaches later requests.
 */
package com.welrizo.jmq.net

import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.AppUtils
import com.welrizo.jmq.utils.NetworkUtils

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitClient {

    /**
     * Sets only the connect timeout; read and write timeouts keep OkHttp's defaults.
     */
    private const val DEFAULT_TIMEOUT = 5L

    private val mRetrofit: Retrofit

    private fun initOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

        builder.addInterceptor { chain ->
            val request = chain.request()

            // header replaces any value already set under that name; method re-applies the
            // original verb and body unchanged.
            val requestBuilder = request.newBuilder()
                    .header("X-TOKEN", AppPreferences.getUserToken())
                    .header("User-Agent", getUserAgent())
                    .method(request.method(), request.body())
            chain.proceed(requestBuilder.build())
        }
        return builder.build()
    }

     /**
      * Created on first use, after init has already assigned mRetrofit.
      */
     val service:ApiService by lazy {
       mRetrofit.create(ApiService::class.java)
    }

    /**
     * Yields "<network type>; jmq/<version name>; " followed by the system http.agent value. A header
     * value takes printable ASCII only, so any other character (a localized model name) goes as \uXXXX.
     */
    internal fun getUserAgent(): String {
        var userAgent = String.format(Locale.CHINA, "%s; %s/%s; ",
                NetworkUtils.getNetworkType().toString(),
                "jmq",
                AppUtils.getAppVersionName())
        userAgent += System.getProperty("http.agent")
        return userAgent.replace(Regex("[^ -~]")) { "\\u%04x".format(it.value[0].code) }
    }


    init {
        mRetrofit = Retrofit.Builder()
                .baseUrl(NetConstants.server("https://jmq.welrizo.com/"))
                .client(initOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
