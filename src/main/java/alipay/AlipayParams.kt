/*
 * Carries the order string that AlipayRequest passes to PayTask.payV2.
 */
package alipay

class AlipayParams {
    var params: String? = null
}
