/*
 * Shows the dialog_pay_agreement layout and forwards taps on its next button to onClick(View). It
 * is open so that other notices can reuse the layout.
 */
package com.ralvemex.shortplay.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ralvemex.shortplay.R

open class PayAgreementDialog(context: Context, listener: DialogListener) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_pay_agreement)
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener { listener.onClick(it) }
    }
}
