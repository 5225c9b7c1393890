/*
 * Shows one mixed list of FriendsInfo rows in a RecyclerView and picks one of six holder classes
 * for each row from its type field. onCreateViewHolder and onBindViewHolder switch on the same
 * type values, so the cast in binding always matches the layout that was inflated. Callers change
 * the data through addAllItem, setSearchData, removeItem, changeItem, hideFriendsStatus and
 * setItemRename, and each one edits itemList before sending the matching notify call. Taps leave
 * the adapter through eight optional listener fields. isSearchMode is read at bind time to decide
 * which kinds of row are visible.
 */
package com.caldero.tab.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.info.FriendsInfo
import com.caldero.library.Library

class FriendsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each listener stays null until its setter is called, and every call site uses ?., so a tap
     * with no listener set does nothing.
     */
    private var mItemMyProfileClick: OnItemMyProfileClick? = null
    private var mItemFavoritesClick: OnItemFavoritesClick? = null
    private var mItemFavoritesLongClick: OnItemFavoritesLongClick? = null
    private var mItemPlusFriendsMyClick: OnItemPlusFriendsMyClick? = null
    private var mItemPlusFriendsClick: OnItemPlusFriendsClick? = null
    private var mAddPlusFriendClick: OnItemAddPlusFriendsClick? = null
    private var mItemFriendsClick: OnItemFriendsClick? = null
    private var mItemFriendsLongClick: OnItemFriendsLongClick? = null

    fun setOnItemMyProfileListener(listener: OnItemMyProfileClick) {
        this.mItemMyProfileClick = listener
    }

    fun setOnItemFavoritesListener(listener: OnItemFavoritesClick) {
        this.mItemFavoritesClick = listener
    }

    fun setOnItemFavoritesLongClick(listener: OnItemFavoritesLongClick) {
        this.mItemFavoritesLongClick = listener
    }

    fun setOnItemPlusFriendMyListener(listener: OnItemPlusFriendsMyClick) {
        this.mItemPlusFriendsMyClick = listener
    }

    fun setOnItemPlusFriendsListener(listener: OnItemPlusFriendsClick) {
        this.mItemPlusFriendsClick = listener
    }

    fun setAddPlusFriendsListener(listener: OnItemAddPlusFriendsClick) {
        this.mAddPlusFriendClick = listener
    }

    fun setOnItemFriendsListener(listener: OnItemFriendsClick) {
        this.mItemFriendsClick = listener
    }

    fun setOnItemFriendsLongClick(listener: OnItemFriendsLongClick) {
        this.mItemFriendsLongClick = listener
    }

    /**
     * This list is the adapter's only data: adapter positions are indexes into it, and
     * getItemViewType reads each row's type from it.
     */
    private val itemList = mutableListOf<FriendsInfo>()
    /**
     * Only setSearchData changes this flag, so addAllItem keeps whatever mode was last set.
     */
    private var isSearchMode: Boolean = false

    interface OnItemMyProfileClick {
        fun onClickMyProfileItemClick()
    }

    interface OnItemFavoritesClick {
        fun onClickFavoritesItemClick(id: Long)
    }

    interface OnItemFavoritesLongClick {
        fun onFavoritesItemLongClick(info: FriendsInfo, position: Int)
    }

    interface OnItemPlusFriendsMyClick {
        fun onClickPlusFriendsMyItemClick()
    }

    interface OnItemPlusFriendsClick {
        fun onClickPlusFriendsItemClick(id: Long)
    }

    interface OnItemAddPlusFriendsClick {
        fun onClickAddPlusFriendClick(id: Long, position: Int)
    }

    interface OnItemFriendsClick {
        fun onClickFriendsItemClick(id: Long)
    }

    interface OnItemFriendsLongClick {
        fun onFriendsItemLongClick(info: FriendsInfo, position: Int)
    }

    inner class SelfViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val parentLy: ConstraintLayout = itemView.findViewById(R.id.parentLy)
        private val thumb: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val desc: TextView = itemView.findViewById(R.id.desc)

        fun onBind(position: Int) {
            val info = itemList[position]

            // In search mode the row content is hidden, but the item still holds its position in
            // the list.
            parentLy.visibility = if(isSearchMode) View.GONE else View.VISIBLE

            // SELF and FRIEND inflate the same layout, so the sizes are set in code: 50dp and
            // larger text here, 46dp and smaller text in FriendViewHolder.
            val finalSize = Library.getDpToPixel(itemView.context, 50f).toInt()
            thumb.layoutParams.width = finalSize
            thumb.layoutParams.height = finalSize
            thumb.requestLayout()
            name.textSize = 15.7f
            desc.textSize = 11.7f

            // thumbNail[0] is read without a size check, so a self row needs at least one
            // thumbnail entry.
            Glide.with(itemView.context)
                .load(info.thumbNail[0])
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.btn_pro_01)
                .into(thumb)

            name.text = info.name
            desc.text = info.desc

            parentLy.setOnClickListener {
                mItemMyProfileClick?.onClickMyProfileItemClick()
            }
        }
    }

    inner class FavoritesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val parentLy: ConstraintLayout = itemView.findViewById(R.id.parentLy)
        private val thumbLy: RelativeLayout = itemView.findViewById(R.id.thumbLy)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val cnt: TextView = itemView.findViewById(R.id.cnt)

        fun onBind(position: Int) {
            val info = itemList[position]

            name.text = info.name

            // The member count is shown only for rows with a positive id; otherwise it is hidden.
            if(info.id > 0) {
                cnt.visibility = View.VISIBLE
                cnt.text = info.memberCnt.toString()
            } else {
                cnt.visibility = View.GONE
            }

            val defaultSize = Library.getDpToPixel(itemView.context, 46f).toInt()
            var finalSize = defaultSize
            var defaultImage = R.drawable.btn_pro_01

            // Holders are reused, so the image views added by an earlier bind are cleared here;
            // without this a recycled row would stack old images under the new ones.
            thumbLy.removeAllViews()
            thumbLy.layoutParams.width = defaultSize
            thumbLy.layoutParams.height = defaultSize

            // Smaller thumbnails when several member images share the frame
            finalSize = when(info.thumbNail.size) {
                1 -> {
                    defaultSize
                }
                // For example, if 46dp is 138px, two images become 82px each, and three or more
                // become 71px each (138 × 0.52 = 71.76, truncated).
                2 -> {
                    (defaultSize * 0.60).toInt()
                }
                else -> {
                    (defaultSize * 0.52).toInt()
                }
            }

            // Each thumbnail gets its own ImageView in the frame; an empty thumbNail list adds no
            // image at all.
            for (i in 0 until info.thumbNail.size) {
                val imgv = ImageView(itemView.context)
                thumbLy.addView(imgv)
                imgv.layoutParams.height = finalSize
                imgv.layoutParams.width = finalSize

                // Offset each thumbnail inside the frame, relative to its own size
                when(info.thumbNail.size) {
                    1, 0 -> {
                        // With a single image, the fallback drawable depends on the room kind: a
                        // profile icon for one-to-one rooms, a group icon otherwise.
                        if(info.isOneToOneRoom) {
                            defaultImage = R.drawable.btn_pro_01
                        } else {
                            defaultImage = R.drawable.ic_group_01
                        }
                    }
                    2 -> {
                        defaultImage = R.drawable.btn_pro_01
                        when(i) {
                            0 -> {
                                // Two images lie on a diagonal: at 82px the first moves 49.2px
                                // right and the second 53.3px down, so they overlap near the
                                // middle.
                                imgv.x = finalSize * 0.6f
                            }
                            1 -> {
                                imgv.y = finalSize * 0.65f
                            }
                        }
                    }
                    // Three images form a triangle: one at the top left, one to the right, and one
                    // centred below.
                    3 -> {
                        defaultImage = R.drawable.btn_pro_01
                        when(i) {
                            0 -> {
                                imgv.y = finalSize * 0.05f
                            }
                            1 -> {
                                imgv.x = finalSize * 0.9f
                            }
                            else -> {
                                imgv.x = finalSize * 0.5f
                                imgv.y = finalSize * 0.9f
                            }
                        }
                    }
                    else -> {
                        defaultImage = R.drawable.btn_pro_01
                        when(i) {
                            0 -> {
                                imgv.x = finalSize * 0.05f
                            }
                            1 -> {
                                imgv.x = finalSize * 0.9f
                            }
                            2 -> {
                                imgv.x = finalSize * 0.05f
                                imgv.y = finalSize * 0.9f
                            }
                            else -> {
                                imgv.x = finalSize * 0.9f
                                imgv.y = finalSize * 0.9f
                            }
                        }
                    }
                }

                // An empty URL is replaced by the drawable resource id, so imgUrl can hold either
                // a String or an Int; Glide accepts both.
                val imgUrl = if(info.thumbNail[i].isEmpty()) {
                    defaultImage
                } else {
                    info.thumbNail[i]
                }

                // The timeout is in milliseconds (10 seconds). After a failure the same default
                // drawable is shown.
                Glide.with(itemView.context)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .timeout(10000)
                    .into(imgv)
            }

            parentLy.setOnClickListener {
                mItemFavoritesClick?.onClickFavoritesItemClick(info.id)
            }

            parentLy.setOnLongClickListener {
                // The current adapter position is read on each long press, so it follows removals.
                val pos = adapterPosition
                if(pos != RecyclerView.NO_POSITION) {
                    mItemFavoritesLongClick?.onFavoritesItemLongClick(info, pos)
                }
                // Returns true so the click does not follow the long press.
                true
            }
        }
    }

    inner class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val cnt: TextView = itemView.findViewById(R.id.cnt)

        /**
         * One holder class serves all three title types. The count text is written only for
         * FRIEND_TITLE; the other title types never touch cnt.
         */
        fun onBind(position: Int) {
            val info = itemList[position]

            title.text = info.title
            if(info.type == FriendsInfo.FRIEND_TITLE) {
                // The count is the number of FRIEND rows in the whole current list, so a title
                // above 12 friend rows shows "12". It is recounted on every bind, which is why
                // hideFriendsStatus rebinds this title.
                cnt.text = itemList.filter {it.type == FriendsInfo.FRIEND }.toList().size.toString()
            }
        }
    }

    inner class PlusFriendAllViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val parentLy: ConstraintLayout = itemView.findViewById(R.id.parentLy)
        private val thumb: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val addButton: ImageView = itemView.findViewById(R.id.addButton)
        private val pfMoveLy: ConstraintLayout = itemView.findViewById(R.id.pfMoveLy)

        fun onBind(position: Int) {
            val info = itemList[position]

            // These rows follow the opposite rule from self and "my" plus-friend rows: they are
            // visible only in search mode.
            parentLy.visibility = if(isSearchMode) View.VISIBLE else View.GONE
            pfMoveLy.visibility = View.GONE

            Glide.with(itemView.context)
                .load(info.thumbNail[0])
                .apply(RequestOptions.circleCropTransform())
                .into(thumb)

            name.text = info.name

            // The add button appears only for plus friends the user has not yet added.
            addButton.visibility = if(info.isMyPlusFriend) View.GONE else View.VISIBLE

            parentLy.setOnClickListener {
                mItemPlusFriendsClick?.onClickPlusFriendsItemClick(info.id)
            }

            addButton.setOnClickListener {
                // Passes the current position so the caller can update that row, e.g. through
                // changeItem.
                val pos = adapterPosition
                if(pos != RecyclerView.NO_POSITION) {
                    mAddPlusFriendClick?.onClickAddPlusFriendClick(info.id, pos)
                }
            }
        }
    }

    inner class PlusFriendMyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val parentLy: ConstraintLayout = itemView.findViewById(R.id.parentLy)
        private val thumb: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val addButton: ImageView = itemView.findViewById(R.id.addButton)
        private val pfMoveLy: ConstraintLayout = itemView.findViewById(R.id.pfMoveLy)
        private val pfCnt: TextView = itemView.findViewById(R.id.pfCnt)

        fun onBind(position: Int) {
            val info = itemList[position]

            parentLy.visibility = if(isSearchMode) View.GONE else View.VISIBLE
            addButton.visibility = View.GONE
            pfMoveLy.visibility = View.VISIBLE

            Glide.with(itemView.context)
                .load(if(info.thumbNail.size == 0) R.drawable.icon_plusfriend else info.thumbNail[0])
                .apply(RequestOptions.circleCropTransform())
                .into(thumb)

            name.text = info.name
            // memberCnt is shown here without the id check that FavoritesViewHolder uses.
            pfCnt.text = info.memberCnt.toString()

            parentLy.setOnClickListener {
                mItemPlusFriendsMyClick?.onClickPlusFriendsMyItemClick()
            }
        }
    }

    inner class FriendViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val parentLy: ConstraintLayout = itemView.findViewById(R.id.parentLy)
        private val thumb: ImageView = itemView.findViewById(R.id.thumb)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val desc: TextView = itemView.findViewById(R.id.desc)

        fun onBind(position: Int) {
            val info = itemList[position]

            val finalSize = Library.getDpToPixel(itemView.context, 46f).toInt()
            thumb.layoutParams.width = finalSize
            thumb.layoutParams.height = finalSize
            thumb.requestLayout()
            name.textSize = 14f
            desc.textSize = 10.7f

            Glide.with(itemView.context)
                .load(info.thumbNail[0])
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.btn_pro_01)
                .error(R.drawable.btn_pro_01)
                .into(thumb)

            name.text = info.name
            desc.text = info.desc

            parentLy.setOnClickListener {
                mItemFriendsClick?.onClickFriendsItemClick(info.id)
            }

            // The position is read on each long press, so it stays correct after earlier rows are
            // removed; NO_POSITION means the row is being removed and the press is ignored.
            parentLy.setOnLongClickListener {
                val pos = adapterPosition
                if(pos != RecyclerView.NO_POSITION) {
                    mItemFriendsLongClick?.onFriendsItemLongClick(info, pos)
                }
                // Returns true so the click does not follow the long press.
                true
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // The view type is the FriendsInfo type constant returned by getItemViewType; any other
        // value throws, so new row types must be added here and in onBindViewHolder.
        return when(viewType) {
            FriendsInfo.SELF -> SelfViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_friend_type, parent, false))
            FriendsInfo.FAVORITES_TITLE, FriendsInfo.PLUSFRIEND_TITLE, FriendsInfo.FRIEND_TITLE -> TitleViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_title_type, parent, false))
            FriendsInfo.FAVORITES -> FavoritesViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_favorites_type, parent, false))
            FriendsInfo.PLUSFRIEND_ALL -> PlusFriendAllViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_plusfriend_type, parent, false))
            FriendsInfo.PLUSFRIEND_MY -> PlusFriendMyViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_plusfriend_type, parent, false))
            FriendsInfo.FRIEND -> FriendViewHolder(layoutInflater.inflate(R.layout.tab_friendslist_item_friend_type, parent, false))

            else -> {
                throw RuntimeException(parent.context.getString(R.string.unknown_error_view_type))
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemList[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This switch must map the same types as onCreateViewHolder, or the cast to the holder
        // class throws ClassCastException.
        when (itemList[position].type) {
            FriendsInfo.SELF -> (holder as SelfViewHolder).onBind(position)
            FriendsInfo.FAVORITES_TITLE, FriendsInfo.PLUSFRIEND_TITLE, FriendsInfo.FRIEND_TITLE -> (holder as TitleViewHolder).onBind(position)
            FriendsInfo.FAVORITES -> (holder as FavoritesViewHolder).onBind(position)
            FriendsInfo.PLUSFRIEND_ALL -> (holder as PlusFriendAllViewHolder).onBind(position)
            FriendsInfo.PLUSFRIEND_MY -> (holder as PlusFriendMyViewHolder).onBind(position)
            FriendsInfo.FRIEND -> (holder as FriendViewHolder).onBind(position)
            else -> throw RuntimeException(holder.itemView.context.getString(R.string.unknown_error_binding_type))
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun addAllItem(items: List<FriendsInfo>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        // An out-of-range position throws from removeAt. Unlike hideFriendsStatus, this does not
        // refresh the friend count shown in the title.
        itemList.removeAt(position)

        notifyItemRemoved(position)
    }

    fun changeItem(position: Int, info: FriendsInfo) {
        // Replaces the row in place and redraws only that position, e.g. after the add button's
        // callback.
        itemList[position] = info

        notifyItemChanged(position)
    }

    fun setSearchData(searchData: List<FriendsInfo>, isSearchMode: Boolean) {
        // The flag is set before notifyDataSetChanged, so every row is rebound in the new mode.
        this.isSearchMode = isSearchMode

        itemList.clear()
        itemList.addAll(searchData)

        notifyDataSetChanged()
    }

    /**
     * Removes the hidden friend's row at position.
     */
    fun hideFriendsStatus(position: Int) {
        itemList.removeAt(position)
        notifyItemRemoved(position)

        // Refresh the "all friends" title so its count is updated
        for(i in 0 until itemList.size) {
            // Only the first FRIEND_TITLE row is refreshed; its bind recounts the remaining FRIEND
            // rows.
            when(itemList[i].type) {
                FriendsInfo.FRIEND_TITLE -> {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    fun setItemRename(_id: Long, _name: String) {
        // Only the first row with a matching id is renamed. If none matches, the list is still
        // sorted and redrawn.
        for(i in 0 until itemList.size) {
            if(itemList[i].id == _id) {
                itemList[i].name = _name
                break
            }
        }

        // Sorts the whole list by type value first, so the section order follows the numeric order
        // of the type constants. Within a type, rows are sorted by name, so renaming a friend to
        // "Amy" moves that row to the top of the friend rows.
        itemList.sortWith(compareBy({ it.type }, { it.name }))
        notifyDataSetChanged()
    }
}
