/*
 * Builds the friends tab: a list of your own profile, favorite rooms, plus friends and friends,
 * with a search box, a banner flipper and an options menu. Each onResume registers IFLoaded with
 * FriendsController and starts a load. The callback fills arrFriends and arrPfInfo and sets
 * myPfCnt, then setUserFriendInfo rebuilds originalItems through getFavoriteInfo,
 * getPlusFriendsInfo and getUserFriendsInfo, in that order, and hands the result to the adapter.
 * Search text filters originalItems into searchItems. Click and long-click handlers open other
 * screens or call RetrofitController. When the server reports success they patch the local DB, the
 * adapter and originalItems in place. onDestroy recycles the banner bitmaps and removes the
 * callback.
 */
package com.caldero.tab

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.caldero.R
import com.caldero.application.ECTKApplication
import com.caldero.comm.data.RetrofitController
import com.caldero.friends.FriendsManagement
import com.caldero.friends.PlusFriendsHome
import com.caldero.friends.PlusFriendsList
import com.caldero.friends.RecommendList
import com.caldero.info.FriendsInfo
import com.caldero.info.PlusFriendsInfo
import com.caldero.info.UserInfo
import com.caldero.library.CustomViewFlipper
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.FriendsController
import com.caldero.library.IntentBannerController
import com.caldero.library.JJanController
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.SearchChar
import com.caldero.profile.MemberProfileView
import com.caldero.tab.adapter.FriendsAdapter
import com.caldero.view.GroupView
import com.caldero.view.MoreActivity
import com.rentalor.opentalkon.satelite.TASatelite

import java.net.URLDecoder

import kotlin.text.Charsets

import org.json.JSONObject

class FriendsListFragment : Fragment() {
    /**
     * Set in onCreateView to the list returned by TabMainActivity.arrFavoriteRoomId and not
     * replaced afterwards, so cancelFavorite's removals act on that same list object; it holds
     * room ids, and negative ids stand for plus friends.
     */
    private lateinit var arrFavorites: MutableList<Long>

    /**
     * True when the last count passed to friendsListInvalidateOptionsMenu was above zero;
     * onPrepareOptionsMenu reads it to choose the menu icon.
     */
    private var isUnReadCntYn: Boolean = false
    /**
     * Number of plus friends whose receiveYn is "Y". IFLoaded resets and recounts it on every
     * load, an add-plus-friend success increments it, and it becomes the memberCnt of the
     * PLUSFRIEND_MY row.
     */
    var myPfCnt = 0
    /**
     * The full unfiltered row list in display order (self, favorites, plus friends, friends, with
     * title rows between them); search, rename, hide and unfavorite all look rows up here by id.
     */
    val originalItems = ArrayList<FriendsInfo>()
    /**
     * Scratch list rebuilt on every keystroke; the same instance is passed to the adapter each
     * time.
     */
    private val searchItems = ArrayList<FriendsInfo>()

    lateinit var flipper: CustomViewFlipper
    lateinit var adapter: FriendsAdapter
    /**
     * Scaled banner bitmaps keyed by imgUrl; setBannerBinding only does work while this map is
     * empty, and onDestroy recycles and clears it.
     */
    val arrBitmap = HashMap<String, Bitmap>()

