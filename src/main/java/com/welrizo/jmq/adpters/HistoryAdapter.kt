/*
 * Shows a history list that mixes two row kinds: month title rows from HistoryItem and session
 * rows from RecordInfo, each given its layout by item type through the registrations in init.
 * Session rows show the day of month with a time-of-day label, the duration as mm:ss or hh:mm:ss,
 * and the plan name. Stored timestamps are in seconds and are scaled to milliseconds before use.
 */
package com.welrizo.jmq.adpters

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.HistoryItem
import com.welrizo.jmq.data.res.RecordInfo
import com.welrizo.jmq.utils.DataUtils
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        const val TYPE_LEVEL_TITLE = 0;
        const val TYPE_LEVEL_CONTENT = 1;
    }

    init {
        addItemType(TYPE_LEVEL_TITLE, R.layout.item_history_title);
        addItemType(TYPE_LEVEL_CONTENT, R.layout.item_history_content);
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // The cast in each branch assumes a title-typed item is a HistoryItem and a content-typed
        // one is a RecordInfo; any other pairing throws ClassCastException.
        when (helper.itemViewType) {
            TYPE_LEVEL_TITLE -> {
                val historyItem = item as HistoryItem
                helper.setText(R.id.tv_history_time, DataUtils.getTimeYYMM(Date(historyItem.timeStamp * 1000L)));
            }
            TYPE_LEVEL_CONTENT -> {
                val recordInfo = item as RecordInfo
                val calendar = Calendar.getInstance();
                calendar.timeInMillis = recordInfo.timestamp * 1000L;
                // %2d pads the day to width two with a leading space, so day 5 becomes " 5".
                val time = String.format(Locale.CHINA, "%2d日%s", calendar.get(Calendar.DATE), getTimeOfDay(calendar));
                helper.setText(R.id.tv_time, time);
                helper.setText(R.id.tv_duration, tranDate2TimeLabel(recordInfo.dutation));
                helper.setText(R.id.tv_lesson_name, recordInfo.plan_name);
            }
        }
    }

    /**
     * Splits the 24-hour clock into seven labels: hours 0–4, 5–6, 7–10, 11–12, 13–15, 16–17 and
     * 18–23; for example 14:30 falls in the 13–15 bucket.
     */
    private fun getTimeOfDay(cal: Calendar): String {
        val hour = cal.get(Calendar.HOUR_OF_DAY);
        return when {
            hour < 5 -> "凌晨"
            hour < 7 -> "清晨"
            hour < 11 -> "上午"
            hour < 13 -> "中午"
            hour < 16 -> "下午"
            hour < 18 -> "傍晚"
            else -> "晚上"
        }
    }

    /**
     * 将秒数转换为时间字符串：00:00 或 00:00:00
     */
    private fun tranDate2TimeLabel(second: Int): String{
        val minute = second / 60
        // Negative input gives 00:00; 45 gives 00:45, 125 gives 02:05, and 3725 gives minute 62,
        // so 01:02:05.
        return when {
            second < 0 -> "00:00"
            second < 60 -> "00:" + String.format(Locale.ENGLISH, "%02d", second)
            minute < 60 -> String.format(Locale.ENGLISH, "%02d", minute) +
                    ":" + String.format(Locale.ENGLISH, "%02d", second % 60)
            else -> String.format(Locale.ENGLISH, "%02d", minute / 60) + ":" +
                    String.format(Locale.ENGLISH, "%02d", minute % 60) + ":" +
                    String.format(Locale.ENGLISH, "%02d", second % 60)
        }
    }
}
