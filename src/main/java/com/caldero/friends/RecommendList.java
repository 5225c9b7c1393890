/*
 * Lists users whose friend status is "R" below a header with a search entry and an empty-state
 * notice, and lets the user add one of them as a friend. On each resume, FriendsController loads
 * the friends list with iFLoaded as its callback. That callback copies the users into friendInfo
 * and filters them into arrRecommend, which the adapter reads directly. Adding a user sends a
 * change to status "S" to the server; on success, FriendsController or the local table is updated
 * and the list is reloaded, which again runs through iFLoaded. onDestroy removes the callback.
 */
package com.caldero.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.profile.MemberProfileView;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves both as the ListView item listener and as the click listener for the header's search
 * entry.
 */
public class RecommendList extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * noItemDataLy and subLineView live in the header view and are shown together only when there
     * are no recommendations.
     */
    private LinearLayout progressLy, noItemDataLy;
    private View subLineView;
    private RecommendAdapter adapter;
    /**
     * getCount and getItem read this list, so its contents, not ArrayAdapter's own storage, define
     * the rows.
     */
    private ArrayList<UserInfo> arrRecommend = new ArrayList<>();
    /**
     * Copy of the last loaded friends list with every status, used both for filtering and to
     * confirm that a user still exists before adding them.
     */
    private ArrayList<UserInfo> friendInfo = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_list_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_find_friend));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        ListView recommendList = findViewById(R.id.recommendList);
        progressLy = findViewById(R.id.progressLy);

        // The header is added to the ListView, so every data row sits one position later;
        // onItemClick subtracts that offset.
        View headerView = getLayoutInflater().inflate(R.layout.recommend_header_item, null, false);
        RelativeLayout searchIdLy = headerView.findViewById(R.id.searchIdLy);
        noItemDataLy = headerView.findViewById(R.id.noItemDataLy);
        subLineView = headerView.findViewById(R.id.subLineView);


        recommendList.addHeaderView(headerView);
        adapter = new RecommendAdapter(RecommendList.this);
        recommendList.setAdapter(adapter);
        recommendList.setOnItemClickListener(this);

        searchIdLy.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume reflects friends added from the search or profile screens.
        getUserFriendsInfoDataCommunication();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's callback so the shared controller no longer holds it after
        // teardown.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        super.onDestroy();
    }

    public void getUserFriendsInfoDataCommunication() {
        // Registers iFLoaded and starts loading for the logged-in user; results arrive in
        // friendsListLoaded.
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
    }

    private final FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> arrUserInfo, ArrayList<PlusFriendsInfo> arrPlusInfo, int unReadCnt) {
            // A null user list is ignored and the previous rows stay; otherwise friendInfo is
            // replaced in place and the recommendations are recomputed.
            if(arrUserInfo != null) {
                friendInfo.clear();
                friendInfo.addAll(arrUserInfo);
                getRecommendFriends();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps users with status "R" in loaded order; e.g. statuses [S, R, B, R] yield the second and
     * fourth users. An empty result shows the notice and the divider line.
     */
    public void getRecommendFriends() {
        arrRecommend.clear();
        for (int i = 0; i < friendInfo.size(); i++) {
            if (friendInfo.get(i).status.equals("R")) {
                arrRecommend.add(friendInfo.get(i));
            }
        }
        if (arrRecommend.size() == 0) {
            subLineView.setVisibility(View.VISIBLE);
            noItemDataLy.setVisibility(View.VISIBLE);
        } else {
            subLineView.setVisibility(View.GONE);
            noItemDataLy.setVisibility(View.GONE);
        }
        // ArrayAdapter has no items of its own, so this notify is what makes the ListView read
        // arrRecommend again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchIdLy) {
            startActivity(new Intent(RecommendList.this, SearchFriend.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so data index is position - 1; e.g. tapping position 3 opens
        // arrRecommend[2]. otoId is stored as a string and parsed to long.
        if (position != 0) {
            Intent i = new Intent(RecommendList.this, MemberProfileView.class);
            i.putExtra("otoId", Long.parseLong(arrRecommend.get(position - 1).otoId));
            startActivity(i);
        }
    }

    /**
     * Built with no items, but getCount and getItem are overridden to read arrRecommend.
     */
    private class RecommendAdapter extends ArrayAdapter<UserInfo> {


        public RecommendAdapter(Context context) {
            super(context, R.layout.setting_friends_list_item);
        }

        @Override
        public int getCount() {
            return arrRecommend.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return arrRecommend.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Delegates to ArrayAdapter, which returns the position as the id.
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A new row and Holder are made only when no recycled view is given; otherwise the
            // Holder is read back from the view's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.setting_friends_list_item, null);
                holder = new Holder();

                holder.thumb = convertView.findViewById(R.id.userImg);
                holder.nickNm = convertView.findViewById(R.id.userNm);
                holder.managementLy = convertView.findViewById(R.id.managementLy);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ImageView thumb = holder.thumb;
            TextView nickNm = holder.nickNm;
            LinearLayout managementLy = holder.managementLy;


            // The thumbnail is circle-cropped, with a profile image as placeholder while it loads.
            RequestOptions rep = new RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.btn_pro_01);

            Glide.with(getContext())
                    .load(arrRecommend.get(position).thumbUrl)
                    .apply(rep)
                    .into(thumb);

            // The friend name the user set is shown if present, otherwise the user's nickname.
            if (TextUtils.isEmpty(arrRecommend.get(position).userFriendNm)) {
                nickNm.setText(arrRecommend.get(position).nickNm);
            } else {
                nickNm.setText(arrRecommend.get(position).userFriendNm);
            }

            // Reassigned on each getView because recycled rows would otherwise keep a previous
            // position's listener.
            managementLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's user is captured when tapped, so a reload before the dialog is
                    // confirmed does not change who is added.
                    final UserInfo target = arrRecommend.get(position);
                    Library.showAlertDialog(RecommendList.this, target.nickNm
                            + "님을 친구로 등록 하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressLy.setVisibility(View.VISIBLE);
                            // The request is sent only if target's userId is found in friendInfo,
                            // and break stops after the first match.
                            for(int i=0; i<friendInfo.size(); i++){
                                if(friendInfo.get(i).userId.equals(target.userId)){
                                    RetrofitController.INSTANCE.setChangeFriendStatus(target.userId, "S",
                                            new RetrofitController.RetrofitCallback<String>() {
                                                @Override
                                                public void onSuccess(String json) {
                                                    progressLy.setVisibility(View.GONE);
                                                    try {
                                                        JSONObject object = new JSONObject(json);
                                                        // Only a decoded "success" result updates state and
                                                        // shows the toast; any other result just leaves the
                                                        // overlay hidden.
                                                        if (URLDecoder.decode(object.optString("result"), "UTF-8").equalsIgnoreCase("success")) {
                                                            // When the controller's changeFriendStatus returns
                                                            // false, a user with a positive otoId is also
                                                            // inserted into the local table, and the reload is
                                                            // called with true; otherwise it is called with
                                                            // false.
                                                            if(!FriendsController.ShareInstance().changeFriendStatus(target.userId, "S")){
                                                                long otoId_ = Long.parseLong(target.otoId);
                                                                if(otoId_ > 0)
                                                                    ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo(target.userId, otoId_, target.nickNm, target.introDesc, target.thumbUrl, "S");
                                                                FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), true);
                                                            }else{
                                                                FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
                                                            }

                                                            // The toast shows after either branch, once the
                                                            // reload has been started.
                                                            Toast.makeText(RecommendList.this, "추가 되었습니다.", Toast.LENGTH_LONG).show();
                                                        }
                                                    } catch (Exception e) {
                                                        // A malformed reply is only logged, since the
                                                        // overlay was already hidden at the top of
                                                        // onSuccess.
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int code) {
                                                    Log.e("setChangeUserStatus", "fail code:" + code);
                                                    // Failures and errors only hide the overlay; no
                                                    // message is shown to the user.
                                                    progressLy.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Throwable t) {
                                                    Log.e("setChangeUserStatus", "error:" + t);
                                                    progressLy.setVisibility(View.GONE);
                                                }
                                            });
                                    break;
                                }
                            }
                        }
                    }, null, null, getString(R.string.cancel), null);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class Holder {
        ImageView thumb;
        TextView nickNm;
        LinearLayout managementLy;
    }
}
