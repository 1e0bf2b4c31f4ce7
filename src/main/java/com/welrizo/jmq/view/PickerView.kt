/*
 * A custom view that draws a list of strings as a vertical wheel centred on lastSelect and moves
 * lastSelect as the finger drags. onDraw paints only the rows within two places of the selection;
 * the selected row is larger and in the main_green color. onTouchEvent turns each whole row height
 * of drag into one step. On lift, the listener is given the index that is selected then.
 */
package com.welrizo.jmq.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.welrizo.jmq.R

/**
 * A wheel of text rows: the selected row sits in the middle; dragging moves the selection row by row.
 */
class PickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface onSelectListener {
        fun onSelect(i: Int)
    }

    private val data = ArrayList<String>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    /**
     * 40 dp converted to pixels, used both for drawing and for the drag steps. For example, at
     * density 2.0 a row is 80 px.
     */
    private val rowHeight = 40 * resources.displayMetrics.density
    private var listener: onSelectListener? = null
    private var lastY = 0f

    /** Index of the selected row. */
    var lastSelect = 0
        private set

    fun setData(list: List<String>) {
        data.clear()
        data.addAll(list)
        // Keeps the old selection if the new list is long enough, otherwise clamps it to the last
        // index. An empty list leaves the selection at 0.
        lastSelect = lastSelect.coerceIn(0, (data.size - 1).coerceAtLeast(0))
        invalidate()
    }

    fun setOnSelectListener(listener: onSelectListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in data.indices) {
            val offset = i - lastSelect
            // At most five rows are painted: the selection and two on each side.
            if (Math.abs(offset) > 2) continue
            paint.textSize = rowHeight * if (offset == 0) 0.5f else 0.4f
            paint.color = if (offset == 0) ContextCompat.getColor(context, R.color.main_green) else Color.GRAY
            // The baseline is moved down by a third of the text size so the glyphs sit near the
            // row's centre. With an 80 px row, the selected text is 40 px and drops about 13 px.
            canvas.drawText(data[i], width / 2f, height / 2f + offset * rowHeight + paint.textSize / 3, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Dragging upward gives a positive count, which moves to later rows. A drag
                // shorter than one row builds up because lastY stays put. Once a step happens,
                // lastY resets, so 1.9 rows of drag moves one row and the 0.9 left over is
                // dropped.
                val rows = ((lastY - event.y) / rowHeight).toInt()
                if (rows != 0) {
                    lastSelect = (lastSelect + rows).coerceIn(0, (data.size - 1).coerceAtLeast(0))
                    lastY = event.y
                    invalidate()
                }
            }
            // Fires on every lift, even when the selection did not change.
            MotionEvent.ACTION_UP -> listener?.onSelect(lastSelect)
        }
        // Consuming every event, including DOWN, is what keeps the MOVE and UP events coming to
        // this view.
        return true
    }
}
