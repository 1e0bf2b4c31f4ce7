/*
 * Holds the lesson finish screen's two text views, found by id once in the constructor; each is
 * null if the layout lacks its id.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_lesson_finish that its screen reads. */
public class FragmentLessonFinishBinding extends PlainBinding {
    public final TextView tvFinish;
    public final TextView tvFinishLessonDesc;

    public FragmentLessonFinishBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvFinish = root.findViewById(R.id.tv_finish);
        tvFinishLessonDesc = root.findViewById(R.id.tv_finish_lesson_desc);
    }
}
