/*
 * Sends one WeChat payment at a time and keeps its callback until the WeChat reply arrives through
 * WXPayEntryActivity. A single shared instance lets that activity reach the stored callback.
 */
package wxpay

import android.app.Activity
import callback.PayCallback
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import pay.PayStrategy

/** WeChat Pay through the WeChat SDK; WeChat answers to WXPayEntryActivity, which hands it to [onResp]. */
class WxApi private constructor() : PayStrategy<WxPayRequest> {

    var appId: String? = null
        private set
    private var callback: PayCallback? = null

    override fun pay(activity: Activity, payInfo: WxPayRequest, callback: PayCallback) {
        // Saved before any check, so WXPayEntryActivity can build its API with the same appId.
        appId = payInfo.appId
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
        // Without WeChat installed, it fails at once and stores no callback.
        if (!api.isWXAppInstalled) {
            callback.onFailure(BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信")
            return
        }
        api.registerApp(appId)
        val req = PayReq().apply {
            appId = payInfo.appId
            partnerId = payInfo.partnerId
            prepayId = payInfo.prepayId
            nonceStr = payInfo.nonceStr
            timeStamp = payInfo.timestamp
            packageValue = payInfo.packageValue
            sign = payInfo.sign
        }
        // Stored before sendReq so that a reply can find it; a new pay replaces any earlier
        // callback.
        this.callback = callback
        if (!api.sendReq(req)) {
            this.callback = null
            callback.onFailure(BaseResp.ErrCode.ERR_SENT_FAILED, "微信支付请求失败")
        }
    }

    fun onResp(resp: BaseResp) {
        val callback = callback ?: return
        // Cleared first, so a reply reaches the callback at most once; replies arriving with no
        // stored callback are ignored.
        this.callback = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> callback.success()
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.cancel()
            else -> callback.onFailure(resp.errCode, resp.errStr)
        }
    }

    companion object {
        private val instance = WxApi()
        fun getInstance() = instance
    }
}
