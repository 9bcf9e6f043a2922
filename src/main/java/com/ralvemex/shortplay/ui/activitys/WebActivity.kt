/*
 * Loads the page named by the web_url extra in a WebView and uses web_title as the window title. A
 * missing URL becomes an empty string.
 */
package com.ralvemex.shortplay.ui.activitys

import android.os.Bundle
import android.webkit.WebView
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.ui.activitys.base.BaseActivity

class WebActivity : BaseActivity() {

    private var url = ""

    override fun getLayoutId() = R.layout.activity_web

    override fun readArguments(bundle: Bundle?) {
        title = bundle?.getString("web_title")
        url = bundle?.getString("web_url") ?: ""
    }

    override fun initData() = findViewById<WebView>(R.id.web_view).loadUrl(url)
}
