/*
 * Backs the login screen. It keeps the typed phone number and code as LiveData, checks them, and
 * sends phone-login and verification-code requests through the shared RetrofitClient service. It
 * also runs WeChat login in three steps: authorization, exchanging the code for a token with
 * WeChat's API, then backend login. For a new user it then saves the user id and downloads the
 * avatar. Results land in the responses and codeResponses fields, and some calls replace these
 * with fresh instances. The account must be set before sendVerificationRequest or loginWithPhone
 * runs.
 */
package com.welrizo.jmq.ui.login

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.welrizo.jmq.data.req.LoginReq
import com.welrizo.jmq.data.req.UserReq
import com.welrizo.jmq.data.res.AccessTokenBean
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.data.res.BaseResult
import com.welrizo.jmq.data.res.UserInfo
import com.welrizo.jmq.data.res.WeChatInfoBean
import com.welrizo.jmq.listener.RequestCallback
import com.welrizo.jmq.net.ApiService
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.NetConstants
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.CoreUtils
import com.welrizo.jmq.utils.FilesUtils
import com.welrizo.jmq.utils.KeyedDigestUtils
import com.welrizo.jmq.utils.LogUtils
import com.welrizo.jmq.utils.ToastUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class LoginViewModel : ViewModel() {

    /**
     * Both start as empty strings, and the text-change handlers below keep them current; the
     * validation in loginWithPhone and sendVerificationRequest reads these values.
     */
    var account = MutableLiveData<String>("")
    var code = MutableLiveData<String>("")

    /**
     * loginWithPhone replaces this with a new instance on every call, while the WeChat flow posts
     * into whichever instance is current.
     */
    var responses = MutableLiveData<UserInfo>()
    /**
     * Shared by sendVerificationRequest and uploadNewUserInfo, so observers of this instance can
     * receive results from either.
     */
    var codeResponses = MutableLiveData<BaseIntResult>()

    fun accountTextChange(s: CharSequence) {
        account.value = s.toString()
    }

    fun codeTextChange(s: CharSequence) {
        code.value = s.toString()
    }

    /**
     * 登录
     */
    fun loginWithPhone(): LiveData<UserInfo>? {
        // Only the length is checked, not the digits: "1380013800" (10 chars) shows a toast and
        // returns null, and callers must handle that null.
        if (TextUtils.isEmpty(account.value) || account.value!!.length != 11) {
            ToastUtils.showShort("请输入正确的手机号码")
            return null
        }
        // Any code of four or more characters passes; "123" is rejected with a toast.
        if (TextUtils.isEmpty(code.value) || code.value!!.length < 4) {
            ToastUtils.showShort("请输入验证码")
            return null
        }


        // The constructor is positional: phone number first, the type "phone", then the code last.
        // The WeChat path fills the token and openid slots instead.
        val loginReq = LoginReq(account.value.toString(), "phone", "", "2", "", "", code.value.toString())
        val json = Gson().toJson(loginReq)
        return sendLoginRequest(json)
    }

    /**
     * 发起请求
     */
    private fun sendLoginRequest(json: String): MutableLiveData<UserInfo> {
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

        // A fresh instance per call means the returned LiveData carries only this request's
        // result.
        responses = MutableLiveData()
        val service = RetrofitClient.service
        service.login(body).compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseResult<UserInfo>>() {

                override fun onSuccess(t: BaseResult<UserInfo>) {
                    // Only a success code publishes data; otherwise the server message is toasted
                    // and the returned LiveData never gets a value.
                    if (t.resultCode == NetConstants.ERRNO_SUCCESS) {
                        responses.postValue(t.data)
                    } else {
                        ToastUtils.showShort(t.resultMsg)
                    }
                }
            })

        return responses
    }

    /**
     * 登录(微信）
     */
    fun loginUseWeChat(weChatManager: WeChatManager, callBack: RequestCallback<UserInfo>) {
        // This only logs; execution still goes on to register the callback and send the auth
        // request.
        if (!weChatManager.isWeChatInstalled) {
            Log.e("WeChatManager", "微信未安装或版本过低")
        }

        // The callback is registered on WeChatManager before sendAuthRequest at the end of this
        // method, so the authorization result has a receiver.
        WeChatManager.setCallback(object : IWXCallback {
            override fun onGetCodeSuccess(code: String) {
                LogUtils.i("WeChatManager", "微信授权成功")
                // A separate Retrofit instance is built on WeChat's API base instead of
                // RetrofitClient, because the token exchange goes to WeChat, not the app backend.
                val retrofit = Retrofit.Builder()
                    .baseUrl(NetConstants.server("https://api.weixin.qq.com/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

                val service = retrofit.create(ApiService::class.java)
                service.getWeChatAccessToken(
                    "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, NetConstants.WE_CHAT_VALUE_GRANT_TYPE
                )
                    .compose(RxSchedulerHelper.io_main())
                    .subscribe(object : Observer<AccessTokenBean> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        // Here openid serves as both the account and the identity field, the
                        // access token fills the token slot, and the code stays empty.
                        override fun onNext(t: AccessTokenBean) {
                            try {

                                val loginReq = LoginReq(t.openid, "wechat", "", "2", t.access_token, t.openid, "")
                                val json = Gson().toJson(loginReq)
                                // The token bean is stored before the backend login, so it stays
                                // saved even if that login fails.
                                AppPreferences.saveWeChatAccessTokenBean(t)
                                val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

                                val service = RetrofitClient.service
                                service.loginWeChat(body).compose(RxSchedulerHelper.io_main())
                                    .subscribe(object : BaseResultCallBack<BaseResult<UserInfo>>() {

                                        override fun onSuccess(it: BaseResult<UserInfo>) {
                                            if (it.resultCode == NetConstants.ERRNO_SUCCESS) {
                                                responses.postValue(it.data)
                                                // The callback receives the LiveData, not the
                                                // UserInfo itself.
                                                callBack.onSuccess(responses)
                                                // The user id is saved before uploadImage runs,
                                                // because that method names the downloaded file
                                                // after getUserId().
                                                if (it.data.is_new_user == 1) {
                                                    AppPreferences.saveUserId(it.data.user_id)
                                                    uploadImage(t.access_token, t.openid)
                                                }
                                            } else {
                                                ToastUtils.showShort(it.resultMsg)
                                                callBack.onFiled(it.resultMsg)
                                            }
                                        }
                                    })

                            } catch (e: Exception) {
                                callBack.onFiled(e.message.toString())
                                CoreUtils.sendException(e)
                            }


                        }

                        // Network failure of the token exchange is passed to the caller as its
                        // message text.
                        override fun onError(e: Throwable) {
                            callBack.onFiled(e.message.toString())
                        }

                        override fun onComplete() {
                        }

                    })
            }

            override fun onFailure() {
                callBack.onFiled("微信登录失败")
            }

            // A cancel is only logged; callBack is not notified.
            override fun onCancel() {
                Log.i("WeChatManager", "微信登录取消")
            }
        })

        weChatManager.sendAuthRequest()

    }

    /**
     * 发送验证码
     */
    fun sendVerificationRequest(): LiveData<BaseIntResult>? {
        if (TextUtils.isEmpty(account.value) || account.value!!.length != 11) {
            ToastUtils.showShort("请输入正确的手机号码")
            return null
        }

        codeResponses = MutableLiveData()
        val service = RetrofitClient.service
        // The third argument is a keyed SHA-1 digest of the same phone number, sent along with it.
        service.sendVerifyCode(
            account.value.toString(), "phone",
            KeyedDigestUtils.getKeyedDigestSHA1(account.value.toString())
        )
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseIntResult>() {

                override fun onSuccess(it: BaseIntResult) {
                    codeResponses.postValue(it)
                }

                // On failure, a toast is shown and nothing is posted, so observers of
                // codeResponses see no value.
                override fun onError(t: Throwable) {
                    ToastUtils.showShort("验证码发送失败")
                }
            })
        return codeResponses
    }

    /**
     * Sends the stored profile for a new account. A blank nickname is first replaced by "jmq-"
     * plus the user id, so user id 42 becomes "jmq-42".
     */
    fun uploadNewUserInfo(): LiveData<BaseIntResult> {
        if (AppPreferences.getNickName().length == 0) {
            AppPreferences.saveNickName("jmq-" + AppPreferences.getUserId())
        }
        // The two numeric fields are fixed at 170 and 60; the other values come from
        // AppPreferences.
        val userReq = UserReq(
            AppPreferences.getGender(), 170, 60, AppPreferences.getNickName(), AppPreferences.getBirth(),
            AppPreferences.getMachineMac()
        )
        val json = Gson().toJson(userReq)
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

        val service = RetrofitClient.service
        service.updateUserInfo(body).compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseIntResult>() {

                override fun onSuccess(it: BaseIntResult) {
                    // codeResponses is not replaced here, so this posts into the instance last
                    // returned by sendVerificationRequest, if there was one.
                    codeResponses.postValue(it)
                }
            })
        return codeResponses
    }

    /**
     * Fetches the WeChat profile with the token and openid, then downloads its headimgurl into a
     * file named after the stored user id.
     */
    fun uploadImage(access_token: String, openid: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(NetConstants.server("https://api.weixin.qq.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        val service = retrofit.create(ApiService::class.java)
        service.getWeChatInfo(
            access_token, openid
        ).compose(RxSchedulerHelper.io_io())
            .subscribe(object : BaseResultCallBack<WeChatInfoBean>() {

                override fun onSuccess(it: WeChatInfoBean) {
                    FilesUtils.downloadImageFile(it.headimgurl, AppPreferences.getUserId().toString())
                }

            })
    }
}
