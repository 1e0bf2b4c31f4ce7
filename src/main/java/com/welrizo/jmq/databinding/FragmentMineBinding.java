/*
 * Holds the mine screen's views: two text views, a gender image, a QMUIRadiusImageView profile
 * image and six layouts typed as plain View, all found by id once.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import com.welrizo.jmq.R;

/** The views of fragment_mine that its screen reads. */
public class FragmentMineBinding extends PlainBinding {
    /**
     * Bound to the layout id tv_nike_name, which FragmentSettingBinding also looks up in its own
     * layout.
     */
    public final TextView tvNikeName;
    public final TextView tvUserId;
    public final ImageView ivGender;
    public final QMUIRadiusImageView profileImage;
    /**
     * The six layout fields are plain View, so only View methods such as click listeners and
     * visibility are reachable without a cast.
     */
    public final View layoutContactCustomer;
    public final View layoutHistory;
    public final View layoutFascia;
    public final View layoutSetting;
    public final View layoutAbout;
    public final View headInfoLayout;

    public FragmentMineBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvNikeName = root.findViewById(R.id.tv_nike_name);
        tvUserId = root.findViewById(R.id.tv_user_id);
        ivGender = root.findViewById(R.id.iv_gender);
        profileImage = root.findViewById(R.id.profile_image);
        layoutContactCustomer = root.findViewById(R.id.layout_contact_customer);
        layoutHistory = root.findViewById(R.id.layout_history);
        layoutFascia = root.findViewById(R.id.layout_fascia);
        layoutSetting = root.findViewById(R.id.layout_setting);
        layoutAbout = root.findViewById(R.id.layout_about);
        headInfoLayout = root.findViewById(R.id.head_info_layout);
    }
}
