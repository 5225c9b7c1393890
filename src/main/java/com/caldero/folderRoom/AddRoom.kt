/*
 * This screen lists chat rooms that are not yet in the folder given by the "idx" extra. The user
 * can filter them by name and check several, and confirming returns the checked room ids as one
 * comma-separated string. originRoom holds every candidate room, and searchRoom is the filtered
 * subset that the adapter draws. Both lists share the same FolderRoomDataInfo objects, so a check
 * set while a filter is active stays on the object in originRoom. The confirm action reads that
 * check state.
 */
package com.caldero.folderRoom

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.info.FolderRoomDataInfo
import com.caldero.info.FolderType
import com.caldero.info.LatestMessageRoomInfo
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import com.caldero.library.SearchChar
import com.rentalor.opentalkon.satelite.TASatelite

class AddRoom : BasicActivity() {
    private lateinit var mAdapter: RoomAdatper
    /**
     * This is 0 when the launching intent has no "idx" extra.
     */
    private var folderIdx: Long = 0
    private var folderNm: String = ""

    /**
     * After onCreate prunes it, this holds only rooms that can still be added. It is the source
     * for every search and for the confirm action.
     */
    private val originRoom: MutableList<FolderRoomDataInfo> = mutableListOf()
    /**
     * This is the list the adapter indexes. The watcher rebuilds it on each text change.
     */
    private val searchRoom: MutableList<FolderRoomDataInfo> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.folder_room_add_layout)
        folderIdx = intent.getLongExtra("idx", 0)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
        }
        supportActionBar?.let {
            it.title = "대화방 추가하기"
        }
        supportActionBar?.let {
            it.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.tab_select_bg
                    )
                )
            )
        }

        val recyclerView: RecyclerView = findViewById(R.id.mRecyclerView)
        val clearBtnLy = findViewById<LinearLayout>(R.id.clearBtnLy)
        val searchTxt = findViewById<AppCompatEditText>(R.id.searchTxt)

        val db = ECTKTableDBbase.ShareInstance()
        // Rooms with a non-positive id and the admin room are never offered.
        for (item in db.roomListAll(false)) {
            if (item.roomId > 0 && item.roomId != LoginControl.ShareInstance().getAdminRoomId()) {
                // A display name is filled in only when both the user name and the room name are
                // empty. The self room takes the user's nickname, and a group room with one member
                // gets the "대화상대 없음" label. Any other room uses its members' names from the
                // database. This writes to item.roomNm itself.
                if (item.userRoomNm.isNullOrEmpty() && item.roomNm.isNullOrEmpty()) {
                    if (item.roomId == LoginControl.ShareInstance().getSelfRoomId()) {
                        item.roomNm = LoginControl.ShareInstance().getNickNm()
                    } else {
                        if (item.isOneToOneRoomYn.equals("N", true) && item.memCnt == 1) {
                            item.roomNm = "대화상대 없음"
                        } else {
                            item.roomNm = db.roomGetMemberName(item.roomId)
                        }
                    }
                }
                // The room fields are copied into a LatestMessageRoomInfo, which is wrapped as an
                // ITEM row.
                val info = LatestMessageRoomInfo()
                info.roomId = item.roomId
                info.isOneToOneRoom = item.isOneToOneRoomYn
                info.memCnt = item.memCnt
                info.roomNm = item.roomNm
                info.roomThumb = item.roomThumb
                info.unreadCnt = item.unreadCnt
                info.userRoomNm = item.userRoomNm
                originRoom.add(FolderRoomDataInfo(itemType = FolderType.ITEM, room = info))
            }
        }

        // 이미 폴더에 들어있는 대화방은 목록에서 제외
        val list = db.folderRoomList(folderIdx)
        if (list.size == 0) {
            searchRoom.addAll(originRoom)
        } else {
            // Each candidate is checked by a nested scan that compares roomId against the rooms
            // already in the folder. The cost grows with the number of candidates times the number
            // of folder rooms.
            for (add in originRoom) {
                var found = false
                for (remove in list) {
                    if (remove.room?.roomId == add.room?.roomId) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    searchRoom.add(add)
                }
            }
        }
        // This trims originRoom to the rooms kept in searchRoom. Without this step, later searches
        // and the confirm action would still see rooms that are already in the folder.
        originRoom.retainAll(searchRoom)

        mAdapter = RoomAdatper()
        recyclerView.adapter = mAdapter

        searchTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke rebuilds searchRoom from originRoom, which holds only rooms not
                // yet in the folder.
                searchRoom.clear()
                if (s.toString().isEmpty()) {
                    searchRoom.addAll(originRoom)
                    clearBtnLy.visibility = View.GONE
                } else {
                    originRoom.forEach {
                        // userRoomNm is preferred over roomNm. The matching itself is done by
                        // SearchChar.matchString against the typed text.
                        var name =
                            if (it.room?.userRoomNm.isNullOrEmpty()) it.room?.roomNm else it.room?.userRoomNm
                        if (SearchChar.matchString(name!!, s.toString())) {
                            searchRoom.add(it)
                        }
                        clearBtnLy.visibility = View.VISIBLE
                    }
                }
                // This fully refreshes the list, because any number of rows may have come or gone.
                mAdapter.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        clearBtnLy.setOnClickListener {
            // Setting empty text fires onTextChanged. That call restores the full candidate list
            // and hides this button.
            searchTxt.setText("")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.folder_room_add_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.confirm -> {
                // This joins the ids of the checked rooms with commas. For example, with rooms 12
                // and 30 checked, the first pass appends "12". On the second pass str is not
                // empty, so needComma becomes true and ",30" is appended, giving "12,30".
                var str = StringBuilder()
                var needComma = false
                // All checked rows are sent back, including those hidden by the current search.
                originRoom.forEach {
                    if (it.isCheck) {
                        if (str.isNotEmpty()) needComma = true
                        if (needComma) str.append(",")
                        str.append(it.room?.roomId)
                    }
                }
                // If no room is checked, no result is set and the screen stays open. The menu
                // event is still reported as handled.
                if (str.isNotEmpty() || needComma) {
                    // The caller receives the folder index and name plus the id string under
                    // "addRoom".
                    val per = Intent()
                    per.putExtra("idx", folderIdx)
                    per.putExtra("name", folderNm)
                    per.putExtra("addRoom", str.toString())
                    setResult(RESULT_OK, per)
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The adapter draws searchRoom, so its positions refer to the filtered list and not to
     * originRoom.
     */
    inner class RoomAdatper : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.folder_room_add_list_item, parent, false)
            return RoomInfoHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is RoomInfoHolder) {
                holder.onBind(searchRoom[position], position)
            }
        }

        override fun getItemCount(): Int {
            return searchRoom.size
        }

        inner class RoomInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var parentLy: LinearLayout = itemView.findViewById(R.id.root)
            private var roomImg: ImageView = itemView.findViewById(R.id.roomImg)
            private var checkImg: ImageView = itemView.findViewById(R.id.checkImg)
            private var roomNm: TextView = itemView.findViewById(R.id.roomNm)
            private var roomMemCnt: TextView = itemView.findViewById(R.id.roomMemCnt)

            /**
             * The title falls back from userRoomNm to roomNm and then to the "대화상대 없음" label.
             */
            fun onBind(info: FolderRoomDataInfo, position: Int) {
                info.room?.let { item ->
                    if (item.userRoomNm.isNullOrEmpty())
                        if (item.roomNm.isNullOrEmpty())
                            roomNm.text = "대화상대 없음"
                        else
                            roomNm.text = item.roomNm
                    else
                        roomNm.text = item.userRoomNm

                    // The image URL depends on the room type. The self room uses the user's own
                    // thumbnail. A one-to-one room uses the other member's thumb from the
                    // database, or an empty string if there is none. A group room uses roomThumb
                    // after TASatelite.getValidResourceUrl, or an empty string if roomThumb is
                    // null or that call returns null.
                    var profImg = if (item.roomId == LoginControl.ShareInstance().getSelfRoomId()) {
                        roomMemCnt.visibility = View.GONE
                        LoginControl.ShareInstance().getUserThumbUrl()
                    } else {
                        if (item.isOneToOneRoom.equals("Y", true)) {
                            // Visibility is set in every branch because recycled holders keep the
                            // previous row's state.
                            roomMemCnt.visibility = View.GONE
                            val db = ECTKTableDBbase.ShareInstance()
                            val other = db.roomMemberOneToOneRoomOtherUser(item.roomId)
                            if (other != null) other.thumb else ""
                        } else {
                            roomMemCnt.visibility = View.VISIBLE
                            roomMemCnt.text = "${item.memCnt}"
                            if (item.roomThumb != null) TASatelite.getValidResourceUrl(item.roomThumb!!) ?: "" else ""
                        }
                    }

                    // The placeholder depends only on the one-to-one flag, so the self room gets
                    // the group icon unless it is flagged as one-to-one.
                    var defaultImg =
                        if (item.isOneToOneRoom.equals("Y", true)) R.drawable.btn_pro_01 else
                            R.drawable.ic_group_01

                    // The image is circle-cropped, and the placeholder is shown while it loads.
                    Glide.with(itemView.context).load(profImg).apply(RequestOptions.circleCropTransform())
                        .placeholder(defaultImg).into(roomImg)

                    // The icon is set on every bind, so a recycled holder never shows the previous
                    // row's check state.
                    if (info.isCheck) checkImg.setImageResource(R.drawable.ic_check_on)
                    else if (!info.isCheck) checkImg.setImageResource(R.drawable.ic_check_off)

                    parentLy.setOnClickListener {
                        // Toggling the shared object also updates the matching entry in
                        // originRoom, which is the list the confirm action reads. Only this row is
                        // redrawn, using the position captured when the row was bound.
                        info.isCheck = !info.isCheck
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }
}
