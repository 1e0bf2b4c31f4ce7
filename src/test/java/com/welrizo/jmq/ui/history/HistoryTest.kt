/*
 * Checks how the history screen groups backend records under month headers and formats each row.
 * The records come from a signed-in test user, and each row is read back through the adapter. The
 * last test binds a HistoryAdapter directly, to cover the time-of-day labels and duration formats.
 */
package com.welrizo.jmq.ui.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.HistoryAdapter
import com.welrizo.jmq.data.res.RecordInfo
import com.welrizo.jmq.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Calendar

class HistoryTest : AppTest() {

    /**
     * Seconds since the epoch for minute 30 of the given local hour; m is 1-based and converted
     * for Calendar.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int) =
        (Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, 30) }.timeInMillis / 1000).toInt()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Each row as the adapter binds it: a month title, or "time|duration|lesson". */
    @Suppress("UNCHECKED_CAST")
    private fun rows(any: RecyclerView.Adapter<*>): List<String> {
        // Builds each row outside any layout pass. The parent RecyclerView with a layout manager
        // gives inflated items a parent to take layout params from.
        val adapter = any as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val parent = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            val v = holder.itemView
            // A row that has tv_history_time is a month header, so its text is the whole row.
            if (v.findViewById<View>(R.id.tv_history_time) != null) text(v, R.id.tv_history_time)
            else listOf(R.id.tv_time, R.id.tv_duration, R.id.tv_lesson_name).joinToString("|") { text(v, it) }
        }
    }

    /**
     * Signs a user in on the backend and saves the token and id, so the activity fetches this
     * user's records. Record i is named lesson{i}.
     */
    private fun historyRows(vararg records: Pair<Int, Int>): List<String> {
        val token = backend.signIn("13800000001")
        val id = backend.userIdOf(token)
        AppPreferences.saveUserToken(token)
        AppPreferences.saveUserId(id)
        records.forEachIndexed { i, (time, duration) -> backend.addRecord(id, time, i, "lesson$i", duration) }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is set only once the records have arrived.
        waitUntil("the records") { list.adapter != null }
        return rows(list.adapter!!)
    }

    @Test
    fun recordsShowUnderTheirMonths() {
        // Records are given newest first. The two March records share one header, and February
        // gets its own. The duration 3725 s is 1 h 2 min 5 s, which is why it shows as 01:02:05.
        val rows = historyRows(at(2024, 3, 5, 9) to 45, at(2024, 3, 1, 20) to 75, at(2024, 2, 28, 14) to 3725)
        assertEquals(
            listOf("2024年03月", " 5日上午|00:45|lesson0", " 1日晚上|01:15|lesson1", "2024年02月", "28日下午|01:02:05|lesson2"),
            rows)
    }

    @Test
    fun monthsAcrossYearBoundarySplit() {
        val rows = historyRows(at(2024, 1, 2, 8) to 60, at(2023, 12, 31, 23) to 60, at(2022, 12, 15, 8) to 60)
        // Two Decembers in different years get separate headers, so three months give three
        // headers plus three records, six rows in all.
        assertEquals(listOf("2024年01月", "2023年12月", "2022年12月"), rows.filter { it.endsWith("月") })
        assertEquals(6, rows.size)
    }

    @Test
    fun timeOfDayBucketsAndDurationLabels() {
        // Each hour is paired with the duration at the same index.
        val hours = listOf(4, 5, 6, 7, 10, 11, 12, 13, 15, 16, 17, 18)
        val durations = listOf(-5, 0, 9, 59, 60, 75, 599, 3599, 3600, 3725, 36000, 360000)
        val items = hours.zip(durations) { h, d -> RecordInfo(at(2024, 5, 10, h), 1, "x", d) }
        val rows = rows(HistoryAdapter(items))
        // The day is padded to two characters and followed by a one-character suffix, so the
        // two-character label sits at indices 3 and 4. The labels change between hours 4 and 5, 6
        // and 7, 10 and 11, 12 and 13, 15 and 16, and 17 and 18.
        assertEquals(
            listOf("凌晨", "清晨", "清晨", "上午", "上午", "中午", "中午", "下午", "下午", "傍晚", "傍晚", "晚上"),
            rows.map { it.substring(3, 5) })
        // Durations are in seconds and below 0 give 00:00. Under one hour they show as mm:ss, from
        // one hour as hh:mm:ss, and hours are not capped, so 360000 s shows as 100:00:00.
        assertEquals(
            listOf("00:00", "00:00", "00:09", "00:59", "01:00", "01:15", "09:59", "59:59", "01:00:00", "01:02:05",
                "10:00:00", "100:00:00"),
            rows.map { it.split("|")[1] })
    }
}
