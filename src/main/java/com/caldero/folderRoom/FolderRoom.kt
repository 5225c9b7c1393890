/*
 * Shows the user's chat-room folders as a list in which each folder is a header row that can
 * expand to show its rooms. It also lets the user create, rename and delete folders, add rooms to
 * a folder, remove a room from a folder and open a room. originalFolder holds every folder and
 * room row read from the local database, while searchFolder holds only the rows on screen: the
 * folder headers, plus the room rows of an expanded header placed right after it. When called,
 * getFolderRoomDataCompare rebuilds originalFolder, refreshes each room's name, thumbnail and
 * counts, and fills searchFolder with headers in name order. The two sort tabs collapse every
 * folder and reorder the headers, and currentSortType decides how rooms are ordered when a header
 * expands. Every change is sent through RetrofitController with progressLy shown, and the result
 * goes to the callback object passed with each request.
 */
package com.caldero.folderRoom

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.comm.data.RetrofitController
import com.caldero.info.FolderRoomDataInfo
import com.caldero.info.FolderType
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.view.GroupView
import com.rentalor.opentalkon.satelite.TASatelite

import java.util.regex.Pattern

/**
 * 폴더룸
 */

class FolderRoom : BasicActivity() {

    /**
     * Request code for the AddRoom screen. The startActivityForResult call in the header menu and
     * the check in onActivityResult must use this same value.
     */
    private val ADDROOMFOLDER = 1001

    /**
     * Mode passed to RetrofitController and the callback objects: FOLDER when creating a folder,
     * NAME when renaming one, ROOM when adding or removing a single room, and ALL when the header
     * menu deletes a whole folder.
     */
    enum class FoldereRoomType { ALL, FOLDER, ROOM, NAME }
    /**
     * NAME groups rows by their first character and sorts within each group, while LATELY orders
     * rows by newest message time.
     */
    enum class SortType { NAME, LATELY }

    private lateinit var mRecyclerView: RecyclerView
    /**
     * Every folder header and room row read from the local database. Header counts, unread totals,
     * the rooms added on expansion and the duplicate-name check all read this list, not
     * searchFolder.
     */
    lateinit var originalFolder: MutableList<FolderRoomDataInfo>
    /**
     * Rows the adapter shows, where index i is adapter position i. Any change to this list must be
     * followed by the matching notify call on mAdapter.
     */
    lateinit var searchFolder: MutableList<FolderRoomDataInfo>
    lateinit var mAdapter: FolderRoomAdapter

    /**
     * Empty-state panel, shown together with guideLine only when the database returns no folder
     * rows at all.
     */
    lateinit var addFolderLy: LinearLayout
    lateinit var guideLine: View
    /**
     * Loading overlay, made visible before each server request. getFolderRoomDataCompare hides it
     * when it finishes.
     */
    lateinit var progressLy: LinearLayout

    /**
     * Chooses how room rows are ordered when a header expands: sortRoomName for NAME, newest
     * lastMsgTime first for LATELY.
     */
    lateinit var currentSortType: SortType

