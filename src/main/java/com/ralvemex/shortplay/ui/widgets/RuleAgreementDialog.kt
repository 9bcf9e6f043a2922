package com.ralvemex.shortplay.ui.widgets

import android.content.Context
import android.widget.TextView
import com.ralvemex.shortplay.R

/** The renewal rule of one product, on the auto-renew notice's layout. */
class RuleAgreementDialog(context: Context, listener: DialogListener) : PayAgreementDialog(context, listener) {
    fun setText(remarks: String?, trialFirstDay: String?, price: String?, title: String?) {
        findViewById<TextView>(R.id.tv_agreement_text).text =
            context.getString(R.string.rule_agreement_text, remarks, trialFirstDay, price, title)
    }
}
