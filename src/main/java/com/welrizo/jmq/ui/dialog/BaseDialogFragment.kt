package com.welrizo.jmq.ui.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The app's dialogs: no title bar, their own layout fills the window.
 */
abstract class BaseDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }
}
