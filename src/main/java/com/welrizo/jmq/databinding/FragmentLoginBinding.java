/*
 * Holds the login screen's four text views, found by id in the constructor; the WeChat and phone
 * sign-in entries are TextView, so they expose text and click methods without a cast.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_login that its screen reads. */
public class FragmentLoginBinding extends PlainBinding {
    public final TextView tvWechatSignIn;
    public final TextView tvPhoneLogin;
    public final TextView tvTermsOfUse;
    public final TextView tvTerms;

    public FragmentLoginBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvWechatSignIn = root.findViewById(R.id.tv_wechat_sign_in);
        tvPhoneLogin = root.findViewById(R.id.tv_phone_login);
        tvTermsOfUse = root.findViewById(R.id.tv_terms_of_use);
        tvTerms = root.findViewById(R.id.tv_terms);
    }
}
