/*
 * Shows whether the stored VIP flag is set, formatted into the vip_state string. refreshVipState
 * can be called again to redraw it after the flag changes.
 */
package com.ralvemex.shortplay.ui.activitys

import android.widget.TextView
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.ui.activitys.base.BaseActivity
import manager.UserManager

class MainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_text

    override fun initData() = refreshVipState()

    fun refreshVipState() {
        findViewById<TextView>(R.id.tv_text).text = getString(R.string.vip_state, UserManager.getInstance().isVip().toString())
    }
}
