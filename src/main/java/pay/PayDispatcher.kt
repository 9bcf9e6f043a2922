package pay

import android.app.Activity
import callback.PayCallback

/** A pay channel that takes requests of type [T]. */
interface PayStrategy<T> {
    fun pay(activity: Activity, payInfo: T, callback: PayCallback)
}

object PayDispatcher {
    fun <T> pay(strategy: PayStrategy<T>, activity: Activity, payInfo: T, callback: PayCallback) =
        strategy.pay(activity, payInfo, callback)
}
