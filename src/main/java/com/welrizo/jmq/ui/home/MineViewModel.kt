/*
 * Loads the profile settings over the network and hands them to MineFragment through LiveData.
 */
package com.welrizo.jmq.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welrizo.jmq.data.res.SettingBean
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxResultCompat

class MineViewModel : ViewModel() {
    var  response = MutableLiveData<SettingBean>()

    /**
     * Each call starts a new request and returns the same LiveData. Only onSuccess posts, so a
     * failed request keeps the previous value; postValue lets the callback post from any thread.
     */
    fun loadUserInfo(): LiveData<SettingBean>?{
        RetrofitClient.service.loadSettingInfo()
            .compose(RxResultCompat.handleResult())
            .subscribe(object : BaseResultCallBack<SettingBean>() {
                override fun onSuccess(m: SettingBean) {
                    response.postValue(m)
                }
            })
        return  response

    }
}
