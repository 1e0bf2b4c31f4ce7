/*
 * Lists each action of a lesson with its title and a compact duration label built from its length
 * in seconds.
 */
package com.welrizo.jmq.adpters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.ActionsBean

class LessonActionAdapter(data: List<ActionsBean>) : BaseQuickAdapter<ActionsBean, BaseViewHolder>(R.layout.item_lesson_adapter, data) {

    override fun convert(helper: BaseViewHolder, item: ActionsBean) {
        helper.setText(R.id.item_action_name, item.title)
        // Whole minutes drop the seconds part: 120 gives 2min and 125 gives 2min5s, while anything
        // under 60, zero or negative included, is shown in seconds, such as 45s.
        if (item.duration >= 60) {
            if (item.duration % 60 == 0) {
                helper.setText(R.id.item_action_time, (item.duration / 60).toString() + "min")
            } else {
                helper.setText(R.id.item_action_time, (item.duration / 60).toString() + "min" + item.duration % 60 + "s")
            }
        } else {
            helper.setText(R.id.item_action_time, item.duration.toString() + "s")
        }
    }
}
