/*
 * Runs one Alipay payment and reports its outcome to a PayCallback on the main thread.
 */
package alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import callback.PayCallback
import com.alipay.sdk.app.PayTask
import pay.PayStrategy

/** Alipay through the Alipay SDK: paid (9000), cancelled (6001) or failed. */
class AlipayRequest : PayStrategy<AlipayParams> {

    override fun pay(activity: Activity, payInfo: AlipayParams, callback: PayCallback) {
        Thread {
            // payV2 blocks until the pay flow ends, so it runs on a fresh thread.
            val result = PayTask(activity).payV2(payInfo.params, true)
            // A missing or non-numeric resultStatus becomes -1, which goes to onFailure with the
            // memo text.
            val code = result["resultStatus"]?.toIntOrNull() ?: -1
            Handler(Looper.getMainLooper()).post {
                when (code) {
                    9000 -> callback.success()
                    6001 -> callback.cancel()
                    else -> callback.onFailure(code, result["memo"])
                }
            }
        }.start()
    }
}
