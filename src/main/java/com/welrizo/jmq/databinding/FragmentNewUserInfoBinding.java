/*
 * Holds the new user info screen's views: a radio group, two radio buttons, four text views and a
 * birth layout typed as plain View, each found by id once.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_new_user_info that its screen reads. */
public class FragmentNewUserInfoBinding extends PlainBinding {
    /**
     * The group and both buttons are separate fields, so a screen can read either the group's
     * checked id or each button's own state.
     */
    public final RadioGroup radioGroup;
    public final RadioButton rbMan;
    public final RadioButton rbWoman;
    public final TextView tvUserInfoSubmit;
    public final TextView tvSexHint;
    public final TextView tvBirthHint;
    public final TextView tvSelectBirth;
    public final View birthLayout;

    public FragmentNewUserInfoBinding(DataBindingComponent component, View root) {
        super(component, root);
        radioGroup = root.findViewById(R.id.radio_group);
        rbMan = root.findViewById(R.id.rb_man);
        rbWoman = root.findViewById(R.id.rb_woman);
        tvUserInfoSubmit = root.findViewById(R.id.tv_user_info_submit);
        tvSexHint = root.findViewById(R.id.tv_sex_hint);
        tvBirthHint = root.findViewById(R.id.tv_birth_hint);
        tvSelectBirth = root.findViewById(R.id.tv_select_birth);
        birthLayout = root.findViewById(R.id.birth_layout);
    }
}
