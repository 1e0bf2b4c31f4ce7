package com.welrizo.jmq.ui.lesson

import android.os.Looper
import android.os.SystemClock
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/** Rx timers on the main looper's clock (set as the computation scheduler), so lessons run at test speed. */
object LooperClock : Scheduler() {
    private val main = AndroidSchedulers.from(Looper.getMainLooper())
    override fun now(unit: TimeUnit) = unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
    override fun createWorker(): Worker = object : Worker() {
        val worker = main.createWorker()
        override fun now(unit: TimeUnit) = LooperClock.now(unit)
        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit) = worker.schedule(run, delay, unit)
        override fun dispose() = worker.dispose()
        override fun isDisposed() = worker.isDisposed
    }
}
