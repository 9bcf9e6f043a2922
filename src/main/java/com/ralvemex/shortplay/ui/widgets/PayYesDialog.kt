/*
 * Offers a product in the dialog_vip_offer layout, filling vip_offer with the product's title,
 * price and old price.
 */
package com.ralvemex.shortplay.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.mvp.model.VipBean

class PayYesDialog(context: Context, item: VipBean.ListBean, listener: DialogListener) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_vip_offer)
        findViewById<TextView>(R.id.tv_dialog_vip_text).text =
            context.getString(R.string.vip_offer, item.title, item.price, item.oldPrice)
        // Next and quit both call onClick(View), so the listener tells them apart by view id.
        // Neither button dismisses the dialog.
        findViewById<View>(R.id.tv_dialog_vip_next).setOnClickListener { listener.onClick(it) }
        findViewById<View>(R.id.iv_dialog_vip_quit).setOnClickListener { listener.onClick(it) }
    }
}
