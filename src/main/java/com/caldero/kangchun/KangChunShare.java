/*
 * Shows the signed-in user's friends for one piece of content, identified by the "contIdx" intent
 * extra, and lets the user tick friends and send each of them a share message. The friend list
 * arrives through RetrofitController and is copied into originInfo and into the filtered list
 * newSearchData, which the adapter reads; the search box rebuilds newSearchData from originInfo.
 * Ticked friends' otoIds collect in arrSelected. On confirm, checkFriendsRoom and
 * sendKangchunShareMessage walk arrSelected one friend at a time using selectPos. The walk waits
 * on TASatelite callbacks whenever a chat room has to be created first.
 */
package com.caldero.kangchun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.KcBasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.library.SearchChar;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the TASateliteHandler, so room creation and message sending report back through
 * onHttpPacketReceived, onHttpException and onTokenIsNotValid.
 */
public class KangChunShare extends KcBasicActivity implements TASateliteHandler{
    private ProgressDialog progressDialog=null;
    private ShareAdapter sAdapter;
    /**
     * Every friend loaded from the server; search filtering only ever reads this list and never
     * removes from it.
     */
    private final ArrayList<UserInfo> originInfo = new ArrayList<>();
    /**
     * The subset currently shown; the adapter's getCount and getItem read this list directly.
     */
    private final ArrayList<UserInfo> newSearchData = new ArrayList<>();
    /**
     * otoIds of ticked friends, each held at most once, because both the toggle listener and
     * getView check for the id before adding.
     */
    private final ArrayList<Long> arrSelected = new ArrayList<>();
    private LinearLayout progressLy;
    private EditText searchTxt;


