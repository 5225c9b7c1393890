/*
 * Searches for another member by the id or phone number typed into searchTxt, shows at most one
 * result card, and lets the user register that member as a friend. Pressing msgConfirm calls
 * getSearchFriendInfo, which copies the reply into the search* fields, fills the card and begins a
 * friends-list load. iFLoaded receives that list and decides whether the add button managementLy
 * is shown. Tapping managementLy asks for confirmation, calls setRegisterFriend and reloads the
 * list. Any edit of the search text clears the result, and onResume re-runs the list check while a
 * result is shown.
 */
package com.caldero.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * One listener serves the result card, the add button and the search button, and onClick
 * dispatches on the view id.
 */
public class SearchFriend extends BasicActivity implements View.OnClickListener {

    private View searchFriendLy;
    private ImageView userImg;
    private TextView userNm;
    private LinearLayout managementLy;
    /**
     * isExist becomes true when the result is the user themself or an existing friend with status
     * "S". addFrieds forces that outcome after a registration whose status change had to be
     * inserted locally. Both are reset before each new list check.
     */
    private Boolean addFrieds = false,isExist = false;
    private EditText searchTxt;
    private LinearLayout mentLy,progressLy, noItemDataLy;

    /**
     * These fields hold the last successful result, and the card click and the add action read
     * them. The watcher resets only searchId and searchOtoId, so nickname, thumb and intro keep
     * their old text until the next result.
     */
    String searchId = "";
    String searchNickNm = "";
    String searchThumb = "";
    String searchIntro = "";
    /**
     * Becomes 0 on any text edit, and iFLoaded compares it with the user's own otoId.
     */
    private long searchOtoId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("친구 검색");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));


        searchFriendLy = findViewById(R.id.searchFriendLy);
        userImg = (ImageView)findViewById(R.id.userImg);
        userNm = (TextView)findViewById(R.id.userNm);
        managementLy = (LinearLayout) findViewById(R.id.managementLy);
        searchTxt = (EditText) findViewById(R.id.searchTxt);
        mentLy = (LinearLayout)findViewById(R.id.mentLy);
        progressLy = (LinearLayout) findViewById(R.id.progressLy);
        noItemDataLy = (LinearLayout) findViewById(R.id.noItemDataLy);
        Button msgConfirm = (Button) findViewById(R.id.msgConfirm);


        searchFriendLy.setBackgroundColor(getResources().getColor(R.color.white));
        searchFriendLy.setOnClickListener(this);
        managementLy.setOnClickListener(this);
        msgConfirm.setOnClickListener(this);
        // The watcher hides a stale result as soon as the query changes.
        searchTxt.addTextChangedListener(searChTxtWatcher);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the controller from calling iFLoaded, which touches this activity's
        // views, after destruction; any dialog still showing is dismissed as well.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        Library.dismissAlertDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Opens the profile of the last found member by otoId, which is 0 if the text was edited
        // since.
        if(v.getId() == R.id.searchFriendLy){
            Intent profileIntent = new Intent(SearchFriend.this, MemberProfileView.class);
            profileIntent.putExtra("otoId", searchOtoId);
            startActivity(profileIntent);

        }else if(v.getId() == R.id.managementLy){
            // Only the confirm button's listener sends the request; the cancel label is passed
            // with a null listener.
            Library.showAlertDialog(this, searchNickNm + "님을 친구로 등록하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressLy.setVisibility(View.VISIBLE);
                    RetrofitController.INSTANCE.setRegisterFriend(searchId, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            progressLy.setVisibility(View.GONE);
                            String result = "";
                            try {
                                JSONObject jObject = new JSONObject(data);
                                // The result is URL-decoded and compared case-insensitively. Any
                                // other value changes nothing beyond hiding the progress layout.
                                result = URLDecoder.decode(jObject.optString("result"), "UTF-8");
                                if (result.equalsIgnoreCase("success")) {
                                    //친구업데이트
                                    if(!FriendsController.ShareInstance().changeFriendStatus(searchId, "S")){
                                        ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo(searchId, searchOtoId, searchNickNm, searchIntro, searchThumb, "S");
                                        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), true);
                                        addFrieds = true;
                                    }
                                    // This load with the false flag runs after every successful
                                    // registration, so iFLoaded re-evaluates the button either
                                    // way.
                                    FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
                                    managementLy.setVisibility(View.GONE);
                                    Toast.makeText(SearchFriend.this, "추가 되었습니다.", Toast.LENGTH_LONG).show();
                                    // Hides the keyboard that may still be open from typing the
                                    // query.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                // Parse or decode errors are only printed, and the progress layout
                                // is already hidden.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            // On failure or error the progress layout is hidden and a generic
                            // error toast is shown.
                            Log.e("setRegisterFriend", "fail code:" + code);
                            progressLy.setVisibility(View.GONE);
                            Toast.makeText(SearchFriend.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.e("setRegisterFriend", "error:" + t);
                            progressLy.setVisibility(View.GONE);
                            Toast.makeText(SearchFriend.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, null, null, getString(R.string.cancel), null);
        }else if(v.getId() == R.id.msgConfirm){
            // Whitespace-only input is rejected, but the text is sent untrimmed, so "  abc " goes
            // to the server with its spaces.
            if (searchTxt.getText().toString().trim().length() > 0){
                progressLy.setVisibility(View.VISIBLE);
                RetrofitController.INSTANCE.getSearchFriendInfo(searchTxt.getText().toString(), new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        progressLy.setVisibility(View.GONE);
                        // An empty body shows an error toast. Any other body hides the hint layout
                        // mentLy before parsing.
                        if(!TextUtils.isEmpty(data)) {
                            mentLy.setVisibility(View.GONE);

                            try {
                                JSONObject jObject = new JSONObject(data);
                                String result = URLDecoder.decode(jObject.optString("result"),"UTF-8");
                                if(result.equalsIgnoreCase("success")){
                                    noItemDataLy.setVisibility(View.GONE);
                                    searchFriendLy.setVisibility(View.VISIBLE);
                                    // A field is overwritten only when the reply contains it, so
                                    // an absent "intro" leaves the previous search's intro in
                                    // place.
                                    if (jObject.has("nickNm")) {
                                        searchNickNm = URLDecoder.decode(jObject.optString("nickNm"),"UTF-8");
                                    }
                                    if (jObject.has("thumb")) {
                                        searchThumb = URLDecoder.decode(jObject.optString("thumb"),"UTF-8");
                                    }
                                    if (jObject.has("userId")) {
                                        searchId = URLDecoder.decode(jObject.optString("userId"),"UTF-8");
                                    }
                                    if (jObject.has("intro")) {
                                        searchIntro = URLDecoder.decode(jObject.optString("intro"),"UTF-8");
                                    }
                                    if (jObject.has("otoId")) {
                                        // optLong yields 0 when "otoId" cannot be read as a
                                        // number.
                                        searchOtoId = jObject.optLong("otoId");
                                    }

                                    // Both flags are cleared before the list load so iFLoaded
                                    // judges this result afresh.
                                    addFrieds = false;
                                    isExist = false;

                                    // The application context keeps the load independent of this
                                    // activity. The placeholder shows until the circle-cropped
                                    // thumb arrives.
                                    Glide.with(getApplicationContext()).load(searchThumb).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(userImg);
                                    // The name shown comes from the local table's
                                    // getCompareNickNm, given the found id and the server
                                    // nickname.
                                    userNm.setText(ECTKTableDBbase.ShareInstance().getCompareNickNm(searchId, searchNickNm));

                                    // The add button's visibility is settled only when iFLoaded
                                    // receives this list.
                                    FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
                                }else{
                                    // Any non-success result shows the empty-result layout instead
                                    // of the card.
                                    noItemDataLy.setVisibility(View.VISIBLE);
                                    searchFriendLy.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SearchFriend.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.e("getSearchFriendInfo", "fail code:" + code);
                        progressLy.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("getSearchFriendInfo", "error:" + t);
                        progressLy.setVisibility(View.GONE);
                    }
                });
            }else {
                // A toast asks the user to type something first.
                Toast.makeText(SearchFriend.this, "아이디 또는 휴대폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    TextWatcher searChTxtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Every change, including each typed character, drops the current result and shows the
            // hint layout again.
            isExist = false;
            searchId = "";
            searchOtoId = 0;
            mentLy.setVisibility(View.VISIBLE);
            noItemDataLy.setVisibility(View.GONE);
            searchFriendLy.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Decides from the loaded friends list whether the found member can still be added. Only the
     * first list, of UserInfo, is read.
     */
    private  final FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> arrayList, ArrayList<PlusFriendsInfo> arrayList1, int i) {

            // A result that is the user, matched by userId or by otoId, cannot be added. addFrieds
            // short-circuits the list scan after a local insert.
            if(searchId.equals(LoginControl.ShareInstance().getUserId()) || searchOtoId == LoginControl.ShareInstance().getOTOId() || addFrieds) {
                isExist = true; //내 자신을 친구추가 못한다.
            }else{
                if(arrayList != null && arrayList.size() > 0){
                    // The first entry whose userId equals searchId decides and ends the scan. Any
                    // status other than "S" leaves isExist false, so the button is shown. With no
                    // matching entry, or a null or empty list, the button is shown.
                    for(int cnt = 0; cnt < arrayList.size(); cnt++){
                        if(arrayList.get(cnt).userId.equals(searchId)) {
                            if(arrayList.get(cnt).status.equals("S")) {
                                isExist = true;
                            }
                            break;
                        }
                    }
                }
            }
            if (isExist) {
                managementLy.setVisibility(View.GONE);
            } else {
                managementLy.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only while a result card is visible and the query is non-empty, for
        // example after coming back from the profile view. The list is reloaded so the add button
        // matches it.
        if(searchFriendLy.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(searchTxt.getText().toString())) {
            addFrieds = false;
            isExist = false;
            FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
        }
    }
}
