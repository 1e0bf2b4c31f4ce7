/*
 * Shows one lesson's details, read from a bundled JSON asset, and starts the lesson only once a
 * Bluetooth device named JMQ is connected. The start button leads to one of three paths: ask to
 * turn Bluetooth on, scan for devices when no MAC is saved, or reconnect to the saved MAC; if that
 * MAC is already connected, it navigates straight to the lesson. A scan fills two parallel lists
 * and the user picks an address in the search dialog. connectBle and then sendConnectByte write a
 * handshake and read a reply, and only then is the MAC saved and the next screen opened. The
 * search dialog, the chosen address and the timer's disposable are shared by these callbacks, so
 * the dialog has to exist before any connect result arrives.
 */
package com.welrizo.jmq.ui.lesson

import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.LessonActionAdapter
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.data.event.BleConnectStatusEvent
import com.welrizo.jmq.data.res.LessonDetailBean
import com.welrizo.jmq.databinding.FragmentLessonDetailBinding
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.ui.dialog.SearchMacDialogFragment
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.ui.fascia.FasciaFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.BleLog
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.FilesUtils
import com.welrizo.jmq.utils.ImageUtils
import com.welrizo.jmq.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class LessonDetailFragment : Fragment() {
   private lateinit var binding: FragmentLessonDetailBinding
   private lateinit var viewModel: LessonDetailViewModel
   /**
    * Parsed in onViewCreated before initContentView runs; every view binding and the navigation
    * bundle read from it.
    */
   private lateinit var detailBean: LessonDetailBean
   /**
    * Holds the subscription of the 5-second scan timer so that cancelTimer can stop it.
    */
   private var disposable: Disposable? = null
   /**
    * Addresses of the found devices, kept in the same order as mDevice, so list[i] is always
    * mDevice[i].address; these strings are what the search dialog shows.
    */
   internal var list: MutableList<String> = ArrayList()
   internal var mDevice: MutableList<SearchResult> = ArrayList()
   /**
    * The MAC picked in the search dialog or passed to showBindMacDialog; the bind button connects
    * to it and the failure dialog's retry disconnects it.
    */
   internal var address: String? = null
   /**
    * Replaced by each showSearchDialog or showBindMacDialog call; the connect and failure paths
    * dereference it with !!, so it must be set before they run.
    */
   internal var searchDialogFragment: SearchMacDialogFragment? = null

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?, savedInstanceState: Bundle?
   ): View {
      // Keeps the screen on for as long as the host window holds the flag.
      activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      QMUIStatusBarHelper.setStatusBarDarkMode(activity)
      binding = DataBindingUtil.inflate(inflater, R.layout.fragment_lesson_detail, container, false)
      return binding.root
   }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      viewModel = ViewModelProviders.of(this).get(LessonDetailViewModel::class.java)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)


      // The host activity has to be a LessonDetailActivity. A missing extra gives id 0, and id 3
      // would load the asset "3.json".
      val lessonId = (activity as LessonDetailActivity).getIntentData().getIntExtra("lesson_id", 0)
      val content = FilesUtils.getAssetsLessonFileContent(AppHolder.getInstance(), "$lessonId.json")
      detailBean = Gson().fromJson(content, LessonDetailBean::class.java)

      // Must follow the parse above, because initContentView and the top bar listener read
      // detailBean.
      initContentView()
      binding.tvStart.setOnClickListener {
         startMassageLesson()
      }

      BleControlHolder.cancelReadQueue()
   }

   private fun initContentView() {
      initTopBar()
      setRecyclerViewAdapter()
      binding.lessonTitle.text = detailBean.name
      binding.tvLevel.text = detailBean.level
      // The stored duration is divided by 60 before it is shown.
      binding.tvTime.text = (detailBean.duration / 60).toString()
      binding.tvSuggestion.text = detailBean.suggestion
      binding.tvEquipment.text = detailBean.equipment
      binding.tvDevice.text = detailBean.adaptor

      ImageUtils.showCourseActionImage(detailBean.intro_img.toString(), binding.imageBg)
      ImageUtils.showCourseActionImage(detailBean.equip_img.toString(), binding.ivIntroImg)
   }

   private fun setRecyclerViewAdapter() {
      binding.lessonActionRecyclerView.layoutManager = LinearLayoutManager(context)
      val actionAdapter =
         LessonActionAdapter(detailBean.actions)
      binding.lessonActionRecyclerView.adapter = actionAdapter

   }

   private fun initTopBar() {
      val backImageButton: QMUIAlphaImageButton = binding.topbar.addLeftImageButton(
         R.drawable.white_back,
         R.id.qmui_topbar_item_left_back
      )
      backImageButton.setOnClickListener {
         activity?.finish()
      }
      binding.collapsingTopbarLayout.setScrimUpdateListener {
         val progress = it.animatedValue
         // The scrim's animated value decides the bar style: at 201 the collapsed title, dark
         // text, light status bar and black back icon are used, while at 200 or below the titles
         // stay transparent over the header image with a white icon.
         if ((progress as Int) > 200) {
            binding.collapsingTopbarLayout.title = detailBean.name
            binding.collapsingTopbarLayout.setCollapsedTitleTextColor(
               ContextCompat.getColor(
                  AppHolder.getInstance(),
                  R.color.dark_33
               )
            )
            QMUIStatusBarHelper.setStatusBarLightMode(activity)
            backImageButton.setImageResource(R.drawable.black_back)
         } else {
            binding.collapsingTopbarLayout.setCollapsedTitleTextColor(
               ContextCompat.getColor(
                  AppHolder.getInstance(),
                  R.color.transparent
               )
            )
            binding.collapsingTopbarLayout.setExpandedTitleColor(
               ContextCompat.getColor(
                  AppHolder.getInstance(),
                  R.color.transparent
               )
            )
            backImageButton.setImageResource(R.drawable.white_back)
            QMUIStatusBarHelper.setStatusBarDarkMode(activity)
         }
      }
   }

   private fun startMassageLesson() {
      val ble = BleControlManager.getInstance()
      if (!ble.isBluetoothOpened) {
         //蓝牙未开启
         showOpenBleDialog();
         return
      }
      // An empty saved MAC means no device has been bound yet; a MAC is saved only after a
      // successful handshake read.
      if (AppPreferences.getMachineMac().isEmpty()) {
         //未绑定过设备，开始扫描
         startScanner()
      } else {
         //判断连接状态
         if (BleControlManager.getInstance()
               .getConnectStatus(AppPreferences.getMachineMac()) == BluetoothProfile.STATE_CONNECTED
         ) {
            //跳转运动
            jumpToStartLessonFragment()
         } else {
            //显示弹窗
            showBindMacDialog(AppPreferences.getMachineMac())
         }
      }


   }

   internal fun jumpToStartLessonFragment() {
      val bundle = Bundle()
      // LessonDetailBean must be Parcelable; the start_lesson destination receives it under the
      // key "detailBean".
      bundle.putParcelable("detailBean", detailBean)
      binding.root.findNavController().navigate(R.id.start_lesson, bundle)
   }

   private fun startScanner() {
      // Both lists are cleared together so that they stay index-aligned for the bindMac callback.
      list.clear()
      mDevice.clear()
      val request = SearchRequest.Builder()
         .searchBluetoothLeDevice(5000, 2)
         .build()
      // The timer starts before the search, so its 5-second check counts from this call.
      stopScanListener()
      BleControlManager.getInstance().search(request, object : SearchResponse {
         override fun onSearchStarted() {
            showSearchDialog()
         }

         override fun onDeviceFounded(device: SearchResult?) {
            if (device != null) {
               // Only devices named exactly "JMQ" are kept, and the contains check stops a repeat
               // advertisement from adding the same result twice.
               if (device.name == "JMQ" && !mDevice.contains(device)) {
                  mDevice.add(device)
                  list.add(device.address)
                  if (searchDialogFragment != null && searchDialogFragment!!.isAdded && mDevice.size > 0) {
                     // The whole address list is sent again on each new device; the callback's
                     // position indexes mDevice, which works only because both lists grow
                     // together.
                     searchDialogFragment!!.searchSuccessAndShowMacList(list, object :
                        FasciaFragment.BindingCallback {
                        override fun bindMac(position: Int) {
                           address = mDevice[position].address
                        }
                     })
                  } else {
                     // If the search dialog has gone (closed, or the gun already bound) when a
                     // matching device arrives, the search ends here.
                     BleControlManager.getInstance().stopSearch()
                  }
               }
            }
         }

         override fun onSearchStopped() {
         }

         override fun onSearchCanceled() {
         }

      })
   }

   private fun connectBle(mac: String) {

      // One retry with a 1000 ms timeout for both connecting and service discovery keeps a failed
      // attempt short before the failure dialog appears.
      val options = BleConnectOptions.Builder()
         .setConnectRetry(1)
         .setConnectTimeout(1000)
         .setServiceDiscoverRetry(1)
         .setServiceDiscoverTimeout(1000)
         .build()
      BleControlManager.getInstance().connect(mac, options, object : BleConnectResponse {
         override fun onResponse(code: Int, data: BleGattProfile?) {
            if (code == REQUEST_SUCCESS) {
               // A successful connect is not enough to start; the handshake only goes out once the
               // connection status reads connected.
               sendConnectByte(mac)
            } else {
               searchDialogFragment!!.dismissAllowingStateLoss()
               connectFailedDialog()
            }
         }
      })
   }

   /**
    * Dismisses the search dialog itself, so it expects searchDialogFragment to be set. The retry
    * button drops the link to address, clears the saved MAC and starts a new scan from empty
    * lists.
    */
   internal fun connectFailedDialog() {
      searchDialogFragment!!.dismissAllowingStateLoss()
      val dialog = TwoBtnDialogFragment.newInstance(
         "绑定失败", "无法绑定该筋膜枪\n请再次尝试或联系客服",
         "再绑一次", "取消",
         View.OnClickListener {
            BleControlManager.getInstance().disconnect(address)
            AppPreferences.saveMachineMac("")
            startScanner()
         }, null
      )
      DialogUtil.showDialogFragment(dialog, activity!!, dialog.javaClass.simpleName)
   }

   // Retries every 500 ms while the device is still linking, then sends the handshake byte; a
   // dropped link ends in the failure dialog, or quietly once the search dialog has gone
   internal fun sendConnectByte(mac: String) {
      Handler().postDelayed({
         if (BleControlManager.getInstance()
               .getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTED
         ) {
            // The handshake is written only while the status reads connected, and a read of the
            // data characteristic has to succeed before the device counts as bound.
            val connectByte = byteArrayOf(0x55)
            if (mac.isNotEmpty()) {
               BleControlManager.getInstance().write(mac,
                  Constants.SERVICE_UUID_JMQ, Constants.SERVICE_UUID_JMQ_WRITE_COMMAND,
                  connectByte,
                  object : BleWriteResponse {

                     override fun onResponse(code: Int) {
                        if (code == REQUEST_SUCCESS) {
                           BleControlManager.getInstance().read(mac,
                              Constants.SERVICE_UUID_JMQ,
                              Constants.SERVICE_UUID_JMQ_READ_DATA,
                              object :
                                 BleReadResponse {
                                 override fun onResponse(code: Int, data: ByteArray?) {
                                    if (code == REQUEST_SUCCESS) {
                                       // Success path: fetch device info, close the dialog, then
                                       // save the MAC so that the next start takes the
                                       // saved-device path. After that, announce status 1 on the
                                       // EventBus and open the lesson.
                                       ToastUtils.showShort("蓝牙连接成功")
                                       BleControlHolder.readDeviceInfo()
                                       searchDialogFragment!!.dismissAllowingStateLoss()
                                       AppPreferences.saveMachineMac(mac)
                                       BleLog.dispHexBytesLog("onReadSuccess", data)
                                       EventBus.getDefault()
                                          .post(BleConnectStatusEvent(1))
                                       jumpToStartLessonFragment()

                                    } else {
                                       // A failed read of the data characteristic after a
                                       // successful write counts as a failed bind, the same as a
                                       // failed write.
                                       connectFailedDialog()
                                    }
                                 }
                              })
                        } else {
                           searchDialogFragment!!.dismissAllowingStateLoss()
                           connectFailedDialog()
                        }
                     }

                  })
            }
         } else if (BleControlManager.getInstance().getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTING) {
            sendConnectByte(mac)
         } else if (searchDialogFragment?.isAdded == true) {
            connectFailedDialog()
         }
      }, 500)
   }

   internal fun showSearchErrorDialog() {
      // The retry button restarts the whole scan, which also starts a new 5-second timer.
      val dialog = TwoBtnDialogFragment.newInstance(
         "搜索不到筋膜枪", "请确认您的筋膜枪电源已打开\n长时间搜索不到请联系客服",
         "再搜一次", "取消", View.OnClickListener {
            startScanner()
         }, null
      )
      DialogUtil.showDialogFragment(dialog, activity!!, dialog.javaClass.simpleName)
   }

   private fun showOpenBleDialog() {
      // The guard avoids showing a dialog from a fragment that is no longer attached.
      if (isAdded && activity != null) {
         val confirm = AppHolder.getInstance().getString(R.string.confirm)
         val cancel = AppHolder.getInstance().getString(R.string.cancel)
         val dialog = TwoBtnDialogFragment.newInstance("提示", "开启蓝牙才能开始课程,是否开启?",
            confirm, cancel, View.OnClickListener {
               BleControlManager.getInstance().openBluetooth()
            }, null)
         DialogUtil.showDialogFragment(dialog, activity!!, dialog.javaClass.simpleName)
      }
   }

   internal fun showSearchDialog() {
      if (isAdded && activity != null) {
         // The bind button does nothing until bindMac has set address; after that, it marks the
         // MAC in the dialog and starts the connect.
         searchDialogFragment = SearchMacDialogFragment.newInstance(View.OnClickListener {
            val mac = address
            if (mac != null) {
               searchDialogFragment!!.bindingMac(mac)
               connectBle(mac)
            }
         })
         DialogUtil.showDialogFragment(
            searchDialogFragment!!,
            activity!!,
            searchDialogFragment!!.javaClass.simpleName
         )
         // Stopping the search from the dialog also cancels the timer, so no error dialog appears
         // after a manual stop.
         searchDialogFragment!!.searchMac(View.OnClickListener {
            cancelTimer()
            BleControlManager.getInstance().stopSearch()
         })

      }
   }

   // Shows the search error dialog if no device was found after 5 seconds
   private fun stopScanListener() {
      // interval(5, 1) first emits after 5 s and then every second, but onNext cancels the timer
      // on its first tick, so the check runs only once per subscription.
      Observable.interval(5, 1, TimeUnit.SECONDS)
         .compose(RxSchedulerHelper.io_main())
         .subscribe(object : Observer<Any> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
               disposable = d
            }


            override fun onNext(t: Any) {
               // An empty address list after 5 s means no JMQ device was found; the scan dialog is
               // then replaced by the error dialog.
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
    * Can be called any number of times: a null or already disposed subscription is left alone.
    */
   fun cancelTimer() {
      if (disposable != null) {
         if (!disposable!!.isDisposed) {
            disposable!!.dispose()
         }
      }
   }


   override fun onDestroyView() {
      super.onDestroyView()
      // The 5 s search timer must not fire once the screen has gone.
      cancelTimer()
   }

   private fun showBindMacDialog(mac: String) {
      if (isAdded && activity != null) {
         // This dialog's button only closes it; no scanning happens on this path, because the
         // saved MAC is reused directly.
         searchDialogFragment = SearchMacDialogFragment.newInstance(View.OnClickListener {
            searchDialogFragment!!.dismissAllowingStateLoss()
         })
         DialogUtil.showDialogFragment(
            searchDialogFragment!!,
            activity!!,
            searchDialogFragment!!.javaClass.simpleName
         )
         // Puts the dialog into its connecting state before the connect attempt starts.
         searchDialogFragment!!.connectMac()
         // A retry after a failed reconnect disconnects this address.
         address = mac
         connectBle(mac)
      }
   }

}
