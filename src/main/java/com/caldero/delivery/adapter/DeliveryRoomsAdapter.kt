/*
 * Shows chat rooms, each with a circular thumbnail, a name, a member count, the latest message
 * text and a toggle, and collects the roomIds of the checked rows. For the user's own room, row
 * content comes from the logged-in user's data in LoginControl. For one-to-one rooms without a
 * thumbnail, the image comes from the member table in ECTKTableDBbase. Selection is kept in
 * arrSelect apart from the rows, so addItem keeps it and only clearItem empties it.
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
import com.caldero.info.EctkDbRoomInfo
import com.caldero.info.EctkDbRoomMember
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.rentalor.opentalkon.satelite.TASatelite

import org.json.JSONObject

class DeliveryRoomsAdapter : RecyclerView.Adapter<DeliveryRoomsAdapter.ItemViewHolder>() {

    private val arrInfos: MutableList<EctkDbRoomInfo> = ArrayList()
    /**
     * Holds the checked roomIds, each at most once.
     */
    private val arrSelect: MutableList<Long> = ArrayList()

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val groupImg: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val cnt: TextView = itemView.findViewById(R.id.cnt)
        private val post: TextView = itemView.findViewById(R.id.post)
        private val btn: ToggleButton = itemView.findViewById(R.id.btn)

        fun onBind(mPos: Int) {
            val info = arrInfos[mPos]

            // The user's own room shows the user's nickname. Every other room shows roomNm passed
            // through Library.subStringBytes with 20.
            name.text = if(info.roomId == LoginControl.ShareInstance().getSelfRoomId()) LoginControl.ShareInstance().getNickNm() else Library.subStringBytes(info.roomNm, 20)

            // One-to-one rooms hide the member count; the flag is compared with "Y" ignoring case.
            if(info.isOneToOneRoomYn.equals("Y", true)) cnt.visibility = View.GONE
            else {
                cnt.visibility = View.VISIBLE
                cnt.text = info.memCnt.toString()
            }

            var strPost = ""
            // For BTN messages, msg holds JSON and only its msg field is shown, which is empty
            // when the field is absent. If parsing fails, the text stays empty.
            if (info.msgType.equals("BTN", true)) {
                try {
                    val json = JSONObject(info.msg)
                    strPost = json.optString("msg")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                strPost = info.msg
            }
            post.text = strPost

            // own room: user thumb; one-to-one room without thumb: the other member's thumb
            var thumb = ""
            // The checks run in this order, so the own-room thumb wins even when roomThumb is set.
            // The thumb stays empty for a one-to-one room with no roomThumb and no other member
            // found, and for any other room with no roomThumb.
            if(info.roomId == LoginControl.ShareInstance().getSelfRoomId()) {
                thumb = LoginControl.ShareInstance().getUserThumbUrl()
            } else if(info.roomThumb.isEmpty() && info.isOneToOneRoomYn.equals("Y", true)) {
                val oto_info: EctkDbRoomMember? = ECTKTableDBbase.ShareInstance().roomMemberOneToOneRoomOtherUser(info.roomId)
                if(oto_info != null) thumb = oto_info.thumb
            } else if(info.roomThumb.isNotEmpty()) thumb = TASatelite.getValidResourceUrl(info.roomThumb) ?: ""

            // The placeholder shows while the load runs, and the same drawable replaces the image
            // if the load fails.
            Glide.with(itemView.context).load(thumb).apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.btn_pro_01).error(R.drawable.btn_pro_01).into(groupImg)

            // Uses the same logic as DeliveryFriendsAdapter, keyed by roomId. Checking adds the id
            // if it is absent; unchecking removes it and returns at once, which ends the
            // iteration.
            btn.setOnCheckedChangeListener { buttonView, isChecked ->
                if (false == isChecked) {
                    arrSelect.forEach {
                        if (it == info.roomId) {
                            arrSelect.remove(it)
                            return@setOnCheckedChangeListener
                        }
                    }
                } else {
                    arrSelect.forEach {
                        if (it == info.roomId) {
                            return@setOnCheckedChangeListener
                        }
                    }
                    arrSelect.add(info.roomId)
                }
            }

            // This runs after the listener is set, so restoring the state of a recycled row fires
            // the current room's listener, which leaves arrSelect unchanged.
            var flag = false
            arrSelect.forEach { akong ->
                if (akong == info.roomId) {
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
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.delivery_list_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) { holder.onBind(position) }

    override fun getItemCount(): Int = arrInfos.size

    fun addItem(poiInfo: List<EctkDbRoomInfo>) {
        arrInfos.clear()
        arrInfos.addAll(poiInfo)
        notifyDataSetChanged()
    }

    fun clearItem() {
        arrSelect.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns arrSelect itself, which holds roomIds.
     */
    fun getSelectUsers(): List<Long> { return arrSelect }

}
