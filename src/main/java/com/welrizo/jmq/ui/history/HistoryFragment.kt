/*
 * Lists the user's records grouped by calendar month. Once the view exists, sendRequest fetches
 * one page of records stamped with the current time. On a success code, refreshHistoryData appends
 * them to mHistoryList, regroups the whole list into month headers with record sub-items, and
 * installs a fresh adapter with every group expanded.
 */
package com.welrizo.jmq.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.HistoryAdapter
import com.welrizo.jmq.data.res.HistoryItem
import com.welrizo.jmq.data.res.RecordInfo
import com.welrizo.jmq.data.res.Records
import com.welrizo.jmq.databinding.FragmentHistoryBinding
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.NetConstants
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.utils.CalendarUtils

import java.util.Calendar

class HistoryFragment : Fragment() {

    companion object {
        fun newInstance() = HistoryFragment()
    }

    private var viewModel: HistoryViewModel? = null
    private var mBinding: FragmentHistoryBinding? = null
    /**
     * Only read and never reassigned in this class, so each request and each setOffset call uses
     * 0.
     */
    private var mOffset: Int = 0
    /**
     * Accumulates records from every successful response; regrouping always walks the full list,
     * not just the newest page.
     */
    private var mHistoryList: MutableList<Records.DataBean> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_history,
            container,
            false
        )
        return mBinding!!.root
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.appBarBackImage)
            .setImageResource(R.drawable.black_back)
        requireView().findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.appBarTitleText).text =
            AppHolder.getInstance().getString(R.string.history_title)
        mBinding!!.recyclerView.layoutManager = LinearLayoutManager(AppHolder.getInstance())
        sendRequest()
    }

    private fun sendRequest() {
        // Current Unix time in seconds, truncated to Int.
        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        RetrofitClient.service.getPersonRecords(timestamp, mOffset, 20)
            .compose(RxSchedulerHelper.io_main())
            .subscribe(object : BaseResultCallBack<Records>() {
                override fun onSuccess(m: Records) {
                    if (m.resultCode == NetConstants.ERRNO_SUCCESS) {
                        refreshHistoryData(m)
                    }
                }
            })
    }

    private fun refreshHistoryData(it: Records?) {
        val list: MutableList<HistoryItem> = ArrayList()

        // Repeats the success check made in onSuccess and also guards against a null parameter.
        if (it != null && it.resultCode == NetConstants.ERRNO_SUCCESS) {
            it.setOffset(mOffset)
            mHistoryList.addAll(it.data)

            // An empty combined list leaves the RecyclerView without an adapter.
            if (mHistoryList.size > 0) {
                var lastCalendar: Calendar = Calendar.getInstance()
                // The first record opens the first month group.
                lastCalendar.timeInMillis = mHistoryList[0].timestamp * 1000L
                // Each header stores the time of the first record in its month group, converted
                // back to seconds.
                var lastTimeStamp = (lastCalendar.timeInMillis / 1000).toInt()
                var historyItem = HistoryItem(lastTimeStamp)
                list.add(historyItem)
                // Starting at index 0 compares the first record with itself, so it always lands in
                // the first group. A group breaks only when the month changes from the current
                // group's month, so the list is treated as time-ordered. Records in January,
                // January, February give two headers with two and one sub-items, while January,
                // February, January give three headers.
                for (i in 0 until mHistoryList.size) {
                    val newCalendar = Calendar.getInstance()
                    newCalendar.timeInMillis = mHistoryList[i].timestamp * 1000L
                    if (CalendarUtils.inSameMonth(lastCalendar, newCalendar)) {
                        historyItem.addSubItem(RecordInfo(mHistoryList[i].timestamp, mHistoryList[i].plan_id, mHistoryList[i].plan_name, mHistoryList[i].duration))
                    } else {
                        lastCalendar = newCalendar
                        lastTimeStamp = (lastCalendar.timeInMillis / 1000).toInt()
                        historyItem = HistoryItem(lastTimeStamp)
                        list.add(historyItem)
                        historyItem.addSubItem(RecordInfo(mHistoryList[i].timestamp, mHistoryList[i].plan_id, mHistoryList[i].plan_name, mHistoryList[i].duration))
                    }
                }
                // A new adapter replaces any previous one on each refresh.
                var adapter = HistoryAdapter(list)
                mBinding!!.recyclerView.adapter = adapter
                adapter.expandAll()
                adapter.loadMoreComplete()
                // The load-more callback ends loading right away with loadMoreEnd(true), so
                // scrolling to the bottom never requests another page.
                adapter.setOnLoadMoreListener ({
                    adapter.loadMoreEnd(true)
                },  mBinding!!.recyclerView)
            }
        }
    }
}
