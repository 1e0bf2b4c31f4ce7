/*
 * Declares a ViewModel with no state or behaviour of its own.
 */
package com.welrizo.jmq.ui.fascia

import androidx.lifecycle.ViewModel

class FasciaViewModel : ViewModel()
