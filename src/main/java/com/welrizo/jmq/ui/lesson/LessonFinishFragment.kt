/*
 * Shows the end-of-lesson summary. When the view is created, it registers itself with
 * BleControlHolder for reads and sends pause and stop. It then uploads the RecordReq found under
 * "lesson_record" and picks a sentence from the "lesson_level" argument and the record's duration.
 * The read queue is cancelled in onDestroyView. The back image and the finish text both pop the
 * back stack.
 */
package com.welrizo.jmq.ui.lesson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.google.gson.Gson
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.data.req.RecordReq
import com.welrizo.jmq.data.res.RecordResponse
import com.welrizo.jmq.databinding.FragmentLessonFinishBinding
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxResultCompat

import okhttp3.MediaType
import okhttp3.RequestBody

class LessonFinishFragment : Fragment() ,BleReadResponse{

    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var binding: FragmentLessonFinishBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_lesson_finish, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment as the read callback before sendPause and sendStop are called.
        BleControlHolder.startPullData(this)
        BleControlHolder.sendPause()
        BleControlHolder.sendStop()
        requireView().findViewById<ImageView>(R.id.appBarBackImage).setImageResource(R.drawable.black_finish)
        requireView().findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener {
            it.findNavController().popBackStack()
        }
        binding.tvFinish.setOnClickListener {
            it.findNavController().popBackStack()
        }
        // Throws if the arguments or the "lesson_record" entry are missing, since a null result is
        // cast to a non-null RecordReq.
        val recordData = arguments?.getParcelable<RecordReq>("lesson_record") as RecordReq
        // getInt yields 0 when the key is absent, which selects the first branch below.
        val levelCode = arguments?.getInt("lesson_level")
        uploadRecord(recordData)
        // Only the first entry's duration is read, so massageRecordReqs must not be empty; the
        // value is shown as seconds.
        val duringTime = recordData.massageRecordReqs[0].duration
        // Levels outside 0 to 6 match no branch and leave the layout's text unchanged.
        when (levelCode) {
            0, 1, 2 -> {
                if (duringTime < 60) {
                    binding.tvFinishLessonDesc.text = "恭喜你已完成${duringTime}秒的按摩放松，相当于做了${duringTime}秒的拉伸"
                } else {
                    // Integer division truncates, so 150 seconds shows as 2 minutes, while 59 or
                    // less stays in seconds.
                    binding.tvFinishLessonDesc.text = "恭喜你已完成${duringTime/60}分钟的按摩放松，相当于做了${duringTime/60}分钟的拉伸"
                }
            }
            3, 4 -> {
                if (duringTime < 60) {
                    binding.tvFinishLessonDesc.text = "恭喜你的筋膜放松了${duringTime}秒,相当于做了${duringTime}秒的泡沫轴"
                } else {
                    binding.tvFinishLessonDesc.text = "恭喜你的筋膜放松了${duringTime/60}分钟,相当于做了${duringTime/60}分钟的泡沫轴"
                }
            }
            5,6 ->{
                if (duringTime < 60) {
                    binding.tvFinishLessonDesc.text = "恭喜你已完成${duringTime}秒的深度按摩，相当于按摩杖按摩${duringTime}秒"
                } else {
                    binding.tvFinishLessonDesc.text = "恭喜你已完成${duringTime/60}分钟的深度按摩，相当于按摩杖按摩${duringTime/60}分钟"
                }
            }
        }
    }

    private fun uploadRecord(recordReq:RecordReq){
        // The record is serialized with Gson and posted as an application/json request body, with
        // the result passed through RxResultCompat.handleResult.
        val toJson = Gson().toJson(recordReq)
        val requestBody = RequestBody.create(MediaType.parse("application/json"),toJson)
        RetrofitClient.service.sendUploadRecord(requestBody).compose(RxResultCompat.handleResult())
            .subscribe(object :BaseResultCallBack<RecordResponse>(){
                override fun onSuccess(m:RecordResponse) {

                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with startPullData in onViewCreated so queued reads stop once the view is
        // destroyed.
        BleControlHolder.cancelReadQueue()
    }

    override fun onResponse(code: Int, message: ByteArray?) {

    }

}
