package com.welrizo.jmq.data.res

/**
 * The version check's reply: the newest json and image resource versions for Android.
 */
data class AppVersionBean(var resultCode: String, var resultMsg: String, var data: DataBean) {
    data class DataBean(var resource_android_version: Int, var image_android_version: Int)
}