    /**
     * Both lists start empty, so getItemCount returns 0 and the sort handlers have nothing to
     * remove before any data has loaded.
     */
    init {
        originalFolder = mutableListOf()
        searchFolder = mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.folder_room_layout)
        //Toolbar setting
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.title_folder_room)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this , R.color.tab_select_bg)))

        val nameSort: TextView = findViewById(R.id.nameSort)
        val nameSortLine: View = findViewById(R.id.nameSortLine)
        val latestSort: TextView = findViewById(R.id.latestSort)
        val latestSortLine: View = findViewById(R.id.latestSortLine)

        val addFolder: TextView = findViewById(R.id.addFolder)
        addFolderLy = findViewById(R.id.addFolderLy)
        guideLine = findViewById(R.id.guideLine)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        progressLy = findViewById(R.id.progressLy)

        // This must be set here because currentSortType is lateinit and HeaderHolder.onClick reads
        // it; reading it before a value is set would throw.
        currentSortType = SortType.NAME

        //Sort 구분
        // #1 이름순
        // #2 최신순
        nameSort.setOnClickListener {
            nameSort.setTextColor(Color.parseColor("#5574f7"))
            nameSortLine.visibility = View.VISIBLE
            latestSort.setTextColor(Color.parseColor("#aaaaaa"))
            latestSortLine.visibility = View.GONE

            /* 선언된 searchFolder의 아이템을 예외처리해 최신순에서 이름순으로 구분/삭제 하면서 정렬 */
            for (index in (searchFolder.size - 1) downTo 0) {
                searchFolder[index].isCheck = false
                if (searchFolder[index].itemType == FolderType.ITEM) {        //아이템 체크
                    /* 이름순을 구분하기 위해 최신순에서 확장된 아이템들을 삭제 */
                    searchFolder.removeAt(index)
                    mAdapter.notifyItemRemoved(index)
                    continue
                }
            }

            currentSortType = SortType.NAME

            // sortFolderName groups searchFolder, which now holds only headers, before it clears
            // the list, so passing searchFolder itself still works.
            sortFolderName(searchFolder)
        }

        latestSort.setOnClickListener {
            nameSort.setTextColor(Color.parseColor("#aaaaaa"))
            nameSortLine.visibility = View.GONE
            latestSort.setTextColor(Color.parseColor("#5574f7"))
            latestSortLine.visibility = View.VISIBLE

            /* 선언된 searchFolder의 아이템을 예외처리해 이름순에서 최신순으로 구분/삭제 하면서 정렬 */
            for (index in (searchFolder.size - 1) downTo 0) {
                searchFolder[index].isCheck = false
                if (searchFolder[index].itemType == FolderType.ITEM) {        //아이템 체크
                    /* 최신순을 구분하기 위해 이름순에서 확장된 아이템들을 삭제 */
                    searchFolder.removeAt(index)
                    mAdapter.notifyItemRemoved(index)
                    continue
                }
            }

            currentSortType = SortType.LATELY

            // Each header's lastMsgTime becomes the largest lastMsgTime among that folder's room
            // rows in originalFolder. A row without a room counts as 0, and a folder with no rooms
            // gets 0 and ends up last. Example: rooms at 100 and 250 give 250.
            for (temp in searchFolder) {
                val headerRoomData = originalFolder.filter { it.folderIdx == temp.folderIdx && it.itemType == FolderType.ITEM}.toMutableList() as MutableList<FolderRoomDataInfo>
                var latestTime: Long = 0
                for (data in headerRoomData) {
                    if (latestTime < (data.room?.lastMsgTime ?: 0)) latestTime = (data.room?.lastMsgTime ?: 0)
                }

                temp.lastMsgTime = latestTime
            }

            // Comparing o2 with o1 sorts in descending order, so a folder at 300 comes before one
            // at 250. notifyDataSetChanged redraws every row because any position may have moved.
            if (searchFolder.size > 1) searchFolder.sortWith(Comparator { o1, o2 -> compareValues(o2.lastMsgTime, o1.lastMsgTime) })
            mAdapter.notifyDataSetChanged()
        }

        //폴더 추가
        addFolder.setOnClickListener {
            // A new folder is requested with index 0 and FOLDER mode.
            insertOrReplaceRoomFolder(null, 0, FoldereRoomType.FOLDER)
        }

        // The empty-state panel opens the same create dialog as the addFolder button.
        addFolderLy.setOnClickListener {
            insertOrReplaceRoomFolder(null, 0, FoldereRoomType.FOLDER)
        }

        //리스트
        val virtualLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = virtualLayoutManager

        // mAdapter is lateinit, and both sortFolderName and the tab handlers call it, so it is
        // created and attached before loading begins.
        mAdapter = FolderRoomAdapter()
        mRecyclerView.adapter = mAdapter

        //폴더 정보
        getServerFolderRoomData()
    }

    //폴더명 sort (타 -> 자 -> 문 -> 한)
    fun sortFolderName(_folderData: MutableList<FolderRoomDataInfo>) {
        //한-> 태그(#)제외 분류
        val koreanList = mutableListOf<FolderRoomDataInfo>()
        //문-> 영문 분류
        val alphabetList = mutableListOf<FolderRoomDataInfo>()
        //자-> 숫자 분류
        val numberList = mutableListOf<FolderRoomDataInfo>()
        //타-> 특수글자 분류 (예외)
        val specialList = mutableListOf<FolderRoomDataInfo>()

        // Sorts each folder into Korean, Latin-letter, digit or other by the first character of
        // folderNm. A folder whose name is null joins no group and so drops out of searchFolder.
        for (temp in _folderData) {
            val check = temp.folderNm?.get(0)

            if (null != check) {
                val data = check.toString()

                //한글 검사
                if (Pattern.matches("^[ㄱ-ㅎ|ㅏ-ㅣ|가-힣]*\$", data)) {
                    koreanList.add(temp)
                } else if (Pattern.matches("^[a-zA-Z]*\$", data)) {        //영문
                    alphabetList.add(temp)
                } else if (Pattern.matches("^[0-9]*\$", data)) {        //숫자
                    numberList.add(temp)
                } else {        //특수문자(예외의 경우)
                    specialList.add(temp)
                }
            }
        }

        // The groups are filled before this clear, which matters because every caller in this
        // class passes searchFolder itself as _folderData.
        searchFolder.clear()
        // Output order is other characters, then digits, then Latin letters, then Korean. Each
        // group is sorted by plain String order, which is case-sensitive. Example: "가방", "Apple",
        // "3D" and "#x" become "#x", "3D", "Apple", "가방".
        if (specialList.size > 0) {
            specialList.sortBy { it.folderNm }
            searchFolder.addAll(specialList)
        }
        if (numberList.size > 0) {
            numberList.sortBy { it.folderNm }
            searchFolder.addAll(numberList)
        }
        if (alphabetList.size > 0) {
            alphabetList.sortBy { it.folderNm }
            searchFolder.addAll(alphabetList)
        }
        if (koreanList.size > 0) {
            koreanList.sortBy { it.folderNm }
            searchFolder.addAll(koreanList)
        }

        // Redraws the whole list, since sortFolderName rewrote searchFolder in place.
        mAdapter.notifyDataSetChanged()
    }

    //대화방 정렬 (타 -> 자 -> 문 -> 한)
    fun sortRoomName(_folderData: MutableList<FolderRoomDataInfo>): MutableList<FolderRoomDataInfo> {
        //한-> 태그(#)제외 분류
        val koreanList = mutableListOf<FolderRoomDataInfo>()
        //문-> 영문 분류
        val alphabetList = mutableListOf<FolderRoomDataInfo>()
        //자-> 숫자 분류
        val numberList = mutableListOf<FolderRoomDataInfo>()
        //타-> 특수글자 분류 (예외)
        val specialList = mutableListOf<FolderRoomDataInfo>()

        // Uses the same four groups and order as sortFolderName, but keys on room?.roomNm. It
        // returns a new list and neither writes searchFolder nor notifies the adapter. Rooms with
        // no room object or a null name are left out.
        try {
            for (temp in _folderData) {
                val check = temp.room?.roomNm?.get(0)

                if (null != check) {
                    val data = check.toString()

                    //한글 검사
                    if (Pattern.matches("^[ㄱ-ㅎ|ㅏ-ㅣ|가-힣]*\$", data)) {
                        koreanList.add(temp)
                        //영문
                    } else if (Pattern.matches("^[a-zA-Z]*\$", data)) {
                        alphabetList.add(temp)
                        //숫자
                    } else if (Pattern.matches("^[0-9]*\$", data)) {
                        numberList.add(temp)
                        //특수문자(예외의 경우)
                    } else {
                        specialList.add(temp)
                    }
                }
            }
        } catch (e: Exception) {
            // If grouping throws part way through, the rooms grouped so far are still sorted and
            // returned, and the rest are left out.
            e.printStackTrace()
        }
        val mergeList = mutableListOf<FolderRoomDataInfo>()

        if (specialList.size > 0) {
            specialList.sortBy { it.room?.roomNm }
            mergeList.addAll(specialList)
        }

        if (numberList.size > 0) {
            numberList.sortBy { it.room?.roomNm }
            mergeList.addAll(numberList)
        }

        if (alphabetList.size > 0) {
            alphabetList.sortBy { it.room?.roomNm }
            mergeList.addAll(alphabetList)
        }

        if (koreanList.size > 0) {
            koreanList.sortBy { it.room?.roomNm }
            mergeList.addAll(koreanList)
        }

        return mergeList
    }

    //모든 폴더의 대화방 정보 가져오기
    fun getFolderRoomDataCompare() {
        // Reloads every row from the database, using the argument 0 as given. This replaces the
        // list object; the previous list is cleared first.
        originalFolder.clear()
        originalFolder = ECTKTableDBbase.ShareInstance().folderRoomList(0)

        // With no rows at all, only the empty-state panel is shown and searchFolder is not
        // touched.
        if (originalFolder.size == 0) {
            addFolderLy.visibility = View.VISIBLE
            guideLine.visibility = View.VISIBLE
        } else {
            addFolderLy.visibility = View.GONE
            guideLine.visibility = View.GONE

            // Walks backwards so that removeAt, used for a room with no database record, does not
            // shift rows not yet visited. The room!! below expects every ITEM row to carry a room
            // object.
            for (index in (originalFolder.size - 1) downTo 0) {
                if (originalFolder[index].itemType == FolderType.ITEM) {        //아이템 체크
                    //최신 대화방 정보 업데이트
                    var roomInfo = ECTKTableDBbase.ShareInstance().latestMsgRoomInfo(originalFolder[index].room!!.roomId)
                    if (null != roomInfo) {
                        // The display name falls back in this order: the user's own name for the
                        // room, the room's name, the user's nickname for their self room, and
                        // finally the members' names.
                        var roomName = ""
                        if (!roomInfo.userRoomNm.isNullOrEmpty()) {       //개인설정 대화방
                            roomName = roomInfo.userRoomNm!!
                        } else if (!roomInfo.roomNm.isNullOrEmpty()) {        //대화방 이름
                            roomName = roomInfo.roomNm!!
                        } else {        //대화상대
                            if (roomInfo.roomId == LoginControl.ShareInstance().selfRoomId) {     //자신의 정보
                                roomName = LoginControl.ShareInstance().nickNm
                            } else {
                                roomName = ECTKTableDBbase.ShareInstance().roomGetMemberName(roomInfo.roomId)

                                // A room whose memCnt is 1, or whose member names come back empty,
                                // is shown as "대화상대 없음".
                                if (roomInfo.memCnt == 1) {
                                    roomName = "대화상대 없음"
                                } else {
                                    if (roomName.isNullOrEmpty()) {
                                        roomName = "대화상대 없음"
                                    }
                                }
                            }
                        }
                        originalFolder[index].room?.roomNm = roomName

                        var roomThumb = ""
                        var roomMemCnt = 0
                        // One-to-one rooms take the other member's thumb and keep memCnt at 0, so
                        // ItemHolder hides their member count. Other rooms take the URL from
                        // TASatelite.getValidResourceUrl, or "" if it returns null, together with
                        // their memCnt.
                        if (roomInfo.isOneToOneRoom.equals("Y", true)) {
                            val user = ECTKTableDBbase.ShareInstance().roomMemberOneToOneRoomOtherUser(roomInfo.roomId)
                            if (null != user) {
                                roomThumb = user!!.thumb
                            }
                        } else {
                            if (null != roomInfo.roomThumb) {
                                roomThumb = TASatelite.getValidResourceUrl(roomInfo.roomThumb!!) ?: ""
                            }
                            roomMemCnt = roomInfo.memCnt
                        }
                        // This copied lastMsgTime feeds the LATELY tab's per-folder maximum and
                        // the room order when a folder expands under LATELY.
                        originalFolder[index].room?.lastMsgTime = roomInfo.lastMsgTime
                        originalFolder[index].room?.roomThumb = roomThumb
                        originalFolder[index].room?.memCnt = roomMemCnt
                        originalFolder[index].room?.unreadCnt = roomInfo.unreadCnt
                        originalFolder[index].room?.isOneToOneRoom = roomInfo.isOneToOneRoom
                    } else {        //대화방 정보가 없으면 목록에서 제외
                        // The row is dropped from originalFolder, so it is not counted in the
                        // header totals and never appears on expansion.
                        originalFolder.removeAt(index)
                        continue
                    }
                }
            }

            // Only headers go into searchFolder; room rows are added later, when a header is
            // expanded.
            for (temp in originalFolder) {
                if (temp.itemType == FolderType.HEADER) {
                    searchFolder.add(temp)
                }
            }
            // Every load resets to name order, matching the sortFolderName call that follows.
            currentSortType = SortType.NAME

            sortFolderName(searchFolder)
        }

        // Hidden on both the empty and the non-empty path.
        progressLy.visibility = View.GONE
    }

    //폴더 정보 가져오기
    private fun getServerFolderRoomData() {
        // The local folders, synced with the server's list by the callback.
        var folderRoomData: MutableList<FolderRoomDataInfo> = ECTKTableDBbase.ShareInstance().folderRoomList(0)
        // Only header rows are passed on; the filter drops the room rows.
        folderRoomData = folderRoomData.filter { it.itemType == FolderType.HEADER }.toMutableList() as MutableList<FolderRoomDataInfo>

        // The callback is given this activity together with the local folder headers.
        RetrofitController.getServerFolderRoomList(FolderRoomServerListCallback(folderRoomData, this))
    }

    private fun insertOrReplaceRoomFolder(_hint: String?, _folderIdx: Long, _mode: FoldereRoomType) {
        val context = this@FolderRoom
        //build alert view
        val frameLayout = FrameLayout(context)
        frameLayout.setPadding(60, 0, 60, 0)
        val editTxt = EditText(context)
        editTxt.maxLines = 1
        editTxt.setHintTextColor(ContextCompat.getColor(context, R.color.grey4))
        // A new folder shows a fixed placeholder hint. A rename shows the current name only as a
        // hint, so the field starts empty and the whole new name must be typed.
        if (_mode == FoldereRoomType.FOLDER) {
            editTxt.hint = "새 폴더"
        } else if (_mode == FoldereRoomType.NAME) {
            editTxt.hint = _hint
        }

        frameLayout.addView(editTxt)
        //build alert view end

        val builder = AlertDialog.Builder(context, R.style.AlertDialogEditTheme)
                .setCancelable(false)
                .setTitle("폴더명을 입력해 주세요.")
                .setView(frameLayout)
                .setNegativeButton("취소", null)
                .setPositiveButton("확인", null)

        // getButton returns the buttons only once the dialog has been shown, so the click
        // listeners below are attached after show().
        val dialog = builder.create()
        dialog.show()

        // Replacing the positive button's click listener stops AlertDialog from dismissing itself,
        // so the dialog stays open after a validation toast. The dialog is handed to
        // FolderRoomInsertCallback together with the request.
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton?.setOnClickListener({ view ->
            if (editTxt.text.isNullOrEmpty()) {
                val toast = Toast.makeText(this@FolderRoom, "폴더명을 입력해 주세요.", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 150)
                toast.show()
            } else {
                //동일 폴더 이름체크
                var isCheck = false
                // Compares the entered name, ignoring case, against every header in
                // originalFolder. For example, "Work" is rejected if "work" exists. In rename mode
                // the folder's own name counts too, so an unchanged name is rejected.
                for (index in (originalFolder.size - 1) downTo 0) {
                    if (originalFolder[index].itemType == FolderType.HEADER) {
                        if (originalFolder[index].folderNm.equals(editTxt.text.toString(), true)) {
                            isCheck = true
                            break
                        }
                    }
                }

                if (isCheck == true) {
                    val toast = Toast.makeText(this@FolderRoom, "같은 이름의 폴더가 있습니다.", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 150)
                    toast.show()
                } else {
                    progressLy.visibility = View.VISIBLE

                    // In FOLDER mode _folderIdx is 0; in NAME mode it is the folder being renamed.
                    // The room id argument is null here, and only onActivityResult sends one.
                    RetrofitController.insertFolderRoom(_folderIdx, editTxt.text.toString(), null, _mode,
                            FolderRoomInsertCallback(this, _mode, dialog, _folderIdx))
                }
            }
        })

        // The builder gave this button a null listener, so closing the dialog is set explicitly
        // here.
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton?.setOnClickListener({ view ->
            dialog.dismiss()
        })
    }

    private fun deleteFolderRoom(_folderIdx: Long, _title: String, _message: String, _roomId: Long, _position: Int, _mode: FoldereRoomType) {
        val context = this@FolderRoom

        val alertDialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogMessageTheme)
        alertDialogBuilder.setCancelable(false)

        // Room removals pass an empty title, so only folder deletion shows a title line.
        if (_title.length > 0) {
            alertDialogBuilder.setTitle(_title)
        }

        alertDialogBuilder.setMessage(_message)

        alertDialogBuilder.setNegativeButton(R.string.cancel
        ) { di, i -> di.dismiss() }

        // On confirm, shows progress and sends the request. _position goes to
        // FolderRoomDeleteCallback, and folder deletion passes 0 for both the room id and the
        // position.
        alertDialogBuilder.setPositiveButton(R.string.confirm
        ) { dialogInterface, id ->
            progressLy.visibility = View.VISIBLE

            //서버 요청
            RetrofitController.deleteFolderRoom(_folderIdx, _roomId, _mode, FolderRoomDeleteCallback(_mode, this, _position))
        }

        alertDialogBuilder.show()
    }

    /**
     * Renders searchFolder. Each row's view type is its FolderType.type, so HEADER rows get
     * HeaderHolder and ITEM rows get ItemHolder.
     */
    inner class FolderRoomAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@FolderRoom)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            return when (viewType) {
                // Any other view type value throws here.
                FolderType.HEADER.type -> HeaderHolder(inflater.inflate(R.layout.folder_room_list_header, parent, false))
                FolderType.ITEM.type -> ItemHolder(inflater.inflate(R.layout.folder_room_list_item, parent, false))
                else -> throw RuntimeException("Unknown view type error")
            }
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            when (searchFolder[position].itemType) {
                // The cast holds because onCreateViewHolder chose the holder from the same
                // itemType.
                FolderType.HEADER -> (holder as HeaderHolder).bind(position)
                FolderType.ITEM -> (holder as ItemHolder).bind(position)
                else -> {
                }
            }
        }

        override fun getItemCount(): Int {
            return searchFolder.size
        }

        override fun getItemViewType(position: Int): Int {
            return searchFolder[position].itemType.type
        }

        inner class HeaderHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private val folderNm: TextView = itemView.findViewById(R.id.folderNm)
            private val folderRoomCnt: TextView = itemView.findViewById(R.id.folderRoomCnt)
            private val totalMsgCnt: TextView = itemView.findViewById(R.id.totalMsgCnt)
            private val addRoomBtn: ImageView = itemView.findViewById(R.id.addRoomBtn)
            private val headerLy: CardView = itemView.findViewById(R.id.headerLy)

            fun bind(position: Int) {
                val headerInfo = searchFolder[position]
                //숫자(개수)
                val headerRoomData = originalFolder.filter { it.folderIdx == headerInfo.folderIdx && it.itemType == FolderType.ITEM}.toMutableList() as MutableList<FolderRoomDataInfo>
                if (headerRoomData.size == 0) {
                    folderRoomCnt.visibility = View.GONE
                } else {
                    folderRoomCnt.visibility = View.VISIBLE
                    folderRoomCnt.text = "(" + headerRoomData.size.toString() + ")"
                }

                // Sums the unread counts of this folder's rooms that have unread messages. Rooms
                // at 2, 0 and 5 show 7, and a total of 0 hides the badge.
                val getUnreadRoomData = originalFolder.filter { it.folderIdx == headerInfo.folderIdx && it.itemType == FolderType.ITEM && it.room?.unreadCnt ?: 0 > 0}.toMutableList() as MutableList<FolderRoomDataInfo>
                //읽지 않은 메시지 카운트
                var unReadCount = 0
                for (i in getUnreadRoomData) {
                    unReadCount += i.room!!.unreadCnt
                }
                if (unReadCount == 0) {
                    totalMsgCnt.visibility = View.GONE
                } else {
                    totalMsgCnt.visibility = View.VISIBLE
                    totalMsgCnt.text = unReadCount.toString()
                }

                folderNm.text = headerInfo.folderNm

                // Listeners are set on every bind; onClick tells the two views apart by id and
                // reads the row through adapterPosition.
                headerLy.setOnClickListener(this)
                addRoomBtn.setOnClickListener(this)
            }

            override fun onClick(v: View?) {
                if (v != null) {
                    if (v.id == R.id.headerLy) {
                        val folderInfo = searchFolder[adapterPosition]
                        // Toggles first, so isCheck below tells whether this tap opened or closed
                        // the folder.
                        folderInfo.isCheck = !folderInfo.isCheck

                        notifyItemChanged(adapterPosition)

                        // Walks backwards over every row: each other header is unchecked, and each
                        // room row is removed with its own notifyItemRemoved, leaving no rooms
                        // shown. The tapped folder's rooms go too and are added back below if it
                        // is now open.
                        for (index in (searchFolder.size - 1) downTo 0) {
                            if (searchFolder[index].itemType == FolderType.HEADER) {
                                if (folderInfo.folderIdx != searchFolder[index].folderIdx) {
                                    searchFolder[index].isCheck = false
                                }
                                continue
                            } else {        //아이템 체크
                                searchFolder.removeAt(index)
                                notifyItemRemoved(index)
                                continue
                            }
                        }

                        if (folderInfo.isCheck) {
                            val headerRoomData = originalFolder.filter { it.folderIdx == folderInfo.folderIdx && it.itemType == FolderType.ITEM}.toMutableList() as MutableList<FolderRoomDataInfo>

                            // NAME order uses the sortRoomName groups; LATELY puts the newest
                            // lastMsgTime first.
                            if (currentSortType == SortType.NAME) {
                                headerRoomData.sortBy { it.room?.roomNm }
                                val sortList = sortRoomName(headerRoomData)

                                headerRoomData.clear()
                                headerRoomData.addAll(sortList)
                            } else {
                                headerRoomData.sortByDescending { it.room?.lastMsgTime }
                            }

                            var index = 0

                            // The header is looked up again by folderIdx because removals above it
                            // may have moved it. Example: with rows [A, r1, r2, B], tapping B
                            // removes r1 and r2, B moves to position 1, and its rooms are inserted
                            // from position 2.
                            for (i in 0..searchFolder.size - 1) {
                                if (folderInfo.folderIdx == searchFolder[i].folderIdx) {
                                    searchFolder.addAll(i + 1, headerRoomData)
                                    index = i + 1
                                    break
                                }
                            }

                            // Uses the same start and count as the addAll above.
                            notifyItemRangeInserted(index, headerRoomData.size)
                        }
                    } else if (v.id == R.id.addRoomBtn) {
                        // Menu entries in order: add a room, rename the folder, delete the folder;
                        // the when below matches them by position.
                        val valueAt = arrayOf<CharSequence>("대화방 추가하기", "폴더 이름변경", "폴더 삭제하기")
                        android.app.AlertDialog
                                .Builder(this@FolderRoom)
                                .setItems(valueAt, { di, position ->
                                    when (position) {
                                        0 -> {
                                            // Adding a room first expands the folder through the
                                            // same path as a header tap. It then opens AddRoom
                                            // with the folder index as "idx", and the result comes
                                            // back in onActivityResult.
                                            if (!searchFolder[adapterPosition].isCheck) {
                                                onClick(headerLy)           //폴더 확장
                                            }
                                            val intent = Intent(this@FolderRoom, AddRoom::class.java)
                                            intent.putExtra("idx", searchFolder[adapterPosition].folderIdx)
                                            startActivityForResult(intent, ADDROOMFOLDER)
                                        }
                                        1 -> {
                                            // The current name is passed along and shown as the
                                            // hint in the rename dialog.
                                            insertOrReplaceRoomFolder(searchFolder[adapterPosition].folderNm, searchFolder[adapterPosition].folderIdx, FoldereRoomType.NAME)
                                        }
                                        2 -> {
                                            // Deletes the whole folder in ALL mode, with room id 0
                                            // and position 0.
                                            deleteFolderRoom(searchFolder[adapterPosition].folderIdx, getString(R.string.are_you_want_to_delete_folder_title),  getString(R.string.are_you_want_to_delete_folder_help_message), 0, 0, FoldereRoomType.ALL)
                                        }
                                    }
                                })
                                .create()
                                .show()
                    }
                }
            }
        }

        /**
         * Binds one room row. A tap asks before opening the room, and a long press asks before
         * removing the room from its folder.
         */
        inner class ItemHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
            private val itemImg: ImageView = itemView.findViewById(R.id.itemImg)
            private val itemNm: TextView = itemView.findViewById(R.id.itemNm)
            private val itemMemCnt: TextView = itemView.findViewById(R.id.itemMemCnt)
            private val itemUnreadCnt: TextView = itemView.findViewById(R.id.itemUnreadCnt)
            private val itemLy: ConstraintLayout = itemView.findViewById(R.id.itemLy)

            fun bind(position: Int) {
                val headerInfo = searchFolder[position]
                val room = headerInfo.room

                var thumUrl = ""
                // The user's own self room uses the logged-in user's thumbnail. Other rooms use
                // the thumbnail stored by getFolderRoomDataCompare, which is asserted non-null
                // here.
                if (room?.roomId == LoginControl.ShareInstance().selfRoomId) {
                    thumUrl = LoginControl.ShareInstance().userThumbUrl
                } else {
                    thumUrl = headerInfo.room?.roomThumb!!
                }

                //플레이스홀더 이미지 설정
                var drawableRes = R.drawable.ic_group_01
                // The placeholder is the profile image for one-to-one rooms and the group icon for
                // all others; Glide shows it while the thumbnail loads.
                if (room?.isOneToOneRoom.equals("Y", true)) {
                    drawableRes = R.drawable.btn_pro_01
                } else {
                    drawableRes = R.drawable.ic_group_01
                }

                //썸네일 이미지
                Glide.with(itemView.context)
                        .load(thumUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .placeholder(drawableRes)
                        .into(itemImg)

                //방 이름
                itemNm.text = room?.roomNm

                // memCnt is 0 for one-to-one rooms, so their member count stays hidden.
                if (headerInfo.room!!.memCnt > 0) {
                    itemMemCnt.visibility = View.VISIBLE
                    itemMemCnt.text = headerInfo.room?.memCnt.toString()
                } else {
                    itemMemCnt.visibility = View.GONE
                }

                // The unread badge appears only when the room has at least one unread message.
                if (headerInfo.room!!.unreadCnt > 0) {
                    itemUnreadCnt.visibility = View.VISIBLE
                    itemUnreadCnt.text = headerInfo.room?.unreadCnt.toString()
                } else {
                    itemUnreadCnt.visibility = View.GONE
                }

                itemLy.setOnClickListener(this)
                itemLy.setOnLongClickListener(this)
            }

            override fun onClick(v: View?) {
                if (v != null) {
                    if (v.id == R.id.itemLy) {
                        // Asks for confirmation first; choosing "예" opens GroupView with the row's
                        // roomId.
                        Library.showAlertDialog(this@FolderRoom, "\"${searchFolder[adapterPosition].room?.roomNm}\" 대화방으로 이동 하시겠습니까?", "예", DialogInterface.OnClickListener { dialog, which ->
                            val intent = Intent(this@FolderRoom, GroupView::class.java)
                            intent.putExtra("roomId", searchFolder[adapterPosition].room?.roomId)
                            this@FolderRoom.startActivity(intent)
                        }, "", null, "아니오", null)
                    }
                }
            }

            /**
             * Removes only this room from this folder, in ROOM mode, with the row position for
             * FolderRoomDeleteCallback. Returning true consumes the long press, so the tap dialog
             * does not open as well.
             */
            override fun onLongClick(v: View?): Boolean {
                if (v != null) {
                    if (v.id == R.id.itemLy) {
                        val folderId = searchFolder[adapterPosition].folderIdx
                        val message = "\"${searchFolder[adapterPosition].folderNm}\" 폴더에서 \"${searchFolder[adapterPosition].room?.roomNm}\" 대화방을 삭제 하시겠습니까?\n\n실제 대화방은 삭제되지 않습니다."
                        val roomId = searchFolder[adapterPosition].room!!.roomId
                        deleteFolderRoom(folderId, "", message, roomId, adapterPosition, FoldereRoomType.ROOM)
                        return true
                    }
                }
                // Any other view leaves the long press unhandled.
                return false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home arrow closes the screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) return

        // Only AddRoom results that carry data are handled.
        if (requestCode == ADDROOMFOLDER && data != null) {
            //추가 아이디
            val id = data.getLongExtra("idx", 0)
            //추가 이름
            val name = data.getStringExtra("name")
            //추가 룸id
            val roomId = data.getStringExtra("addRoom")

            progressLy.visibility = View.VISIBLE

            // Sends the "addRoom" extra as the room id string in ROOM mode with an empty folder
            // name. The folder index and name go to FolderRoomActivityResultCallback.
            RetrofitController.insertFolderRoom(id, "", roomId, FoldereRoomType.ROOM, FolderRoomActivityResultCallback(id, name, this))
        }
    }
}
