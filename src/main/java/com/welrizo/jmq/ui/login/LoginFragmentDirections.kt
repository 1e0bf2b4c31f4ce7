/*
 * Builds navigation directions from the login guide: each factory wraps one action id in an
 * ActionOnlyNavDirections that carries no arguments.
 */
package com.welrizo.jmq.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.welrizo.jmq.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginGuideToUserInfo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_login_guide_to_user_info)

        fun actionLoginGuideToPhoneLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_login_guide_to_phone_login)
    }
}
