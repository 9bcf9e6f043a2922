/*
 * Gives activities one fixed onCreate sequence driven by overridable hooks. Arguments are read
 * from the launch intent's extras, then the layout is set, and then the action bar, the entry
 * animation and swipe-to-close are applied. initData runs last, once the views exist. Helpers
 * start other activities with optional extras and can also finish the current one.
 */
package com.ralvemex.library.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.r0adkll.slidr.Slidr
import com.ralvemex.library.R

abstract class BaseAppCompatActivity : AppCompatActivity() {

    enum class TransitionMode { BOTTOM }

    protected lateinit var mContext: Context

    abstract fun getLayoutId(): Int
    abstract fun initData()
    open fun hasToolbar() = true
    open fun getTransitionMode(): TransitionMode? = null
    open fun isSwipeEnabled() = false
    open fun readArguments(bundle: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Runs before setContentView, so any fields it sets are ready when initData reads them.
        readArguments(intent.extras)
        setContentView(getLayoutId())
        if (!hasToolbar()) supportActionBar?.hide()
        // Uses push_bottom_in for this screen's entry and no animation for the screen it covers.
        if (getTransitionMode() == TransitionMode.BOTTOM) overridePendingTransition(R.anim.push_bottom_in, 0)
        if (isSwipeEnabled()) Slidr.attach(this)
        initData()
    }

    fun getContext(): Context = mContext

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun openActivityAndFinish(cls: Class<*>) = openActivityWithBundleAndFinish(cls, null)

    fun openActivityWithBundleAndFinish(cls: Class<*>, bundle: Bundle?) {
        openActivity(cls, bundle)
        finish()
    }
}
