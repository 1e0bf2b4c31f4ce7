/*
 * Provides a navigation action from the phone login screen to the user info screen, carrying no
 * arguments.
 */
package com.welrizo.jmq.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.welrizo.jmq.R

class PhoneLoginFragmentDirections private constructor() {
    companion object {
        fun actionPhoneLoginToUserInfo(): NavDirections = ActionOnlyNavDirections(R.id.action_phone_login_to_user_info)
    }
}
