/*
 * Holds the phone login screen's views: a back image, a WeChat login layout typed as plain View,
 * four text views and two edit texts, each found by id once.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_phone_login that its screen reads. */
public class FragmentPhoneLoginBinding extends PlainBinding {
    public final ImageView ivBack;
    public final View layoutWechatLogin;
    public final TextView tvSendVerificationCode;
    public final TextView tvPhoneSignIn;
    public final TextView tvTermsOfUse;
    public final TextView tvTerms;
    /**
     * Both inputs are EditText, so a TextWatcher such as SimpleWatcher can be attached to either
     * without a cast.
     */
    public final EditText etPhoneNumber;
    public final EditText etVerificationCode;

    /**
     * A layout without one of these ids leaves that final field null.
     */
    public FragmentPhoneLoginBinding(DataBindingComponent component, View root) {
        super(component, root);
        ivBack = root.findViewById(R.id.iv_back);
        layoutWechatLogin = root.findViewById(R.id.layout_wechat_login);
        tvSendVerificationCode = root.findViewById(R.id.tv_send_verification_code);
        tvPhoneSignIn = root.findViewById(R.id.tv_phone_sign_in);
        tvTermsOfUse = root.findViewById(R.id.tv_terms_of_use);
        tvTerms = root.findViewById(R.id.tv_terms);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        etVerificationCode = root.findViewById(R.id.et_verification_code);
    }
}
