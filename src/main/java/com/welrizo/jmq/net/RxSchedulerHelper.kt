/*
 * Supplies transformers that subscribe upstream on the io scheduler and deliver results on either
 * the Android main thread or io. Apply one with compose, as RxResultCompat does with io_main.
 */
package com.welrizo.jmq.net

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxSchedulerHelper {

    companion object {
        fun <T> io_main(): ObservableTransformer<T, T> {
            return ObservableTransformer { observable ->
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }

        fun <T> io_io(): ObservableTransformer<T, T> {
            return ObservableTransformer { observable ->
                observable.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
            }
        }
    }
}
