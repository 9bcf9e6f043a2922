/*
 * Adds app-wide behaviour to every screen. Each instance is listed in ActivityStack from before
 * its creation until it is destroyed. At most one progress dialog is kept, and it is dismissed on
 * destroy.
 */
package com.ralvemex.shortplay.ui.activitys.base

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import com.ralvemex.library.base.BaseAppCompatActivity
import manager.ActivityStack

abstract class BaseActivity : BaseAppCompatActivity() {

    private var loading: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate, so the screen is already listed when initData runs.
        ActivityStack.getInstance().add(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        hideLoading()
        ActivityStack.getInstance().remove(this)
        super.onDestroy()
    }

    fun backToActivity(cls: Class<*>) {
        // With no live instance, a new one is started; otherwise every screen above the latest
        // instance finishes, which reveals that instance.
        if (ActivityStack.getInstance().getActivity(cls) == null) openActivity(cls, null)
        else ActivityStack.getInstance().finishAbove(cls)
    }

    fun showToast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showLoading(msg: String) {
        hideLoading()
        loading = ProgressDialog.show(this, null, msg)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }
}
