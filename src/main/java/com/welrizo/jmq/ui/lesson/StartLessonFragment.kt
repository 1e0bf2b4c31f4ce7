/*
 * Runs a guided massage lesson: it walks the ordered actions of the LessonDetailBean passed in the
 * arguments and drives the device through BleControlHolder. A count-down dialog gates each start
 * or resume, after which a one-second RxJava timer counts down the current action while a second
 * one-second timer polls the device state. Replies come back through onResponse and refresh the
 * level label. When an action runs out, refreshAction moves to the next one or finishes the
 * lesson, and each step is reported to the server as a run journal. Ending with at least 10
 * counted seconds opens the finish screen with a RecordReq and the highest speed level.
 */
package com.welrizo.jmq.ui.lesson

import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.google.gson.Gson
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.data.event.BleStateEvent
import com.welrizo.jmq.data.req.RecordReq
import com.welrizo.jmq.data.req.RunJournalReq
import com.welrizo.jmq.data.res.ActionsBean
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.data.res.LessonDetailBean
import com.welrizo.jmq.databinding.FragmentStartLessonBinding
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.ui.dialog.CountDownDialogFragment
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.ImageUtils
import com.welrizo.jmq.utils.LogUtils
import com.welrizo.jmq.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import java.util.concurrent.TimeUnit

class StartLessonFragment : Fragment(), BleReadResponse {

    /**
     * Assigned in onCreateView before initMassageData writes to it, so no view code may run
     * earlier.
     */
    private lateinit var mBinding: FragmentStartLessonBinding

    /**
     * Holds the one record of this run; initActionData stamps its start and uploadData fills its
     * duration and end time.
     */
    private lateinit var mMassageRecordReqsBean: RecordReq.MassageRecordReqsBean

    /**
     * Created once in initActionData with the start timestamp; sendRunJournalRecord swaps in a
     * fresh one-entry journals list on every send.
     */
    private lateinit var mRunJournalReq: RunJournalReq

    /**
     * Seconds left in the current action, reset to its duration on each change and decremented
     * once per tick.
     */
    private var mCurrentTime = 0

    /**
     * Index of the current action; a value equal to the list size means every action has run.
     */
    private var mCurrentPosition = 0

    private var mDisposable: Disposable? = null

    private var mReadInfoDisposable: Disposable? = null

    private var isPause = false

    /**
     * Seconds counted across the whole lesson, also pauses excluded; drives the 10-second finish
     * rule and the record duration.
     */
    private var mTotalTime = 0

    private lateinit var mActionBeanList: List<ActionsBean>

    private var mCurrentAction: ActionsBean? = null

    private var detailBean: LessonDetailBean? = null

    /**
     * Highest speed_level among the actions, taken from the sorted speedLevels and passed to the
     * finish screen.
     */
    private var maxLevel: Int = 0

    var speedLevels: MutableList<Int> = ArrayList()

