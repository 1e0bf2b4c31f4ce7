package com.welrizo.jmq.listener

/**
 * Result of a resource zip download: the version that was unpacked, or a failure.
 */
interface DownloadCallback {
    fun onSuccess(version: Int)
    fun onFiled()
}
