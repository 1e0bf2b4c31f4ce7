// Stand-in for PickerView's TimePickerView: a year-month-day picker shown at the bottom of the screen.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private final TimePickerBuilder mOptions;
    private final FrameLayout mRoot;
    private final LinearLayout mContainer;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final Calendar mStart;
    private final Calendar mEnd;
    private Dialog mDialog;

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
        Context context = options.context;
        mStart = options.start != null ? options.start : day(1900, 0, 1);
        mEnd = options.end != null ? options.end : day(2100, 11, 31);

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消", options.cancelColor, v -> {
            if (options.cancelListener != null) options.cancelListener.onClick(v);
            dismiss();
        }));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button("确定", options.submitColor, v -> {
            options.listener.onTimeSelect(selected().getTime(), v);
            dismiss();
        }));
        View divider = new View(context);
        divider.setBackgroundColor(options.dividerColor);

        LinearLayout wheels = new LinearLayout(context);
        // Only year, month and day wheels are built, and the hour, minute and second flags of the
        // type array are never read. PickerView, by contrast, shows wheels for those flags when
        // they are true.
        mYear = wheel(wheels, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), options.type[0]);
        mMonth = wheel(wheels, 1, 12, options.type[1]);
        mDay = wheel(wheels, 1, 31, options.type[2]);
        mYear.setOnValueChangedListener((p, old, now) -> fitDays());
        mMonth.setOnValueChangedListener((p, old, now) -> fitDays());

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setBackgroundColor(Color.WHITE);
        mContainer.addView(bar);
        mContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        mContainer.addView(wheels);
        mContainer.setClickable(true);
        mRoot = new FrameLayout(context);
        mRoot.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        mYear.setValue(date.get(Calendar.YEAR));
        mMonth.setValue(date.get(Calendar.MONTH) + 1);
        fitDays();
        mDay.setValue(date.get(Calendar.DAY_OF_MONTH));

        if (options.dialog) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRoot);
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mRoot.setBackgroundColor(0x60000000);
            mRoot.setOnClickListener(v -> dismiss());
        }
    }

    /**
     * Outside dialog mode the picker is added to the activity's content view here, while
     * PickerView adds it to the window's decor view.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        } else if (mRoot.getParent() == null) {
            ((ViewGroup) ((Activity) mOptions.context).findViewById(android.R.id.content)).addView(mRoot);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContainer;
    }

    private TextView button(String text, int color, View.OnClickListener click) {
        TextView view = new TextView(mOptions.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        int pad = Math.round(12 * mOptions.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setOnClickListener(click);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, boolean shown) {
        NumberPicker picker = new NumberPicker(mOptions.context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Lets the day wheel reach only the days of the chosen month. */
    private void fitDays() {
        mDay.setMaxValue(day(mYear.getValue(), mMonth.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' date, kept within the range. */
    private Calendar selected() {
        Calendar date = day(mYear.getValue(), mMonth.getValue() - 1, 1);
        date.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Calendar first = day(mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH));
        Calendar last = day(mEnd.get(Calendar.YEAR), mEnd.get(Calendar.MONTH), mEnd.get(Calendar.DAY_OF_MONTH));
        return date.before(first) ? first : date.after(last) ? last : date;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        return date;
    }
}
