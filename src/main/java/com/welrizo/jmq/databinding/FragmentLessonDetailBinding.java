/*
 * Holds the lesson detail screen's views: a QMUI top bar and collapsing top bar layout, seven text
 * views, two image views and a recycler view for the actions.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import com.welrizo.jmq.R;

/** The views of fragment_lesson_detail that its screen reads. */
public class FragmentLessonDetailBinding extends PlainBinding {
    public final QMUITopBar topbar;
    public final QMUICollapsingTopBarLayout collapsingTopbarLayout;
    public final TextView lessonTitle;
    public final TextView tvLevel;
    public final TextView tvTime;
    public final TextView tvSuggestion;
    public final TextView tvEquipment;
    public final TextView tvDevice;
    public final TextView tvStart;
    /**
     * Both image fields are typed as ImageView, so setting a bitmap or drawable on them needs no
     * cast.
     */
    public final ImageView imageBg;
    public final ImageView ivIntroImg;
    public final RecyclerView lessonActionRecyclerView;

    /**
     * Each field is assigned once, right after PlainBinding stores the root; findViewById searches
     * the whole tree under root, so views nested inside the collapsing layout are still found.
     */
    public FragmentLessonDetailBinding(DataBindingComponent component, View root) {
        super(component, root);
        topbar = root.findViewById(R.id.topbar);
        collapsingTopbarLayout = root.findViewById(R.id.collapsing_topbar_layout);
        lessonTitle = root.findViewById(R.id.lesson_title);
        tvLevel = root.findViewById(R.id.tv_level);
        tvTime = root.findViewById(R.id.tv_time);
        tvSuggestion = root.findViewById(R.id.tv_suggestion);
        tvEquipment = root.findViewById(R.id.tv_equipment);
        tvDevice = root.findViewById(R.id.tv_device);
        tvStart = root.findViewById(R.id.tv_start);
        imageBg = root.findViewById(R.id.image_bg);
        ivIntroImg = root.findViewById(R.id.iv_intro_img);
        lessonActionRecyclerView = root.findViewById(R.id.lesson_action_recycler_view);
    }
}
