/*
 * The outcome of a payment: paid, cancelled by the user, or failed with a code.
 */
package callback

interface PayCallback {
    fun success()
    fun cancel()
    fun onFailure(errorCode: Int, msg: String?)
}
