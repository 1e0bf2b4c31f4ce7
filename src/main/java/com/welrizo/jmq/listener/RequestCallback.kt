/*
 * Reports a request's result as MutableLiveData on success, or an error string.
 */
package com.welrizo.jmq.listener

import androidx.lifecycle.MutableLiveData

interface RequestCallback<T> {
    fun onSuccess(data: MutableLiveData<T>)
    fun onFiled(e: String)
}
