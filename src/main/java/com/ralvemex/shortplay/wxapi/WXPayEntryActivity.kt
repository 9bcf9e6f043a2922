/*
 * The screen the WeChat app returns to after a payment. It hands the result to WxApi, which owns
 * the callback, and then closes straight away.
 */
package com.ralvemex.shortplay.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import wxpay.WxApi

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the appId that WxApi.pay stored, so pay must have run earlier in this process.
        WXAPIFactory.createWXAPI(this, WxApi.getInstance().appId).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) = WxApi.getInstance().onResp(resp)
}
