/*
 * Shows a DialogFragment by adding it under a tag and committing in a way that tolerates state
 * loss, then running pending transactions at once. Any exception goes to CoreUtils.sendException
 * and is not thrown to the caller.
 */
package com.welrizo.jmq.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class DialogUtil {
    companion object {
        fun showDialogFragment(
            dialog: DialogFragment,
            activity: FragmentActivity,
            tag: String
        ) {
            try {
                // Adding the same dialog instance twice would throw, so a dialog that is already
                // added is left alone.
                if (dialog.isAdded) {
                    return
                }
                val manager = activity.supportFragmentManager
                manager.beginTransaction()
                    .add(dialog, tag)
                    .commitAllowingStateLoss()
                // Running the add now makes isAdded true before the method returns, so a quick
                // second call takes the early return.
                manager.executePendingTransactions()
            } catch (e: Exception) {
                CoreUtils.sendException(e)
            }
        }
    }
}
