/*
 * Holds the start lesson screen's views: seven text views, two image views and a pause layout
 * typed as plain View, all found by id once.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_start_lesson that its screen reads. */
public class FragmentStartLessonBinding extends PlainBinding {
    public final TextView tvActionName;
    public final TextView tvActionSubContent;
    public final TextView tvActionSize;
    public final TextView tvCurrentIndex;
    public final TextView tvContinue;
    /**
     * Shares the id tv_finish with FragmentLessonFinishBinding; each binding looks it up only
     * within its own root.
     */
    public final TextView tvFinish;
    public final TextView tvActionTime;
    public final ImageView ivActionBg;
    public final ImageView ivPause;
    public final View pauseLayout;

    /**
     * Lookups happen once against this root, so a view replaced at run time leaves its field
     * pointing at the old instance.
     */
    public FragmentStartLessonBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvActionName = root.findViewById(R.id.tv_action_name);
        tvActionSubContent = root.findViewById(R.id.tv_action_sub_content);
        tvActionSize = root.findViewById(R.id.tv_action_size);
        tvCurrentIndex = root.findViewById(R.id.tv_current_index);
        tvContinue = root.findViewById(R.id.tv_continue);
        tvFinish = root.findViewById(R.id.tv_finish);
        tvActionTime = root.findViewById(R.id.tv_action_time);
        ivActionBg = root.findViewById(R.id.iv_action_bg);
        ivPause = root.findViewById(R.id.iv_pause);
        pauseLayout = root.findViewById(R.id.pause_layout);
    }
}
