/*
 * Static helpers that restyle a TextView's paint with an underline or a strike-through, plus the
 * exception hook that DialogUtil calls.
 */
package com.welrizo.jmq.utils

import android.graphics.Paint
import android.widget.TextView

class CoreUtils {

    companion object {
        fun addUnderLineToTextView(termsOfUserTextView: TextView) {
            // Assigning flags replaces every existing paint flag rather than adding one, so
            // anti-aliasing has to be switched back on next.
            termsOfUserTextView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            termsOfUserTextView.paint.isAntiAlias = true
        }

        fun addStrikeThruLineToTextView(termsOfUserTextView: TextView) {
            // Here ANTI_ALIAS_FLAG is already included in the assignment; the following line sets
            // it again.
            termsOfUserTextView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            termsOfUserTextView.paint.isAntiAlias = true
        }

        fun sendException(e: java.lang.Exception) {
            e.stackTrace
        }
    }
}
