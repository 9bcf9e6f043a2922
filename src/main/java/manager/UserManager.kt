/*
 * Reads the login token and the VIP flag from SpHelper. A missing token counts as logged out, and
 * a trial is available to anyone who is not VIP.
 */
package manager

import com.ralvemex.shortplay.utils.SpHelper

class UserManager private constructor() {

    fun getToken() = SpHelper.getInstance().getString("token")
    fun isLoggedIn() = getToken().isNotEmpty()
    fun isVip() = SpHelper.getInstance().getBoolean("is_vip")
    fun setVip(vip: Boolean) = SpHelper.getInstance().putBoolean("is_vip", vip)
    fun isTrialAvailable() = !isVip()

    companion object {
        private val instance = UserManager()
        fun getInstance() = instance
    }
}
