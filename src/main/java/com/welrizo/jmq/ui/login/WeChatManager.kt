/*
 * Wraps the WeChat Open SDK for login. initAPI creates and registers the API object and must run
 * before isWeChatInstalled or sendAuthRequest, because both dereference it. The authorization
 * result is delivered through the companion's authComplete, which needs no manager instance and
 * forwards the result to the single callback last stored by setCallback.
 */
package com.welrizo.jmq.ui.login

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatManager {

    private var api: IWXAPI? = null

    companion object {
        private var sCallback: IWXCallback? = null

        fun setCallback(callback: IWXCallback) {
            sCallback = callback
        }

        fun authComplete(resp: SendAuth.Resp) {
            // Error codes other than these three are ignored.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> sCallback!!.onFailure()
                BaseResp.ErrCode.ERR_USER_CANCEL -> sCallback!!.onCancel()
                BaseResp.ErrCode.ERR_OK -> sCallback!!.onGetCodeSuccess(resp.code)
            }
        }
    }

    val isWeChatInstalled: Boolean
        get() = api!!.isWXAppInstalled && api!!.wxAppSupportAPI > 570425345


    fun initAPI(context: Context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun sendAuthRequest() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_jmq_android"
        api!!.sendReq(req)
    }

}
