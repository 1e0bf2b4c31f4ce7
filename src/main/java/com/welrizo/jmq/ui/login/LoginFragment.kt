/*
 * Runs the login screen. A tap on tvWechatSignIn starts a login through LoginViewModel with a
 * WeChatManager, and a successful result arrives as UserInfo LiveData. The observer stores the
 * token, user id and nickname in AppPreferences, then sends new users to the user-info destination
 * and everyone else to the home activity. The binding field is set in onCreateView and the view
 * model in onActivityCreated, and later callbacks read both.
 */
package com.welrizo.jmq.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.FragmentLoginBinding
import com.welrizo.jmq.data.res.UserInfo
import com.welrizo.jmq.listener.RequestCallback
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.CoreUtils
import com.welrizo.jmq.utils.JumpUtils
import com.welrizo.jmq.utils.ToastUtils

class LoginFragment : Fragment() {

    /**
     * Set in onActivityCreated, so it is ready before any tap reaches weChatLogin.
     */
    private lateinit var viewModel: LoginViewModel

    private lateinit var binding: FragmentLoginBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = DataBindingUtil.inflate<FragmentLoginBinding>(
            inflater,
            R.layout.fragment_login,
            container,
            false
        )

        binding.tvWechatSignIn.setOnClickListener {
            weChatLogin()
        }

        binding.tvPhoneLogin.setOnClickListener {
            it.findNavController().navigate(R.id.phone_login)
        }

        binding.tvTermsOfUse.setOnClickListener {
            context?.let { context ->
                JumpUtils.startWebViewActivity(context, "https://app-site.example/privacy.html")
            }
        }

        binding.tvTerms.setOnClickListener {
            context?.let { context ->
                JumpUtils.startWebViewActivity(context, "https://app-site.example/protocol.html")
            }
        }

        // The local binding hides this field, so it is copied here for onViewCreated,
        // onActivityCreated and the login observer.
        this.binding = binding

        return binding.root
    }

    private fun weChatLogin() {
        val context = context
        // Without a context the manager cannot be set up, so a tap on a detached fragment does
        // nothing.
        if (!isAdded || context == null) return
        val wxManager = WeChatManager()
        wxManager.initAPI(context)
        viewModel.loginUseWeChat(wxManager, object : RequestCallback<UserInfo> {
            override fun onFiled(e: String) {
                ToastUtils.showShort("$e 登录失败")
            }

            override fun onSuccess(data: MutableLiveData<UserInfo>) {

                // The observer is bound to this fragment's lifecycle, so results arriving after it
                // is destroyed are not delivered. The data is shared by every attempt, so an earlier
                // attempt's observer is removed first.
                data.removeObservers(this@LoginFragment)
                data.observe(this@LoginFragment, object : Observer<UserInfo> {
                    override fun onChanged(t: UserInfo?) {
                        // A null value stores nothing and shows only the failure toast.
                        if (t != null) {
                            AppPreferences.saveUserToken(t.access_token)
                            AppPreferences.saveUserId(t.user_id)
                            AppPreferences.saveNickName(t.nickname)
                            if (t.is_new_user == 1) { // 1 为新用户
                                binding.tvWechatSignIn.findNavController().navigate(R.id.user_info)
                            } else {
                                // Finishing the activity after starting home keeps the login
                                // screen off the back stack.
                                if (activity != null) {
                                    JumpUtils.startToHomeActivity(activity!!)
                                    activity!!.finish()
                                }
                            }
                        } else {
                            ToastUtils.showShort("登录失败")
                        }
                    }

                })

            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Key events only reach the listener below while the root is focusable and has focus.
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
        // Swallow the back key on this screen
        binding.root.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model outlives configuration changes for as long as
        // the fragment exists.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        CoreUtils.addUnderLineToTextView(binding.tvTermsOfUse)
        CoreUtils.addUnderLineToTextView(binding.tvTerms)
    }

}
