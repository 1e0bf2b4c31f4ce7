/*
 * Shows a dialog that counts down three seconds, then dismisses itself and notifies the callback
 * given to newInstance. The timer does not start by itself. startTimer must be called after
 * onCreateView has set tvCountTime, since every tick writes to it. Tearing down the view cancels
 * the last started timer, so neither further ticks nor the callback fire afterwards.
 */
package com.welrizo.jmq.ui.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welrizo.jmq.R

class CountDownDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(finishCallback: CountDownFinishCallback): CountDownDialogFragment {
            val fragment = CountDownDialogFragment()
            fragment.mFinishCallback = finishCallback
            return fragment
        }
    }

    /**
     * Held by this instance alone, so it goes with the dialog.
     */
    private var mFinishCallback: CountDownFinishCallback? = null

    private lateinit var tvCountTime: TextView

    private var timerTask: TimerTask? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.count_down_fragment, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(view: View) {
        tvCountTime = view.findViewById(R.id.tv_count_time)
    }

    fun startTimer() {
        timerTask = TimerTask().also { it.start() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timerTask?.cancel()
    }

    interface CountDownFinishCallback {
        fun finishCallback()
    }

    inner class TimerTask : CountDownTimer(3000L, 1000L) {
        override fun onFinish() {
            dismissAllowingStateLoss()
            mFinishCallback?.finishCallback()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds: 2400 ms left gives 2 + 1 = 3, and 400
            // ms gives 0 + 1 = 1.
            tvCountTime.text = (millisUntilFinished / 1000 + 1).toString()
        }
    }
}
