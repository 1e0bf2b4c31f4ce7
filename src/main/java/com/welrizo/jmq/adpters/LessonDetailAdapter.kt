/*
 * Binds each lesson card to its name, a strength label built from its level, a whole-minute
 * duration and a cover image loaded through ImageUtils. It then rounds the card's corners with a
 * radius converted from 6 dp to pixels.
 */
package com.welrizo.jmq.adpters

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.LessonItemBean
import com.welrizo.jmq.utils.ImageUtils

class LessonDetailAdapter(lessonItemList: List<LessonItemBean>) : BaseQuickAdapter<LessonItemBean, BaseViewHolder>(R.layout.item_lesson_content, lessonItemList) {

    override fun convert(helper: BaseViewHolder?, item: LessonItemBean) {
        helper?.setText(R.id.item_tv_lesson_title, item.name)
        helper?.setText(R.id.item_tv_strength, "强度" + item.level)
        // Integer division truncates, so 150 seconds shows as 2min and anything under 60 shows as
        // 0min.
        helper?.setText(R.id.item_tv_duration, (item.duration / 60).toString() + "min")
        val ivBackground = helper!!.getView<QMUIRadiusImageView>(R.id.iv_background)
        ImageUtils.showCourseActionImage(item.cover_img, ivBackground)
        val layout = helper.getView<QMUILinearLayout>(R.id.layout)
        layout.setRadius(dip2px(AppHolder.getInstance(), 6f))
    }

    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 gives
        // 16.5 + 0.5 = 17.
        return (dpValue * scale + 0.5f).toInt()
    }
}