    /**
     * Only replies with code 0 are handled; any exception while updating the view or logging is
     * caught and printed.
     */
    override fun onResponse(code: Int, data: ByteArray) {
        if (code == 0) {
            try {
                // Nine-byte replies update the label only while attached; the fourth byte, XORed
                // with 51, takes the place the action's speed_level has in the other labels.
                if (data.size == 9 && isAdded) {
                    mBinding.tvActionName.text =
                        "${(data[3].toInt() xor 51).toByte()}档${mCurrentAction?.title}"
                }
                printData(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs each reply twice as space-separated hex, first raw and then with every byte XORed with
     * 51.
     */
    private fun printData(data: ByteArray) {
        val encode = StringBuilder()
        val decode = StringBuilder()
        for (byte in data) {
            encode.append(String.format("%02X ", byte))

        }
        for (byte in data) {
            decode.append(String.format("%02X ", (byte.toInt() xor 51).toByte()))
        }
        LogUtils.i("解密前：$encode" + "解密后：$decode")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_start_lesson, container, false)
        // The arguments must carry a LessonDetailBean under "detailBean"; a missing value makes
        // the cast throw.
        detailBean = arguments?.getParcelable<Parcelable>("detailBean") as LessonDetailBean
        mActionBeanList = detailBean!!.actions
        // Reads the first action right away, so the lesson must contain at least one action.
        initMassageData()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView; EventBus throws on a second register of the
        // same subscriber.
        EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
        initBack()
        initActionData()
        showCountDownDialogFragment()
        initClick()
    }

    /**
     * 注册返回事件
     */

    private fun initBack() {
        // The root must be focusable and focused to get key events at all.
        mBinding.root.isFocusableInTouchMode = true
        mBinding.root.requestFocus()
        mBinding.root.setOnKeyListener(object : View.OnKeyListener {
            // 监听返回键
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Reports the release of the back key as handled; all other keys pass on.
                return event != null
                        && event.action == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK
            }

        })
    }

    private fun initClick() {
        mBinding.ivPause.setOnClickListener {
            pauseMassage()
        }
        mBinding.tvContinue.setOnClickListener {
            restartMassage()
        }
        // 结束课程
        mBinding.tvFinish.setOnClickListener {
            // Under 10 counted seconds the lesson ends without a record. The dialog stops the gun
            // and pops back, never reaching the finish screen.
            if (mTotalTime < 10) {
                // The confirm action runs only if the user confirms; cancel leaves the lesson
                // paused or running as it was.
                val fragment = TwoBtnDialogFragment.newInstance(
                    "结束该课程",
                    "现在结束课程将没有记录\n是否结束？",
                    "确定", "取消",
                    View.OnClickListener {
                        // The poll loop ends with this screen and the detail screen starts none,
                        // so pending frames are dropped and the stop frame is written here.
                        BleControlHolder.queue.clear()
                        stopMassage()
                        BleControlHolder.queue.poll()?.let {
                            BleControlManager.getInstance().write(AppPreferences.getMachineMac(),
                                Constants.SERVICE_UUID_JMQ, Constants.SERVICE_UUID_JMQ_CONTROL_COMMAND, it) {}
                        }
                        // 返回上一页
                        mBinding.root.findNavController().popBackStack()
                    },
                    null
                )
                DialogUtil.showDialogFragment(
                    fragment,
                    activity!!,
                    fragment.javaClass.simpleName
                )

            } else {
                // 暂停课程
                pauseMassage()
                // Pausing first disposes the count-down timer so no tick can run refreshAction
                // after the stop is sent.
                stopMassage()
                // 返回上一页
                it.findNavController().popBackStack()
                // 到结束课程Fragment
                startToLessonFinishFragment()
            }
        }
    }

    /**
     * Must be called while the view is attached, since it navigates from the root's NavController.
     */
    internal fun startToLessonFinishFragment() {
        val bundle = Bundle().apply {
            putParcelable("lesson_record", uploadData())
            putInt("lesson_level", maxLevel)
        }
        mBinding.root.findNavController().navigate(R.id.finish_lesson, bundle)
    }

    /**
     * Finalises the single record with the counted seconds and the current Unix time in seconds,
     * then wraps it in a one-element list.
     */
    private fun uploadData(): RecordReq {
        mMassageRecordReqsBean.duration = mTotalTime
        mMassageRecordReqsBean.end_timestamp = (System.currentTimeMillis() / 1000).toInt()
        val massageRecordReqsList = ArrayList<RecordReq.MassageRecordReqsBean>()
        massageRecordReqsList.add(mMassageRecordReqsBean)

        return RecordReq(massageRecordReqsList)
    }

    /**
     *  显示倒计时
     */
    private fun showCountDownDialogFragment() {
        // The callback tells a first start from a resume by mTotalTime: 0 means no tick has been
        // counted yet.
        val countDownFragment = CountDownDialogFragment.newInstance(
            object : CountDownDialogFragment.CountDownFinishCallback {
                override fun finishCallback() {
                    if (mTotalTime == 0) {
                        startMassage()
                    } else {
                        resumeMassage()
                    }
                }
            })
        DialogUtil.showDialogFragment(
            countDownFragment,
            activity!!,
            countDownFragment.javaClass.simpleName
        )
        // The count-down starts at once after the dialog is shown; startMassage or resumeMassage
        // runs when it ends.
        countDownFragment.startTimer()
    }

    /**
     * 初始化当前节程记录
     */
    private fun initActionData() {
        // Captures the lesson id, name and start time in seconds; the last argument starts at 0.
        mMassageRecordReqsBean =
            RecordReq.MassageRecordReqsBean(
                detailBean!!.id,
                detailBean!!.name,
                (System.currentTimeMillis() / 1000).toInt(),
                0
            )
        mRunJournalReq = RunJournalReq((System.currentTimeMillis() / 1000).toInt())
    }

    /**
     * 开始按摩
     */

    private fun startMassage() {
        // Hands this fragment to BleControlHolder as the read callback, so device replies reach
        // onResponse.
        BleControlHolder.startPullData(this)
        startTimer()
        // 发送当前节程记录
        sendRunJournalRecord()
    }

    /**
     * 初始化按摩信息
     */
    private fun initMassageData() {
        mTotalTime = 0
        mCurrentAction = mActionBeanList[0]
        mCurrentTime = mActionBeanList[0].duration
        mBinding.tvActionName.text =
            "${mActionBeanList[0].speed_level}档${mActionBeanList[0].title}"
        mBinding.tvActionSubContent.text = mActionBeanList[0].desc
        mBinding.tvActionSize.text = "/${mActionBeanList.size}"
        mBinding.tvCurrentIndex.text = "${mCurrentPosition + 1}"
        ImageUtils.showCourseActionImage(
            "${mCurrentAction!!.demo_img}",
            mBinding.ivActionBg
        )
        // Copies every speed_level and sorts ascending, so the last element is the maximum; for
        // levels 3, 1, 5 maxLevel becomes 5.
        for (i in mActionBeanList.indices){
            speedLevels.add(i,mActionBeanList[i].speed_level)
        }
        speedLevels.sort()
        maxLevel = speedLevels[speedLevels.size -1]
    }

    /**
     * Disposes only the count-down timer; the device-state poll keeps running while paused.
     */
    internal fun pauseMassage() {
        isPause = true
        mBinding.ivPause.visibility = View.GONE
        mBinding.pauseLayout.visibility = View.VISIBLE
        mDisposable?.dispose()
        BleControlHolder.sendPause()
        mBinding.tvActionSubContent.text = "当前课程已暂停"
    }

    private fun restartMassage() {
        mBinding.ivPause.visibility = View.VISIBLE
        mBinding.pauseLayout.visibility = View.GONE
        showCountDownDialogFragment()
    }

    /**
     * Skips the restart once every action has run, since mCurrentAction would refer to the
     * finished last action.
     */
    private fun resumeMassage() {
        if (mCurrentPosition >= mActionBeanList.size) {
            ToastUtils.showShort("当前课程已完结")
            return
        }
        startTimer()
        mBinding.tvActionSubContent.text = mCurrentAction!!.desc
    }

    internal fun stopMassage() {
        BleControlHolder.sendStop()
    }

    /**
     * Called from the timer when mCurrentTime reaches 0; advances the index, then either finishes
     * the lesson or loads the next action.
     */
    fun refreshAction() {
        mCurrentPosition++

        if (mCurrentPosition >= mActionBeanList.size) {
            mBinding.ivPause.visibility = View.GONE
            mBinding.pauseLayout.visibility = View.VISIBLE
            mBinding.tvActionSubContent.text = "课程已完成"
            // On completion pending frames are dropped before the pause and stop frames are
            // queued.
            BleControlHolder.queue.clear()
            pauseMassage()
            stopMassage()
            mBinding.root.findNavController().popBackStack()
            startToLessonFinishFragment()
        } else {
            mCurrentAction = mActionBeanList[mCurrentPosition]
            mCurrentTime = mCurrentAction!!.duration
            mBinding.tvActionSize.text = "/${mActionBeanList.size}"
            mBinding.tvCurrentIndex.text = "${mCurrentPosition + 1}"
            mBinding.tvActionName.text =
                "${mActionBeanList[mCurrentPosition].speed_level}档${mActionBeanList[mCurrentPosition].title}"
            mBinding.tvActionSubContent.text = mActionBeanList[mCurrentPosition].desc
            ImageUtils.showCourseActionImage(
                "${mCurrentAction!!.demo_img}",
                mBinding.ivActionBg
            )

            // Starts a new timer that disposes the one whose tick called this method.
            startTimer()
            LogUtils.e("mCurrentTime=> $mCurrentTime")
        }
        // Runs in both branches, so completion also sends a journal entry, carrying the last
        // action's level.
        sendRunJournalRecord()
    }

    /**
     * Sends one entry with the current time, counted seconds and current level; the server
     * response is ignored.
     */
    private fun sendRunJournalRecord() {
        val journal: MutableList<RunJournalReq.JournalsBean> = ArrayList()
        journal.add(
            RunJournalReq.JournalsBean(
                (System.currentTimeMillis() / 1000).toInt(),
                mTotalTime,
                mCurrentAction!!.speed_level
            )
        )
        mRunJournalReq.journals = journal
        // 上传时间步（动作）
        val json = Gson().toJson(mRunJournalReq)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), json)
        RetrofitClient.service.sendRunJournalRecord(body)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<BaseIntResult>() {
                override fun onSuccess(m: BaseIntResult) {
                }
            })
    }

    /**
     * 利用 RxJava 开启按摩计时器
     */
    private fun startTimer() {
        isPause = false
        // Every action but the last gets 10 extra seconds of running time on the device.
        if (mCurrentPosition < mActionBeanList.size - 1) {
            BleControlHolder.startMassageHolder(
                mCurrentAction!!.speed_level,
                mCurrentTime + 10
            )
        } else {
            // The last action's margin uses integer division: a 300-second action adds 300 / 60 *
            // 2 = 10 seconds, a 90-second one adds 2.
            BleControlHolder.startMassageHolder(
                mCurrentAction!!.speed_level,
                mCurrentTime + (mCurrentAction!!.duration) / 60 * 2
            )
        }
        startQueryDeviceState()
        mDisposable?.dispose()
        // The interval emits its first tick at once, so a 60-second action shows 59 immediately
        // and mTotalTime grows at the start.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<Any> {
                override fun onNext(t: Any) {
                    // Ticks arriving after the fragment is detached are ignored so no view or
                    // navigation call runs.
                    if (!isAdded || activity == null)
                        return
                    mTotalTime++
                    mCurrentTime--
                    mBinding.tvActionTime.text = tranDate2TimeLabel(mCurrentTime)
                    // Exactly 0 ends the action; refreshAction loads the next one or finishes the
                    // lesson.
                    if (mCurrentTime == 0) {
                        refreshAction()
                    }
                }

                override fun onError(e: Throwable) {
                    mDisposable?.dispose()
                }

                override fun onComplete() {
                    mDisposable?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }
            })
    }

    /**
     * Any BleStateEvent ends the lesson: it stops the device, overwrites the saved machine MAC
     * with an empty string and pops back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishLessonEvent(event: BleStateEvent) {
        stopMassage()
        AppPreferences.saveMachineMac("")
        mBinding.root.findNavController().popBackStack()
    }

    /**
     * Disposes both timers and cancels BleControlHolder's read queue so no tick or poll outlives
     * the view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        mReadInfoDisposable?.dispose()
        mDisposable?.dispose()
        BleControlHolder.cancelReadQueue()
    }

    /**
     *  转换时间
     */
    fun tranDate2TimeLabel(second: Int): String {
        val minute = second / 60
        return when {
            second < 0 -> "00:00"
            second < 60 -> "00:${
                String.format(
                    Locale.ENGLISH,
                    "%02d",
                    second
                )
            }"
            minute < 60 -> String.format(
                Locale.ENGLISH,
                "%02d",
                minute
            ) + ":" + String.format(
                Locale.ENGLISH,
                "%02d",
                second % 60
            )
            else -> "${
                String.format(
                    Locale.ENGLISH,
                    "%02d",
                    minute / 60
                )
            }:${
                String.format(
                    Locale.ENGLISH,
                    "%02d",
                    minute % 60
                )
            }:${
                String.format(
                    Locale.ENGLISH,
                    "%02d",
                    second % 60
                )
            }"
        }
    }

    /**
     * 利用 RxJava 开启查询设备信息计时器
     */
    private fun startQueryDeviceState() {
        mReadInfoDisposable?.dispose()
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : Observer<Any> {
                override fun onNext(t: Any) {
                    BleControlHolder.sendSearch()
                }

                override fun onError(e: Throwable) {
                    mReadInfoDisposable?.dispose()
                }

                override fun onComplete() {
                    mReadInfoDisposable?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    mReadInfoDisposable = d
                }
            })
    }
}
