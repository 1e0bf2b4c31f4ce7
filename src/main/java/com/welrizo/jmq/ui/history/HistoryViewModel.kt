/*
 * Fetches a page of records and exposes them through one LiveData that the same instance returns
 * on every call.
 */
package com.welrizo.jmq.ui.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welrizo.jmq.data.res.Records
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.NetConstants
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper

class HistoryViewModel : ViewModel() {

    private val historyData = MutableLiveData<Records>()

    fun loadHistoryData(timestamp: Int, offset: Int, pageSize: Int):LiveData<Records>{
        RetrofitClient.service.getPersonRecords(timestamp, offset, pageSize)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<Records>() {
                override fun onSuccess(m: Records) {
                    if (m.resultCode == NetConstants.ERRNO_SUCCESS) {
                        // Only success responses are published; on any other code the LiveData
                        // keeps its previous value. Each call returns the same object before its
                        // request completes.
                        historyData.value = m
                    }
                }
            })
        return historyData
    }

}
