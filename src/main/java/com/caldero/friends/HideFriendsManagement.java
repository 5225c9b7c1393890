/*
 * Lists the user's hidden friends (entries whose status is "h") and lets each one be returned to
 * the normal friend list. FriendsController loads the full friend list into friendInfo through the
 * iFLoaded callback, which is registered in onCreate and removed in onDestroy. newSearchData is
 * the filtered subset the adapter shows; both that callback and the search header's text watcher
 * rebuild it. Choosing restore in a row's dialog sends status "S" through RetrofitController and,
 * on success, updates the local controller and drops the row. setListAdapter refreshes the list
 * and decides whether the empty-state text shows.
 */
package com.caldero.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.FriendsController;
import com.caldero.library.LoginControl;
import com.caldero.library.SearchChar;
import com.caldero.tab.TabMainActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class HideFriendsManagement extends BasicActivity {

    /**
     * The rows actually displayed. The adapter reads only this list, never its own ArrayAdapter
     * storage.
     */
    private final ArrayList<UserInfo> newSearchData = new ArrayList<>();
    /**
     * The full friend list from the last load, kept so the search can refilter without reloading.
     */
    private final ArrayList<UserInfo> friendInfo = new ArrayList<>();
    private HideFriendsAdapter adapter;
    private LinearLayout progressLy;
    private TextView titleTxt, hideFriendTxt;

    /**
     * Receives the loaded friends from FriendsController; result2 and cnt are ignored. A null
     * result leaves both lists untouched.
     */
    private final FriendsController.iFriendsListLoaded iFLoaded = (ArrayList<UserInfo> result, ArrayList<PlusFriendsInfo> result2, int cnt) -> {
        if(result != null) {
            friendInfo.clear();
            friendInfo.addAll(result);
            newSearchData.clear();
            // status "h" marks a hidden friend
            for (int i = 0; i < friendInfo.size(); i++) {
                if (friendInfo.get(i).status.equalsIgnoreCase("h")) {
                    newSearchData.add(friendInfo.get(i));
                }
            }
            // If the callback runs before onCreate assigns adapter, the refresh is skipped.
            // onResume, which follows onCreate, then shows the filled list.
            if(adapter != null)
                setListAdapter(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_hide_friends_management_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_hidden_friend_management));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        ListView friendList = (ListView) findViewById(R.id.friendList);
        progressLy = (LinearLayout) findViewById(R.id.progressLy);
        hideFriendTxt = (TextView) findViewById(R.id.hideFriendTxt);
        // The title and search box are a list header rather than part of the layout, so they
        // scroll with the rows.
        View vv = getLayoutInflater().inflate(R.layout.listview_search_header_item, null, false);
        titleTxt = vv.findViewById(R.id.titleTxt);
        EditText searchTxt = vv.findViewById(R.id.searchTxt);

        friendList.addHeaderView(vv);
        searchTxt.addTextChangedListener(searChTxtWatcher);
        titleTxt.setText(R.string.friendlist_friend_title);

        // Registers iFLoaded before starting the load so that the result is delivered to this
        // screen.
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);

        friendList.setAdapter(adapter = new HideFriendsAdapter(HideFriendsManagement.this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so that a load finishing after destroy does not touch this
        // activity's views.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. If no data has arrived yet, the list is empty, the
        // no-hidden-friends text shows and the progress overlay is hidden.
        setListAdapter(false);
    }

    /**
     * The empty-state text appears only when the list is empty outside search mode; an empty
     * search result hides it. For example, a query that matches nothing passes true, so the text
     * stays hidden. Every call also hides the progress overlay, which ends the busy state of a
     * restore request.
     */
    private void setListAdapter(Boolean searchMode) {
        if(newSearchData.size() == 0) {
            if(!searchMode) {
                hideFriendTxt.setVisibility(View.VISIBLE);
            } else
                hideFriendTxt.setVisibility(View.GONE);
        } else
            hideFriendTxt.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        progressLy.setVisibility(View.GONE);
    }

    private class HideFriendsAdapter extends ArrayAdapter<UserInfo> {
        public HideFriendsAdapter(Context context) {
            // Rows are built in getView below, which inflates its own item layout. getCount and
            // getItem read newSearchData rather than the ArrayAdapter's internal list.
            super(context, R.layout.setting_hide_friends_management_layout);
        }

        @Override
        public int getCount() {
            return newSearchData.size();
        }
        @Override
        public UserInfo getItem(int position) { return newSearchData.get(position); }
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            ImageView thumb;
            TextView name;
            LinearLayout managementLy;
            // Uses the view-holder pattern: views are looked up once per inflated row and cached
            // in the tag for recycled rows.
            if(convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_friends_list_item, null);

                holder = new Holder();
                holder.thumb = convertView.findViewById(R.id.userImg);
                holder.name = convertView.findViewById(R.id.userNm);
                holder.managementLy = convertView.findViewById(R.id.managementLy);
                convertView.setTag(holder);
            } else
                holder = (Holder)convertView.getTag();

            thumb = holder.thumb;
            name = holder.name;
            managementLy = holder.managementLy;

            ((RequestBuilder) Glide.with(getContext())
                    .load(newSearchData.get(position).thumbUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.btn_pro_01))
                    .into(thumb);

            // Shows the user's own alias for the friend when one is set, otherwise the friend's
            // nickname. The search filter picks the name the same way.
            if(TextUtils.isEmpty(newSearchData.get(position).userFriendNm))
                name.setText(newSearchData.get(position).nickNm);
            else
                name.setText(newSearchData.get(position).userFriendNm);

            // A new listener is set on each bind so that the captured position matches the row a
            // recycled view is currently showing.
            managementLy.setOnClickListener(v -> {
                final String[] items = {"친구목록으로 복귀", "취소"};

                AlertDialog.Builder builder = new AlertDialog.Builder(HideFriendsManagement.this);
                builder.setTitle(getString(R.string.title_hidden_friend_management));
                builder.setItems(items, (dialog, which) -> {
                    // Index 0 is the restore item. Index 1 (cancel) only closes the dialog.
                    if(which == 0) {
                        progressLy.setVisibility(View.VISIBLE);
                        // Captures the friend object now, so the later removal targets this entry
                        // even if positions shift before the response arrives.
                        final UserInfo friend = newSearchData.get(position);
                        final String friendsId = friend.userId;
                        RetrofitController.INSTANCE.setChangeFriendStatus(friendsId, "S", new RetrofitController.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // The server's result field is URL-decoded and compared
                                    // case-insensitively with "success". Any other value, or a
                                    // JSON error caught below, leaves the row in place and the
                                    // progress overlay showing.
                                    String r = URLDecoder.decode(json.optString("result"), "UTF-8");
                                    if(r.equalsIgnoreCase("success")) {
                                        // The row is removed only if the local controller also
                                        // reports the status change. setListAdapter runs either
                                        // way, which hides the overlay.
                                        if(FriendsController.ShareInstance().changeFriendStatus(friendsId, "S"))
                                            newSearchData.remove(friend);

                                        setListAdapter(false);

                                        ((TabMainActivity) TabMainActivity.tabActivity).getUserFriendsInfoDataCommunication();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code) {
                                // The failure and error paths only log and hide the overlay, so
                                // the row stays listed.
                                Log.e("setChangeUserStatus", "fail code:" + code);
                                progressLy.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Log.e("setChangeUserStatus", "error:" + t);
                                progressLy.setVisibility(View.GONE);
                            }
                        });
                    }
                }).create().show();
            });

            return convertView;
        }
    }

    private class Holder {
        ImageView thumb;
        TextView name;
        LinearLayout managementLy;
    }

    TextWatcher searChTxtWatcher = new TextWatcher() {
        // Rebuilds the visible list from friendInfo on each edit. An empty query restores every
        // hidden friend with the default title. Otherwise it keeps the hidden friends whose
        // displayed name passes SearchChar.matchString and switches to the search title.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newSearchData.clear();
            if(s.length() == 0) {
                for (int j = 0; j < friendInfo.size(); j++) {
                    if (friendInfo.get(j).status.equalsIgnoreCase("h"))
                        newSearchData.add(friendInfo.get(j));
                }
                titleTxt.setText(R.string.friendlist_friend_title);
            } else {
                for (int i = 0; i < friendInfo.size(); i++) {
                    String str = TextUtils.isEmpty(friendInfo.get(i).userFriendNm) ? friendInfo.get(i).nickNm : friendInfo.get(i).userFriendNm;
                    if (friendInfo.get(i).status.equalsIgnoreCase("h") && SearchChar.matchString(str, s.toString()))
                        newSearchData.add(friendInfo.get(i));
                }
                titleTxt.setText(R.string.friendlist_search_title);
            }
            // Search mode is passed even when the query is cleared back to empty. So with no
            // hidden friends, clearing the box leaves the empty-state text hidden.
            setListAdapter(true);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
