package com.welrizo.jmq.net

import com.welrizo.jmq.data.res.BaseResult

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

object RxResultCompat {

    /**
     * Unwraps BaseResult. Only ERRNO_SUCCESS emits data; any other code ends the stream with an
     * error whose message is that code. Results are observed on the main thread.
     */
    fun <T> handleResult(): ObservableTransformer<BaseResult<T>, T> {
        return ObservableTransformer { upstream ->
            upstream.flatMap { (error_code, _, data) ->
                try {
                    when (error_code) {
                        NetConstants.ERRNO_SUCCESS -> createData(data)
                        NetConstants.ERRNO_TOKEN_FAIL -> {
                            Observable.error(Exception(error_code))
                        }
                        else -> {
                            Observable.error(Exception(error_code))
                        }
                    }
                } catch (e: Exception) {
                    // An exception thrown while mapping becomes a stream error instead of escaping
                    // flatMap.
                    Observable.error(e)
                }
            }
                    .compose(RxSchedulerHelper.io_main())
        }
    }

    /**
     * Emits exactly one value, then completes.
     */
    private fun <T> createData(t: T): Observable<T> {
        return Observable.create<T> { emitter ->
            emitter.onNext(t)
            emitter.onComplete()
        }
    }
}
