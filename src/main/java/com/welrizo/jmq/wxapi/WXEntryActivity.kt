/*
 * Receives results that the WeChat SDK routes back to the app. Each incoming intent is passed to
 * the SDK, which then calls onReq or onResp on this activity. Share outcomes are shown as toasts,
 * and login authorisation results go to WeChatManager. After any response, the activity closes
 * itself 300 ms later.
 */
package com.welrizo.jmq.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.ui.login.WeChatManager

/**
 * 微信分享，回调
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weixin_share)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // onNewIntent below dereferences api with !!, so it depends on this assignment having run
        // first.
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the newest delivery when this instance is
        // reused.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    //被回调
    override fun onReq(baseReq: BaseReq) {}

    //返回的结果回调该方法
    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            // Only success, user cancel and send failure produce a toast; any other share error
            // code passes silently.
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The toast is built on the application context, not on this activity, which is
                // finished shortly after.
                Toast.makeText(AppHolder.getInstance(), "分享成功", Toast.LENGTH_LONG)
                        .show()
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(AppHolder.getInstance(), "分享取消", Toast.LENGTH_LONG)
                        .show()
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                Toast.makeText(AppHolder.getInstance(), "分享失败", Toast.LENGTH_LONG)
                        .show()
            }
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // The cast assumes every COMMAND_SENDAUTH response is a SendAuth.Resp.
                val resp = baseResp as SendAuth.Resp
                //登录授权回调,将结果交给WeChatManager处理
                WeChatManager.authComplete(resp)
            }
        }

        //300毫秒后结束activity
        Handler().postDelayed(Runnable { finish() }, 300)
    }
}
