/*
 * Drives a phone-number login screen. Its click listeners call LoginViewModel to request a
 * verification code or to log in, and text watchers push each edit of the phone and code fields
 * into the same view model. A code request disables the send button and starts a one-second
 * countdown that re-enables it. A login stores the token and user id, then either navigates to the
 * user info destination or opens the home activity. The view model is assigned in
 * onActivityCreated, after the listeners are set, and the listeners read it only when they fire.
 */
package com.welrizo.jmq.ui.login

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.FragmentPhoneLoginBinding
import com.welrizo.jmq.listener.SimpleWatcher
import com.welrizo.jmq.net.RxSchedulerHelper
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.CoreUtils
import com.welrizo.jmq.utils.JumpUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit

class PhoneLoginFragment : Fragment() {

    /**
     * Host activity captured in onAttach; it is used to start the home activity and is then
     * finished itself after login.
     */
    lateinit var mContext: Activity

    lateinit var binding: FragmentPhoneLoginBinding
    lateinit var viewModel: LoginViewModel

    /**
     * Countdown subscription, assigned only by startTimer, so onDetach checks that it is
     * initialized before disposing it.
     */
    private lateinit var mDisposable: Disposable

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_phone_login, container, false)


        binding.ivBack.setOnClickListener { it.findNavController().popBackStack() }
        binding.layoutWechatLogin.setOnClickListener { it.findNavController().popBackStack() }

        binding.tvSendVerificationCode.setOnClickListener {
            // The returned LiveData may be null, in which case nothing is observed; any emitted
            // value, whatever its content, locks the button and starts the countdown.
            viewModel.sendVerificationRequest()
                    ?.observe(this, androidx.lifecycle.Observer {
                        this.disableVerificationCodeButton()
                        this.startTimer()
                    })
        }

        binding.tvPhoneSignIn.setOnClickListener {
            viewModel.loginWithPhone()
                    ?.observe(this, androidx.lifecycle.Observer {
                        // A null login result is ignored and the screen stays as it is.
                        it ?: return@Observer

                        // Credentials are persisted before either branch leaves the screen.
                        AppPreferences.saveUserToken(it.access_token)
                        AppPreferences.saveUserId(it.user_id)

                        if (it.is_new_user == 1) {
                            binding.tvPhoneSignIn.findNavController().navigate(R.id.user_info)
                        } else if (mContext != null) {
                            JumpUtils.startToHomeActivity(mContext)
                            // Finishing the host activity removes the login screen from the
                            // activity back stack.
                            mContext.finish()
                        }
                    })
        }

        binding.tvTermsOfUse.setOnClickListener {
            context?.let { context -> JumpUtils.startWebViewActivity(context, "https://app.example/privacy.html") }
        }

        binding.tvTerms.setOnClickListener {
            context?.let { context -> JumpUtils.startWebViewActivity(context, "https://app.example/protocol.html") }
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CoreUtils.addUnderLineToTextView(binding.tvTermsOfUse)
        CoreUtils.addUnderLineToTextView(binding.tvTerms)

        binding.etPhoneNumber.addTextChangedListener(object : SimpleWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                viewModel.accountTextChange(s.toString())
            }
        })
        binding.etVerificationCode.addTextChangedListener(object : SimpleWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                viewModel.codeTextChange(s.toString())
            }
        })
    }


    fun startTimer() {
        var count = 60
        // With zero initial delay the first tick fires at once and shows 59; the 60th tick, about
        // 59 seconds later, shows 0, disposes the subscription and re-enables the button.
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(RxSchedulerHelper.io_main())
                .subscribe(io.reactivex.functions.Consumer {
                    count--
                    if (isAdded) {
                        binding.tvSendVerificationCode.text = String.format(Locale.CHINA, getString(R.string.login_verification_code_unit), count)
                    }
                    if (count <= 0) {
                        mDisposable.dispose()
                        enableVerificationCodeButton()
                    }
                })
    }

    private fun enableVerificationCodeButton() {
        binding.tvSendVerificationCode.isEnabled = true
        // Strings and colors come from the application instance, so this method does not depend on
        // the fragment being attached.
        binding.tvSendVerificationCode.text = AppHolder.getInstance().getString(R.string.login_get_verification_code_text)
        binding.tvSendVerificationCode.setTextColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.main_green))
    }

    fun disableVerificationCodeButton() {
        binding.tvSendVerificationCode.isEnabled = false
        binding.tvSendVerificationCode.setTextColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.dark_66))
    }

    override fun onDetach() {
        super.onDetach()
        if (::mDisposable.isInitialized) mDisposable.dispose()
    }

}
