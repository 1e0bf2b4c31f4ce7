package com.welrizo.jmq.listener

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks do nothing until overridden.
 */
open class SimpleWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
