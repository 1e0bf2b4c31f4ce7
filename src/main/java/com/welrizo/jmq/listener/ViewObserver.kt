/*
 * Receives ON_RESUME and ON_PAUSE events through annotated handlers once added to a lifecycle
 * owner's Lifecycle.
 */
package com.welrizo.jmq.listener

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ViewObserver :LifecycleObserver{

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeListener() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPauseListener() {

    }
}
