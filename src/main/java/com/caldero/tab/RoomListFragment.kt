/*
 * Shows the user's chat rooms in a RecyclerView with a search box, an optional banner header row,
 * a bottom image-banner flipper and an options menu, and offers a long-press menu to file a room
 * into a folder, rename, pin, favorite or leave it. Two lists work together: arrOriginalRoom holds
 * every room loaded from the local database, and arrRoom is what the adapter shows, built from it
 * plus a header row, search filtering and a footer row for empty results. Most edits to a room are
 * written to both lists so that a later search or reload keeps them. onViewCreated must create
 * mAdapter before anything else runs, and it ends by calling groupListDataChange for the first
 * load. Leaving a room is sent through TASatelite, whose replies arrive in onHttpPacketReceived
 * and end in delReceivedRoomInfo, while rooms left on other screens come back through
 * onActivityResult and deleteRoomData; both paths recount the tab badge.
 */
package com.caldero.tab

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.caldero.R
import com.caldero.application.ECTKApplication
import com.caldero.comm.data.RetrofitController
import com.caldero.comm.util.Preferences
import com.caldero.folderRoom.FolderRoom
import com.caldero.groupCreate.GroupInvite
import com.caldero.hwadu.HwaDu_HwaDap_View
import com.caldero.hwadu.HwaduControl
import com.caldero.info.EctkDbRoomInfo
import com.caldero.info.FolderRoomDataInfo
import com.caldero.info.FolderType
import com.caldero.library.CustomViewFlipper
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.IntentBannerController
import com.caldero.library.JJanController
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.caldero.library.SearchChar
import com.caldero.setting.AuthSetting
import com.caldero.setting.GroupWithdraw
import com.caldero.tab.adapter.GroupAdapter
import com.caldero.view.GroupView
import com.caldero.view.MoreActivity
import com.rentalor.opentalkon.data.TAMultiData
import com.rentalor.opentalkon.satelite.TASatelite
import com.rentalor.opentalkon.satelite.TASateliteHandler

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives its own TASatelite replies, because the satelite is built with this fragment as its
 * handler in onCreateView.
 */
class RoomListFragment : Fragment(), TASateliteHandler
{
    // Created in onViewCreated; touching it earlier, for example by calling groupListDataChange
    // from the activity before the view exists, throws because it is lateinit.
    internal lateinit var mAdapter: GroupAdapter
    // Every room from roomListAll, with no banner or footer rows. It is reassigned wholesale in
    // groupListDataChange, so a reference kept from before a reload points at the old list. The
    // unread badge is summed from this list, not from arrRoom.
    private var arrOriginalRoom: MutableList<EctkDbRoomInfo> = arrayListOf()
    // Rows the adapter shows, in adapter order: headerItem (roomId -1) at index 0 when a top
    // banner exists, then rooms, and footerItem (roomId -2) when a search matches nothing. Every
    // notifyItem* call in this class uses indexes into this list.
    private val arrRoom: MutableList<EctkDbRoomInfo> = arrayListOf()
    internal lateinit var flipper: CustomViewFlipper
    // Bottom banner bitmaps keyed by image URL. setBannerBinding loads the bottom banners only
    // while this map is empty, and onDestroy recycles each bitmap still alive and then clears the
    // map.
    internal val arrBitmap: HashMap<String?, Bitmap?> = hashMapOf()
    // Favorite room ids read from TabMainActivity in onCreateView. The long-press menu decides
    // between register and release by searching it, and the server favorite list is appended in
    // onViewCreated without skipping ids already present.
    internal lateinit var arrFavorite: MutableList<Long>
    // Banner row built by setBannerBinding; null until a top banner list arrives. While it is set
    // it stays at index 0 of arrRoom, which is why getSearchRoomList and changeFixingRoom offset
    // by one row.
    private var headerItem:EctkDbRoomInfo? = null
    // Row with roomId -2 and isFooterItem set, added by getSearchRoomList only when a search
    // leaves no real rooms.
    private lateinit var footerItem:EctkDbRoomInfo
    // -1 means no exit is pending. exitRoom sets it before sending a request, and
    // delReceivedRoomInfo reads it when the reply comes back; it is reset to -1 only when the room
    // was found in arrRoom.
    private var delRoomId = -1L                                                                     /* 대화방에서 삭제된 룸 아이디 */
    // Set by groupListInvalidateOptionsMenu and read in onPrepareOptionsMenu to choose the jjan
    // icon with or without a dot.
    private var isUnReadCntYn = false                                                               /* 읽지 않은 글 존재 여부 */
    // Built in onCreateView with this fragment as the handler, so exitRoom must not run before
    // onCreateView.
    private lateinit var satelite: TASatelite

    override fun onCreate(savedInstanceState: Bundle?) {
        // setHasOptionsMenu(true) is what makes onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected get called for this fragment.
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and not attached; the fragment host attaches the returned view
        // itself.
        val v = inflater.inflate(R.layout.tab_group_list_layout, null, false)
        satelite = TASatelite(this)

        // Throws if tabActivity is not a TabMainActivity, so this fragment only works inside that
        // activity.
        arrFavorite = (TabMainActivity.tabActivity as TabMainActivity).arrFavoriteRoomId

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        flipper = view.findViewById(R.id.flipper)

        val searchImg: ImageView = view.findViewById(R.id.searchImg)
        val clearBtnLy: LinearLayout = view.findViewById(R.id.clearBtnLy)
        val searchTxt: AppCompatEditText = view.findViewById(R.id.searchTxt)
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The watcher gets the clear button and this fragment, so typing can show or hide the
        // button and call back into the list.
        searchTxt.addTextChangedListener(SearchTextWatcher(clearBtnLy, this))

        // The search key reruns the search only when the text differs from the stored "tmpSearch"
        // query. The query is stored first so that a later groupListDataChange reapplies the same
        // filter. Returning true consumes the search action; any other action returns false and
        // keeps its default handling.
        searchTxt.setOnEditorActionListener { _, actionId, _ ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH ->{
                    if(Preferences.getAppPreferencesString("tmpSearch") != searchTxt.text.toString()){
                        Preferences.setAppPreferencesPrimiteve("tmpSearch", searchTxt.text.toString())
                        inputManager.hideSoftInputFromWindow(searchTxt.windowToken, 0)
                        getSearchRoomList(searchTxt.text.toString())
                    }
                    true
                }
                else -> false
            }
        }

