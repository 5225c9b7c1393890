/*
 * Lets the user pick who receives a goods item (a friend, or themselves when gifting), then either
 * sends that person a request message in a one-to-one chat room or opens the payment screen. The
 * friend list arrives through a FriendsController callback that fills originInfo, and the search
 * box filters it into newSearchData, which the adapter renders. Taps on a row or on the self row
 * set the shared selection fields. The confirm menu item looks up a local room; if none exists it
 * asks the server to create one and resumes from onHttpPacketReceived with the returned roomId.
 */
package com.caldero.gift;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.info.GoodsInfo;
import com.caldero.info.PlusFriendsInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.library.SearchChar;
import com.caldero.view.GroupView;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftSelectView  extends BasicActivity implements AdapterView.OnItemClickListener, TASateliteHandler {

    /**
     * ASK sends a request message to the chosen friend; PRESENT opens the payment page. The mode
     * also sets the toolbar title and whether the self row is shown.
     */
    public enum GIFT_MODE{
        ASK,
        PRESENT;
    }
    /**
     * Read from the "mode" intent extra in onCreate and checked again after the room is resolved.
     */
    public GIFT_MODE currentMODE;

    private EditText searchTxt;
    private ImageView mySelectImg;
    private GoodsInfo goodsInfo;
    private InputMethodManager imm;
    private GiftFriendsAdapter adapter;
    /**
     * originInfo holds every friend who passed the load filter; newSearchData holds the subset
     * that matches the current search text, and it is the only list the adapter reads.
     */
    private ArrayList<UserInfo> originInfo = new ArrayList<>();
    private ArrayList<UserInfo> newSearchData = new ArrayList<>();

    private ImageView myThumb;
    private TextView myNm;

    /**
     * Zero means nothing is selected yet; the confirm action checks for this value before doing
     * anything.
     */
    private long selectedOtoId = 0; //보내고자 하는 사람의 otoId
    private String selectUserNm = ""; //보내고자 하는 사람의 이름
    private String selectUserId = ""; //보내고자 하는 사람의 userId

    /**
     * True when the user picked themselves; getView then draws every friend row unchecked,
     * whatever selectedOtoId holds.
     */
    private Boolean isMySeleted = false;

    private LinearLayout progressLy;

    /**
     * Set only just before leaving for the chat room, so a late friend-list callback no longer
     * refreshes this screen's list.
     */
    private Boolean isFinished = false;

    /**
     * Holds -1 when the local table has no room, which triggers a server request. Otherwise it is
     * filled from the table or from the server response.
     */
    private long roomId = 0; //보내고자 하는 사람과의 roomId
    /**
     * Created lazily in onResume, so it exists before the options menu can trigger a room or
     * message request.
     */
    private TASatelite satelite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_select_list_layout);
        // The goods object is later used to build the request message and is passed on to the
        // payment page.
        goodsInfo = (GoodsInfo)getIntent().getSerializableExtra("goods");
        currentMODE = (GIFT_MODE) getIntent().getSerializableExtra("mode");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String title = (currentMODE==GIFT_MODE.ASK) ? "친구 선택" : "선물 받을 친구 선택";
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));

        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        ListView listView = (ListView) findViewById(R.id.selectList);

        progressLy = (LinearLayout) findViewById(R.id.progressLy);

        // The header holds the search box and the self row. Adding it as a list header shifts
        // every friend row down by one position.
        View header = getLayoutInflater().inflate(R.layout.tab_gift_select_header_layout, null, false);
        searchTxt = (EditText)header.findViewById(R.id.searchTxt);
        searchTxt.setHintTextColor(getResources().getColor(R.color.edit_hint_txt_color));
        LinearLayout lineLy = (LinearLayout) header.findViewById(R.id.lineLy);
        LinearLayout myLy = (LinearLayout) header.findViewById(R.id.myLy);
        myThumb = (ImageView) header.findViewById(R.id.myThumb);
        myNm = (TextView) header.findViewById(R.id.myNm);
        mySelectImg = (ImageView) header.findViewById(R.id.mySelectImg);

        // In ASK mode the user can only ask others, so the self row and its divider are hidden.
        if(currentMODE == GIFT_MODE.ASK){
            lineLy.setVisibility(View.GONE);
            myLy.setVisibility(View.GONE);
        }

        // The watcher rebuilds newSearchData on every text change.
        searchTxt.addTextChangedListener(searChTxtWatcher);

        adapter = new GiftFriendsAdapter();

        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        mySelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting yourself takes the ids and name from the login session. The list is
                // refreshed so that any checked friend row turns off.
                isMySeleted = true;
                selectedOtoId = LoginControl.ShareInstance().getOTOId();
                selectUserId = LoginControl.ShareInstance().getUserId();
                selectUserNm = LoginControl.ShareInstance().getNickNm();
                mySelectImg.setImageResource(R.drawable.ic_check_on);
                adapter.notifyDataSetChanged();
            }
        });

        // Registers iFLoaded before starting the load, because the result is delivered only
        // through that callback. onDestroy removes it again.
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false);
    }

    /**
     * Called after newSearchData changes. It also hides the progress layout that is visible while
     * the list loads.
     */
    private void setListAdapter(){
        adapter.notifyDataSetChanged();
        progressLy.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that the self row shows the current session thumbnail and
        // nickname.
        Glide.with(this).load(LoginControl.ShareInstance().getUserThumbUrl()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(myThumb);
        myNm.setText(LoginControl.ShareInstance().getNickNm());

        if (satelite == null) {
            satelite = new TASatelite(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the controller no longer holds a reference to this
        // activity's callback.
        FriendsController.ShareInstance().removeCallbck(iFLoaded);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if(newSearchData.size() > 0 && position > 0) {
            // otoId is stored as a string; Long.parseLong throws NumberFormatException if it is
            // not numeric.
            selectedOtoId = Long.parseLong(newSearchData.get(position - 1).otoId);
            selectUserId = newSearchData.get(position-1).userId;
            selectUserNm = newSearchData.get(position - 1).nickNm;
            isMySeleted = false;
            // Choosing a friend clears the self selection and its check image.
            mySelectImg.setImageResource(R.drawable.ic_check_off);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById calls.
     */
    private class Holder{
        ImageView thumb;
        TextView name;
        ImageView btn;
    }

    /**
     * Overrides getCount and getItem to read newSearchData instead of ArrayAdapter's own storage,
     * so callers must change that list and then call notifyDataSetChanged.
     */
    private class GiftFriendsAdapter extends ArrayAdapter<UserInfo>{

        public GiftFriendsAdapter() {
            super(GiftSelectView.this, R.layout.group_invite_list_item);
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
            View view = convertView;
            Holder holder;

            // Inflates a new row only when the ListView has no recycled view to offer.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.tab_gift_select_list_itme_layout, null);

                holder = new Holder();
                holder.thumb = (ImageView)view.findViewById(R.id.itemThumb);
                holder.name = (TextView)view.findViewById(R.id.itemName);
                holder.btn = (ImageView) view.findViewById(R.id.itemChkImg);
                view.setTag(holder);
            }
            else{
                holder = (Holder)view.getTag();
            }

            ImageView thumb = holder.thumb;
            TextView name = holder.name;
            ImageView btn = holder.btn;

            Glide.with(getContext()).load(newSearchData.get(position).thumbUrl).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(thumb);

            // Shows the name the user gave this friend when one is set, and otherwise the friend's
            // own nickname.
            name.setText(TextUtils.isEmpty(newSearchData.get(position).userFriendNm)? newSearchData.get(position).nickNm :newSearchData.get(position).userFriendNm);

            // At most one row is checked: the one whose parsed otoId equals selectedOtoId. No row
            // is checked while the self row is selected.
            if(isMySeleted){
                btn.setImageResource(R.drawable.ic_check_off);
            }
            else{
                if(selectedOtoId == Long.parseLong(newSearchData.get(position).otoId)){
                    btn.setImageResource(R.drawable.ic_check_on);
                }
                else{
                    btn.setImageResource(R.drawable.ic_check_off);
                }
            }
            return view;
        }
    }

    private FriendsController.iFriendsListLoaded iFLoaded = new FriendsController.iFriendsListLoaded() {
        @Override
        public void friendsListLoaded(ArrayList<UserInfo> userList, ArrayList<PlusFriendsInfo> plusList, int code) {
            // Both lists are rebuilt from scratch on each callback. Only friends other than the
            // current user with status exactly "S" are kept.
            originInfo.clear();
            newSearchData.clear();

            // When userList is null both lists stay empty, and setListAdapter is not called.
            if (userList != null) {
                for (int i = 0; i < userList.size(); i++) {
                    if(!userList.get(i).userId.equals(LoginControl.ShareInstance().getUserId())) {
                        if (userList.get(i).status.equals("S")) {
                            originInfo.add(userList.get(i));
                            newSearchData.add(userList.get(i));
                        }
                    }
                }

                if(!isFinished) {
                    GiftSelectView.this.setListAdapter();
                }
            }
        }
    };

    TextWatcher searChTxtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //여기서는 특정 동작을 하지 않습니다.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change rebuilds the visible list from originInfo. An empty query restores every
            // friend whose status is "s" or "S".
            newSearchData.clear();
            if (s.length() == 0) {
                for (int i = 0; i < originInfo.size(); i++) {
                    if(originInfo.get(i).status.equalsIgnoreCase("s")){
                        newSearchData.add(originInfo.get(i));
                    }
                }
            } else {
                for (int i = 0; i < originInfo.size(); i++) {
                    // Matches against the same name the row displays (the friend name, else the
                    // nickname), delegating the comparison to SearchChar.matchString.
                    if (originInfo.get(i).status.equalsIgnoreCase("s") && SearchChar.matchString(TextUtils.isEmpty(originInfo.get(i).userFriendNm) ? originInfo.get(i).nickNm : originInfo.get(i).userFriendNm, s.toString())) {
                        newSearchData.add(originInfo.get(i));
                    }
                }
            }
            GiftSelectView.this.setListAdapter();
        }

        @Override
        public void afterTextChanged(Editable s) {
            //여기서는 특정 동작을 하지 않습니다.
        }
    };

    private void hideKeyboard(){
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that contains the msgConfirm item handled below.
        getMenuInflater().inflate(R.menu.gift_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Hides the soft keyboard before closing so it does not stay open over the previous
            // screen.
            case android.R.id.home:
                hideKeyboard();
                finish();
                break;
            case R.id.msgConfirm:
                // selectedOtoId is still 0 until a friend or the self row is chosen.
                if(selectedOtoId == 0){
                    Toast.makeText(this, "전달할 대상을 선택해 주세요.", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Checks whether a local room already exists with the selected person.
                    roomId = ECTKTableDBbase.ShareInstance().roomChkAndGetRoomId(selectedOtoId);

                    // With no local room, it requests one for the recipient and the current user.
                    // The reply is asynchronous and handled in onHttpPacketReceived under location
                    // "getormakeroom", which then runs the mode step.
                    if(roomId == -1) {
                        ArrayList<Long> tmp = new ArrayList<>();
                        tmp.add(selectedOtoId);
                        tmp.add(LoginControl.ShareInstance().getOTOId());
                        satelite.doGetOrMakeRoom(OTOControl.getSharedInstance().getToken(false), tmp);
                    }
                    else{
                        // A known room lets the mode-specific step run right away.
                        if(currentMODE == GIFT_MODE.ASK){
                            messageDelivered();
                        }
                        else if(currentMODE == GIFT_MODE.PRESENT){
                            movePaymentPage();
                        }
                    }
                    hideKeyboard();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a "msgButton" payload with the message, image and button fields, serialized as a
     * string; returns an empty string on JSONException.
     */
    public String toJSON(String message, String image, String button_thumb, String button_title, String button_link) {
        JSONObject message_button = new JSONObject();

        try {
            message_button.put("type", "msgButton");
            message_button.put("msg", message);
            message_button.put("thumb_url", image);
            message_button.put("btn_thumb", button_thumb);
            message_button.put("btn_title", button_title);
            message_button.put("btn_link", button_link);

            return message_button.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void messageDelivered(){
        // The text combines the current user's nickname with the goods' exChange and goodsNm
        // fields.
        String msg = "[선물가게]" + "\n" + LoginControl.ShareInstance().getNickNm() + "님께서 " + goodsInfo.exChange + ":" + goodsInfo.goodsNm + " " +"을(를) 간절히 원하고 있습니다. 지금 바로 선물해 보세요!";
        // The deep link carries goodsCd so the recipient's button can open this item.
        String linkDeep = "com.ectk.14051501://gift/?cmd=ask&goodsCd=" + goodsInfo.goodsCd;

        JSONObject json = null;
        String safeMsg = "";
        // Parses the string from toJSON back into an object. If toJSON returned "", parsing fails,
        // json stays null and safeMsg stays empty, but the send below still runs.
        try {
            String tmp = toJSON(msg, goodsInfo.thumbNail, "gift", "보러가기", linkDeep);
            json = new JSONObject(tmp);
            safeMsg = json.getString("msg");
        }
        catch (Exception e) { }

        // Sends into roomId, taken from the local lookup or the server reply. Success comes back
        // as location "sendmessage".
        satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0, json, safeMsg, true);
    }

    private void movePaymentPage(){
        // Hands the goods and the recipient's ids and name to the payment page, then finishes this
        // screen.
        Intent intent = new Intent(this, PaymentsPage.class);
        //여기에 데이터 전달
        intent.putExtra("goodsInfo", goodsInfo);
        intent.putExtra("receiveOtoId", selectedOtoId);
        intent.putExtra("receiveUserId", selectUserId);
        intent.putExtra("receiveUserNickNm", selectUserNm);
        startActivity(intent);
        finish();
    }

    @Override
    public void onHttpPacketReceived(JSONObject dataObj, Object info) {
        try {
            // Only replies with state "ok" are handled. The location field tells whether this is
            // the room reply or the message reply.
            if (dataObj.getString("state").equals("ok")) {
                if (dataObj.getString("location").equals("getormakeroom")) {
                    JSONObject tmp = dataObj.getJSONObject("data");
                    // The server's room id is recorded locally with its members and member count
                    // before continuing, so a later roomChkAndGetRoomId for this person finds it.
                    roomId = Long.parseLong(tmp.getString("room_id"));

                    ECTKTableDBbase.ShareInstance().roomInsert(roomId, "Y", 2, "", "", 0, "");

                    JSONArray users = tmp.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        // Each member id in the "users" array is parsed from its string form.
                        ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, Long.parseLong(users.get(i).toString()), "N", "N");
                    }

                    ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId);

                    if(currentMODE == GIFT_MODE.ASK){
                        messageDelivered();
                    }
                    else if(currentMODE == GIFT_MODE.PRESENT){
                        movePaymentPage();
                    }
                }
                else if (dataObj.getString("location").equals("sendmessage")) {
                    // After a request message is sent, one dialog button opens the chat room and
                    // clears the GIFT activities; the other only closes this screen.
                    Library.showAlert(this, selectUserNm+"님에게 조르기 메시지가 전송되었습니다.", "메시지보기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks this screen as finished so a late friend-list callback skips
                            // refreshing the list.
                            isFinished = true;
                            Intent intent = new Intent(GiftSelectView.this, GroupView.class);
                            intent.putExtra("MODE", GroupView.MODE.GENERAL);
                            intent.putExtra("roomId", roomId);
                            startActivity(intent);
                            ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.GIFT);
                            finish();
                        }
                    }, "닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            // Any missing key or parse error ends the flow here; it is only logged.
            Log.e("GiftSelectView_Error", e.toString());
        }
    }

    /**
     * Network errors get no handling here, so the user receives no message or retry.
     */
    @Override
    public void onHttpException(Exception e, JSONObject json, String method, Object info) {

    }

    @Override
    public void onHttpException(Exception e, TAMultiData data, String method, Object info) {

    }

    @Override
    public void onTokenIsNotValid(JSONObject json) {

    }
}
