/*
 * No-op click hooks; each dialog calls one overload, so subclasses override that one.
 */
package com.ralvemex.shortplay.ui.widgets

import android.app.Dialog
import android.view.View

open class DialogListener {
    open fun onClick(v: View) {}
    open fun onClick(dialog: Dialog?, view: View?) {}
}