        // Removing "tmpSearch" matters as much as the empty search: groupListDataChange checks
        // that preference to decide between showing the full list and searching again.
        clearBtnLy.setOnClickListener {
            searchTxt.setText("")
            Preferences.removeAppPreferences("tmpSearch")
            getSearchRoomList("")
        }

        // Same rule as the keyboard search key: an unchanged query is not searched again.
        searchImg.setOnClickListener {
            if(Preferences.getAppPreferencesString("tmpSearch") != searchTxt.text.toString()){
                Preferences.setAppPreferencesPrimiteve("tmpSearch", searchTxt.text.toString())
                inputManager.hideSoftInputFromWindow(searchTxt.windowToken, 0)

                getSearchRoomList(searchTxt.text.toString())
            }
        }

        val groupList: RecyclerView = view.findViewById(R.id.groupList)
        groupList.layoutManager = LinearLayoutManager(requireActivity())

        mAdapter = GroupAdapter(requireActivity())
        mAdapter.setHasStableIds(true)
        groupList.adapter = mAdapter

        // Built once per view with roomId -2, so it never collides with the banner row's -1 and is
        // easy to tell apart from real rooms in the adapter.
        footerItem = EctkDbRoomInfo(-2, "Y", 0, "", "", "", 0, 0, "", "", "", 0)
        footerItem.isFooterItem = true

        // Clears the unread count on the tapped room in both lists and redraws its row. It then
        // opens HwaDu_HwaDap_View for room 0 or GroupView for any other room, the latter with
        // GETOUT_GROUPVIEW so that a room left inside GroupView comes back through
        // onActivityResult.
        mAdapter.setOnItemClickListener(object : GroupAdapter.OnItemClickRoomInfo{
            override fun onClickRoomInfoItemClick(roomId: Long) {                                  // 방선택 이벤트
                // The labeled break ends both loops once the shown row is updated. If a search
                // hides the room, only the arrOriginalRoom entry is cleared and the outer loop
                // keeps scanning. The tab badge is not recounted here.
                outer@ for (i in arrOriginalRoom){
                    if(i.roomId == roomId){
                        i.unreadCnt = 0
                        val positionLen = arrRoom.size - 1
                        if(positionLen >= 0){
                            for (j in arrRoom.indices){
                                if(arrRoom[j].roomId == roomId){
                                    arrRoom[j].unreadCnt = 0
                                    mAdapter.notifyItemChanged(j)
                                    break@outer
                                }
                            }
                        }
                    }
                }

                // roomId 0 is the HwaDu room; it opens without a result code, so nothing comes
                // back from that screen.
                if(roomId == 0L) {         // 화두, 화답방 진입
                    val intent = Intent(activity, HwaDu_HwaDap_View::class.java)
                    startActivity(intent)
                } else {
                    // 채팅방으로 진입
                    val intent = Intent(activity, GroupView::class.java)
                    intent.putExtra("MODE", GroupView.MODE.GENERAL)
                    intent.putExtra("roomId", roomId)

                    startActivityForResult(intent, GETOUT_GROUPVIEW)
                }
            }
        })