    private InputMethodManager imm;
    /**
     * Stays null until the next field's initializer runs, because isScroll is declared first and
     * only gets false through the chained assignment below.
     */
    private Boolean isScroll;
    /**
     * isDataChk blocks a second confirm while the share dialog is open or a send is running;
     * cancel and stopShareSending set it back to false.
     */
    private Boolean isDataChk=isScroll=false;
    private String contIdx = "", shareTxt="";
    private TASatelite satelite;
    /**
     * Index into arrSelected of the friend being processed; it only moves forward, one step per
     * sent message.
     */
    private int selectPos=0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.kangchun_share_layout);

        Intent intent = getIntent();
        contIdx = intent.getStringExtra("contIdx");
        shareTxt = intent.getStringExtra("shareTxt");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.kangchun_actionbar_title_friend_select));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        }


        ListView shareList = (ListView) findViewById(R.id.shareList);
        progressLy = (LinearLayout) findViewById(R.id.progressLy);
        searchTxt = (EditText) findViewById(R.id.searchTxt);
        final LinearLayout searchClearLy =(LinearLayout)findViewById(R.id.searchClearLy);
        searchClearLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTxt.setText("");
            }
        });
        // The watcher filters against originInfo, so typing before the friend list has arrived
        // yields an empty list.
        searchTxt.addTextChangedListener(searChTxtWatcher);
        // The adapter has no backing array of its own; it reads newSearchData, so
        // notifyDataSetChanged is enough to show changes to that list.
        shareList.setAdapter(sAdapter = new ShareAdapter(KangChunShare.this));
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        shareList.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; any other state marks the list as moving, and the
                // toggle listener then ignores check changes fired by recycled rows.
                if (scrollState==0){
                    isScroll = false;
                }
                else {
                    isScroll = true;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        setKangChunFriends(contIdx);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The satelite is created with this activity and kept across resumes; it has to exist
        // before the confirm menu can start a send.
        if (satelite == null) satelite = new TASatelite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any alert or progress dialog still open, so none outlives the activity's window.
        Library.dismissAlertDialog();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
    //친구리스트 가져오기
    private void setKangChunFriends(String _contIdx){
        // The progress layout stays visible until setListAdapter or one of the error paths hides
        // it.
        progressLy.setVisibility(View.VISIBLE);
        hideKeyboard();
        RetrofitController.INSTANCE.getDotongLvFriendList(_contIdx, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // An empty response is ignored with no other change, as is a result other than
                // "success".
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject getDotongLvFriendList = new JSONObject(response);
                        String rtnStr = getDotongLvFriendList.getString("result");
                        if (rtnStr != null && !rtnStr.isEmpty()){
                            if (rtnStr.equalsIgnoreCase("success")){
                                ArrayList<UserInfo> rtnData = new ArrayList<>();
                                JSONArray rList = getDotongLvFriendList.getJSONArray("list");
                                for (int i = 0; i < rList.length(); i++){
                                    JSONObject jObj = rList.getJSONObject(i);
                                    String friendUserId = jObj.getString("friendUserId");
                                    String nickNm = jObj.getString("nickNm");
                                    String introDesc = jObj.getString("introDesc");
                                    String thumb = jObj.getString("thumb");
                                    String otoId = jObj.getString("otoId");
                                    // Every loaded friend gets status "S", which is the value the
                                    // search filter requires.
                                    rtnData.add(new UserInfo(friendUserId,nickNm, introDesc, thumb, "S", otoId));
                                }
                                
                                // setListAdapter, which hides the progress layout, runs only when
                                // at least one friend came back.
                                if (rtnData.size() > 0){
                                    for(int i = 0; i < rtnData.size(); i++){
                                        originInfo.add(rtnData.get(i));
                                        newSearchData.add(rtnData.get(i));
                                    }
                                    setListAdapter();
                                }
                            }
                        }
                    }catch (Exception e){
                        // Malformed JSON or a missing key lands here, so a partly parsed list is
                        // never added.
                        Log.e("getDotongLvFriendList_jsonError", e.toString());
                        progressLy.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("getDotongLvFriendList", "fail code:" + code);
                progressLy.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getDotongLvFriendList", "error:" + t);
                progressLy.setVisibility(View.GONE);
            }
        });
    }
    //로딩 표시를 숨기고 친구 리스트 갱신
    private void setListAdapter(){
        progressLy.setVisibility(View.GONE);
        sAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.group_write_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    private void hideKeyboard(){
        // Uses the search box's window token because that field is the one that may hold keyboard
        // focus.
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.msgConfirm) {
            // While a share is pending or running, further confirm taps do nothing.
            if(!isDataChk){
                if (arrSelected.size() > 0){
                    // Set before the dialog opens, so a quick second tap cannot open another
                    // confirm dialog.
                    isDataChk=true;
                    Library.showAlertDialog(KangChunShare.this,
                            getString(R.string.would_you_like_to_share_kangchun),
                            getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkFriendsRoom();
                                }
                            },
                            null,
                            null,
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel releases the guard; confirm leaves it set and starts
                                    // the send loop.
                                    isDataChk=false;
                                }
                            });
                }
                else {
                    Toast.makeText(KangChunShare.this, getString(R.string.select_person_want_to_share), Toast.LENGTH_SHORT).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
    //친구와 대화방 정보 가져옴
    private void checkFriendsRoom(){
        // Created only once per send run; stopShareSending sets it back to null so a later retry
        // builds a fresh, non-cancelable dialog.
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(KangChunShare.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("메시지 전송중입니다. 잠시만 기다려 주세요.");
            progressDialog.show();
        }
        // A local DB lookup for a room with this friend; -1 means none is stored.
        long roomId = ECTKTableDBbase.ShareInstance().roomChkAndGetRoomId(arrSelected.get(selectPos));
        if (roomId == -1){
            ArrayList<Long> targetId = new ArrayList<>();
            targetId.add(arrSelected.get(selectPos));
            // The new room is requested for two members, the friend and the signed-in user; its
            // reply re-enters through onHttpPacketReceived, which stores the room and calls this
            // method again.
            targetId.add(LoginControl.ShareInstance().getOTOId());
            satelite.doGetOrMakeRoom(OTOControl.getSharedInstance().getToken(false), targetId);
        }else{
            // For example, if arrSelected is [101, 205] and a room with 101 already exists, the
            // message goes out here straight away with selectPos still 0.
            sendKangchunShareMessage(arrSelected.get(selectPos), roomId);
        }
    }
    //친구 대화방에 공유 메시지 전송
    private void sendKangchunShareMessage(long _friendsOtoId, long _roomId){
        for (int i = 0; i < originInfo.size(); i++){
            // Matches the selected otoId back to a loaded friend to get the nickname for the text.
            // Entries with an empty otoId are skipped, since they could never have been selected.
            if (!originInfo.get(i).otoId.equals("") && Long.parseLong(originInfo.get(i).otoId) == _friendsOtoId){
                JSONObject msgData = new JSONObject();
                try{
                    //제목 텍스트에 보낼 메시지
                    msgData.put("msg", "이 강천을 "+originInfo.get(i).nickNm+"님과 함께 읽고 싶어요!!!\n\n" + shareTxt);
                    msgData.put("type", "msgButton"); //제목독통 버튼이 생성될때

                    //버튼생성시 버튼에 따라서 thumb_url, btn_thumb, btn_title, btn_link값이 달라질수 있음.
                    msgData.put("thumb_url", "kangchun");
                    msgData.put("btn_thumb", "kangchun"); //버튼이미지 이미지 명 설정
                    msgData.put("btn_title", "강천 열람하기"); //버튼에 들어갈 텍스트 설정
                    // The deep link carries contIdx so the button in the chat reopens this same
                    // content.
                    msgData.put("btn_link",  "com.ectk.14051501://dotong/?cmd=view&idx="+contIdx); //버튼클릭 시 딥링크 설정.
                    // The last argument gives a short text version of the message alongside
                    // msgData.
                    satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), _roomId, "", 0, msgData, "(이 강천을 "+originInfo.get(i).nickNm+"님과 함게 읽고 싶어요!!!)", true);
                }catch(Exception e){
                    Log.e("KangChunShare_sendMsg_JsonError", e.toString());
                }
            }
        }
        // Moves on even when no loaded friend matched the id, so a stale selection cannot stall
        // the loop.
        selectPos =selectPos + 1;

        // With [101, 205]: after 101, selectPos becomes 1, and 1 <= 1 processes 205. After 205 it
        // becomes 2, and the run ends with "2" in the completion message.
        if (selectPos <= arrSelected.size() - 1) checkFriendsRoom(); // 리스트에 선택된 수 만큼 반복 처리한다.
        else if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
            Library.showAlert(KangChunShare.this, arrSelected.size() + "명에게 공유메시지 전송이 완료 되었습니다.", getString(R.string.confirm),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }
    @Override
    public void onHttpPacketReceived(JSONObject jsonPacket, Object userData) {
        try {
            // A missing "state" or any later parse error goes to the catch block, which stops the
            // send run.
            String state = jsonPacket.getString("state");
            if (state.equals("ok")) {
                String location = jsonPacket.getString("location");
                // Only room-creation replies move the loop forward; other ok packets, such as
                // message-send results, are ignored here.
                if (location.equals("getormakeroom")) {
                    JSONObject data = jsonPacket.getJSONObject("data");
                    long rId=Long.parseLong(data.getString("room_id"));  // 대화방 만들기 서버 통신
                    // Stores the room locally first, so the repeated roomChkAndGetRoomId lookup
                    // can find it instead of asking the server again.
                    ECTKTableDBbase.ShareInstance().roomInsert(rId, "Y", 2, "", "", 0, "");
                    JSONArray rList=data.getJSONArray("users");  // 대화방 멤버
                    for(int i=0;i<rList.length();i++){
                        ECTKTableDBbase.ShareInstance().roomMemberInsert(rId, Long.parseLong(rList.get(i).toString()), "N", "N");
                    }
                    // Runs after every member row is inserted, so the stored count covers the
                    // whole users array.
                    ECTKTableDBbase.ShareInstance().roomMemCntUpdate(rId);
                    // selectPos has not moved, so this retries the same friend, now expected to
                    // have a stored room.
                    checkFriendsRoom();
                }
            } else if ("getormakeroom".equals(jsonPacket.optString("location"))) {
                stopShareSending();
            }
        } catch (Exception e) {
            Log.e("GiftSelectView_Error", e.toString());
            stopShareSending();
        }
    }
    /**
     * Any transport failure on a JSON request ends the run, including one for a message send.
     */
    @Override public void onHttpException(Exception e, JSONObject jsonPacket, String message, Object userData) { stopShareSending(); }
    @Override public void onHttpException(Exception e, TAMultiData files, String message, Object userData) {}
    @Override public void onTokenIsNotValid(JSONObject jsonPacket) { stopShareSending(); }
    //전송 중단 시 진행 표시를 닫고 다시 확인할 수 있게 한다
    private void stopShareSending(){
        // After this, isDataChk is false, so confirm can start again; selectPos is not reset and
        // keeps its value.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
        isDataChk = false;
        Toast.makeText(KangChunShare.this, "메시지 전송에 실패했습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads newSearchData in place of ArrayAdapter's internal list, so the add and remove methods
     * of ArrayAdapter play no part here.
     */
    private class ShareAdapter extends ArrayAdapter<UserInfo> {

        public ShareAdapter(Context context) {
            super(context, R.layout.kangchun_share_list_item);
        }

        @Override
        public int getCount() {
            return newSearchData.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return newSearchData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter's default returns the position itself, so ids are not stable across
            // filtering.
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Rows are reused through the Holder tag, so every view field is set again below for
            // the current position.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.kangchun_share_list_item, null);

                holder = new Holder();
                holder.itemThumb = (ImageView) convertView.findViewById(R.id.itemThumb);
                holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
                holder.itemTgBtn = (ToggleButton) convertView.findViewById(R.id.itemTgBtn);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ImageView itemThumb = holder.itemThumb;
            TextView itemName = holder.itemName;
            ToggleButton itemTgBtn = holder.itemTgBtn;

            // Glide loads the thumbnail, cropped to a circle, and shows the placeholder drawable
            // until it is ready.
            Glide.with(getContext()).load(newSearchData.get(position).thumbUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.btn_pro_01)
                    .into(itemThumb);
            itemName.setText(newSearchData.get(position).nickNm);

            // Set before the checked state is restored below, so that restore also fires this
            // listener. It leaves arrSelected unchanged: checking an id already present adds
            // nothing, and unchecking an absent id removes nothing.
            itemTgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Changes are ignored while the list is scrolling, so flings cannot add or
                    // drop selections.
                    if (!isScroll){
                        if (b == false){ //체크 해제 할때
                            for (int i = 0; i < arrSelected.size(); i++){
                                if (!newSearchData.get(position).otoId.equals("")){
                                    // Compares the boxed Long with a long, which unboxes it, so
                                    // the ids are compared by value.
                                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)){
                                        arrSelected.remove(i);
                                        break;
                                    }
                                }
                            }
                        }else { //체크할때
                            boolean exist = false;
                            for (int i = 0; i < arrSelected.size(); i++){
                                if (!newSearchData.get(position).otoId.equals("")){
                                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)){
                                        exist =true;
                                    }
                                }
                            }

                            // A friend with an empty otoId can be toggled on screen but is never
                            // added, so no room lookup is made for them.
                            if (!exist){
                                if (!newSearchData.get(position).otoId.equals("")){
                                    arrSelected.add(Long.parseLong(newSearchData.get(position).otoId));
                                }
                            }
                        }
                    }
                }
            });

            // The toggle's state comes from arrSelected, not from the recycled view, so a row
            // keeps its tick when it scrolls back into view or the filter changes.
            boolean itemSelectChk = false;
            for (int i = 0; i < arrSelected.size(); i++){
                if (!newSearchData.get(position).otoId.equals("")){
                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)){
                        itemSelectChk = true;
                        itemTgBtn.setChecked(true);
                        break;
                    }
                }
            }
            if (!itemSelectChk){
                itemTgBtn.setChecked(false);
            }
            return convertView;
        }
    }
    /**
     * Caches a row's child views, so getView looks them up only when it inflates a new row.
     */
    private class Holder {
        ImageView itemThumb;
        TextView itemName;
        ToggleButton itemTgBtn;
    }
    //친구리스트 검색
    TextWatcher searChTxtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Rebuilt from originInfo on every keystroke, so deleting characters brings back the
            // entries that were filtered out.
            newSearchData.clear();
            if(charSequence.length() == 0){
                // Empty text restores every friend with status "s", matched without regard to
                // case; otherwise SearchChar.matchString decides whether a nickname matches the
                // typed text.
                for(int n=0; n < originInfo.size(); n++) if(originInfo.get(n).status.equalsIgnoreCase("s")) newSearchData.add(originInfo.get(n));
            }else{
                for(int n=0; n < originInfo.size(); n++){
                    if(originInfo.get(n).status.equalsIgnoreCase("s")){
                        if(SearchChar.matchString(originInfo.get(n).nickNm, charSequence.toString())) newSearchData.add(originInfo.get(n));
                    }
                }
            }
            setListAdapter();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
