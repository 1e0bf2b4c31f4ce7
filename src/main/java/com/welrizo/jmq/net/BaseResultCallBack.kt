/*
 * Observer base that forwards each item to onSuccess, catching and printing whatever it throws;
 * subscription, errors and completion get empty handlers.
 */
package com.welrizo.jmq.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseResultCallBack<M> : Observer<M> {

    override fun onSubscribe(d: Disposable) {}

    override fun onError(t: Throwable) {}

    override fun onComplete() {}

    override fun onNext(m: M) {
        try {
            onSuccess(m)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    abstract fun onSuccess(m: M)

}
