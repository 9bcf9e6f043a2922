package com.ralvemex.shortplay.ui.activitys

import android.widget.TextView
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.ui.activitys.base.BaseActivity

/** The login screen; the extra [fromKey] says where the user came from. */
class MobileLoginActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_text

    override fun initData() {
        findViewById<TextView>(R.id.tv_text).text = intent.getStringExtra(fromKey())
    }

    companion object {
        fun fromKey() = "from"
    }
}
