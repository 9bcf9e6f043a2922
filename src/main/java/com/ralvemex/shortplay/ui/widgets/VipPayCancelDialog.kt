/*
 * Repeats the offer layout with a blank title and the given prices.
 */
package com.ralvemex.shortplay.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralvemex.shortplay.R

class VipPayCancelDialog(context: Context, price: String?, oldPrice: String?, listener: DialogListener) :
    Dialog(context) {
    init {
        setContentView(R.layout.dialog_vip_offer)
        findViewById<TextView>(R.id.tv_dialog_vip_text).text =
            context.getString(R.string.vip_offer, "", price, oldPrice)
        // Only next reaches the listener, with this dialog passed along; quit dismisses the dialog
        // without telling the listener.
        findViewById<View>(R.id.tv_dialog_vip_next).setOnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.iv_dialog_vip_quit).setOnClickListener { dismiss() }
    }
}
