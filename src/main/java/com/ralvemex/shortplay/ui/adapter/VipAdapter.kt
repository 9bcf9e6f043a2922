/*
 * Binds the product list into a RecyclerView of item_vip rows and marks one row as selected.
 * Clicks are only reported to a listener, which decides what becomes selected.
 */
package com.ralvemex.shortplay.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplay.R
import com.ralvemex.shortplay.mvp.model.VipBean

class VipAdapter(private val list: List<VipBean.ListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnVipSelectListener {
        fun onVipItemSelected(position: Int)
    }

    private var listener: OnVipSelectListener? = null
    /**
     * Defaults to 0, so the first product shows as selected until it is told otherwise.
     */
    private var selectedIndex = 0

    fun setOnVipSelectListener(listener: OnVipSelectListener) {
        this.listener = listener
    }

    /**
     * Only stores the index; rows show it when they are next bound, so callers must rebind the
     * rows to redraw them.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun getSelectedIndex() = selectedIndex

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_vip, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_vip_title).text = item.title
        view.findViewById<TextView>(R.id.tv_vip_price).text = "¥" + item.price
        val oldPrice = view.findViewById<TextView>(R.id.tv_vip_old_price)
        oldPrice.text = "¥" + item.oldPrice
        // Adds the strike-through bit without clearing flags already set on the paint.
        oldPrice.paintFlags = oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        view.isSelected = position == selectedIndex
        // Reads bindingAdapterPosition at click time, so the row's current position is reported
        // even after the row has moved.
        view.setOnClickListener { listener?.onVipItemSelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = list.size
}