        // Builds a menu whose items depend on the kind of room and dispatches by item index. Room
        // 0 gets no menu at all. Returning true in every path consumes the long press.
        mAdapter.setOnItemLongClickListener(object : GroupAdapter.OnItemLongClickRoomInfo {
            override fun onClickRoomInfoItemLongClick(roomInfo: EctkDbRoomInfo, position: Int) : Boolean {
                if (roomInfo.roomId == 0L) {
                    return true
                } else {
                    // A linear search of arrFavorite decides both the menu label and the flag
                    // passed to changeStatusFavorite.
                    var isChkFavorite = false

                    for (i in arrFavorite) {
                        if (i == roomInfo.roomId) {
                            isChkFavorite = true
                            break
                        }
                    }

                    val favoriteText = when(isChkFavorite){
                        true ->  "즐겨찾기 해제"
                        false -> "즐겨찾기 등록"
                    }

                    val fixText = when(roomInfo.fixOrder > 0){
                        true ->  "상단고정 해제"
                        false -> "상단고정 등록"
                    }
                    val gotoRoomText = "대화방 나가기"

                    // 관리자 값
                    val (selfroomId, adminroomId) = LoginControl.ShareInstance().getSelfRoomId() to LoginControl.ShareInstance().getAdminRoomId()

                    // 기본값 리스트 셋팅, 상황에 따라 alert의 메뉴 구성이 달라짐
                    val menuItem = when(roomInfo.roomId){
                        // Four menu layouts: the user's own room has 4 items, the admin room 3,
                        // other rooms with roomId >= 0 have 5, and negative ids 3. For example, a
                        // one-to-one room with id 42 gets folder, rename, pin, favorite and leave,
                        // because its last item "그룹 퇴장" is swapped for the leave text.
                        selfroomId ->  { arrayOf("폴더에 추가", fixText, favoriteText, gotoRoomText) }        // 내방일 경우
                        adminroomId ->  { arrayOf(fixText, favoriteText, gotoRoomText) }            // 운영사무실일 경우
                        else ->{
                            when {
                                ((roomInfo.roomId >= 0) && (roomInfo.roomId != adminroomId)) -> {
                                    val mnuText = arrayOf("폴더에 추가", "이름 변경", fixText, favoriteText, "그룹 퇴장")
                                    when (roomInfo.isOneToOneRoomYn.equals("Y", true)) {
                                        // Only the label changes here; index 4 still calls
                                        // exitRoom(roomInfo, true), and exitRoom itself checks
                                        // isOneToOneRoomYn again.
                                        true -> { mnuText[mnuText.lastIndex] = gotoRoomText }
                                        false -> {  }
                                    }
                                    mnuText
                                }
                                else -> {
                                    arrayOf(fixText, favoriteText, gotoRoomText)
                                }
                            }
                        }
                    }

                    // If the fragment is detached, no dialog is shown and the long press is still
                    // consumed.
                    AlertDialog.Builder(activity?: return true).run {
                        setTitle(
                            if (roomInfo.userRoomNm.isNullOrEmpty()) roomInfo.roomNm
                            else roomInfo.userRoomNm)     // alert 타이틀 명
                        // The `which` indexes below must line up with the arrays built above for
                        // the same branch; reordering one array without the other calls the wrong
                        // action.
                        setItems(menuItem) { _, which ->            // alert 메뉴구성과 각 메뉴의 클릭이벤트 처리
                            when(roomInfo.roomId){
                                selfroomId -> {                     // 내방일경우
                                    when(which){
                                        0 -> addFolderRoom(roomInfo)                // 폴더에 추가
                                        1 -> changeFixingRoom(roomInfo, position)   // 상단표시 해제 / 상단표시 등록
                                        2 -> changeStatusFavorite(isChkFavorite, roomInfo)  // 즐겨찾기 해제 / 즐겨찾기 등록
                                        3 -> exitRoom(roomInfo, false)              // 대화방 나가기
                                    }
                                }
                                else ->{            // 내방이 아닌 다른방일 경우
                                    // Same condition as the menu builder, so a room always gets
                                    // the handler that matches the list it was shown.
                                    when{           // roomId 가 운영사무실이 아닐경우
                                        ((roomInfo.roomId >= 0) && (roomInfo.roomId != adminroomId)) ->{
                                            when(which){            // 일반 대화방일경우
                                                0 -> addFolderRoom(roomInfo)                // 폴더에 추가
                                                1 -> changeRoomName(roomInfo, position)     // 방이름 변경
                                                2 -> changeFixingRoom(roomInfo, position)   // 상단표시 해제 / 상단표시 등록
                                                3 -> changeStatusFavorite(isChkFavorite, roomInfo)  // 즐겨찾기 해제 / 즐겨찾기 등록
                                                4 -> exitRoom(roomInfo, true)               // 그룹 퇴장 / 대화방 나가기
                                            }
                                        }
                                        else ->{
                                            when(which){
                                                0 -> changeFixingRoom(roomInfo, position)   // 상단표시 해제 / 상단표시 등록
                                                1 -> changeStatusFavorite(isChkFavorite, roomInfo)  // 즐겨찾기 해제 / 즐겨찾기 등록
                                                // Reached for the admin room and for negative ids. A
                                                // positive id leaves as a general room; zero or
                                                // below takes the message path in exitRoom's else
                                                // branch.
                                                2 -> exitRoom(roomInfo, if(roomInfo.roomId > 0L) true else false)                       // 대화방 나가기, roomId가 양수이면 일반방으로 처리
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The dialog is shown right away; nothing keeps a reference to it, so it
                        // is not dismissed in onDestroy.
                        create().show()
                    }
                }
                return true
            }
        })

        // Asks the server for favorites and appends each id to arrFavorite. Only "favoriteList" is
        // read, and only when "result" equals "success" ignoring case; the room rows are not
        // redrawn.
        RetrofitController.getChagnedRoomNameList(object : RetrofitController.RetrofitCallback<String> {
            override fun onSuccess(result: String) {
                try{
                    val jsonObj = JSONObject(result)
                    if (jsonObj.optString("result").equals("success", true)) {
                        jsonObj.optJSONArray("favoriteList")?.let {
                            var i = 0
                            val ii = it.length()
                            // The do-while is guarded by a length check, so getLong is never
                            // called on an empty array.
                            if(ii > 0){
                                do {
                                    arrFavorite.add(it.getLong(i++))
                                } while (i < ii)
                            }
                        }
                    }
                }catch(e : Exception){
                    // A parse failure part way through leaves the ids read so far in arrFavorite.
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int) {
                Log.e("getChagnedRoomNameList", "fail code:$code")
            }

            override fun onError(t: Throwable) {
                Log.e("getChagnedRoomNameList", "error:$t")
            }
        })

        // The first load. Passing false loads only because arrOriginalRoom is still empty on a new
        // view, and the stored "intentRoomId" lets that load open a room straight away.
        groupListDataChange(Preferences.getAppPreferencesLong("intentRoomId"), false)
    }

    // Rebuilds arrRoom from arrOriginalRoom: the banner row first, then every room whose
    // userRoomNm matches, else whose roomNm matches, else where any member nickname from the
    // database matches. isNmYn and the break add each room at most once. An empty query copies
    // every room back.
    fun getSearchRoomList(_searchTxt: String){
        arrRoom.clear()
        headerItem?.let {
            arrRoom.add(it)
        }
        // The adapter is told about the cleared list before it is refilled and handed over through
        // submitList.
        mAdapter.notifyDataSetChanged()

        if(_searchTxt != ""){
            for(room in arrOriginalRoom){
                var isNmYn = false
                if((!room.userRoomNm.isNullOrEmpty()) && SearchChar.matchString(room.userRoomNm, _searchTxt)){
                    arrRoom.add(room)
                    isNmYn = true
                }

                if(!isNmYn){
                    if(!room.roomNm.isNullOrEmpty() && SearchChar.matchString(room.roomNm ,_searchTxt)) {
                        arrRoom.add(room)
                        isNmYn = true
                    }
                }

                if(!isNmYn){
                    // Runs a database query for each room whose names did not match, so the cost
                    // grows with the number of rooms times their members.
                    for (member in ECTKTableDBbase.ShareInstance().roomMemberList(room.roomId)) {
                        if(SearchChar.matchString(member.nickNm, _searchTxt)){
                            arrRoom.add(room)
                            break
                        }
                    }
                }
            }

            // Adds the footer when no room matched: the list is empty without a header, or holds
            // only the header. For example, with a banner and the query "kim" matching rooms 5 and
            // 9 the list becomes [header, 5, 9]; matching nothing, it becomes [header, footer].
            if(headerItem == null){
                // 검색 결과가 없을 때의 ui
                if(arrRoom.size == 0){
                    arrRoom.add(footerItem)
                }
            } else{
                // 배너가 있을때 보여줌
                if(arrRoom.size == 1){
                    arrRoom.add(footerItem)
                }
            }
        } else {
            // An empty query never adds the footer, even when arrOriginalRoom is empty.
            arrRoom.addAll(arrOriginalRoom)
        }

        // arrRoom itself is passed, not a copy.
        mAdapter.submitList(arrRoom)    // 어댑터 리스트 동기화
    }

    /* 폴더룸 추가 다이얼로그 */
    private fun addFolderRoom(roomInfo: EctkDbRoomInfo){
        // folderRoomList(0) returns folder rows and room entries mixed; they are split by itemType
        // so that folders become the dialog choices and the room entries show which rooms each
        // folder already holds.
        val datas = ECTKTableDBbase.ShareInstance().folderRoomList(0)
        val datasHeader = arrayListOf<FolderRoomDataInfo>()
        val datasRoom = arrayListOf<FolderRoomDataInfo>()

        for(i in datas){
            when(i.itemType){
                FolderType.HEADER -> datasHeader.add(i)
                else -> datasRoom.add(i)
            }
        }

        // 개설된 폴더가 없을 경우
        if(datasHeader.size == 0){
            // With no folder yet, confirming dismisses this dialog and opens FolderRoom, where
            // folders can be created.
            Library.showAlertDialog(
                activity,
                getString(R.string.no_folder_room),
                getString(R.string.confirm), { dlg, _ ->
                    dlg.dismiss()
                    startActivity(Intent(activity, FolderRoom::class.java))
                },
                null, null,
                getString(R.string.cancel), null
            )

        // 개설된 폴더가 있을 경우
        } else {
            // The dialog index `i` maps into this sorted list, so the same sorted list must be
            // used both to build the labels and to look up the folder.
            val arrHeader = datasHeader.sortedWith(AddFolderRoomComparator())

            // A null folder name becomes an empty label so labels and arrHeader keep the same
            // indexes.
            val itemList = Array<CharSequence>(arrHeader.size) {
                arrHeader[it].folderNm ?: ""
            }

            AlertDialog.Builder(requireActivity()).setTitle("폴더에 추가")
            .setItems(itemList) { _: DialogInterface, i: Int ->
                val folderIdx: Long = arrHeader[i].folderIdx
                val folderName: String = arrHeader[i].folderNm ?: ""
                // Collects every room id already in the chosen folder; the callback receives this
                // array together with the folder index and name.
                val arrRoomId = JSONArray()
                val insertRoomId: Long = roomInfo.roomId
                var checkInRoom = false

                datasRoom.forEach { roomData ->
                    if (folderIdx == roomData.folderIdx) {
                        // When the room already sits in the chosen folder, an alert is shown and
                        // the server is not called.
                        if(insertRoomId == roomData.room?.roomId) checkInRoom = true
                        arrRoomId.put(roomData.room?.roomId)
                    }
                }
                if(checkInRoom){
                    Library.showAlertDialog(activity, "이미 등록된 방입니다.", getString(R.string.confirm), null,null, null, null, null)
                } else {
                    // Sends the room id as a string with ROOM as the type; the outcome is handled
                    // by AddFolderRoomCallback.
                    RetrofitController.insertFolderRoom(
                        folderIdx,
                        "",
                        "$insertRoomId",
                        FolderRoom.FoldereRoomType.ROOM,
                        AddFolderRoomCallback(folderIdx, arrRoomId, this, folderName))
                }
            }.create().show()
        }
    }

    /* 방이름 변경 */
    private fun changeRoomName(roomInfo: EctkDbRoomInfo, position: Int) {
        // The edit field starts with the user's own name for the room, falling back to the room
        // name and then to the name built from members.
        val currentRoomNm1 = if (!roomInfo.userRoomNm.isNullOrEmpty()) roomInfo.userRoomNm
                                        else if (!roomInfo.roomNm.isNullOrEmpty()) roomInfo.roomNm
                                        else roomInfo.memberRoomNm

        // Skips userRoomNm, so this is the name the other members see; it is shown as the label
        // and passed to the callback.
        val currentRoomNm2 = if (!roomInfo.roomNm.isNullOrEmpty()) roomInfo.roomNm else roomInfo.memberRoomNm

        /* 방이름 변경 */
        Library.customDialogChangeName(
            activity,
            getString(R.string.renaming_msg),
            currentRoomNm1,
            currentRoomNm2,
            "친구가 설정한 이름 : ",
            currentRoomNm2,
            30,
            true
        ) {
            // Handles the new name `it` from the dialog; ChangeRoomNameCallback receives the row
            // position so it can update that row.
            RetrofitController.setChangeRoomName(roomInfo.roomId, it, ChangeRoomNameCallback(roomInfo, currentRoomNm2, this, position))
        }
    }

    /* 상단고정 처리 */
    private fun changeFixingRoom(roomInfo: EctkDbRoomInfo, position: Int) {
        // Falls back to the last index. That is used when unpinning finds no older unpinned room;
        // after the removeAt below, inserting at the old last index puts the room at the end.
        var listIndex = arrRoom.size - 1
        val roomData = arrRoom.firstOrNull { it.roomId == roomInfo.roomId }
        // h is 1 when the banner row occupies index 0 of arrRoom, otherwise 0.
        val h = if (headerItem == null) 0 else 1                                                    // 배너 헤더 행 수

        if(roomData != null){
            // Pinning example: arrRoom = [header, room0, A(pinned), B, C] and C at position 4 is
            // pinned. h is 1 and room 0 is present, so listIndex is 2; removing index 4 and
            // inserting at 2 gives [header, room0, C, A, B].
            if (roomData.fixOrder == 0) {
                // 상단고정 설정필드에 등록 / 고정값이 등록된 방들의 갯수 리턴
                roomData.fixOrder = ECTKTableDBbase.ShareInstance().insertFixingOrder(roomData.roomId)   // 상단 고정 등록
                // A newly pinned room goes right after the banner header, if any, and after the HwaDu
                // room when there is one.
                listIndex = if (arrRoom.firstOrNull { it.roomId == 0L } == null) h else h + 1            // 화두방이 있으면 그 다음
            } else {
                // 상단고정 해제
                ECTKTableDBbase.ShareInstance().deleteFixingOrder(roomData.fixOrder)                    // 상단 고정 해제
                // The database row is deleted with the old fixOrder before the field is reset,
                // because deleteFixingOrder is given that value.
                roomData.fixOrder = 0                                                                   // 상단 고정 해제

                // 헤더와 화두방을 제외한 고정되지 않은 방 중 이 방보다 오래된 첫 방을 찾아 그 앞 위치를 취함
                arrRoom.indexOfFirst { it.isHeaderItem.not() && it.roomId != 0L && it.fixOrder == 0 && (roomData.time > it.time)}.run{
                    // Unpinning example: [room0, A(pinned, time 50), B(80), C(30)] with A
                    // unpinned. The first unpinned row older than A is C at 3, so listIndex is 2;
                    // after removing A at 1 the list is [room0, B, C], and inserting at 2 gives
                    // [room0, B, A, C]. The -1 accounts for the room being removed first from a
                    // position above that row.
                    if( this >= 0 ){
                        listIndex = this - 1
                    }
                }
            }
        }

        /* 상단고정 처리 */
        roomData?.run{
            // position is the adapter position from the long press and is expected to point at
            // this same room in arrRoom; removeAt uses it directly.
            arrRoom.removeAt(position)                     // 리스트에서 삭제
            mAdapter.notifyItemRemoved(position)           // 삭제부분 notify
            arrRoom.add(listIndex, this)                   // 해당위치에 삽입
            mAdapter.notifyItemInserted(listIndex)         // 삽입부분 notify
            // After the item-level notifications, every row is redrawn as well.
            mAdapter.notifyDataSetChanged()                // 전체 데이터 notify
            // The original list has no banner header and may hold rooms hidden by a search, so its
            // position is worked out from its own rooms.
            arrOriginalRoom.remove(this)                   // 원본 리스트에서도 삭제
            // Pinned rooms go to the top of arrOriginalRoom, after room 0 when present. Unpinned
            // rooms go before the first unpinned room that is older, or at the end, mirroring the
            // rule used for arrRoom.
            val originalIndex = if (fixOrder > 0) {
                if (arrOriginalRoom.firstOrNull { it.roomId == 0L } == null) 0 else 1
            } else {
                arrOriginalRoom.indexOfFirst { it.roomId != 0L && it.fixOrder == 0 && (time > it.time) }.let { if (it >= 0) it else arrOriginalRoom.size }
            }
            arrOriginalRoom.add(originalIndex, this)       // 다시 삽입
        }
    }

    /* 즐겨찾기 상태 변경 api 호출 */
    private fun changeStatusFavorite(chkFavorite : Boolean, roomInfo: EctkDbRoomInfo){
        // Sends the opposite of the current favorite state; the callback gets the old state and
        // the room so it can update the favorites afterwards.
        RetrofitController.setFavoriteStatus(!chkFavorite, roomInfo.roomId, ChangeStatusFavoriteCallback(chkFavorite, this, roomInfo))
    }

    /* 방 나가기 */
    private fun exitRoom (roomInfo: EctkDbRoomInfo, isGeneralRoom: Boolean){
        // Three paths: a one-to-one room is left through the satelite, a group room is left
        // through the withdraw screen or blocked for its owner, and a room that is not general
        // sends a "plusFriendRoomExit" message to the admin room.
        if(isGeneralRoom){
            /* 1:1 채팅방 일때 */
            if(roomInfo.isOneToOneRoomYn.equals("Y", true)){

                // Stored before the request, because the reply handled in onHttpPacketReceived
                // under location "exitroom" only tells delReceivedRoomInfo to proceed and the room
                // id comes from this field.
                delRoomId = roomInfo.roomId
                satelite.doExitRoom(OTOControl.getSharedInstance().getToken(false), delRoomId)

            } else {    // 1:N 채팅방 일때
                // The user's own membership in the room; if it is not found, mem1 is null and
                // nothing happens, with no message shown.
                val mem1 = ECTKTableDBbase.ShareInstance().roomMemberAuthority(roomInfo.roomId, LoginControl.ShareInstance().getOTOId())
                val memList = ECTKTableDBbase.ShareInstance().roomMemberList(roomInfo.roomId)


                // memList의 사이즈 값이 1이면 자기자신만 있는 방, ownerYn에 따라 다음단계로 진행
                mem1?.let{

                    // A member who is not the owner may leave, and so may an owner who is the only
                    // member. For example, an owner alone in the room (memList size 1) goes to
                    // GroupWithdraw, while an owner with others is offered AuthSetting in OWNER
                    // mode to hand over ownership.
                    if(it.ownerYn.equals("N", true) || memList.size==1) {
                        setGroupWithdraw(roomInfo)
                    } else {
                        Library.showAlert(activity, "그룹장은 그룹을 나갈 수 없습니다.\n그룹장을 변경하시겠습니까?", "확인"){_, _ ->
                            val intent = Intent(activity, AuthSetting::class.java)
                            intent.putExtra("roomId", roomInfo.roomId)
                            intent.putExtra("mode", AuthSetting.MANDATE_MODE.OWNER)
                            startActivity(intent)
                        }
                    }
                }
            }

        } else {

            try{
                // Set before the message is sent. The reply is handled under location
                // "sendmessage", and one whose data.transact_id is 1 leads delReceivedRoomInfo to
                // delete this room.
                delRoomId = roomInfo.roomId

                val json = JSONObject()
                json.put("type", "plusFriendRoomExit")
                json.put("roomId", delRoomId)

                satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false),
                            LoginControl.ShareInstance().getAdminRoomId(), "",
                    1, json, "", true)
            }catch (e : Exception){
                // If building the JSON or sending fails, the exception is printed and delRoomId
                // keeps the room id.
                e.printStackTrace()
            }
        }
    }

    /* 그룹탈퇴 */
    private fun setGroupWithdraw(roomInfo: EctkDbRoomInfo){
        // GroupWithdraw is shown the user's own name for the group when there is one, otherwise
        // the room name.
        val groupNm = if (!roomInfo.userRoomNm.isNullOrEmpty()) roomInfo.userRoomNm else roomInfo.roomNm

        val intent = Intent(activity, GroupWithdraw::class.java)
        intent.putExtra("roomId", roomInfo.roomId)
        intent.putExtra("groupNm", groupNm)

        // GETOUT_GROUPLIST makes onActivityResult delete the room only when the returned id is
        // positive.
        startActivityForResult(intent, GETOUT_GROUPLIST)
    }

    override fun onResume() {
        super.onResume()

        // Forces onPrepareOptionsMenu to run again so the jjan item reflects the latest unread
        // flag.
        activity?.invalidateOptionsMenu()

        // 메시지가 삭제된 방을 찾아 목록에서 빼고 맨 끝에 다시 삽입
        if(ECTKApplication.INSTANCE.msgDeletedRoomInfo != -2L){
            arrOriginalRoom.firstOrNull { it.roomId == ECTKApplication.INSTANCE.msgDeletedRoomInfo }?.let{
                it.msg = ""
            }

            arrOriginalRoom.firstOrNull { it.roomId == ECTKApplication.INSTANCE.msgDeletedRoomInfo }?.let{
                it.time = -1L
            }

            // Taken before the row is removed; it holds the arrOriginalRoom object that is put
            // back at the end.
            val adapterTempList = arrOriginalRoom.filter { it.roomId == ECTKApplication.INSTANCE.msgDeletedRoomInfo }
            var isRemovedYn = false
            for(i in arrRoom.indices){
                if(arrRoom[i].roomId == ECTKApplication.INSTANCE.msgDeletedRoomInfo){
                    arrRoom.removeAt(i)
                    mAdapter.notifyItemRemoved(i)
                    isRemovedYn = true
                    break
                }
            }
            // Reset right away so the move happens only once for each deletion.
            ECTKApplication.INSTANCE.msgDeletedRoomInfo = -2L
            // The room is appended and notified only when it was shown and removed above.
            if(isRemovedYn && adapterTempList.isNotEmpty()){
                // Appended and notified only when the room was shown and removed above.
                arrRoom.add(adapterTempList[0])
                mAdapter.notifyItemInserted(arrRoom.size - 1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog opened through Library, stops the flipper, recycles the banner
        // bitmaps and empties both lists. Removing "tmpSearch" means a new view starts unfiltered.
        Library.dismissAlertDialog()
        flipper.onDetachedFromWindow()

        for(str in arrBitmap.keys){
            val bitmap = arrBitmap[str]
            if(bitmap != null && !bitmap.isRecycled) bitmap.recycle()
        }
        arrBitmap.clear()
        arrRoom.clear()
        arrOriginalRoom.clear()
        mAdapter.notifyItemRangeRemoved(0, mAdapter.itemCount)
        Preferences.removeAppPreferences("tmpSearch")
    }

    /* 방이름 정보 변경 */
    fun setRoomInfoChange(_roomId : Long, _roomNm :String) {
        // Updates roomNm in both lists, stopping at the first match in each; only the shown row is
        // redrawn.
        for(i in arrRoom.indices){
            if(arrRoom[i].roomId == _roomId){
                arrRoom[i].roomNm = _roomNm
                mAdapter.notifyItemChanged(i)
                break
            }
        }

        for(i in arrOriginalRoom){
            if(i.roomId == _roomId){
                i.roomNm = _roomNm
                break
            }
        }
    }

    /* 멤버정보 변경 */
    fun setRoomMemberInfoChange(friendOtoId: Long){
        // Only rooms with neither userRoomNm nor roomNm show a name built from members, so only
        // those are rebuilt when the changed friend is among their arrMember. The shown loop does
        // not stop at the first match, so every such row is refreshed.
        for(i in arrRoom.indices){
            /* 방 이름이 없는 방일때 */
            if(arrRoom[i].userRoomNm.isNullOrEmpty() && arrRoom[i].roomNm.isNullOrEmpty()){
                arrRoom[i].arrMember.firstOrNull { it.otoId == friendOtoId }?.let{
                    arrRoom[i].memberRoomNm = ECTKTableDBbase.ShareInstance().roomGetMemberName(arrRoom[i].roomId)
                    mAdapter.notifyItemChanged(i)
                }
            }
        }

        // The original list gets the same name without notifications, so search results and
        // reloads show it.
        for (i in arrOriginalRoom) {
            if(i.userRoomNm.isNullOrEmpty() && i.roomNm.isNullOrEmpty()) {
                for (mem in i.arrMember) {
                    if(mem.otoId == friendOtoId){
                        i.memberRoomNm = ECTKTableDBbase.ShareInstance().roomGetMemberName(i.roomId)
                        break
                    }
                }
            }
        }
    }

    // Reloads from the database only when nothing is loaded yet or `_initDataBinding` is true;
    // otherwise only the badge is recounted. After a reload, a room id other than -1 is opened if
    // it is in arrRoom, so a room hidden by the active search is not opened.
    fun groupListDataChange(_intentRoomId: Long, _initDataBinding: Boolean) {
        if(arrOriginalRoom.size == 0 || _initDataBinding) {
            // The adapter is notified before the lists are rebuilt below.
            mAdapter.notifyDataSetChanged()

            /* 화두화답 유저 체크 */
            HwaduControl.checkHwaDuUser()

            /* 플러스 친구 메세지 업데이트 */
            ECTKTableDBbase.ShareInstance().messageUpdatePlusFriends()

            // Replaces the list object, so anything still holding the previous arrOriginalRoom no
            // longer sees changes.
            arrOriginalRoom = ECTKTableDBbase.ShareInstance().roomListAll(true)
            arrOriginalRoom.let { arrRooms ->
                arrRooms.forEach { room ->
                    // 내방이면 닉네임, 이름이 없는 방이면 멤버 이름으로 방이름 설정
                    when(room.roomId){
                        // The user's own room is always labeled with the user's nickname.
                        LoginControl.ShareInstance().getSelfRoomId() -> {
                            room.memberRoomNm = LoginControl.ShareInstance().getNickNm()
                        }
                        else ->
                            if (room.userRoomNm.isNullOrEmpty() && room.roomNm.isNullOrEmpty()) {
                                // An unnamed room with memCnt of 1 or less gets a fixed "no
                                // partner" label instead of a database lookup of member names.
                                if(room.memCnt <= 1) {
                                    room.memberRoomNm = "대화상대 없음"
                                } else {
                                    room.memberRoomNm = ECTKTableDBbase.ShareInstance().roomGetMemberName(room.roomId)
                                }
                            }
                    }
                }
            }

            // With no stored query, arrRoom becomes the banner row plus every room; with a query,
            // getSearchRoomList rebuilds the filtered list so a reload keeps the search.
            if(Preferences.getAppPreferencesString("tmpSearch").isEmpty()){
                arrRoom.clear()
                headerItem?.run {
                    arrRoom.add(this)
                }
                arrRoom.addAll(arrOriginalRoom)
                mAdapter.submitList(arrRoom)    // 어댑터 리스트 동기화
            } else{
                getSearchRoomList(Preferences.getAppPreferencesString("tmpSearch"))
            }

            if(_intentRoomId != -1L) {
                // Looked up in arrRoom, not arrOriginalRoom, so the active search decides whether
                // the room can be opened.
                val joinRoomInfo = arrRoom.firstOrNull{ it.roomId == _intentRoomId }

                // The early return still recounts the badge before leaving.
                if(joinRoomInfo == null){
                    setTabRoomBadge()
                    return
                }

                activity?.let{
                    // Example: an intent room id of 0 opens HwaDu_HwaDap_View; any other id opens
                    // GroupView in GENERAL mode for that room. Both use GETOUT_GROUPVIEW.
                    val intentJoinRoom = when(_intentRoomId){
                        0L -> { Intent(activity, HwaDu_HwaDap_View::class.java)}
                        else -> {
                            Intent(activity, GroupView::class.java).apply {
                                putExtra("MODE", GroupView.MODE.GENERAL)
                                putExtra("roomId", joinRoomInfo.roomId)
                            }
                        }
                    }
                    startActivityForResult(intentJoinRoom, GETOUT_GROUPVIEW)
                }
            }
        }
        // Runs on every call, so passing false with rooms already loaded just refreshes the badge.
        setTabRoomBadge() // 배지 notify
    }

    /* 배너 데이타 바인딩 */
    fun setBannerBinding(){
        // Top banners replace the header row each time the list is non-empty: any old header is
        // removed and a new row with roomId -1 goes to index 0. An empty top list leaves an
        // existing header in place.
        val bannerTopList = ECTKApplication.INSTANCE.roomListTopBanner
        val topBannerLen = bannerTopList.size
        if (topBannerLen > 0) {             // 배너변경 이벤트 및 초기셋팅

            val topBannerInfo: EctkDbRoomInfo =
                EctkDbRoomInfo(-1, "Y", 0, "", "", "", 0, 0, "", "", "", 0)
            headerItem?.let { arrRoom.remove(it) }
            headerItem = topBannerInfo
            topBannerInfo.isHeaderItem = true
            topBannerInfo.bannerMap = bannerTopList

            arrRoom.add(0, topBannerInfo)
            mAdapter.notifyDataSetChanged()
        }

        // 배너 하단
        val bannerBottomList = ECTKApplication.INSTANCE.roomListBottomBanner          // 리스트뷰 background image banner 관리
        // Bottom banners load only when banners exist and no bitmap has been stored yet, so later
        // calls leave the flipper as it is.
        if (bannerBottomList.size > 0 && arrBitmap.size == 0 ) {
            // Clears old flipper children before new images are loaded.
            if (flipper.childCount > 0) {
                flipper.stopFlipping()
                while (flipper.childCount > 0) {
                    flipper.removeViewAt(0)
                }
            }

            val displayWidth = Library.getDisplayWidth(activity)

            for (i in bannerBottomList.indices){
                val imgUrl = "${bannerBottomList[i]["imgUrl"]}"

                // Each URL is loaded as a bitmap into a BannerTarget, which gets the display
                // width, this fragment, the URL and the full banner list.
                Glide.with(requireActivity())
                        .asBitmap()
                        .load(imgUrl)
                        .placeholder(R.drawable.transparent)
                        .into(BannerTarget(displayWidth, this, imgUrl, bannerBottomList))
            }

            flipper.setOnClickListener{
                // Uses the flipper's displayed child as an index into bannerBottomList, which
                // assumes the children were added in the same order as the list.
                val displayedIdx = flipper.displayedChild
                if(bannerBottomList.size > 0){
                    IntentBannerController().dataKindsClassify(activity, bannerBottomList[displayedIdx]["linkUrl"], bannerBottomList[displayedIdx], 0)
                }
            }
        }
    }

    /* 썸네일 변경 */
    fun changeRoomThumb(_otoId: Long, _thumbNail: String) {
        // Collects the ids of rows whose thumbnail changed, so that arrOriginalRoom is updated
        // only for those.
        val adapterChangeIdx = arrayListOf<Long>()

        for (i in arrRoom.indices) {
            // When the user's own id changed, only the user's own room is checked; for anyone
            // else, only one-to-one rooms are. A matching room must also list that id among its
            // members in the database.
            if ( ((_otoId == LoginControl.ShareInstance().getOTOId()) && (arrRoom[i].roomId == LoginControl.ShareInstance().getSelfRoomId())) || ((_otoId != LoginControl.ShareInstance().getOTOId()) && (arrRoom[i].isOneToOneRoomYn.equals("Y", true))) ) {

                val roomArrMemberList = ECTKTableDBbase.ShareInstance().roomMemberList(arrRoom[i].roomId)
                for (mem in roomArrMemberList) {
                    if (_otoId == mem.otoId) {
                        // The row is redrawn and recorded only when the thumbnail actually
                        // changed.
                        if (arrRoom[i].roomThumb != _thumbNail) {
                            arrRoom[i].roomThumb = _thumbNail
                            mAdapter.notifyItemChanged(i)
                            adapterChangeIdx.add(arrRoom[i].roomId)
                        }
                        break
                    }
                }
            }
        }

        // Only rooms present in arrRoom were checked above, so rooms hidden by a search keep their
        // old thumbnail in arrOriginalRoom.
        adapterChangeIdx.forEach { arrIndex ->
            arrOriginalRoom.firstOrNull { it.roomId == arrIndex }?.run{
                this.roomThumb = _thumbNail
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates with the activity's menu inflater rather than the one passed in.
        activity?.menuInflater?.let {
            it.inflate(R.menu.grouplist_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The jjan item is hidden for non-JJan users. For JJan users its icon carries a dot while
        // isUnReadCntYn is true.
        menu.findItem(R.id.jjan_view)?.run {
            var visible = false
            if(JJanController.isJJanUser){
                if(isUnReadCntYn){
                    setIcon(R.drawable.btn_jjan_dot_02)
                } else {
                    setIcon(R.drawable.btn_jjan_02)
                }
                visible = true
            }

            isVisible = visible
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each item opens a screen and nothing here returns true, so the result is always that of
        // the super call.
        when (item.itemId) {
            R.id.chat_view -> {                 // 대화방 개설
                val intent = Intent(activity, GroupInvite::class.java)
                intent.putExtra("isFirstRoom", true)
                startActivity(intent)
            }

            R.id.folder_view -> {                 // 폴더 진입
                val intent = Intent(activity, FolderRoom::class.java)
                startActivity(intent)
            }

            R.id.jjan_view -> {               // 짠 진입 (짠 유저일 경우만 표시)
                JJanController.ShareInstance().checkMoveJJan(activity, true, "","","","","", "")
            }

            R.id.more_view -> {              // 더보기 진입
                val intent = Intent(activity, MoreActivity::class.java)
                startActivity(intent)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Sums unreadCnt over arrOriginalRoom, so rooms hidden by a search still count. The tab
    // activity is cast as in onCreateView.
    private fun setTabRoomBadge(){
        var unreadCount = 0
        for (item in arrOriginalRoom) unreadCount += item.unreadCnt
        (TabMainActivity.tabActivity as TabMainActivity).setTabBadgeChange(unreadCount)
    }

    // userRoomNm is always replaced; roomNm only when a non-null value is given. The shown row
    // then copies both names from the arrOriginalRoom entry.
    fun refreshRoomName(_roomId: Long, _userRoomNm: String, _roomNm: String?) {
        arrOriginalRoom.firstOrNull { it.roomId == _roomId }?.run {
            this.userRoomNm = _userRoomNm
        }

        _roomNm?.run{
            arrOriginalRoom.firstOrNull { it.roomId == _roomId }?.run {
                this.roomNm = _roomNm
            }
        }

        // Precondition: a room shown in arrRoom must also be in arrOriginalRoom, because
        // adapterTemp[0] is read when the row is found.
        val adapterTemp = arrOriginalRoom.filter { it.roomId == _roomId }
        for(i in arrRoom.indices){
            if(arrRoom[i].roomId == _roomId){
                arrRoom[i].userRoomNm = adapterTemp[0].userRoomNm
                arrRoom[i].roomNm = adapterTemp[0].roomNm
                mAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    // An extension declared inside the fragment, so it can be called only from this class; it does
    // nothing when no view has focus.
    fun AppCompatActivity.hideKeyboard(){
        currentFocus?.let{
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun groupListInvalidateOptionsMenu(_unReadCnt: Int) {
        // Any count above zero selects the dot icon, and invalidating the menu makes
        // onPrepareOptionsMenu apply it.
        isUnReadCntYn = _unReadCnt > 0
        activity?.invalidateOptionsMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; canceled screens change nothing.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                GETOUT_GROUPVIEW -> {
                    data?.let {
                        // This local value shadows the field, so exitRoom's pending delRoomId is
                        // not touched. From GroupView any id other than -1 is deleted, including
                        // room 0.
                        val delRoomId = it.getLongExtra("delRoomId", -1)
                        if(delRoomId != -1L){
                            deleteRoomData(delRoomId)
                        }
                    }
                }
                GETOUT_GROUPLIST-> {
                    data?.let{
                        val delRoomId = it.getLongExtra("delRoomId", -1)
                        // From GroupWithdraw only positive ids are deleted.
                        if(delRoomId > 0L){
                            deleteRoomData(delRoomId)
                        }
                    }
                }
            }
        }
    }

    // Removes the first matching room from each list and recounts the badge. The break right after
    // remove ends the loop before the iterator moves on.
    private fun deleteRoomData(_delRoomId: Long){
        for (room in arrOriginalRoom) {
            if(_delRoomId == room.roomId){
                arrOriginalRoom.remove(room)
                break
            }
        }
        for(i in arrRoom.indices){
            if(_delRoomId == arrRoom[i].roomId){
                arrRoom.removeAt(i)
                mAdapter.notifyItemRemoved(i)
                break
            }
        }
        setTabRoomBadge()
    }

    // Sends the server update for the pending exit, deletes the room, its members, messages and
    // push settings from the database, drops it from TabMainActivity's favorites, and then removes
    // it from both lists.
    private fun delReceivedRoomInfo(){
        // Sent only once the server has accepted the exit.
        RetrofitController.userRoomCheckUpdate(LoginControl.ShareInstance().getOTOId(), delRoomId.toString(), true)
        ECTKTableDBbase.ShareInstance().roomDelete(delRoomId)
        ECTKTableDBbase.ShareInstance().roomMemberDelete(delRoomId, -1)
        ECTKTableDBbase.ShareInstance().delete_Message(-1, delRoomId)
        ECTKTableDBbase.ShareInstance().delete_tbPushSetting(delRoomId)
        (TabMainActivity.tabActivity as TabMainActivity).setDeleteFavorite(delRoomId)
        // forEach runs over a copy, so removing from arrOriginalRoom inside it is safe. If the room
        // is in arrOriginalRoom but not in arrRoom, the loop keeps going and
        // only the final badge update runs.
        arrOriginalRoom.toList().forEach { room->
            if(delRoomId == room.roomId){
                // When the shown row is found, it is removed, the toast is shown, delRoomId goes
                // back to -1 and the method returns after recounting the badge.
                arrOriginalRoom.remove(room)
                for(i in arrRoom.indices){
                    if(delRoomId == arrRoom[i].roomId){
                        arrRoom.removeAt(i)
                        mAdapter.notifyItemRemoved(i)
                        delRoomId = -1
                        Toast.makeText(activity, "대화방에서 퇴장하였습니다.", Toast.LENGTH_SHORT).show()
                        setTabRoomBadge()
                        return
                    }
                }
            }
        }
        // Reached when the room was not shown; delRoomId keeps its value in that case.
        setTabRoomBadge()
    }

    override fun onHttpPacketReceived(data: JSONObject?, obj: Any?) {
        Log.e("### GroupListFragment satelite comm finishd ###", "$data")
        try{
            if(data != null){
                // Three "exitroom" states count as done: "ok", and two states saying the user or
                // room is no longer valid, so a room already gone on the server is still cleared
                // locally.
                if(data.optString("location") == "exitroom"){
                    if(data.optString("state") == "ok" || data.optString("state") == "user is not member of room" || data.optString("state") == "room_id is not valid"){
                        delReceivedRoomInfo()
                    }
                } else if(data.optString("location") == "sendmessage"){
                    // For "sendmessage" replies only data.transact_id is checked; when data is
                    // missing, transactId is null and does not equal 1.
                    val dataObj = data.optJSONObject("data")
                    val transactId = dataObj?.optLong("transact_id")
                    if(transactId == (1).toLong()){
                        delReceivedRoomInfo()
                    }
                }
                // Checked for every location, so any reply saying the token is invalid logs the
                // user out.
                if(data.optString("state") == "token is not valid"){
                    LoginControl.ShareInstance().logoutByInvalidToken()
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }
    // Only logs; an invalid token reported this way does not log the user out, unlike the state
    // check in onHttpPacketReceived.
    override fun onTokenIsNotValid(data: JSONObject?) {
        Log.e("### GroupListFragment satelite comm err1### ", "$data")

    }
    // Only logs; a pending exit keeps delRoomId unchanged.
    override fun onHttpException(ex: Exception?, data: JSONObject?,addr: String?, obj: Any?) {
        Log.e("### GroupListFragment satelite comm err2 ###", "$ex, $data")
    }
    override fun onHttpException(ex: Exception?, data: TAMultiData?, addr: String?, obj: Any?) {
        Log.e("### GroupListFragment satelite comm err3 ###", "$ex, $data")
    }

    /* 방 정보 변경을 확인을 위한 요청 코드 */
    private val GETOUT_GROUPVIEW = 100
    // 100 and 300 tell onActivityResult whether a result came from GroupView or from
    // GroupWithdraw, which apply different rules to the returned delRoomId.
    private val GETOUT_GROUPLIST = 300
}
