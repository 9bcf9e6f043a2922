/*
 * The fields that WxApi.pay copies one-to-one into the WeChat SDK's PayReq.
 */
package wxpay

class WxPayRequest {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timestamp: String? = null
    var packageValue: String? = null
    var sign: String? = null
}
