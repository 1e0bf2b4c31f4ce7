/*
 * Lets a fragment hand a Uri to its host through one callback.
 */
package com.welrizo.jmq.listener

import android.net.Uri

interface OnFragmentInteractionListener {
    fun onFragmentInteraction(uri: Uri)
}
