/*
 * Shows the fascia gun binding screen: it scans for BLE devices named "JMQ", lets the user pick
 * one, connects, and stores its mac in AppPreferences once a handshake succeeds. The bind button
 * runs showBindDialog, then startScanner, which opens the search dialog and starts a 5 s no-result
 * timer. A picked address goes through connectBle, a software version read, and sendConnectByte's
 * polling, write and read. Only then are the mac, the UI state, the server record and a
 * BleConnectStatusEvent updated. The fields address, list, mDevice, searchDialogFragment and
 * disposable are shared state across these callbacks, and unbinding reverses the same steps.
 */
package com.welrizo.jmq.ui.fascia

import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.data.event.BleConnectStatusEvent
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.data.res.BleDeviceInfo
import com.welrizo.jmq.databinding.FragmentFasciaBinding
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.ui.dialog.SearchMacDialogFragment
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.BleLog
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * Implements BleReadResponse so that sendConnectByte can pass this fragment to
 * BleControlHolder.startPullData, which routes pulled data into onResponse.
 */
class FasciaFragment : Fragment(), BleReadResponse {

    private lateinit var viewModel: FasciaViewModel
    /**
     * Set only by the BindingCallback from the chosen list position; while it is null, the search
     * dialog's confirm click does nothing.
     */
    var address: String? = null
    /**
     * Addresses shown in the search dialog, kept in the same order as mDevice so one position
     * indexes both; each scan clears it.
     */
    var list = mutableListOf<String>()
    /**
     * Scan results; the contains check relies on SearchResult equality to skip a device that is
     * reported again.
     */
    var mDevice = mutableListOf<SearchResult>()
    /**
     * Replaced on each search start, so later callbacks dismiss whichever dialog is current.
     */
    var searchDialogFragment: SearchMacDialogFragment? = null
    private lateinit var binding: FragmentFasciaBinding
    /**
     * Subscription of the 5 s scan timer from stopScanListener; cancelTimer disposes it.
     */
    private var disposable: Disposable? = null


