/*
 * Binds each lesson group to a title row that hosts its own vertical list of the group's lessons,
 * shown through LessonDetailAdapter. Tapping a lesson in that inner list opens its detail screen
 * through JumpUtils, using the tapped lesson's id.
 */
package com.welrizo.jmq.adpters

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.LessonListGroupBean
import com.welrizo.jmq.utils.JumpUtils

class ExtendableLessonListAdapter(data: List<LessonListGroupBean>)
    : BaseQuickAdapter<LessonListGroupBean, BaseViewHolder>(R.layout.item_lesson_title, data) {

    override fun convert(helper: BaseViewHolder, item: LessonListGroupBean) {
        helper.setText(R.id.item_lesson_title, item.name)
        // A fresh inner adapter and layout manager are made on every bind, so a recycled row never
        // keeps a previous group's lessons.
        val adapter = LessonDetailAdapter(item.lessons)
        val recyclerView = helper.getView<RecyclerView>(R.id.lesson_recyclerView)
        // Nested list must not scroll on its own
        val linearLayoutManager = object : LinearLayoutManager(AppHolder.getInstance()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        // The position indexes item.lessons, the same list given to the inner adapter, so it
        // matches the tapped row.
        adapter.setOnItemClickListener { _, _, position ->
            JumpUtils.startLessonDetailActivity(mContext, item.lessons[position].id);
        }
    }
}
