/*
 * Defers a subclass's fetchData until the view exists and the fragment is marked visible.
 * Whichever of setUserVisibleHint and onViewCreated comes last triggers it.
 */
package com.welrizo.jmq.ui.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseLazyFragment: Fragment() {

    private var mIsViewInitiated = false
    private var mIsVisibleToUser = false
    private var mDataIsLoad = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisibleToUser = isVisibleToUser
        prepareFetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIsViewInitiated = true
        prepareFetchData()
    }

    // Loads data once, as soon as the view exists and the fragment is visible
    private fun prepareFetchData(){
        if(mIsViewInitiated && mIsVisibleToUser && !mDataIsLoad){
            fetchData()
            // Set only after fetchData returns and never cleared, so later visibility changes or
            // recreated views do not fetch again for this instance.
            mDataIsLoad = true
        }
    }

    abstract fun fetchData()
}
