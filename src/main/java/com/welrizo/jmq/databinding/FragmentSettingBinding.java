/*
 * Holds the setting screen's views: four layouts typed as plain View, four text views and a
 * QMUIRadiusImageView, all found by id once in the constructor.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import com.welrizo.jmq.R;

/** The views of fragment_setting that its screen reads. */
public class FragmentSettingBinding extends PlainBinding {
    /**
     * The four layout fields are plain View, giving only View methods such as click listeners
     * unless cast.
     */
    public final View layoutBirth;
    public final View layoutNickName;
    public final View layoutHeadImage;
    public final View layoutGender;
    public final TextView tvBirth;
    /**
     * Uses the id tv_nike_name, the same id FragmentMineBinding looks up in its own layout.
     */
    public final TextView tvNikeName;
    public final TextView tvLogOut;
    public final TextView tvGender;
    public final QMUIRadiusImageView circleImageView;

    public FragmentSettingBinding(DataBindingComponent component, View root) {
        super(component, root);
        layoutBirth = root.findViewById(R.id.layout_birth);
        layoutNickName = root.findViewById(R.id.layout_nick_name);
        layoutHeadImage = root.findViewById(R.id.layout_head_image);
        layoutGender = root.findViewById(R.id.layout_gender);
        tvBirth = root.findViewById(R.id.tv_birth);
        tvNikeName = root.findViewById(R.id.tv_nike_name);
        tvLogOut = root.findViewById(R.id.tv_log_out);
        tvGender = root.findViewById(R.id.tv_gender);
        circleImageView = root.findViewById(R.id.circle_image_view);
    }
}
