/*
 * Shows a list of users, each with a circular thumbnail, a nickname and a toggle, and records
 * which users are checked as their otoId values converted to Long. addItem replaces the rows,
 * onBind draws one row and keeps arrSelect in step with its toggle, and getSelectUsers hands the
 * selection out. The selection is stored apart from the rows, so addItem keeps it and only
 * clearItem empties it.
 */
package com.caldero.delivery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.info.UserInfo

class DeliveryFriendsAdapter : RecyclerView.Adapter<DeliveryFriendsAdapter.ItemViewHolder>() {

    private val arrInfos: MutableList<UserInfo> = ArrayList()
    /**
     * Holds the checked otoIds; the listener adds an id only when it is absent, so each id appears
     * at most once.
     */
    private val arrSelect: MutableList<Long> = ArrayList()

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumb: ImageView = itemView.findViewById(R.id.inviteThumb)
        private val name: TextView = itemView.findViewById(R.id.inviteName)
        private val btn: ToggleButton = itemView.findViewById(R.id.inviteBtn)

        fun onBind(mPos: Int) {
            val poiInfo = arrInfos[mPos]
            Glide.with(itemView.context).load(poiInfo.thumbUrl).apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.btn_pro_01).into(thumb)

            name.text = poiInfo.nickNm

            // keep the selected id list in sync with the toggle state
            btn.setOnCheckedChangeListener { buttonView, isChecked ->
                if (false == isChecked) {
                    // The return right after remove ends the iteration, so the list is not walked
                    // any further once it has changed.
                    arrSelect.forEach {
                        if (it == poiInfo.otoId.toLong()) {
                            arrSelect.remove(it)
                            return@setOnCheckedChangeListener
                        }
                    }
                } else {
                    arrSelect.forEach {
                        if (it == poiInfo.otoId.toLong()) {
                            return@setOnCheckedChangeListener
                        }
                    }
                    arrSelect.add(poiInfo.otoId.toLong())
                }
            }

            // The listener is already attached, so any change made below runs it for this same
            // row, and it leaves arrSelect as it is. With arrSelect [5, 9], an otoId of 9 ends
            // checked and an otoId of 7 ends unchecked.
            var flag = false
            arrSelect.forEach { akong ->
                if (akong == poiInfo.otoId.toLong()) {
                    btn.isChecked = true
                    flag = true
                    return@forEach
                }
            }
            if (!flag) {
                btn.isChecked = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.group_invite_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount(): Int = arrInfos.size

    fun addItem(poiInfo: List<UserInfo>) {
        arrInfos.clear()
        arrInfos.addAll(poiInfo)
        notifyDataSetChanged()
    }

    fun clearItem() {
        arrSelect.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns arrSelect itself, so a caller that keeps it sees later toggles and clearItem.
     */
    fun getSelectUsers(): List<Long> { return arrSelect }

}
