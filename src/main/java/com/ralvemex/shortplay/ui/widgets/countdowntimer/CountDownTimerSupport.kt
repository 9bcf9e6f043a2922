/*
 * Runs a countdown on the main looper. start schedules one Runnable, which reschedules itself each
 * interval until no time is left.
 */
package com.ralvemex.shortplay.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}

/** Counts down on the main thread; each tick reports an exact multiple of [countDownInterval] left. */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var left = millisInFuture

    private val tick = object : Runnable {
        override fun run() {
            // Subtracts before testing. With 3000 and 1000, ticks report 2000 and then 1000, and
            // onFinish comes on the third run, three intervals after start.
            left -= countDownInterval
            if (left > 0) {
                listener?.onTick(left)
                handler.postDelayed(this, countDownInterval)
            } else {
                listener?.onFinish()
            }
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener) {
        this.listener = listener
    }

    fun start() {
        // Clears any pending tick, so a restart never runs two chains at once.
        stop()
        left = millisInFuture
        handler.postDelayed(tick, countDownInterval)
    }

    fun stop() = handler.removeCallbacks(tick)
}
