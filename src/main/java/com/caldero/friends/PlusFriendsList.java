/*
 * Shows the user's plus-friend list in a RecyclerView. From it the user can subscribe to an
 * unsubscribed entry, stop receiving from a subscribed one, or open a profile. The list first
 * comes from the launching intent and is then reloaded from the server on every onResume. The
 * initial load and each subscribe or unsubscribe request all end in jsonParsingPlusFriend, which
 * rebuilds arrPfInfo in place, sorts it, inserts header rows with otoId 0 and notifies the
 * adapter. The adapter holds the same list object as the activity, so every change must mutate
 * that list rather than replace it.
 */
package com.caldero.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.OnSingleClickListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlusFriendsList extends BasicActivity {

    private RecyclerView plusList;
    private PlusFriendListAdapter mAdapter;
    /**
     * Holds the long-press menu dialog most recently created in bind.
     */
    private AlertDialog dialog;
    /**
     * Overlay shown while a server request is in flight; each success, failure and error path
     * touches it.
     */
    private LinearLayout progressLy;
    /**
     * onCreate replaces this initial empty list with the intent's list before the adapter is
     * built, so from then on only in-place changes to that object reach the screen.
     */
    private ArrayList<PlusFriendsInfo> arrPfInfo = new ArrayList<>();

    // receiveYn 값 기준으로 정렬
    public static final Comparator<PlusFriendsInfo> sortComparatorReceived = new Comparator<PlusFriendsInfo>() {
        @Override
        public int compare(PlusFriendsInfo obj1, PlusFriendsInfo obj2) {
            // Plain String order puts "N" rows before "Y" rows, and Collections.sort is stable, so
            // server order holds within each group; e.g. [Y a, N b, Y c] becomes [N b, Y a, Y c].
            return obj1.receiveYn.compareTo(obj2.receiveYn);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plus_friendslist_layout);

        // The "arrPfInfo" extra becomes the list object the adapter below wraps, so it is shown
        // until the first server reply replaces its contents.
        arrPfInfo = (ArrayList<PlusFriendsInfo>) getIntent().getSerializableExtra("arrPfInfo");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow set here is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tab_select_bg)));

        plusList = findViewById(R.id.plusList);
        progressLy = findViewById(R.id.progressLy);

        mAdapter = new PlusFriendListAdapter(arrPfInfo);
        plusList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes receive states after returning from a profile
        // screen.
        getPlusFriendsData();
    }

    private void unKnownErrorDialog() {
        // Confirming the dialog finishes the activity, so after any failed request the user leaves
        // the screen.
        Library.showAlertDialog(PlusFriendsList.this,
                "알 수 없는 오류가 발생하여 플러스 친구 정보를 가져오지 못하였습니다.\n잠시 후 다시 이용해 주세요.",
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null, null, null, null);
    }

    /**
     * Requests the full list and parses it under the "list" key with otoId 0, so no
     * FriendsController entry is updated by this load.
     */
    private void getPlusFriendsData(){
        progressLy.setVisibility(View.VISIBLE);
        RetrofitController.INSTANCE.getPlusFriendList(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // An empty body is treated like a parse failure. Network failures and errors hide
                // the progress overlay and show the same error dialog.
                if(!TextUtils.isEmpty(json)) {
                    jsonParsingPlusFriend(json, "list", 0);
                }else{
                    unKnownErrorDialog();
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("getPlusFriendList", "fail code:" + code);
                progressLy.setVisibility(View.GONE);
                unKnownErrorDialog();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getPlusFriendList", "error:" + t);
                progressLy.setVisibility(View.GONE);
                unKnownErrorDialog();
            }
        });
    }

    private void setActionBarTitle(int receivedCount){
        // The subscribed count follows the label only when it is above 0; e.g. 3 subscribed gives
        // "플러스 친구 3", and 0 leaves the label with a trailing space.
        getSupportActionBar().setTitle("플러스 친구 " + (receivedCount>0? receivedCount : ""));
    }

    /**
     * isAdd true subscribes and false unsubscribes; the reply carries the refreshed list under
     * "pfList", and pfOtoId lets the parser copy that entry's new receive state into
     * FriendsController.
     */
    private void insertOrDeletePlusFirend(final long pfOtoId, final Boolean isAdd){
        progressLy.setVisibility(View.VISIBLE);
        RetrofitController.INSTANCE.insertDeletePlusFriend(pfOtoId, isAdd, true, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if(!TextUtils.isEmpty(json)) {
                    jsonParsingPlusFriend(json, "pfList", pfOtoId);
                }else{
                    unKnownErrorDialog();
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("insertOrDeletePlusFirend", "fail code:" + code);
                progressLy.setVisibility(View.GONE);
                unKnownErrorDialog();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("insertOrDeletePlusFirend", "error:" + t);
                progressLy.setVisibility(View.GONE);
                unKnownErrorDialog();
            }
        });
    }

    /**
     * One item layout serves two row kinds: header rows (otoId 0) show only a title, and friend
     * rows show thumbnail, name and an add button.
     */
    public class PlusFriendListAdapter extends RecyclerView.Adapter<PlusFriendListAdapter.ViewHolder> {

        private ArrayList<PlusFriendsInfo> mArrPfInfo;

        PlusFriendListAdapter(ArrayList<PlusFriendsInfo> arrPfInfo) {
            // Keeps the activity's list reference, so the parser's edits followed by
            // notifyDataSetChanged are exactly what the rows show.
            mArrPfInfo = arrPfInfo;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.plus_friends_item, parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(mArrPfInfo.get(position));
        }

        @Override
        public int getItemCount() {
            return mArrPfInfo.size();
        }

        /**
         * Holds the views of both row variants; bind decides which block is visible.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView plusFriendsImg;
            TextView plusFriendsNm;
            LinearLayout managementLy;

            LinearLayout itemTitleLy;
            TextView itemTitle;
            LinearLayout itemFriendLy;

            ViewHolder(View itemView){
                super(itemView);
                plusFriendsImg = itemView.findViewById(R.id.plusFriendsImg);
                plusFriendsNm = itemView.findViewById(R.id.plusFriendsNm);
                managementLy = itemView.findViewById(R.id.managementLy);

                itemTitleLy = itemView.findViewById(R.id.itemTitleLy);
                itemTitle = itemView.findViewById(R.id.itemTitle);
                itemFriendLy = itemView.findViewById(R.id.itemFriendLy);
            }

            /**
             * Rows are recycled, so each branch sets the visibility of both blocks and all three
             * listeners are reassigned on every bind, keeping no state from a previous item.
             */
            public void bind(final PlusFriendsInfo item) {
                // Header rows are recognised only by otoId 0, and their nickNm holds the section
                // title.
                if(item.otoId == 0){
                    itemTitleLy.setVisibility(View.VISIBLE);
                    itemFriendLy.setVisibility(View.GONE);
                    itemTitle.setText(item.nickNm);
                }else{
                    itemTitleLy.setVisibility(View.GONE);
                    itemFriendLy.setVisibility(View.VISIBLE);
                    RequestOptions rep = new RequestOptions()
                            .circleCrop()
                            .placeholder(R.drawable.transparent);
                    // The thumbnail is circle-cropped, with a transparent placeholder while
                    // loading and a fallback drawable if loading fails.
                    Glide.with(PlusFriendsList.this)
                            .load(item.thumbNail)
                            .apply(rep)
                            .error(R.drawable.gt_002)
                            .into(plusFriendsImg);
                    plusFriendsNm.setText(item.nickNm);
                    // Subscribed entries hide the add button, and all others show it.
                    if(item.receiveYn.equals("Y")) {
                        managementLy.setVisibility(View.GONE);
                    }else{
                        managementLy.setVisibility(View.VISIBLE);
                    }
                }

                // A tap on the add button sends an add request, and the reply rebuilds and redraws
                // the whole list.
                managementLy.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // 아직 등록하지 않은 플러스 친구만 등록
                        if(item.receiveYn.equals("N"))
                            insertOrDeletePlusFirend(item.otoId, true);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Header rows carry otoId 0, so tapping them does nothing; friend rows
                        // open PlusFriendsHome in PROFILE mode for that otoId.
                        if(item.otoId > 0){
                            Intent intent = new Intent(PlusFriendsList.this, PlusFriendsHome.class);
                            intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE);
                            intent.putExtra("otoId", item.otoId);
                            startActivity(intent);
                        }
                    }
                });

                // 등록된 플러스 친구를 길게 누르면 수신 해제 메뉴 표시
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener returns true in every case, so the long press is consumed
                        // even on rows that show no menu.
                        if(item.receiveYn.equals("Y")){
                            String[] strs = {"메시지 더 이상 받지 않기"};
                            AlertDialog.Builder b = new AlertDialog.Builder(PlusFriendsList.this);
                            b.setTitle(item.nickNm);
                            b.setItems(strs, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the "확인" button sends the unsubscribe request; "취소" has
                                    // no listener and just closes the dialog.
                                    Library.showAlert(PlusFriendsList.this, item.nickNm + "로 부터 전달되는 메시지를 더 이상 받지 않으시겠습니까?", "확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            insertOrDeletePlusFirend(item.otoId, false);
                                        }
                                    }, "취소", null);
                                }
                            });
                            // The created dialog is kept in the activity field before it is shown.
                            dialog = b.create();
                            dialog.show();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Parses a list reply from the server into arrPfInfo. strKey names the array ("list" or
     * "pfList"). otoId picks the entry whose receive state is copied into FriendsController; 0
     * matches no real entry. Any exception, including URL decoding, ends in the error dialog, and
     * so does a non-success result or a reply without the strKey array.
     */
    private void jsonParsingPlusFriend(String json, String strKey, long otoId) {
        // Stays true only if result is success, strKey is present and no exception is thrown.
        boolean isResult = true;
        // Counts server rows only, so the "Y" header added later is not included in the title.
        int receivedCount = 0;
        try {
            JSONObject obj = new JSONObject(json);
            String result = obj.optString("result");
            // result is URL-decoded before the comparison, so an encoded "success" still matches.
            result = URLDecoder.decode(result, "UTF-8");
            // A non-success result or a missing key ends in the error dialog below, so the old
            // list gets no second set of header rows.
            if(result.equalsIgnoreCase("success") && obj.has(strKey)) {
                JSONArray list = obj.getJSONArray(strKey);
                // The list is cleared only after both checks pass; if a later row throws, it holds
                // just the rows before that one and the error path below runs.
                arrPfInfo.clear();
                for(int i = 0; i < list.length(); i++) {
                    JSONObject arrObj = list.getJSONObject(i);
                    String nickNm = arrObj.optString("nickNm");
                    nickNm = URLDecoder.decode(nickNm, "UTF-8");
                    String url = arrObj.optString("url");
                    url = URLDecoder.decode(url, "UTF-8");
                    String urlThumbnail = arrObj.optString("thumb");
                    urlThumbnail = URLDecoder.decode(urlThumbnail, "UTF-8");
                    String introDesc = arrObj.optString("introDesc");
                    introDesc = URLDecoder.decode(introDesc, "UTF-8");
                    String receiveYn = arrObj.optString("receiveYn");
                    receiveYn = URLDecoder.decode(receiveYn, "UTF-8");
                    // A missing otoId yields 0 from optLong.
                    long otoId_ = arrObj.optLong("otoId");
                    String phone = "";
                    // phone stays empty unless the key is present.
                    if(arrObj.has("phone")) {
                        phone = arrObj.getString("phone");
                        phone = URLDecoder.decode(phone, "UTF-8");
                    }
                    // 주소가 없으면 전화번호 사용
                    String address = phone;
                    if(arrObj.has("address")) {
                        address = arrObj.getString("address");
                        address = URLDecoder.decode(address, "UTF-8");
                    }
                    // The last constructor argument is an empty string for every server row.
                    arrPfInfo.add(new PlusFriendsInfo(nickNm, url, urlThumbnail, introDesc, receiveYn, otoId_, address, ""));
                    if(receiveYn.equals("Y")) receivedCount++;
                    if(otoId == otoId_){
                        // 친구목록에 플러스 친구 수신 상태 반영
                        FriendsController.ShareInstance().changePlusFriendsStatus(otoId, receiveYn);
                    }
                }
            }else{
                isResult = false;
            }
        } catch (Exception e) {
            isResult = false;
        }
        if(isResult) {
            // Sorting before any header is inserted groups "N" rows ahead of "Y" rows, which the
            // header insertion below relies on.
            Collections.sort(arrPfInfo, sortComparatorReceived);
            setActionBarTitle(receivedCount);
            progressLy.setVisibility(View.VISIBLE);
            // The all-friends header goes to index 0 with receiveYn "N" and otoId 0.
            arrPfInfo.add(0, new PlusFriendsInfo(getString(R.string.all_plusfriends_title), "", "", "", "N", 0, "", ""));
            // The first "Y" row gets the my-friends header inserted before it; the header also has
            // "Y", so break stops a second insert. E.g. sorted [N a, Y b] becomes [All, N a] +
            // [Mine, Y b]. With no subscribed rows, only the all-friends header exists.
            for(int i = 0; i < arrPfInfo.size(); i++){
                if(arrPfInfo.get(i).receiveYn.equals("Y")){
                    arrPfInfo.add(i, new PlusFriendsInfo(getString(R.string.my_plusfriends_title), "", "", "", "Y", 0, "", ""));
                    break;
                }
            }
            // A full refresh is needed because both the size and the order of the list may have
            // changed.
            mAdapter.notifyDataSetChanged();
            progressLy.setVisibility(View.GONE);
        }else{
            // Failed parsing or a non-success reply shows the dialog, which closes the screen.
            progressLy.setVisibility(View.GONE);
            unKnownErrorDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishes on the toolbar's up arrow, and the call still passes to super.
        if(id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks Library to dismiss its alert dialog as the activity is destroyed.
        Library.dismissAlertDialog();
    }
}
