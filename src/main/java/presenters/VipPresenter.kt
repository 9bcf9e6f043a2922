/*
 * Fetches VIP page data and drives orders over HTTP for one attached VipView. Every request goes
 * through call, which runs on OkHttp's threads, and then through deliver. deliver moves back to
 * the main thread and either runs the request's handler on the parsed body or shows a network
 * error toast. pendingTid links createOrder to a later onPayFailed, and payment results update the
 * stored VIP flag.
 */
package presenters

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralvemex.shortplay.App
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.mvp.model.BannerList
import com.ralvemex.shortplay.mvp.model.UserBean
import com.ralvemex.shortplay.mvp.model.VipBean
import com.ralvemex.shortplay.mvp.model.WxPayParamBean
import config.UrlConfig
import manager.UserManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import views.VipView
import java.io.IOException

class VipPresenter {

    private var view: VipView? = null
    private var pendingTid: Long? = null
    private val client = OkHttpClient()
    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    fun attachView(view: VipView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /**
     * The same request as refreshVipList, but sent without the token header.
     */
    fun loadVipList(alipayInstalled: Boolean) =
        call("vip/list?alipay=$alipayInstalled", VipBean::class.java, auth = false) { it.onVipListLoaded(this) }

    fun refreshVipList(alipayInstalled: Boolean) =
        call("vip/list?alipay=$alipayInstalled", VipBean::class.java) { it.onVipListLoaded(this) }

    fun loadBanner() = call("banner", BannerList::class.java) { it.onBannerLoaded(this) }

    fun createOrder(channel: String, pid: String, alipayInstalled: Boolean) =
        call("order/create?channel=$channel&pid=$pid&alipay=$alipayInstalled", WxPayParamBean::class.java, post = true) {
            // Stored before the view receives the params, so a failure that the pay SDK reports
            // later can close this order.
            pendingTid = tid
            it.onPayParamsReceived(channel, this)
        }

    /** [success] is what the pay SDK said; the server's answer decides. */
    fun checkOrderStatus(tid: String, success: Boolean) =
        call("order/status?tid=$tid&sdk_success=$success", JsonObject::class.java) {
            val paid = get("paid").asBoolean
            // Only ever sets VIP; an unpaid answer leaves an earlier VIP flag as it was.
            if (paid) UserManager.getInstance().setVip(true)
            it.onPayFinished(paid)
        }

    fun queryPayResult() = call("user", UserBean::class.java) {
        // An expireTime of 0 or below clears VIP; any positive value sets it.
        UserManager.getInstance().setVip(expireTime > 0)
        it.onUserLoaded(this)
    }

    /** The pay SDK failed: the pending order is closed on the server. */
    fun onPayFailed(errorCode: Int) {
        val tid = pendingTid ?: return
        // Clearing first means a second failure for the same order does nothing.
        pendingTid = null
        // The reply is ignored, but a failed close still shows the network error toast through
        // deliver.
        call("order/close?tid=$tid&code=$errorCode", JsonObject::class.java, post = true) {}
    }

    private fun <T> call(
        path: String, type: Class<T>, post: Boolean = false, auth: Boolean = true,
        onResult: T.(VipView) -> Unit,
    ) {
        val builder = Request.Builder().url(UrlConfig.baseUrl() + path)
        // The token header carries the stored login token, which is empty when logged out.
        if (auth) builder.header("token", UserManager.getInstance().getToken())
        // An empty body turns the request into a POST, since the builder defaults to GET.
        if (post) builder.post(ByteArray(0).toRequestBody())
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(null, onResult)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use {
                    // A non-2xx status, or a body Gson cannot parse, becomes null and is treated
                    // like a network failure.
                    if (it.isSuccessful) runCatching { gson.fromJson(it.body!!.string(), type) }.getOrNull() else null
                }
                deliver(result, onResult)
            }
        })
    }

    private fun <T> deliver(result: T?, onResult: T.(VipView) -> Unit) {
        main.post {
            // After detachView, results are dropped, and so is the toast.
            val view = view ?: return@post
            if (result == null) Toast.makeText(App.instance, R.string.network_error, Toast.LENGTH_SHORT).show()
            else result.onResult(view)
        }
    }
}
