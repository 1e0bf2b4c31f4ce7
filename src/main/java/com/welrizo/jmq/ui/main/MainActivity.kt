/*
 * Serves as the launch activity: on create it asks for storage and location permissions and, at
 * the same time, posts a device and app status report whose reply is ignored. When the permission
 * round is accepted, or the request errors, it fetches the app version and compares the server's
 * resource and image versions with cached ones. It starts downloads for any newer set and waits
 * for one result from each through Observable.zip. Every path ends in startToActivity, which opens
 * login or home after 500 ms and finishes this screen. The permission counters are shared across
 * callbacks and reset after each round, and tipDialog is shared between showing and dismissing the
 * loading dialog.
 */
package com.welrizo.jmq.ui.main

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.req.AppStatus
import com.welrizo.jmq.data.res.AppVersionBean
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.listener.DownloadCallback
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.oss.OssDownloadJsonZip
import com.welrizo.jmq.ui.base.BaseActivity
import com.welrizo.jmq.ui.dialog.SingleBottomDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.JumpUtils
import com.welrizo.jmq.utils.NetworkUtils
import com.welrizo.jmq.utils.VersionUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import okhttp3.MediaType
import okhttp3.RequestBody

class MainActivity : BaseActivity() {

    /**
     * Set when a permission is denied with no rationale to show; it makes the dialog button open
     * the app's system settings instead of asking again.
     */
    private var mNeedSetPermission = false
    /**
     * Counts granted results in the current request round; onComplete compares it with 4 and then
     * resets it.
     */
    private var mAccessPermissionCount = 0
    private var mDisposable: Disposable? = null
    private var tipDialog: QMUITipDialog? = null
    /**
     * Holds the denied results of the current round; if it is non-empty and too few were granted,
     * the explanation dialog is shown.
     */
    private val mPermissionList = mutableListOf<Permission>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The status report does not wait for the permission result; both start here. The try only
        // catches exceptions thrown while building or subscribing the request, not network errors,
        // which arrive in onError.
        requestPermission()
        try {
            sendRequest()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendRequest() {
        val appStatus = AppStatus()
        appStatus.system = "Android"
        appStatus.system_version = Build.VERSION.RELEASE
        appStatus.app_version = VersionUtils.getVersionName()
        appStatus.phone_name = Build.MANUFACTURER + " " + Build.MODEL
        appStatus.network_type = NetworkUtils.GetNetworkType(AppHolder.getContext())
        // Seconds since the epoch, truncated to an Int.
        appStatus.timestamp = (System.currentTimeMillis() / 1000).toInt()

        // A stored id of 0 means no user, so user_id keeps whatever default AppStatus gives it.
        if (AppPreferences.getUserId() != 0) {
            appStatus.user_id = AppPreferences.getUserId()
        }

        val json = Gson().toJson(appStatus)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        RetrofitClient.service
            .getAppStatus(body)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<BaseIntResult> {
                // All four callbacks are empty, so the server's reply and any failure are dropped.
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: BaseIntResult) {}

                override fun onError(e: Throwable) {}
            })
    }


    private fun requestPermission() {
        RxPermissions(this)
            .requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<Permission> {
                // Four or more granted results count as success. Otherwise the dialog appears only
                // if something was denied; with, say, 3 granted and an empty list, neither branch
                // runs and the screen stays put.
                override fun onComplete() {
                    if (mAccessPermissionCount >= 4)
                        onPermissionGranted()
                    else if (mPermissionList.size > 0)
                        showPermissionDialog()

                    // Reset so a retry started from the dialog counts from zero instead of adding
                    // to this round.
                    mAccessPermissionCount = 0
                    mPermissionList.clear()
                    mDisposable?.dispose()
                }


                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                // A result is counted as granted, kept for the dialog when a rationale can be
                // shown, or kept and flagged for the settings screen when it cannot.
                override fun onNext(permission: Permission) {
                    if (permission.granted)
                        mAccessPermissionCount++
                    else if (permission.shouldShowRequestPermissionRationale)
                        mPermissionList.add(permission)
                    else {
                        mNeedSetPermission = true
                        mPermissionList.add(permission)
                    }
                }

                // A failed request still moves on to the version check, as if the permissions were
                // granted.
                override fun onError(e: Throwable) {
                    onPermissionGranted()
                    mDisposable?.dispose()
                }
            })
    }

    private fun showPermissionDialog() {
        val title = getString(R.string.permission_title)
        val content = getString(R.string.permission_content)
        val confirm = getString(R.string.permission_confirm)
        val singleDialog = SingleBottomDialogFragment.newInstance(
            title,
            content,
            confirm,
            View.OnClickListener {
                // Permanently denied permissions can only be changed in system settings; otherwise
                // the request is simply run again.
                if (mNeedSetPermission) {
                    JumpUtils.startAppSystemSettingActivity(this@MainActivity)
                } else {
                    requestPermission()
                }
            })
        val simpleName = singleDialog.javaClass.simpleName

        DialogUtil.showDialogFragment(singleDialog, this, simpleName)
    }

    private fun onPermissionGranted() {
        getAppVersion()

    }

    /**
     * On success the loading dialog is shown before the resource comparison. On failure the
     * version check is skipped and the app goes straight to navigation.
     */
    private fun getAppVersion() {
        RetrofitClient.service.getAppVersion()
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<AppVersionBean>() {
                override fun onSuccess(m: AppVersionBean) {
                    showLoadDataDialog()
                    updateAllJson(m)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    startToActivity()
                }
            })
    }

    /**
     * The layout set here must contain a view with id contentWrap, because its background is
     * replaced right after create().
     */
    fun showLoadDataDialog() {
        tipDialog = QMUITipDialog.CustomBuilder(this)
            .setContent(R.layout.tip_loading_data)
            .create()
        val contentWrap = tipDialog!!.findViewById<ViewGroup>(R.id.contentWrap)
        contentWrap.background =
            AppHolder.getInstance().resources.getDrawable(R.drawable.shape_white_loading_bg)
        tipDialog?.show()
    }

    /**
     * Posted to the UI thread so that any download callback can call it; it does nothing if the
     * dialog was never created or is already hidden.
     */
    fun dismissDialog() {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (tipDialog != null && tipDialog!!.isShowing) {
                    tipDialog?.dismiss()
                }
            }
        })
    }

    /**
     * Each side downloads only when the server version is strictly greater than the cached one.
     * For example, with 5 against 3 it downloads, and with 3 against 3 it emits at once.
     */
    private fun updateAllJson(response: AppVersionBean) {
        val resourceVersionApi = response.data.resource_android_version
        val resourceVersionCache = AppPreferences.getResourceVersion()

        val imageVersionApi = response.data.image_android_version
        val imageVersionCache = AppPreferences.getResourceImageVersion()

        // Emits true exactly once and never completes: after a download succeeds, after it fails,
        // or straight away when nothing is newer.
        var resourceObservable = Observable.create<Boolean> { emitter ->
            if (resourceVersionApi > resourceVersionCache) {
                OssDownloadJsonZip().asyncDownloadJson(
                    resourceVersionApi,
                    "resource/json/",
                    object : DownloadCallback {
                        override fun onSuccess(version: Int) {
                            // The new json version is stored before emitting, so the next launch
                            // compares against it.
                            AppPreferences.saveResourceVersion(version)
                            emitter.onNext(true)
                        }

                        // A failed download still emits true, so the zip goes on and the app is
                        // not left waiting.
                        override fun onFiled() {
                            dismissDialog()
                            emitter.onNext(true)
                        }
                    }
                )
            } else {
                // Nothing to download; let the zip below still emit
                emitter.onNext(true)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

        var imageObservable = Observable.create<Boolean> { emitter ->
            if (imageVersionApi > imageVersionCache) {
                OssDownloadJsonZip().asyncDownloadImage(
                    imageVersionApi,
                    "resource/image/",
                    object : DownloadCallback {
                        override fun onSuccess(version: Int) {
                            emitter.onNext(true)
                        }

                        override fun onFiled() {
                            dismissDialog()
                            emitter.onNext(true)
                        }
                    }
                )
            } else {
                // Nothing to download; let the zip below still emit
                emitter.onNext(true)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

        // Continue once both the json and the image resources are up to date
        Observable.zip(resourceObservable, imageObservable,
            BiFunction<Boolean, Boolean, Boolean> { t1, t2 ->
                return@BiFunction t1 && t2
            })
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<Any> {
                // zip pairs the first value from each source. The combined boolean is never read,
                // because onNext navigates whatever it holds.
                override fun onComplete() {
                    startToActivity()
                }

                override fun onNext(t: Any) {
                    dismissDialog()
                    startToActivity()
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Any error in the chain also hides the dialog and navigates, so no path leaves
                // the user stuck on this screen.
                override fun onError(e: Throwable) {
                    dismissDialog()
                    startToActivity()
                }
            })
    }


    /**
     * Handler() is created inside runOnUiThread, so it uses the main looper. After 500 ms it hides
     * the dialog and picks login when the stored token is empty, home otherwise. finish() then
     * removes this activity from the back stack.
     */
    fun startToActivity() {
        runOnUiThread(object : Runnable {
            override fun run() {
                Handler().postDelayed({
                    dismissDialog()
                    if(AppPreferences.getUserToken().isEmpty()){
                        JumpUtils.startToLoginActivity(this@MainActivity)
                    }else{
                        JumpUtils.startToHomeActivity(this@MainActivity)
                    }
                    finish()
                }, 500)

            }
        })

    }

}
