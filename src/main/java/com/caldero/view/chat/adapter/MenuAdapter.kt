/*
 * Shows MenuInfo entries as icon-and-title rows in a RecyclerView. addItem swaps in a new list and
 * redraws every row, and each bound row loads its drawable through Glide. A tapped row passes its
 * MENU_TYPE to the listener set by setOnItemClickListener, and taps are ignored while no listener
 * is set.
 */
package com.caldero.view.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.caldero.R
import com.caldero.library.Library
import com.caldero.view.chat.MenuInfo

class MenuAdapter : RecyclerView.Adapter<MenuAdapter.BMViewHolder>() {
    private var mItemClickListener: OnItemClickListener? = null
    /**
     * Backing list read by getItemCount and onBind; only addItem changes it.
     */
    private val arrInfos = mutableListOf<MenuInfo>()

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(menuType: MenuInfo.MENU_TYPE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BMViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.tab_group_view_bottom_menu_item,
            parent,
            false
        )
        return BMViewHolder(view)
    }

    override fun onBindViewHolder(holder: BMViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount(): Int {
        return arrInfos.size
    }

    fun addItem(items: List<MenuInfo>) {
        // Clearing first makes each call a replacement, not an append, and an empty list empties
        // the menu.
        arrInfos.clear()
        arrInfos.addAll(items)
        notifyDataSetChanged()
    }

    inner class BMViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemImg: ImageView = itemView.findViewById(R.id.itemImg)
        private val itemTitle: TextView = itemView.findViewById(R.id.itemTitle)
        /**
         * Icon size is Library.getDensity times 50, truncated; for example, 2.0 gives 100.
         */
        private val imgWidth =
            (Library.getDensity(itemView.context) * 50).toInt()
        fun onBind(mPos: Int) {
            val info = arrInfos[mPos]

            // A transparent drawable shows while loading and on failure, and the image is sized to
            // an imgWidth square.
            Glide.with(itemView.context).load(info.resourceId)
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent).override(imgWidth, imgWidth).into(itemImg)

            itemTitle.text = info.title

            itemView.setOnClickListener {
                // The listener is read at tap time, so a listener set after binding still gets the
                // click.
                mItemClickListener?.onItemClick(info.type)
            }
        }
    }
}
