/*
 * Holds no state; the about screen only obtains an instance of it.
 */
package com.welrizo.jmq.ui.about

import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {
}
