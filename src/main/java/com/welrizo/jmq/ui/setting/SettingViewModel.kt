/*
 * Sends the locally stored profile to the server. uploadNewUserInfo first makes sure a nickname
 * exists, then builds a UserReq from AppPreferences values, turns it into JSON and posts it
 * through updateUserInfo on RetrofitClient's service, with RxSchedulerHelper switching threads;
 * the success callback does nothing with the result.
 */
package com.welrizo.jmq.ui.setting

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.welrizo.jmq.data.req.UserReq
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.utils.AppPreferences

import okhttp3.MediaType
import okhttp3.RequestBody

class SettingViewModel : ViewModel() {
    fun loadUserData() {

    }

    fun uploadNewUserInfo() {
        // The default nickname is "jmq-" plus the user id, so id 42 gives "jmq-42". It is saved,
        // so the read below sees it.
        if (AppPreferences.getNickName().isEmpty()) {
            AppPreferences.saveNickName("jmq-" + AppPreferences.getUserId())
        }
        // UserReq takes its fields by position, so this order has to follow its constructor.
        val userJson =
            Gson().toJson(UserReq(
                AppPreferences.getGender(),
                170,
                60,
                AppPreferences.getNickName(),
                AppPreferences.getBirth(),
                AppPreferences.getMachineMac()
            ))
        // Sent as a raw body with the application/json media type.
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), userJson)
        RetrofitClient.service.updateUserInfo(requestBody)
            .compose(RxSchedulerHelper.io_main<BaseIntResult>())
            .subscribe(object :
                BaseResultCallBack<BaseIntResult>() {
                override fun onSuccess(data: BaseIntResult) {

                }
            })
    }
}
