/*
 * Lets the user pick friends to invite into a chat room, then either returns the picks to the
 * caller or opens a chat screen. onCreate reads the room context from the intent, builds the
 * toolbar, list and search box, and asks FriendsController to load the friend list. The callback
 * keeps in originInfo only friends who are not already in the room, are not the user, and have
 * status "S". newSearchData holds the subset matching the search text and is what the adapter
 * shows. Row toggles add or remove a friend's otoId in arrSelected, and the confirm menu item
 * chooses what to do with that selection from isFirstRoom, oneToOneRoomYn and the selection size.
 */
package com.caldero.groupCreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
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
import com.caldero.application.BasicActivity;
import com.caldero.info.GroupMemberInfo;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.LoginControl;
import com.caldero.library.SearchChar;
import com.caldero.view.GroupView;

import java.util.ArrayList;

public class GroupInvite extends BasicActivity {

    /**
     * Keeps no list of its own: its count and items are read from newSearchData, so changing that
     * list and calling notifyDataSetChanged is how the screen is refreshed.
     */
    private InviteAdapter adapter;

    /**
     * Members already in the room, passed in by the caller; null when no member list was sent,
     * which the code treats as a room with no existing members.
     */
    private ArrayList<GroupMemberInfo> groupUsers;
    /**
     * Every friend who may be invited; search results are always rebuilt from this list.
     */
    private ArrayList<UserInfo> originInfo = new ArrayList<UserInfo>();
    /**
     * The rows currently shown: all of originInfo when the search box is empty, otherwise only the
     * matches.
     */
    private ArrayList<UserInfo> newSearchData = new ArrayList<UserInfo>();
    /**
     * otoIds of the checked friends, kept free of duplicates by the row toggles; setCreateRoomMove
     * later appends existing members and the user's own otoId before passing it on.
     */
    private ArrayList<Long> arrSelected = new ArrayList<Long>();

    private LinearLayout progressLy;
    private EditText searchTxt;
    private InputMethodManager imm;
    /**
     * True while the list is scrolling; toggle changes that arrive then are ignored and leave
     * arrSelected unchanged.
     */
    private Boolean isScroll = false;