    /**
     * Prints the received bytes twice as spaced hex: first raw, then each byte XORed with 0x33.
     * For example, 0x34 0x33 becomes "34 33 " raw and "07 00 " after XOR. The result code is not
     * checked, and any exception is printed and leaves the text unchanged.
     */
    override fun onResponse(code: Int, data: ByteArray) {
        BleLog.dispHexBytesLog("onReadSuccess", data)
        try {
            val encode = StringBuilder()
            for (b in data) {
                encode.append(String.format("%02X ", b))
            }
            val decode = StringBuilder()
            for (b in data) {
                // The XOR is done on the Int and narrowed back to Byte; %02X prints a Byte as two
                // unsigned digits, so 0xCC shows "CC" and XORs to "FF".
                decode.append(String.format("%02X ", b.toInt().xor(0x33).toByte()))
            }
            binding.test.text = "解密前：" + encode.toString() + "解密后：" + decode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(): FasciaFragment {
            return FasciaFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fascia, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FasciaViewModel::class.java)
    }

    /**
     * Runs after the view exists, which initAppBar's requireView calls and the binding need; the
     * test layout is hidden last by initListener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAppBar()
        refreshBindState()
        initListener()
    }

    /**
     * The back arrow finishes the whole activity rather than popping this fragment.
     */
    private fun initAppBar() {
        requireView().findViewById<QMUILinearLayout>(R.id.appbarLayout)
            .setBackgroundColor(
                ContextCompat.getColor(
                    AppHolder.getInstance(),
                    R.color.white
                )
            )
        requireView().findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.appBarBackImage)
            .setImageResource(R.drawable.black_back)
        requireView().findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.appBarTitleText).text =
            AppHolder.getInstance().getString(R.string.my_fascial)
    }


    /**
     * Picks one of two looks from whether a mac is stored: unbound shows the green bind button and
     * hides tvMac, bound shows the mac and a gray unbind button.
     */
    fun refreshBindState() {
        if (AppPreferences.getMachineMac().isEmpty()) {
            binding.tvMac.visibility = View.GONE
            binding.tvBindDesc.text = AppHolder.getInstance().getString(R.string.unbind_desc)
            binding.tvBindMac.text = AppHolder.getInstance().getString(R.string.bind_mac)
            binding.tvBindMac.setBackgroundResource(R.drawable.shape_main_green)
            binding.tvBindMac.setTextColor(
                ContextCompat.getColor(
                    AppHolder.getInstance(),
                    R.color.white
                )
            )
        } else {
            binding.tvMac.visibility = View.VISIBLE
            binding.tvMac.text = AppPreferences.getMachineMac()
            binding.tvBindDesc.text = AppHolder.getInstance().getString(R.string.bind_desc)
            binding.tvBindMac.text = AppHolder.getInstance().getString(R.string.unbind_mac)
            binding.tvBindMac.setBackgroundResource(R.drawable.shape_gray_bg)
            binding.tvBindMac.setTextColor(
                ContextCompat.getColor(
                    AppHolder.getInstance(),
                    R.color.dark_33
                )
            )

        }

        // One listener serves both states because it reads the stored mac again at click time;
        // each refresh replaces the previous listener.
        binding.tvBindMac.setOnClickListener {
            if (AppPreferences.getMachineMac().isEmpty()) {
                showBindDialog()
            } else {
                showUnbindDialog()
            }
        }
    }


    /**
     * On confirm, the device is disconnected and the stored mac cleared, the UI is redrawn, status
     * 0 is posted and the server record is deleted; cancel has no action.
     */
    private fun showUnbindDialog() {
        val rightText = AppHolder.getInstance().getString(R.string.confirm)
        val leftText = AppHolder.getInstance().getString(R.string.cancel)
        val fragment = TwoBtnDialogFragment.newInstance(
            "提示",
            "是否解除绑定？",
            rightText,
            leftText,
            View.OnClickListener {
                // Disconnects before the stored mac is cleared, since the disconnect call reads
                // AppPreferences.getMachineMac().
                BleControlManager.getInstance().disconnect(AppPreferences.getMachineMac())
                AppPreferences.saveMachineMac("")
                refreshBindState()
                EventBus.getDefault().post(BleConnectStatusEvent(0))
                deleteBleDevice()
            },
            null
        )
        DialogUtil.showDialogFragment(fragment, activity!!, fragment.javaClass.simpleName)
    }

    /**
     * With Bluetooth off only the prompt appears; no scan starts, so the user presses bind again
     * after turning it on.
     */
    private fun showBindDialog() {
        val isOpenBlue = BleControlManager.getInstance().isBluetoothOpened
        if (!isOpenBlue) {
            showOpenBleDialog()
        } else {
            startScanner()
        }
    }

    /**
     * Called from onSearchStarted; the guard skips the dialog if the fragment is no longer
     * attached.
     */
    fun showSearchDialog() {
        if (!isAdded || activity == null) return
        searchDialogFragment = SearchMacDialogFragment.newInstance(
            View.OnClickListener {
                //绑定机器码
                if (address != null) {
                    searchDialogFragment!!.bindingMac(address!!)
                    connectBle(address!!)
                }
            }
        )
        DialogUtil.showDialogFragment(
            searchDialogFragment!!,
            activity!!,
            searchDialogFragment!!.javaClass.simpleName
        )

        // The dialog's search control stops both the no-result timer and the running scan.
        searchDialogFragment!!.searchMac(View.OnClickListener {
            // 停止监听扫描到的设备
            cancelTimer()
            BleControlManager.getInstance().stopSearch()
        })
    }

    /**
     * Each scan starts with empty lists, so positions from an earlier scan never map into the new
     * results.
     */
    private fun startScanner() {
        list.clear()
        mDevice.clear()
        //开启扫描
        val request = SearchRequest.Builder()
            .searchBluetoothLeDevice(2000, 2).build()

        // 停止监听扫描到的设备
        stopScanListener()
        BleControlManager.getInstance().search(request, object : SearchResponse {
            override fun onSearchStarted() {
                showSearchDialog()
            }

            override fun onDeviceFounded(device: SearchResult?) {
                // Only a device whose name is exactly "JMQ" is kept, and a device already in
                // mDevice is ignored.
                if (device != null && device.name == "JMQ") {
                    if (!mDevice.contains(device)) {
                        mDevice.add(device)
                        list.add(device.address)
                        if (searchDialogFragment != null && searchDialogFragment!!.isAdded && mDevice.size > 0) {
                            // The whole list is sent to the dialog again on each new device; the
                            // callback maps the picked row back to mDevice by position.
                            searchDialogFragment!!.searchSuccessAndShowMacList(list,
                                object : BindingCallback {
                                    override fun bindMac(position: Int) {
                                        address = mDevice[position].address
                                    }
                                })
                        } else {
                            // The search dialog has gone (closed, or the gun already bound), so
                            // the search ends here.
                            BleControlManager.getInstance().stopSearch()
                        }
                    }
                }
            }

            override fun onSearchStopped() {}

            override fun onSearchCanceled() {}
        })
    }

    /**
     * interval(5, 1) first ticks after 5 s, and onNext cancels the subscription on that first
     * tick, so it acts once. If no JMQ device was found by then, the search dialog is swapped for
     * the error dialog; otherwise the search continues and the timer simply ends.
     */
    private fun stopScanListener() {
        Observable.interval(5, 1, TimeUnit.SECONDS)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onComplete() {}

                override fun onNext(aLong: Any) {
                    if (list.size == 0) {
                        searchDialogFragment!!.dismissAllowingStateLoss()
                        showSearchErrorDialog()
                    }
                    cancelTimer()
                }

                override fun onError(e: Throwable) {
                    cancelTimer()
                }
            })
    }

    /**
     * Does nothing when no timer was started or it is already disposed, so the several callers
     * need no checks of their own.
     */
    fun cancelTimer() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * Confirm only asks BleControlManager to turn Bluetooth on; scanning must be started again by
     * the user.
     */
    private fun showOpenBleDialog() {
        if (!isAdded || activity == null) return
        val rightText = AppHolder.getInstance().getString(R.string.confirm)
        val leftText = AppHolder.getInstance().getString(R.string.cancel)
        DialogUtil.showDialogFragment(
            TwoBtnDialogFragment.newInstance(
                "提示",
                "开启蓝牙才能开始课程,是否开启?",
                rightText,
                leftText,
                View.OnClickListener {
                    BleControlManager.getInstance().openBluetooth()
                },
                null
            ), activity!!, TwoBtnDialogFragment::class.java.simpleName
        )
    }

    /**
     * 搜索失败弹窗
     */
    fun showSearchErrorDialog() {
        // "Search again" restarts the whole flow from startScanner, clearing the earlier results.
        val fragment = TwoBtnDialogFragment.newInstance(
            "搜索不到筋膜枪",
            "请确认您的筋膜枪电源已打开\n长时间搜索不到请联系客服",
            "再搜一次",
            "取消",
            View.OnClickListener {
                startScanner()
            },
            null
        )
        DialogUtil.showDialogFragment(fragment, activity!!, fragment.javaClass.simpleName)
    }

    /**
     * Connects with 3 connect retries of up to 20 s each and 3 service discovery retries of up to
     * 10 s. A code of 0 means the link is up, and the software version is read before the
     * handshake.
     */
    private fun connectBle(mac: String) {
        val options =
            BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build()
        BleControlManager.getInstance().connect(
            mac,
            options
        ) { code: Int, profile: BleGattProfile? ->
            if (code == 0) {
                //读取蓝牙版本
                BleControlHolder.readJMQSoftwareVersion(mac, object : BleReadResponse {
                    // A failed version read disconnects and closes the search dialog without a
                    // failure dialog; null or empty data ends the flow with no feedback.
                    override fun onResponse(code: Int, data: ByteArray?) {
                        if (code == 0) {
                            BleLog.dispHexBytesLog("software version =>", data)
                            if (data != null && data.isNotEmpty()) {
                                when {
                                    // The first version byte picks the AES flag: 49 stores true
                                    // and 50 stores false. Any other value leaves the stored flag
                                    // as it was, and sendConnectByte still runs.
                                    data[0] == 49.toByte() -> {
                                        //使用加密
                                        AppPreferences.saveIsUseAES(true)
                                    }
                                    data[0] == 50.toByte() -> {
                                        //不使用加密
                                        AppPreferences.saveIsUseAES(false)
                                    }
                                }
                                sendConnectByte(mac)
                            }
                        } else {
                            BleControlManager.getInstance().disconnect(mac)
                            searchDialogFragment!!.dismissAllowingStateLoss()
                        }
                    }
                })
            } else if (searchDialogFragment?.isAdded == true) {
                // The link failed: the failure dialog replaces the search dialog, unless the user
                // has closed it or left.
                connectFailedDialog()
            }
        }
    }

    /**
     * bindMac receives the row position in the list shown by the search dialog.
     */
    interface BindingCallback {
        fun bindMac(position: Int)
    }

    /**
     * 连接失败对话框
     */
    fun connectFailedDialog() {
        // The search dialog is closed first so that the failure dialog replaces it.
        searchDialogFragment!!.dismissAllowingStateLoss()
        val fragment = TwoBtnDialogFragment.newInstance(
            "绑定失败",
            "无法绑定该筋膜枪\n请再次尝试或联系客服",
            "再绑一次",
            "取消",
            View.OnClickListener {
                // Retry disconnects the last picked address, clears any stored mac, and scans
                // again.
                BleControlManager.getInstance().disconnect(address)
                AppPreferences.saveMachineMac("")
                startScanner()
            },
            null
        )
        DialogUtil.showDialogFragment(fragment, activity!!, fragment.javaClass.simpleName)
    }

    /**
     * Each step is nested in the previous callback: status check, then a one-byte write to the JMQ
     * write characteristic, then a read from the data characteristic. postDelayed runs on the
     * Looper of the thread that calls this method.
     */
    fun sendConnectByte(mac: String) {
        // Waits one second before checking the link; only a connected status is treated as usable.
        Handler().postDelayed({
            if (BleControlManager.getInstance().getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTED) {
                val connectByte = byteArrayOf(0x55.toByte())
                if (mac.isNotEmpty()) {
                    BleControlManager.getInstance().write(
                        mac,
                        Constants.SERVICE_UUID_JMQ,
                        Constants.SERVICE_UUID_JMQ_WRITE_COMMAND,
                        connectByte
                    ) { code: Int ->
                        if (code == 0) {
                            // The mac is saved only after this read succeeds. A failed write or
                            // read never stores it, so the device stays unbound, and ends in the
                            // failure dialog.
                            BleControlManager.getInstance().read(
                                mac,
                                Constants.SERVICE_UUID_JMQ,
                                Constants.SERVICE_UUID_JMQ_READ_DATA,
                                object : BleReadResponse {
                                    override fun onResponse(code: Int, data: ByteArray?) {
                                        if (code == 0) {
                                            ToastUtils.showShort("蓝牙连接成功")
                                            // From here the stream started by startPullData is
                                            // delivered to this fragment's onResponse.
                                            BleControlHolder.startPullData(this@FasciaFragment)
                                            searchDialogFragment!!.dismissAllowingStateLoss()
                                            // Saved before refreshBindState and insertBleDevice,
                                            // since both read the stored mac.
                                            AppPreferences.saveMachineMac(mac)
                                            refreshBindState()
                                            BleLog.dispHexBytesLog("onReadSuccess", data)
                                            insertBleDevice()
                                            EventBus.getDefault()
                                                .post(BleConnectStatusEvent(1))
                                        } else {
                                            connectFailedDialog()
                                        }
                                    }
                                })
                        } else {
                            // A failed write ends the same way as a failed status or read: the
                            // dialog closes and the failure dialog opens.
                            searchDialogFragment!!.dismissAllowingStateLoss()
                            connectFailedDialog()
                        }
                    }
                }
            } else if (BleControlManager.getInstance().getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTING) {
                // Still linking: check again a second later.
                sendConnectByte(mac)
            } else {
                searchDialogFragment!!.dismissAllowingStateLoss()
                connectFailedDialog()
            }
        }, 1000)
    }

    /**
     * 将绑定的新设备记录与后台
     */
    fun insertBleDevice() {
        // Reads the stored mac through getMachineStringMac, so it must run after saveMachineMac.
        // It posts it as a Gson JSON body with the fixed values 10 and 10.
        val bleDeviceInfo = BleDeviceInfo(AppPreferences.getMachineStringMac(), 10, 10)
        val json = Gson().toJson(bleDeviceInfo)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        RetrofitClient.service.insertBleDevice(body)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseIntResult>() {
                // The reply is ignored on success; the binding is already saved locally whatever
                // the server returns.
                override fun onSuccess(m: BaseIntResult) {}
            })
    }

    /**
     * 删除设备的机器码
     */
    private fun deleteBleDevice() {
        // The call takes no device argument and runs after the local mac is cleared; its result is
        // ignored.
        RetrofitClient.service.deleteBleDevice()
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseIntResult>() {
                override fun onSuccess(m: BaseIntResult) {
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The 5 s search timer must not fire once the screen has gone.
        cancelTimer()
    }

    /**
     * The test layout is hidden, so these buttons are not shown. Each one sends a fixed
     * BleControlHolder command with fixed arguments, and any replies reach onResponse once pulling
     * has started.
     */
    private fun initListener() {
        binding.testLayout.visibility = View.GONE
        binding.startMassage.setOnClickListener {
            BleControlHolder.startMassageHolder(1, 30)
        }
        binding.stopMassage.setOnClickListener {
            BleControlHolder.sendStop()
        }
        binding.pauseMassage.setOnClickListener {
            BleControlHolder.sendPause()
        }
        binding.readFactoryMassage.setOnClickListener {
            BleControlHolder.readFactoryInfo()
        }
        binding.readModelMassage.setOnClickListener {
            BleControlHolder.readDeviceInfo()
        }
        binding.twoMassage.setOnClickListener {
            BleControlHolder.setMassageLevel(2, 30)
        }
        binding.fiveMassage.setOnClickListener {
            BleControlHolder.setMassageLevel(5, 30)
        }
        binding.readMassage.setOnClickListener {
            BleControlHolder.sendSearch()
        }
    }
}
