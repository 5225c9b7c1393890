/*
 * Shows a searchable, multi-select friend list and hands the chosen users to DeliveryTabActivity.
 * onCreateView reads friends from the local table, sorts them by name and puts the signed-in user
 * at index 0. The result is bound to DeliveryFriendsAdapter. Each edit of searchTxt rebuilds
 * newSearchData from that full list, keeping entries whose status is "s" and, for a non-empty
 * query, whose nickname matches. The confirm menu item passes the adapter's selection to the
 * activity with the flag true.
 */
package com.caldero.delivery.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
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
import com.caldero.delivery.adapter.DeliveryFriendsAdapter
import com.caldero.info.UserInfo
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.SearchChar

class DeliveryFriendsFragment : Fragment()
{
    /**
     * Full friend list rebuilt in setFriendsDataBinding for each view, with the signed-in user at index 0;
     * the search filter always reads from this list.
     */
    private val arrFriendsInfos = mutableListOf<UserInfo>()
    /**
     * Scratch list that is cleared and refilled on every keystroke with the filtered subset of
     * arrFriendsInfos, so results never carry over from one query to the next.
     */
    private val newSearchData = mutableListOf<UserInfo>()
    private lateinit var progressBar: ProgressBar
    private lateinit var searchTxt: AppCompatEditText
    private lateinit var imm: InputMethodManager
    private lateinit var adapter: DeliveryFriendsAdapter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, so the
        // confirm action would never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.delivery_list_layout, container, false)
        view.findViewById<LinearLayout>(R.id.lineLy).visibility = View.GONE
        progressBar = view.findViewById(R.id.progressBar)
        searchTxt = view.findViewById(R.id.searchTxt)
        searchTxt.hint = "\uce5c\uad6c \uac80\uc0c9"
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = DeliveryFriendsAdapter()
        recyclerView.adapter = adapter

        imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Clearing the text fires searchTxtWatcher with an empty query, which brings back the
        // unfiltered list.
        view.findViewById<LinearLayout>(R.id.searchClearLy).setOnClickListener { searchTxt.setText("") }
        searchTxt.addTextChangedListener(searchTxtWatcher)
        // The load runs synchronously on each view creation, so the list is bound before the view
        // is returned.
        setFriendsDataBinding()
        return view
    }

    private val searchTxtWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Both branches keep only entries whose status equals "s" ignoring case, and a non-empty
        // query also needs SearchChar.matchString on nickNm. The progress bar is made visible here
        // and hidden again by setAdapterDataBinding at the end of the same call.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
        {
            newSearchData.clear()
            progressBar.visibility = View.VISIBLE
            if (s.isEmpty())
            {
                for (fInfo in arrFriendsInfos)
                {
                    if(fInfo.status.equals("s",true)) {
                        newSearchData.add(fInfo)
                    }
                }
            }
            else
            {
                for (fInfo in arrFriendsInfos) {
                    if(fInfo.status.equals("s",true)) {
                        if(SearchChar.matchString(fInfo.nickNm, s.toString()))
                        {
                            newSearchData.add(fInfo)
                        }
                    }
                }
            }
            setAdapterDataBinding(newSearchData)
        }
    }

    private fun setFriendsDataBinding()
    {
        val list = ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("S", "")
        arrFriendsInfos.clear()
        arrFriendsInfos.addAll(list)
        // Sorting happens before the signed-in user is inserted, so that entry stays at index 0
        // instead of being placed by name.
        arrFriendsInfos.sortWith(Library.sortComparatorName)

        //내 정보를 맨 앞에 추가한다
        arrFriendsInfos.add(0, UserInfo(
                LoginControl.ShareInstance().userId,
                LoginControl.ShareInstance().nickNm,
                LoginControl.ShareInstance().introDesc,
                LoginControl.ShareInstance().userThumbUrl,
                "S",
                LoginControl.ShareInstance().otoId.toString()))
        
        setAdapterDataBinding(arrFriendsInfos)
    }

    /**
     * Public hook that only delegates to adapter.clearItem; adapter is lateinit, so onCreateView
     * must have run first.
     */
    fun deSelectFriendsData()
    {
        adapter.clearItem()
    }

    /**
     * The filter passes newSearchData, the same list instance every time, while
     * setFriendsDataBinding passes arrFriendsInfos.
     */
    private fun setAdapterDataBinding(arrData: MutableList<UserInfo>)
    {
        adapter.addItem(arrData)
        progressBar.visibility = View.GONE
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
                // getSelectUsers is read once for the emptiness check and again for the hand-off;
                // an empty selection only shows a toast.
                if(adapter.getSelectUsers().size == 0)
                {
                    Toast.makeText(requireActivity(), getString(R.string.no_target_has_been_selected), Toast.LENGTH_SHORT).show()
                }
                else
                {
                    val activity = requireActivity() as DeliveryTabActivity
                    // The true flag sets this friend hand-off apart from DeliveryRoomsFragment,
                    // which passes false. requireActivity throws when detached, and the cast
                    // requires the host to be DeliveryTabActivity.
                    activity.checkReplyInsertMessage(true,adapter.getSelectUsers())
                }
            }
        }
        // The super result is returned for every item, msgConfirm included.
        return super.onOptionsItemSelected(item)
    }
}