    /**
     * Replaced wholesale by IFLoaded; an add-plus-friend success flips receiveYn to "Y" on the
     * matching entry so later rebuilds and PlusFriendsList see the change.
     */
    var arrPfInfo = mutableListOf<PlusFriendsInfo>() //추천플러스친구 데이터 보관용
    /**
     * After a load it contains only status "S" friends; hideFriend sets an entry to "H", so the
     * next rebuild skips it.
     */
    private var arrFriends = mutableListOf<UserInfo>()
    private lateinit var imm: InputMethodManager //글쓰기 입력폼 컨트롤

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.tab_friendslist_layout, container, false)

        // The as-cast throws if tabActivity is null or is not a TabMainActivity, so this fragment
        // can only be hosted there.
        arrFavorites = (TabMainActivity.tabActivity as TabMainActivity).arrFavoriteRoomId

        //아래의 키보드 처리용 (S)
        imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //아래의 키보드 처리용 (E)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before setBannerBinding or onDestroy run, since both use the lateinit
        // property directly.
        flipper = view.findViewById(R.id.friendsFlipper)
        val searchClearImg = view.findViewById<ImageView>(R.id.searchClearImg)

        val searchEditText = view.findViewById<EditText>(R.id.searchEdit)
        searchEditText.hint = "프로필 이름"
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Rebuilds searchItems from originalItems on every change instead of narrowing the
            // previous result, so deleting characters widens the result correctly.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (searchItems != null && searchItems.size > 0) {
                    searchItems.clear()
                }

                // An empty query restores the full list, including the self row, the PLUSFRIEND_MY
                // row and all title rows.
                if (s.isNullOrEmpty()) {
                    searchClearImg.visibility = View.GONE
                    searchItems.addAll(originalItems)
                } else {
                    searchClearImg.visibility = View.VISIBLE

                    // Only FAVORITES, PLUSFRIEND_ALL and FRIEND rows with a non-null name take
                    // part; title, self and PLUSFRIEND_MY rows are dropped while a query is
                    // active. Matching is whatever SearchChar.matchString accepts for name against
                    // the query.
                    var arrFavorites =
                        originalItems.filter { it.name != null && it.type == FriendsInfo.FAVORITES }.filter { SearchChar.matchString(it.name, s.toString()) }.toList()
                    var arrPlusFriends =
                        originalItems.filter { it.name != null && it.type == FriendsInfo.PLUSFRIEND_ALL }.filter { SearchChar.matchString(it.name, s.toString()) }.toList()
                    var arrFriends =
                        originalItems.filter { it.name != null && it.type == FriendsInfo.FRIEND }.filter { SearchChar.matchString(it.name, s.toString()) }.toList()

                    // Each group with at least one hit gets a fresh title row from getItemTitle,
                    // in the order favorites, plus friends, friends; for example, a query that
                    // matches two friends only yields [FRIEND_TITLE, friend1, friend2].
                    if (arrFavorites.any()) {
                        searchItems.add(getItemTitle(FriendsInfo.FAVORITES))
                        searchItems.addAll(arrFavorites)
                    }

                    if (arrPlusFriends.any()) {
                        searchItems.add(getItemTitle(FriendsInfo.PLUSFRIEND_ALL))
                        searchItems.addAll(arrPlusFriends)
                    }

                    if (arrFriends.any()) {
                        searchItems.add(getItemTitle(FriendsInfo.FRIEND))
                        searchItems.addAll(arrFriends)
                    }
                }

                // The second argument tells the adapter whether a query is active (true for a
                // non-empty query).
                adapter.setSearchData(searchItems, !s.isNullOrEmpty())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        searchClearImg.setOnClickListener {
            // Clearing the text fires onTextChanged with an empty value, which restores the full
            // list and hides the clear icon.
            searchEditText.setText("")
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.friendsList)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Created here, so every method that touches adapter depends on onViewCreated having run;
        // the listeners below are attached before the adapter goes to the RecyclerView.
        adapter = FriendsAdapter()

        adapter.setOnItemMyProfileListener(object : FriendsAdapter.OnItemMyProfileClick {
            override fun onClickMyProfileItemClick() {
                val intent = Intent(requireActivity(), MemberProfileView::class.java)
                intent.putExtra("otoId", LoginControl.ShareInstance().getOTOId())
                startActivity(intent)
            }
        })

        adapter.setOnItemFavoritesListener(object : FriendsAdapter.OnItemFavoritesClick {
            override fun onClickFavoritesItemClick(id: Long) {
                // Negative favorite ids other than -28033 stand for plus friends whose otoId is
                // the negated id; for example, id -512 opens PlusFriendsHome with otoId 512. Every
                // other id, -28033 included, is opened as a room in GroupView.
                if (id < 0L && id != -28033L) { //플러스친구(1:1 채팅방을 포함)
                    val intent = Intent(requireActivity(), PlusFriendsHome::class.java)
                    intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE)
                    intent.putExtra("otoId", -1 * id)
                    startActivity(intent)
                } else { //일반대화방과 롤리팝 고객센터
                    val intent = Intent(requireActivity(), GroupView::class.java)
                    intent.putExtra("MODE", GroupView.MODE.GENERAL) //GroupView.MODE.GENERAL : 일반대화방
                    intent.putExtra("roomId", id)
                    startActivity(intent)
                }
            }
        })

        adapter.setOnItemFavoritesLongClick(object : FriendsAdapter.OnItemFavoritesLongClick {
            override fun onFavoritesItemLongClick(info: FriendsInfo, position: Int) {
                // Negative ids and the user's own self room only offer unfavoriting; other rooms
                // also offer renaming. The index passed to the click handler must be read against
                // whichever of the two arrays was shown.
                val isMyPf = info.id < 0L || info.id == LoginControl.ShareInstance().getSelfRoomId()
                val myPf = if (isMyPf) {
                    arrayOf("즐겨찾기 해제")
                } else {
                    arrayOf("대화방 이름 바꾸기", "즐겨찾기 해제")
                }

                AlertDialog.Builder(requireActivity()).setTitle(info.name).setItems(myPf) { _, which ->
                    if (isMyPf) {
                        when (which) {
                            0 -> cancelFavorite(info, position)
                        }
                    } else {
                        when (which) {
                            0 -> {
                                val id = info.id
                                // roomName prefers the user's own room name over roomNm.
                                // defaultRoomName is roomNm, or the joined member names when
                                // roomNm is empty; it is also what is shown if the user clears the
                                // name.
                                val localRoomInfo = ECTKTableDBbase.ShareInstance().roomInfo(id)
                                val roomName =
                                    if (localRoomInfo.userRoomNm.isNullOrEmpty()) localRoomInfo.roomNm else localRoomInfo.userRoomNm
                                val defaultRoomName =
                                    if (localRoomInfo.roomNm.isNullOrEmpty()) ECTKTableDBbase.ShareInstance().roomGetMemberName(id) else localRoomInfo.roomNm

                                Library.customDialogChangeName(
                                    requireActivity(),
                                    getString(R.string.renaming_msg),
                                    roomName,
                                    defaultRoomName,
                                    "친구가 설정한 이름 : ",
                                    defaultRoomName,
                                    20,
                                    true
                                ) {
                                    // An empty result clears the custom name locally, without a
                                    // server call, and falls back to defaultRoomName in the
                                    // adapter row, in the first matching originalItems row and in
                                    // TabMainActivity.
                                    if (it.isNullOrEmpty()) {
                                        ECTKTableDBbase.ShareInstance().updateUserRoomNm(id, "")
                                        info.name = defaultRoomName
                                        adapter.notifyItemChanged(position, info)

                                        for (item in originalItems) {
                                            if (id == item.id) {
                                                item.name = defaultRoomName
                                                break
                                            }
                                        }

                                        //대화변경이 즐겨찾기 정보와 일치하면 변경해줌
                                        (TabMainActivity.tabActivity as TabMainActivity).refreshRoomName(id, it, defaultRoomName)
                                    } else {
                                        // A non-empty name goes to the server first; local state
                                        // changes only when the JSON reply has result "success"
                                        // (compared ignoring case), and any JSON parse error is
                                        // printed and otherwise ignored.
                                        RetrofitController.setChangeRoomName(id, it, object : RetrofitController.RetrofitCallback<String> {
                                            override fun onSuccess(data: String) {
                                                if (data.isEmpty()) {
                                                    Toast.makeText(requireActivity(), getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT)
                                                        .show()
                                                } else {
                                                    try {
                                                        val jobj = JSONObject(data)
                                                        val result = jobj.optString("result") //성공여부(success:성공, fail:실패)
                                                        if (result.equals("success", true)) {
                                                            val retRoomId = jobj.optLong("roomId")
                                                            // The server returns the new name URL-encoded, so it
                                                            // is decoded as UTF-8 before it is stored or shown.
                                                            val reroomName = URLDecoder.decode(
                                                                jobj.optString("groupNm"),
                                                                Charsets.UTF_8.toString()
                                                            )
                                                            // The reply's roomId, not the local id, decides
                                                            // which DB row and list row to update; an optLong
                                                            // that is missing or zero falls back to 0, which
                                                            // skips every update.
                                                            if (retRoomId > 0L) {
                                                                ECTKTableDBbase.ShareInstance().updateUserRoomNm(retRoomId, reroomName)
                                                                info.name = reroomName
                                                                adapter.notifyItemChanged(position, info)
                                                                for (item in originalItems) {
                                                                    if (retRoomId == item.id) {
                                                                        item.name = reroomName
                                                                        break
                                                                    }
                                                                }

                                                                //대화변경이 즐겨찾기 정보와 일치하면 변경해줌
                                                                (TabMainActivity.tabActivity as TabMainActivity).refreshRoomName(
                                                                    retRoomId,
                                                                    reroomName,
                                                                    null
                                                                )
                                                            }
                                                        } else {
                                                            val errorMsg = getString(R.string.unknown_error_has_occurred)
                                                            Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
                                                        }
                                                    } catch (ex: Exception) {
                                                        ex.printStackTrace()
                                                    }
                                                }
                                            }

                                            override fun onFailure(code: Int) {
                                                Log.e("setChangeRoomName", "fail code:$code")
                                            }

                                            override fun onError(t: Throwable) {
                                                Log.e("setChangeRoomName", "error:$t")
                                            }
                                        })
                                    }
                                }
                            }

                            1 -> cancelFavorite(info, position) //즐겨찾기해제
                        }
                    }
                }.create().show()
            }
        })

        adapter.setOnItemPlusFriendMyListener(object : FriendsAdapter.OnItemPlusFriendsMyClick {
            override fun onClickPlusFriendsMyItemClick() {
                val intent = Intent(requireActivity(), PlusFriendsList::class.java)
                intent.putExtra("myPfCnt", myPfCnt) //나의 플러스친구 추가수
                // The cast relies on mutableListOf producing an ArrayList, which puts the list
                // through Intent's Serializable overload.
                intent.putExtra("arrPfInfo", arrPfInfo as ArrayList<PlusFriendsInfo>?)
                startActivity(intent)
            }
        })

        adapter.setOnItemPlusFriendsListener(object : FriendsAdapter.OnItemPlusFriendsClick {
            override fun onClickPlusFriendsItemClick(id: Long) {
                //otoId
                val intent = Intent(requireActivity(), PlusFriendsHome::class.java)
                intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE)
                intent.putExtra("otoId", id)
                startActivity(intent)
            }
        })

        adapter.setAddPlusFriendsListener(object : FriendsAdapter.OnItemAddPlusFriendsClick {
            override fun onClickAddPlusFriendClick(id: Long, position: Int) {
                //insertDeletePlusFriend
                RetrofitController.insertDeletePlusFriend(id, true, false, object : RetrofitController.RetrofitCallback<String> {
                    override fun onSuccess(data: String) {
                        if (data.isNotEmpty()) {
                            // The count goes up only when a row with this id exists in
                            // originalItems, and only the first such row is marked and refreshed
                            // at the given position.
                            for (item in originalItems) {
                                if (item.id == id) {
                                    item.isMyPlusFriend = true
                                    myPfCnt++
                                    adapter.notifyItemChanged(position, item)
                                    break
                                }
                            }

                            //나의 플러스친구 추가수 변경
                            for (item in originalItems) {
                                // The PLUSFRIEND_MY row carries myPfCnt in memberCnt; it is
                                // updated in memory here without an adapter notification for that
                                // row.
                                if (item.type == FriendsInfo.PLUSFRIEND_MY) {
                                    item.memberCnt = myPfCnt
                                    break
                                }
                            }

                            // Keeps arrPfInfo in step so the next setUserFriendInfo rebuild, or
                            // the PlusFriendsList screen, shows this plus friend as added.
                            for (pf in arrPfInfo) {
                                if (pf.otoId == id) {
                                    pf.receiveYn = "Y"
                                    break
                                }
                            }
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.unknown_error_has_occurred),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onFailure(code: Int) {
                        Log.e("insertDeletePlusFriend", "fail code:$code")
                    }

                    override fun onError(t: Throwable) {
                        Log.e("insertDeletePlusFriend", "error:$t")
                    }
                })
            }
        })

        adapter.setOnItemFriendsListener(object : FriendsAdapter.OnItemFriendsClick {
            override fun onClickFriendsItemClick(id: Long) {
                //otoId
                val intent = Intent(requireActivity(), MemberProfileView::class.java)
                intent.putExtra("otoId", id)
                startActivity(intent)
            }
        })

        adapter.setOnItemFriendsLongClick(object : FriendsAdapter.OnItemFriendsLongClick {
            override fun onFriendsItemLongClick(info: FriendsInfo, position: Int) {
                // Index 0 opens the rename dialog and index 1 hides the friend.
                val myPf = arrayOf("이름변경", "숨김")
                AlertDialog.Builder(requireActivity()).setTitle(info.name).setItems(myPf) { _, which ->
                    when (which) {
                        0 -> changeNameFriend(info)
                        1 -> hideFriend(info, position)
                    }
                }.create().show()
            }
        })

        recyclerView.adapter = adapter
    }

    /**
     * Sets the friend's status to "H" on the server; userId!! throws before the call if the row
     * has no userId. On success the row leaves the adapter and originalItems, the arrFriends entry
     * is marked "H" and FriendsController records the change.
     */
    private fun hideFriend(info: FriendsInfo, position: Int) {
        RetrofitController.setChangeFriendStatus(
            info.userId!!,
            "H",
            object : RetrofitController.RetrofitCallback<String> {
                override fun onSuccess(data: String) {
                    try {
                        val jobj = JSONObject(data)
                        val result = jobj.optString("result") //성공여부(success:성공, fail:실패)
                        if (result.equals("success", true)) {
                            adapter.hideFriendsStatus(position) //화면에서 지우기
                            for (item in originalItems) {
                                // Matching on type as well as id removes the FRIEND row and not
                                // some other row that has the same numeric id.
                                if (info.id == item.id && info.type == item.type) {
                                    originalItems.remove(item)
                                    break
                                }
                            }

                            // Marking the entry "H" here, rather than removing it, makes
                            // getUserFriendsInfo skip it on the next rebuild.
                            for (friendsInfo in arrFriends) {
                                if (info.id == friendsInfo.otoId.toLong()) {
                                    friendsInfo.status = "H"
                                    break
                                }
                            }

                            FriendsController.ShareInstance().changeFriendStatus(info.userId!!, "H") //DB쪽 데이터 변경
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(code: Int) {
                    Log.e("setChangeFriendStatus", "fail code:$code")
                }

                override fun onError(t: Throwable) {
                    Log.e("setChangeFriendStatus", "error:$t")
                }
            })
    }

    /**
     * The dialog starts from getCompareNickNm's result and uses the friend's own nickname from
     * getRealNameFriend as the default, so an empty entry saves that nickname.
     */
    private fun changeNameFriend(info: FriendsInfo) {
        val localRoomInfo = ECTKTableDBbase.ShareInstance().getCompareNickNm(info.userId, info.name)

        val realNameInfo = ECTKTableDBbase.ShareInstance().getRealNameFriend(info.id)
        val defaultName = realNameInfo.nickNm

        Library.customDialogChangeName(
            requireActivity(),
            getString(R.string.renaming_msg),
            localRoomInfo,
            defaultName,
            "친구가 설정한 이름 : ",
            defaultName,
            20,
            true
        ) { name ->
            val saveName = if (name.isNullOrEmpty()) defaultName else name
            // Nothing changes locally until the reply has result "success"; the adapter row is not
            // updated in this method.
            RetrofitController.setChangeUserName(info.userId!!, saveName, object : RetrofitController.RetrofitCallback<String> {
                override fun onSuccess(data: String) {
                    if (data.isEmpty()) {
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.unknown_error_has_occurred),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        try {
                            val jobj = JSONObject(data)
                            val result = jobj.optString("result") //성공여부(success:성공, fail:실패)
                            if (result.equals("success", true)) {
                                val friendUserId =
                                    URLDecoder.decode(jobj.optString("friendUserId"), Charsets.UTF_8.toString())
                                val friendNm = URLDecoder.decode(jobj.optString("friendNm"), Charsets.UTF_8.toString())

                                // An empty friendNm in the reply deletes the local rename row for
                                // this id; any other value inserts one with the returned
                                // friendUserId.
                                if (friendNm.isNullOrEmpty()) {
                                    ECTKTableDBbase.ShareInstance().delete_UserRename(info.id)
                                } else {
                                    ECTKTableDBbase.ShareInstance().insert_UserRename(info.id, friendUserId, friendNm)
                                }

                                // Passes the server-returned id and name, not the values that were
                                // sent, to FriendsController.
                                FriendsController.ShareInstance().changeFriendName(friendUserId, friendNm)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(code: Int) {
                    Log.e("setChangeUserName", "fail code:$code")
                }

                override fun onError(t: Throwable) {
                    Log.e("setChangeUserName", "error:$t")
                }
            })
        }
    }

    /**
     * Asks the server to clear the favorite flag for info.id. On a "success" reply it removes the
     * first originalItems row with that id, the adapter row at position and the id from
     * arrFavorites, then shows a toast; an empty reply shows an error toast.
     */
    private fun cancelFavorite(info: FriendsInfo, position: Int) {
        RetrofitController.setFavoriteStatus(false, info.id, object : RetrofitController.RetrofitCallback<String> {
            override fun onSuccess(data: String) {
                if (data.isEmpty()) {
                    Toast.makeText(requireActivity(), getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        val jobj = JSONObject(data)
                        val result = jobj.optString("result") //성공여부(success:성공, fail:실패)
                        if (result.equals("success", true)) {
                            // The loop breaks right after removing from originalItems, so changing
                            // the list while it is being iterated never reaches another iteration
                            // step.
                            for (item in originalItems) {
                                if (info.id == item.id) {
                                    originalItems.remove(item)
                                    adapter.removeItem(position)
                                    // Removes only the first equal id; the same loop-then-break
                                    // pattern keeps the iteration valid after the removal.
                                    for (favoritesId in arrFavorites) {
                                        if (info.id == favoritesId) {
                                            arrFavorites.remove(favoritesId)
                                            break
                                        }
                                    }
                                    Toast.makeText(
                                        requireActivity(),
                                        getString(R.string.cancel_from_favorites),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(code: Int) {
                Log.e("cancelFavorite", "fail code:$code")
            }

            override fun onError(t: Throwable) {
                Log.e("cancelFavorite", "error:$t")
            }
        })
    }

    /**
     * Loads every banner image from ECTKApplication.friendListBanner through Glide and only fills
     * the flipper once all of them have arrived. When arrBitmap already holds bitmaps the call
     * does nothing, so repeated calls do not reload or duplicate the views.
     */
    fun setBannerBinding() {
        val arrBannerInfo = ECTKApplication.INSTANCE.friendListBanner
        if (arrBitmap.size == 0) {
            // Clears any existing pages first so a rebuild never stacks new views on top of old
            // ones.
            if (flipper.childCount > 0) {
                flipper.stopFlipping()
                while (flipper.childCount > 0) {
                    flipper.removeViewAt(0)
                }
            }

            // Every banner is scaled to the full display width, with its height kept in
            // proportion.
            val nTargetWidth = Library.getDisplayWidth(requireActivity())
            for (i in arrBannerInfo.indices) {
                val urlValue = arrBannerInfo[i]["imgUrl"].toString()
                Glide.with(requireActivity()).asBitmap().load(urlValue)
                    .placeholder(R.drawable.transparent).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val nOriginalWidth = resource.width
                            // For example, a 360x120 image on a 720-pixel-wide display gives a
                            // ratio of 2.0 and a scaled size of 720x240; the height is truncated
                            // by toInt.
                            val fRatio = nTargetWidth.toFloat() / nOriginalWidth.toFloat()
                            val fTargetHeight = (resource.height.toFloat() * fRatio).toInt()

                            val scaled = Bitmap.createScaledBitmap(resource, nTargetWidth, fTargetHeight, true)
                            // createScaledBitmap may return its input when no size change is
                            // needed; copying in that case means the map never stores the instance
                            // Glide handed over, which onDestroy later recycles.
                            val image = if (scaled === resource) resource.copy(resource.config ?: Bitmap.Config.ARGB_8888, false) else scaled
                            arrBitmap[urlValue] = image

                            // Views are added only when the last bitmap arrives, in arrBannerInfo
                            // order and not load order. Banners that share an imgUrl share one map
                            // entry, and a load that never succeeds never fills one, so the sizes
                            // only match when every URL is distinct and every load succeeds.
                            if (arrBannerInfo.size == arrBitmap.size) {
                                for (item in arrBannerInfo) {
                                    if (arrBitmap[item["imgUrl"]] != null) {
                                        // Skips adding a view when the fragment is no longer
                                        // attached to an activity.
                                        val v = activity ?: continue
                                        val imageView = ImageView(v)
                                        imageView.setImageBitmap(arrBitmap[item["imgUrl"]])
                                        flipper.addView(imageView)
                                    }
                                }

                                if (flipper.childCount > 0) {
                                    val itemInAni = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left)
                                    val itemOutAni = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right)

                                    flipper.inAnimation = itemInAni
                                    flipper.outAnimation = itemOutAni

                                    flipper.flipInterval = 3500
                                    // With a single page, the animations and interval are set but
                                    // the flipper does not cycle.
                                    if (flipper.childCount > 1) {
                                        flipper.startFlipping()
                                    }
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }

            // displayedChild is used as an index into arrBannerInfo, which matches only because
            // pages were added in that list's order.
            flipper.setOnClickListener {
                val index = flipper.displayedChild
                if (arrBannerInfo.size > 0) {
                    IntentBannerController().dataKindsClassify(activity, arrBannerInfo[index]["linkUrl"], arrBannerInfo[index], 0)
                }
            }
        }
    }

    /**
     * Kept as a field so the same listener instance can be registered in onResume and removed in
     * onDestroy. It ignores the third Int argument.
     */
    val IFLoaded =
        FriendsController.iFriendsListLoaded { userfriends: ArrayList<UserInfo>, plusfriends: ArrayList<PlusFriendsInfo>, _: Int ->
            arrFriends.clear()
            // Only status "S" friends are kept; hidden or other statuses never reach the list.
            for (data in userfriends) {
                if (data.status.equals("S", true)) {
                    arrFriends.add(data)
                }
            }
            myPfCnt = 0 //나의 플러스친구 선언
            arrPfInfo.clear()
            arrPfInfo.addAll(plusfriends)

            // For example, three plus friends with receiveYn "Y", "N" and "y" give myPfCnt 2,
            // because the comparison ignores case.
            for (pfInfo in plusfriends) {
                if (pfInfo.receiveYn.equals("Y", true)) {
                    myPfCnt++
                }
            }

            // Runs only after arrPfInfo and myPfCnt are refreshed, since the favorites and
            // plus-friend sections read both.
            setUserFriendInfo()
        }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in screens opened from this tab show up when
        // the user returns.
        FriendsController.ShareInstance().setCallback(IFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called directly here so the flipper stops its work when the fragment is destroyed.
        flipper.onDetachedFromWindow()

        //메모리 해제(S)
        for (key in arrBitmap.keys) {
            // Skips already recycled bitmaps, since recycling a second time is not needed.
            if (arrBitmap[key] != null) {
                if (!arrBitmap[key]!!.isRecycled) {
                    arrBitmap[key]!!.recycle()
                }
            }
        }
        // Clearing the map also lets setBannerBinding run again, and removing IFLoaded stops later
        // loads from calling into a destroyed fragment.
        arrBitmap.clear()
        //메모리 해제(E)

        FriendsController.ShareInstance().removeCallbck(IFLoaded).Clear()
    }

    /**
     * Rebuilds originalItems from scratch; the chain of calls ends in getUserFriendsInfo, which
     * pushes the full list to the adapter.
     */
    fun setUserFriendInfo() {
        originalItems.clear()

        //나의 정보
        val otoId = LoginControl.ShareInstance().getOTOId()
        val userId = LoginControl.ShareInstance().getUserId()
        val thumbUrl = LoginControl.ShareInstance().getUserThumbUrl()
        val nickNm = LoginControl.ShareInstance().getNickNm()
        val introDesc = LoginControl.ShareInstance().getIntroDesc()
        // The SELF row uses the user's otoId as id and a one-element thumbnail list.
        originalItems.add(
            FriendsInfo(
                FriendsInfo.SELF, null, otoId, userId, mutableListOf(thumbUrl), nickNm, introDesc, false, 0
            )
        )

        getFavoriteInfo()
    }

    /**
     * Adds the favorites title and one row per favorite room id in arrFavorites order, but only
     * when there is at least one favorite. Then it continues the rebuild with getPlusFriendsInfo.
     */
    private fun getFavoriteInfo() {
        //1.나의즐겨찾기방(S)
        if (arrFavorites.size > 0) {
            originalItems.add(getItemTitle(FriendsInfo.FAVORITES))

            for (roomId in arrFavorites) {
                val info = ECTKTableDBbase.ShareInstance().roomInfo(roomId)
                // Rooms missing from the local DB get a row only when their id is a negative
                // plus-friend id with a matching otoId in arrPfInfo; all others are silently
                // skipped.
                if (info == null) {
                    if (roomId < 0L && roomId != -28033L) {
                        for (plusFriendsInfo in arrPfInfo) {
                            if (plusFriendsInfo.otoId == -roomId) {
                                val thumUrl = plusFriendsInfo.thumbNail
                                val nickName = plusFriendsInfo.nickNm
                                originalItems.add(
                                    FriendsInfo(
                                        FriendsInfo.FAVORITES, null, roomId, null, mutableListOf(thumUrl), nickName, null, false, 0
                                    )
                                )
                                break
                            }
                        }
                    }
                } else {
                    var favoriteName = ""
                    val isOneToOne = info.isOneToOneRoomYn == "Y"
                    val memberCnt = info.memCnt

                    val arrImgList = ArrayList<String>()
                    // The user's own self room takes the user's nickname and thumbnail instead of
                    // room data.
                    if (roomId == LoginControl.ShareInstance().getSelfRoomId()) {
                        favoriteName = LoginControl.ShareInstance().getNickNm()
                        arrImgList.add(LoginControl.ShareInstance().getUserThumbUrl())
                    } else {
                        // A 1:1 room shows the other member's thumbnail and nothing when that
                        // member is not found. A group room without a room thumbnail shows up to
                        // four other members' thumbnails, so a five-member group with no thumbnail
                        // shows four images.
                        if (info.isOneToOneRoomYn == "Y") { //1:1 일 경우-->썸네일(T)
                            val oneToOneRoomOtherUser =
                                ECTKTableDBbase.ShareInstance().roomMemberOneToOneRoomOtherUser(roomId)

                            if (oneToOneRoomOtherUser != null) {
                                val roomThumbUrl = oneToOneRoomOtherUser.thumb
                                arrImgList.add(roomThumbUrl)
                            }
                        } else { //그룹일 경우-->썸네일
                            if (info.roomThumb.isNullOrEmpty()) { //그룹일 경우-->썸네일
                                val arrMemberList = info.arrMember.filter { it.otoId != LoginControl.ShareInstance().getOTOId() } //내꺼 빼고 4개 보여주기용
                                for (member in arrMemberList) {
                                    arrImgList.add(member.thumb)
                                    if (arrImgList.size >= 4) {
                                        break
                                    }
                                }
                            } else {
                                // A room thumbnail is used only when
                                // TASatelite.getValidResourceUrl returns non-null; otherwise the
                                // image list stays empty.
                                val userRoomThumb =
                                    TASatelite.getValidResourceUrl(info.roomThumb)

                                if (userRoomThumb != null) {
                                    arrImgList.add(userRoomThumb)
                                }
                            }
                        }

                        // A group with only one member gets the fixed no-partner label instead of
                        // a room name.
                        if (info.isOneToOneRoomYn == "Y" || info.memCnt > 1) { //1:1 일 경우-->타이틀(userRoomNm > roomNm > memberNm)
                            favoriteName = if (!info.userRoomNm.isNullOrEmpty()) {
                                info.userRoomNm
                            } else {
                                if (info.roomNm.isNullOrEmpty()) {
                                    ECTKTableDBbase.ShareInstance().roomGetMemberName(info.roomId)
                                } else {
                                    info.roomNm
                                }
                            }
                        } else {
                            favoriteName = "대화상대 없음"
                        }
                    }

                    originalItems.add(
                        FriendsInfo(
                            FriendsInfo.FAVORITES, null, roomId, null, arrImgList, favoriteName, null, isOneToOne, memberCnt
                        )
                    )
                }
            }
        }

        getPlusFriendsInfo()
    }

    /**
     * Adds the plus-friend title, then the PLUSFRIEND_MY summary row with id 0 and myPfCnt as its
     * count, then one PLUSFRIEND_ALL row per arrPfInfo entry in list order.
     */
    private fun getPlusFriendsInfo() {
        //2.플러스친구(S)
        originalItems.add(getItemTitle(FriendsInfo.PLUSFRIEND_ALL))
        originalItems.add(FriendsInfo(FriendsInfo.PLUSFRIEND_MY, null, 0, null, mutableListOf(), "플러스 친구", null, false, myPfCnt)) //나의 플러스친구(추천포함)

        for (plusFriendsInfo in arrPfInfo) {
            val otoId = plusFriendsInfo.otoId
            val thumUrl = plusFriendsInfo.thumbNail
            val nickName = plusFriendsInfo.nickNm
            // An exact "Y" marks the row as already added; IFLoaded's count ignores case, so the
            // two can differ for a lowercase value.
            val myPlusFriend = plusFriendsInfo.receiveYn == "Y"

            originalItems.add(
                FriendsInfo(
                    FriendsInfo.PLUSFRIEND_ALL, null, otoId, null, mutableListOf(thumUrl), nickName, null, false, 0, myPlusFriend
                )
            )
        }

        getUserFriendsInfo()
    }

    /**
     * Adds the friend title, then one FRIEND row per status "S" entry in arrFriends, and finally
     * hands the whole list to the adapter. The title row is added even when there are no friends.
     */
    private fun getUserFriendsInfo() {
        //3.우주덕(S)
        originalItems.add(getItemTitle(FriendsInfo.FRIEND))
        for (friendsInfo in arrFriends) {
            if (friendsInfo.status != "S") //비정상 친구 빼고(S:정상친구, H:숨김)
            {
                continue
            }

            val otoId = friendsInfo.otoId.toLong()
            val userId = friendsInfo.userId
            val thumUrl = friendsInfo.thumbUrl
            // A user-set friend name, when present, takes priority over the friend's own nickname.
            val realName = if (friendsInfo.userFriendNm.isNullOrEmpty()) friendsInfo.nickNm else friendsInfo.userFriendNm
            val introDesc = friendsInfo.introDesc

            originalItems.add(
                FriendsInfo(
                    FriendsInfo.FRIEND, null, otoId, userId, mutableListOf(thumUrl), realName, introDesc, false, 0
                )
            )
        }

        // Only this final step touches the adapter, so the whole rebuild chain needs onViewCreated
        // to have run first.
        adapter.addAllItem(originalItems)
    }

    /**
     * Builds a header row with id 0 for one of the three section types; any other type throws a
     * RuntimeException.
     */
    private fun getItemTitle(type: Int): FriendsInfo {
        return when (type) {
            FriendsInfo.FAVORITES -> FriendsInfo(FriendsInfo.FAVORITES_TITLE, "즐겨찾기", 0, null, mutableListOf(), null, null, false, 0)
            FriendsInfo.PLUSFRIEND_ALL -> FriendsInfo(FriendsInfo.PLUSFRIEND_TITLE, "지톡 플러스 친구", 0, null, mutableListOf(), null, null, false, 0)
            FriendsInfo.FRIEND -> FriendsInfo(FriendsInfo.FRIEND_TITLE, "친구", 0, null, mutableListOf(), null, null, false, 0)
            else -> throw RuntimeException(getString(R.string.unknown_error_binding_type))
        }
    }

    /**
     * Applies a friend rename made elsewhere: an empty name falls back to the nickname stored by
     * getRealNameFriend, and the new name goes to the adapter and to the first originalItems row
     * with that id.
     */
    fun changeInfoFriend(_id: Long, _name: String) {
        var reName = _name
        if (_name.isEmpty()) {
            val realNameInfo = ECTKTableDBbase.ShareInstance().getRealNameFriend(_id)
            reName = realNameInfo.nickNm
        }

        adapter.setItemRename(_id, reName)
        for (item in originalItems) {
            if (item.id == _id) {
                item.name = reName
                break
            }
        }
    }

    /**
     * Same as changeInfoFriend for favorite rooms; an empty name falls back to the room's joined
     * member names.
     */
    fun changeInfoFavorites(_id: Long, _name: String) {
        var reName = _name
        if (_name.isEmpty()) {
            reName = ECTKTableDBbase.ShareInstance().roomGetMemberName(_id)
        }

        adapter.setItemRename(_id, reName)
        for (item in originalItems) {
            if (item.id == _id) {
                item.name = reName
                break
            }
        }
    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads the flag set here to choose
     * between the dot and plain icons.
     */
    fun friendsListInvalidateOptionsMenu(_unReadCnt: Int) {
        this.isUnReadCntYn = _unReadCnt > 0
        requireActivity().invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items that are already in the menu so only this fragment's menu is shown.
        menu.clear()

        // Inflates with the activity's inflater, which shadows the parameter of the same name.
        val inflater: MenuInflater = requireActivity().menuInflater
        inflater.inflate(R.menu.friendlist_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val jjanMenu = menu.findItem(R.id.jjan_view)
        if (jjanMenu != null) {
            // The item is shown only for users that JJanController marks as such; otherwise it is
            // hidden, whatever the unread count.
            val isJJanShow = JJanController.isJJanUser //지톡이지원
            if (isJJanShow) {   //지톡이 기능은 하나만, 여기서만 분기해줌.(S)
                if (isUnReadCntYn) {
                    jjanMenu.setIcon(R.drawable.btn_jjan_dot_02)
                } else {
                    jjanMenu.setIcon(R.drawable.btn_jjan_02)
                }
                jjanMenu.isVisible = true
            } else {
                jjanMenu.isVisible = false
            }
            //지톡이 기능은 하나만, 여기서만 분기해줌.(E)
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.recommendfriends -> {   //기본 유저추천
                val aniIntent = Intent(requireActivity(), RecommendList::class.java)
                startActivity(aniIntent)
            }

            R.id.friendlist_setting -> {
                startActivity(Intent(requireActivity(), FriendsManagement::class.java))
            }

            R.id.jjan_view -> { //지톡이 오픈
                JJanController.ShareInstance().checkMoveJJan(requireActivity(), true, "", "", "", "", "", "")
            }

            R.id.more_view -> { //더보기
                startActivity(Intent(requireActivity(), MoreActivity::class.java))
            }
        }

        // Each branch starts its screen or flow and then defers to the default handling for the
        // return value.
        return super.onOptionsItemSelected(item)
    }
}
