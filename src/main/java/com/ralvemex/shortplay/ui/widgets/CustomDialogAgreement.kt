/*
 * A two-button dialog whose title, body, button labels and button colours are set after
 * construction. Both buttons report to the same listener method, passing the dialog and the tapped
 * view. Its buttons do not dismiss it.
 */
package com.ralvemex.shortplay.ui.widgets

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralvemex.shortplay.R

class CustomDialogAgreement(context: Context, listener: DialogListener) : Dialog(context) {

    private val left: Button
    private val right: Button

    init {
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.dialog_agreement)
        left = findViewById(R.id.dialog_btn_left)
        right = findViewById(R.id.dialog_btn_right)
        left.setOnClickListener { listener.onClick(this, it) }
        right.setOnClickListener { listener.onClick(this, it) }
    }

    /**
     * Writes into the layout's dialog_title text instead of the window title.
     */
    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.dialog_title).text = title
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.dialog_content).text = content
    }

    fun setLeft(text: String) {
        left.text = text
    }

    fun setLeftColor(colorRes: Int) = left.setTextColor(ContextCompat.getColor(context, colorRes))

    fun setRight(text: String) {
        right.text = text
    }

    fun setRightColor(colorRes: Int) = right.setTextColor(ContextCompat.getColor(context, colorRes))
}
