/*
 * Shows a searchable, multi-select list of chat rooms and hands the chosen entries to
 * DeliveryTabActivity. Unlike the friend list, nothing loads when the view is created: an outside
 * caller must invoke setRoomsInfoDataBinding. That call fills arrRoomsInfos once, fixes display
 * names and drops one-to-one rooms that have a member whose userId starts with "#ectk". Typing
 * filters that list by room title and, failing that, by member nicknames read from the database.
 * The confirm menu item passes the selection to the activity with the flag false.
 */
package com.caldero.delivery.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.caldero.R
import com.caldero.delivery.DeliveryTabActivity
import com.caldero.delivery.adapter.DeliveryRoomsAdapter
import com.caldero.info.EctkDbRoomInfo
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.SearchChar

class DeliveryRoomsFragment : Fragment()
{
    /**
     * Stays empty until setRoomsInfoDataBinding runs, so a search typed before then shows nothing.
     */
    private val arrRoomsInfos = mutableListOf<EctkDbRoomInfo>()
    private val newSearchData = mutableListOf<EctkDbRoomInfo>()
    private lateinit var progressBar: ProgressBar
    private lateinit var searchTxt: AppCompatEditText
    private lateinit var adapter: DeliveryRoomsAdapter
    private lateinit var imm: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.delivery_list_layout ,container,false)
        view.findViewById<LinearLayout>(R.id.lineLy).visibility = View.GONE
        progressBar = view.findViewById(R.id.progressBar)
        searchTxt = view.findViewById(R.id.searchTxt)
        searchTxt.hint = "\uadf8\ub8f9 \uc774\ub984, \ucc38\uc5ec\uc790 \uac80\uc0c9"
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = DeliveryRoomsAdapter()
        recyclerView.adapter = adapter

        imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        view.findViewById<LinearLayout>(R.id.searchClearLy).setOnClickListener { searchTxt.setText("") }
        searchTxt.addTextChangedListener(searchTxtWatcher)
        // No data is loaded here; the list and adapter stay empty until setRoomsInfoDataBinding is
        // called.
        return view
    }

    /**
     * The size check makes this a one-time load: once the list holds rooms, later calls do
     * nothing, but if the database returned no rooms the next call queries again.
     */
    fun setRoomsInfoDataBinding()
    {
        if(arrRoomsInfos.size == 0)
        {
            arrRoomsInfos.addAll(ECTKTableDBbase.ShareInstance().roomListAll(false))
            val deleteIdx = mutableListOf<Int>()

            for(i in 0 until arrRoomsInfos.size)
            {
                val rInfo = arrRoomsInfos[i]
                // userRoomNm takes precedence and is copied into roomNm, so later reads of roomNm
                // see it; the member-name lookup runs only when both names are empty.
                if(!TextUtils.isEmpty(rInfo.userRoomNm))
                {
                    rInfo.roomNm = rInfo.userRoomNm
                }
                else if(TextUtils.isEmpty(rInfo.roomNm))
                {
                    //roomNm 의 값이 비어 있다면 비어있는 값에 다른 사용자의 이름을 set 한다.
                    rInfo.roomNm = ECTKTableDBbase.ShareInstance().roomGetMemberName(rInfo.roomId)
                }

                // Only one-to-one rooms are checked member by member; group rooms are kept
                // whatever their members are.
                if(rInfo.isOneToOneRoomYn.equals("Y",true))
                {
                    val rooms = ECTKTableDBbase.ShareInstance().roomMemberList(rInfo.roomId)
                    for(mInfo in rooms)
                    {
                        //1:1 방에서 userId 가 #ectk 로 시작하는 참여자가 있으면 목록에서 숨긴다.
                        if(mInfo.userId.startsWith("#ectk"))
                        {
                            deleteIdx.add(i)
                        }
                    }
                }
            }
            // Indices were collected in ascending order, so walking deleteIdx backwards removes
            // from the end first and smaller stored positions still point at their rooms. Example:
            // rooms flagged at 1 and 4 are removed as index 4, then 1; removing 1 first would
            // shift the room at 4 down to 3.
            for(i in deleteIdx.indices.reversed())
            {
                for(j in arrRoomsInfos.indices.reversed())
                {
                    if(deleteIdx[i] == j)
                    {
                        arrRoomsInfos.removeAt(j)
                        break
                    }
                }
            }
            deleteIdx.clear()
            // The adapter receives arrRoomsInfos itself, the same list the search filter reads
            // later.
            setAdapterDataBinding(arrRoomsInfos)
        }
    }

    /**
     * Delegates to adapter.clearItem; adapter is lateinit, so onCreateView must have run first.
     */
    fun deSelectRoomsData()
    {
        adapter.clearItem()
    }

    private fun setAdapterDataBinding(arrData: MutableList<EctkDbRoomInfo>)
    {
        adapter.addItem(arrData)
        progressBar.visibility = View.GONE
    }

    private val searchTxtWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // An empty query shows every loaded room with no further check, whereas the friend list
        // also filters by status.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
        {
            newSearchData.clear()
            progressBar.visibility = View.VISIBLE
            if (s.isEmpty())
            {
                newSearchData.addAll(arrRoomsInfos)
            }
            else
            {
                for (rInfo in arrRoomsInfos) {
                    // Because setRoomsInfoDataBinding already copied a non-empty userRoomNm into
                    // roomNm, both choices give the same text for loaded rooms.
                    val title = if(rInfo.userRoomNm.isNotEmpty()) rInfo.userRoomNm else rInfo.roomNm
                    if (SearchChar.matchString(title, s.toString())) {
                        newSearchData.add(rInfo)
                    }
                    else
                    {
                        //만약 roomName 에서 검색이 안된다면 참여 사용자들의 이름에서 검색해야 한다.
                        val rooms = ECTKTableDBbase.ShareInstance().roomMemberList(rInfo.roomId)
                        // This runs a database query for each room whose title missed, on every
                        // keystroke. The break stops at the first matching member, so a room is
                        // added at most once.
                        for(mInfo in rooms)
                        {
                            if(SearchChar.matchString(mInfo.nickNm,s.toString()))
                            {
                                newSearchData.add(rInfo)
                                break
                            }
                        }
                    }
                }
            }
            // Shows the filtered list and hides the progress bar made visible at the top of this
            // method.
            setAdapterDataBinding(newSearchData)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.group_write_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            R.id.msgConfirm ->
            {
                if(adapter.getSelectUsers().size == 0)
                {
                    Toast.makeText(requireActivity(), getString(R.string.no_target_has_been_selected), Toast.LENGTH_SHORT).show()
                }
                else
                {
                    val activity = requireActivity() as DeliveryTabActivity
                    // false marks the room hand-off; the friend fragment passes true to the same
                    // call.
                    activity.checkReplyInsertMessage(false, adapter.getSelectUsers())
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