    private String oneToOneRoomYn;
    /**
     * Set once a confirm is accepted and never cleared here, so further taps on the confirm item
     * do nothing.
     */
    private Boolean isFirstRoom = false, isDataChk = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_invite_list_layout);

        Intent intent = getIntent();
        oneToOneRoomYn = intent.getStringExtra("oneToOneRoomYn");
        // Unchecked cast of a serializable extra; a missing extra yields null rather than an
        // exception.
        groupUsers = (ArrayList<GroupMemberInfo>) intent.getSerializableExtra("arrGroupMember");
        isFirstRoom = intent.getBooleanExtra("isFirstRoom", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 뒤로가기 버튼, 디폴트로 true만 해도 백버튼이 생김
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("대화상대 초대");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(GroupInvite.this, R.color.tab_select_bg));

        ListView inviteList = findViewById(R.id.inviteList);
        progressLy = findViewById(R.id.progressLy);
        searchTxt = findViewById(R.id.searchTxt);
        LinearLayout searchClearLy = findViewById(R.id.searchClearLy);
        TextView titleTxt = findViewById(R.id.titleTxt);

        adapter = new InviteAdapter(this);
        inviteList.setAdapter(adapter);

        searchClearLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTxt.setText("");
            }
        });

        // Every keystroke rebuilds newSearchData and refreshes the list.
        searchTxt.addTextChangedListener(searChTxtWatcher);
        titleTxt.setText("친구");

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inviteList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so any other state counts as scrolling.
                if(scrollState == 0) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        // The progress view stays visible until the load callback hides it. The callback is
        // registered before loading starts and is removed again in onDestroy.
        progressLy.setVisibility(View.VISIBLE);
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
    }

    private FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> result, ArrayList<PlusFriendsInfo> plusFriends, int cnt) {
            // Both lists are cleared first so a repeated callback does not add the same friends
            // twice.
            originInfo.clear();
            newSearchData.clear();

            if(result != null && result.size() > 0) {
                for(int i = 0; i < result.size(); i++) {
                    boolean isRoomMember = false;
                    // Room membership is matched by userId. For example, if friend "b" is also in
                    // groupUsers, the inner loop stops at that match and "b" is left out.
                    if (groupUsers != null && groupUsers.size() > 0) {
                        for(int c = 0; c < groupUsers.size(); c++) {
                            if(groupUsers.get(c).userId.equals(result.get(i).userId)) {
                                isRoomMember = true;
                                break;
                            }
                        }
                    }

                    if(isRoomMember == false) { // 현재 그룹방에 있는 멤버는 제외
                        // The user's own id is excluded so they cannot invite themselves.
                        if(!result.get(i).userId.equals(LoginControl.ShareInstance().getUserId()) && result.get(i).status.equals("S")) {
                            // 정상(S) 상태인 친구만
                            originInfo.add(result.get(i));
                            newSearchData.add(result.get(i));
                        }
                    }
                    // Hides the progress view and redraws the rows. When the result is null or
                    // empty, only the progress view is hidden and the list stays empty.
                    setListAdapter();
                }
            } else {
                progressLy.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        super.onDestroy();
    }

    /**
     * Sets no new adapter; it hides the loading view and tells the existing adapter that
     * newSearchData changed.
     */
    private void setListAdapter() {
        progressLy.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm_menu, menu);

        // 메뉴 글자 크기 확대
        for (int i=0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // Each title is wrapped in a span that draws it at 1.2 times its normal size.
            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            int end = spanString.length();
            spanString.setSpan(new RelativeSizeSpan(1.2f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(spanString);
        }

        return true;
    }

    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                hideKeyboard();
                finish();
                break;

            case R.id.msgConfirm:
                // For example, a first room with one friend selected and no member list checks for
                // an existing one-to-one room. A first room with two friends selected creates a
                // group. From a one-to-one room a new room is always created. From a group room
                // the selection is returned to the caller.
                if(isDataChk == false) {
                    if(arrSelected.size() > 0) {
                        // 채팅방 생성 및 멤버 초대 가능
                        isDataChk = true;

                        // isFirstRoom - Y  oneToOneRoomYn - Y    최초 단대화버튼 : 1대1, 멤버리스트 초대버튼 : 1대1
                         // isFirstRoom - Y  oneToOneRoomYn - N    최초 단대화버튼 : 그룹
                         // isFirstRoom - N  oneToOneRoomYn - Y    멤버리스트 초대버튼 -> 1대1 -> +해서 그룹채팅방 생성
                         // isFirstRoom - N  oneToOneRoomYn - N    멤버리스트 초대버튼 -> 그룹
                        if(isFirstRoom == true) {
                            if (arrSelected.size() == 1 && groupUsers == null) { // 무조건 Y는 1대1채팅방 (직전1Act)에서 넘어옴
                                chkOneToOneRoom(arrSelected.get(0));
                            } else {
                                // 새로운 채팅방 생성 (그룹채팅방)
                                setCreateRoomMove();
                            }
                        } else {
                           if (oneToOneRoomYn.equals("Y")) { // 1대1채팅방에서 초대 시 채팅방 새로 생성 (+해서 1대1 또는 그룹)
                                setCreateRoomMove();
                           } else { // 그룹채팅방에서 초대할때
                                // 기존의 채팅방에 초대
                                userInvitedRoom();
                            }
                        }
                    } else {
                        Toast.makeText(this, "초대하실 멤버를 선택해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Both handled cases still fall through to the default handling, whose return value
        // becomes the result.
        return super.onOptionsItemSelected(item);
    }


    // 기존 그룹채팅방에 초대
    private void userInvitedRoom() {
        // Joins the selected otoIds with commas, so a selection of 12 and 34 becomes "12,34".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrSelected.size(); i++) {
            if(i > 0) {
                builder.append(",");
            }
            builder.append(arrSelected.get(i));
        }

        Intent intent = new Intent();
        // The result is set before finish so the calling screen receives it with RESULT_OK.
        intent.putExtra("arrAddMemberId", builder.toString()); // 입력값
        setResult(RESULT_OK, intent);

        builder.setLength(0);
        finish();
    }


    // 1대1 기존 채팅방 유무 체크
    // OneToOneRoom이면서 해당 멤버가 1명일때만 1:1채팅 가능!!
    private void chkOneToOneRoom(long targetUserOtoId) {
        // A non-positive otoId is treated as bad user data, and only an error toast is shown.
        if(targetUserOtoId > 0) {
            ECTKTableDBbase tableDB = ECTKTableDBbase.ShareInstance();
            long roomChkId = tableDB.roomChkAndGetRoomId(targetUserOtoId);

            // 기존 방 유무 체크
            if(roomChkId == -1) { // 기존 1대1방 없음
                setCreateRoomMove();
            } else { // 기존 1대1방 있음
                // When this screen was not opened as a first room, the GroupView held in
                // GroupView.viewActivity is closed before the existing room opens.
                if(isFirstRoom == false) { ((GroupView)GroupView.viewActivity).finish(); }
                Intent intent = new Intent(GroupInvite.this, GroupView.class);
                intent.putExtra("MODE", GroupView.MODE.GENERAL); // 최초 한번만 사용 모드 전달
                intent.putExtra("roomId", roomChkId);
                startActivity(intent);
                hideKeyboard();
                finish();
            }
        } else {
            Toast.makeText(this, "사용자 정보 오류가 발생하였습니다.(Error:otoId)", Toast.LENGTH_SHORT).show();
        }
    }

    // 선택 멤버와 기존 멤버, 본인으로 새 채팅방 생성 화면 이동
    private void setCreateRoomMove() {
        // Existing members' otoIds are parsed from strings and appended. For example, selection
        // [5], members "7" and "8", and own id 3 give [5, 7, 8, 3].
        if(groupUsers != null && groupUsers.size() > 0) {
            for (int i = 0; i < groupUsers.size(); i++) {
                arrSelected.add(Long.parseLong(groupUsers.get(i).otoId));
            }
        }

        arrSelected.add(LoginControl.ShareInstance().getOTOId());

        // The current GroupView is closed so the new room screen replaces it. For a first room
        // this happens only when members were passed in.
        if(isFirstRoom == true) {
            if(groupUsers != null && groupUsers.size() > 0) {
                ((GroupView) GroupView.viewActivity).finish();
            }
        } else {
            ((GroupView) GroupView.viewActivity).finish();
        }

        Intent intent = new Intent(this, GroupView.class);
        intent.putExtra("MODE", GroupView.MODE.CREATEROOM); // 최초 한번만 사용 모드 전달
        // The whole list goes to GroupView, which the comment above marks as read only once in
        // CREATEROOM mode.
        intent.putExtra("arrInviteOtoId", arrSelected);
        startActivity(intent);

        hideKeyboard();
        finish();
    }

    // 검색창 키보드 이벤트
    TextWatcher searChTxtWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The filtered list is always rebuilt from originInfo, so deleting characters brings
            // back rows hidden earlier.
            newSearchData.clear();

            if(s.length() == 0) {
                for(int i=0; i<originInfo.size(); i++) {
                    if(originInfo.get(i).status.toUpperCase().equals("S")) {    // 정상 유저
                        newSearchData.add(originInfo.get(i));
                    }
                }
            } else {
                for(int i=0; i<originInfo.size(); i++) {
                    if(originInfo.get(i).status.toUpperCase().equals("S")) {    // 정상 유저
                        // The match uses the friend's own alias for this user if set, otherwise
                        // the nickname, which is the same name the row displays.
                        String keyword = TextUtils.isEmpty(originInfo.get(i).userFriendNm) ? originInfo.get(i).nickNm : originInfo.get(i).userFriendNm;
                        if(SearchChar.matchString(keyword, s.toString())) {
                            newSearchData.add(originInfo.get(i));
                        }
                    }
                }
            }

            setListAdapter(); // 정상 유저 출력
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private class InviteAdapter extends ArrayAdapter<UserInfo> {

        public InviteAdapter(Context context) {
            // No data is handed to the superclass; getCount and getItem below take the place of
            // its storage.
            super(context, R.layout.group_invite_list_item);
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
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the views stored in their tag instead of looking them up again.
            Holder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_invite_list_item, null);

                holder = new Holder();
                holder.thumb = convertView.findViewById(R.id.inviteThumb);
                holder.name = convertView.findViewById(R.id.inviteName);
                holder.btn = convertView.findViewById(R.id.inviteBtn);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ImageView thumb = holder.thumb;
            TextView name = holder.name;
            ToggleButton btn = holder.btn;

            Glide.with(getContext()).load(newSearchData.get(position).thumbUrl)
                    .apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(thumb);

            if(TextUtils.isEmpty(newSearchData.get(position).userFriendNm)) {
                name.setText(newSearchData.get(position).nickNm);
            } else {
                name.setText(newSearchData.get(position).userFriendNm);
            }

            // A new listener is set on every bind, so a recycled button always acts on the friend
            // at its current position.
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isScroll == false) {
                        if (isChecked) { // check true
                            // arrSelected ArrayList<Long> 중복 확인
                            boolean isDup = false;
                            for (int i = 0; i < arrSelected.size(); i++) {
                                // Friends with an empty otoId are skipped, because Long.parseLong
                                // on an empty string would throw NumberFormatException.
                                if(!newSearchData.get(position).otoId.equals("")) {
                                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)) {
                                        isDup = true;
                                        break;
                                    }
                                }
                            }

                            if (!isDup) { // 중복 체크에 없으면더하기
                                if(!newSearchData.get(position).otoId.equals("")) {
                                    arrSelected.add(Long.parseLong(newSearchData.get(position).otoId));
                                }
                            }
                        } else { // check false ( 위치값찾아 arrSelected에서 제거 )
                            for (int i = 0; i < arrSelected.size(); i++) {
                                if(!newSearchData.get(position).otoId.equals("")) {
                                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)) {
                                        arrSelected.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Restores the button from arrSelected when a row is rebound. Because the listener is
            // already set, setChecked fires it. Adding an id that is already present, or removing
            // one that is absent, leaves arrSelected unchanged.
            boolean isDupChk = false;
            for(int i = 0; i < arrSelected.size(); i++) { // 리스트 갱신시 arrSelected에서 위치값찾아 버튼 체크
                if(!newSearchData.get(position).otoId.equals("")) {
                    if (arrSelected.get(i) == Long.parseLong(newSearchData.get(position).otoId)) {
                        isDupChk = true;
                        btn.setChecked(true);
                        break;
                    }
                }
            }

            if(isDupChk == false) {
                btn.setChecked(false);
            }

            return convertView;
        }

    }

    /**
     * Caches a row's three child views in the row's tag.
     */
    private class Holder {
        ImageView thumb;
        TextView name;
        ToggleButton btn;
    }

}
