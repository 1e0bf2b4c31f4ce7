/*
 * Builds a date picker dialog that shows only year, month and day, slides up from the bottom, and
 * limits the range from early 1900 to the current moment. When preferences hold a birth date in
 * yyyy-MM-dd form, that date is preselected. The caller's select and cancel listeners are wrapped
 * and forwarded. The method only builds and styles the view; it does not show it.
 */
package com.welrizo.jmq.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R

import java.text.SimpleDateFormat
import java.util.Calendar

class PickViewUtils {
    companion object {
        fun initTimePickView(context: Context, listener: OnTimeSelectListener, cancelListener: View.OnClickListener): TimePickerView {
            val timePickerView = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
                listener.onTimeSelect(date, v)
            })
                    .setType(booleanArrayOf(true, true, true, false, false, false)) // 只显示年月日
                    .setSubmitColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.main_green))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.main_green))//取消按钮文字颜色
                    .setDividerColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.main_green))//分割线颜色
                    .isDialog(true) //是否显示为对话框样式
                    .addOnCancelClickListener(View.OnClickListener { v -> cancelListener.onClick(v) })
            val startDate = Calendar.getInstance()
            // Calendar months are zero-based, so this lower bound is 1 February 1900, at the
            // current time of day.
            startDate.set(1900, 1, 1)
            if (AppPreferences.getBirth().isNotEmpty()) {
                try {
                    // If parsing throws, the catch only logs the error. In that case neither the
                    // preselected date nor the range is applied before build().
                    val birth = SimpleDateFormat("yyyy-MM-dd").parse(AppPreferences.getBirth())
                    val selectDate = Calendar.getInstance()
                    selectDate.time = birth
                    timePickerView.setDate(selectDate).setRangDate(startDate, Calendar.getInstance())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                timePickerView.setRangDate(startDate, Calendar.getInstance())
            }
            val pvCustomTime = timePickerView.build()
            val mDialog = pvCustomTime.dialog
            // Layout changes apply only when the built picker exposes a dialog. The container
            // becomes full width, wraps its height and is pinned to the bottom with zero side
            // margins.
            if (mDialog != null) {
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                params.leftMargin = 0
                params.rightMargin = 0
                pvCustomTime.dialogContainerLayout.layoutParams = params

                val dialogWindow = mDialog.window
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                    // A dim amount of 0.1 darkens the screen behind the picker only slightly, on a
                    // scale where 0 is no dim and 1 is fully dark.
                    dialogWindow.setDimAmount(0.1f)
                }
            }
            return pvCustomTime
        }
    }
}
