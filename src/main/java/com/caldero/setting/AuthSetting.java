/*
 * Lists the members of one group room and lets the current user hand over the owner role, grant or
 * revoke the sub-operator flag, or kick a member out, depending on the mode passed in the
 * launching intent. Members are read from the local room-member table into arrMemberInfo, and the
 * inner adapter reads that list directly. Tapping a row opens a yes/no alert whose positive button
 * calls setUpdateGroupSetting. Owner and sub-operator changes go through RetrofitController
 * callbacks and update the local table on success. A kick goes through TASatelite and is completed
 * in onHttpPacketReceived using the ids held in delOtoIds. Pushed talk messages arrive in
 * onOTOMsgReceived, which closes the screen once the room is gone from the local table.
 */
package com.caldero.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.info.GroupMemberInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.view.GroupView;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import com.rentalor.pushpackets.protobuf.Packets;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements TASateliteHandler to receive kick-request replies and OTOControlMsgHandler to receive
 * pushed talk messages; both paths act on the same roomId and member list.
 */
public class AuthSetting extends BasicActivity implements TASateliteHandler, AdapterView.OnItemClickListener, OTOControl.OTOControlMsgHandler {



    /**
     * Chooses what a confirmed row does; it is read once in onCreate and checked again for the
     * toolbar title, the header text, the row label, the confirmation text and the request that is
     * sent.
     */
    public enum MANDATE_MODE {
        OWNER,              // 권한위임
        ADMIN,              // 부운영자
        LEAVE,              // 내보내기
    }

    private LinearLayout progressLy;

    /**
     * Stays null when the intent has no "mode" extra: the toolbar keeps its default title, the
     * header text stays as laid out, the confirmation text is empty and confirming sends no
     * request.
     */
    private MANDATE_MODE mode;
    private String groupNm;
    /**
     * Defaults to 0 when the launching intent has no "roomId" extra.
     */
    private long roomId;

    private ListView acthList;
    private MemberInfoAdapter adapter;

    /**
     * First visible row, updated on every scroll so that a reload in getGroupMemberInfoList can
     * scroll back to where the user was.
     */
    private int topPos = 0;
    /**
     * Backing data for the adapter. getGroupMemberInfoList replaces it wholesale, and
     * onHttpPacketReceived removes from it in place after a kick. It never holds the owner or the
     * "ilchi" user.
     */
    private ArrayList<GroupMemberInfo> arrMemberInfo;

    /**
     * Created once in onCreate and used only for kick requests; its replies come back through this
     * activity's TASateliteHandler methods.
     */
    private TASatelite satelite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_group_auth_setting_layout);

        Intent intent = getIntent();

        mode = (MANDATE_MODE) intent.getSerializableExtra("mode");
        groupNm = intent.getStringExtra("groupNm");
        roomId = intent.getLongExtra("roomId", 0);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            String bartitle = "설정";
            if(mode == MANDATE_MODE.OWNER)
                bartitle = "그룹장 권한 위임";
            else if(mode == MANDATE_MODE.ADMIN)
                bartitle = "부운영자(그룹관리자)설정";
            else if(mode == MANDATE_MODE.LEAVE)
                bartitle = "멤버 내보내기";

            getSupportActionBar().setTitle(bartitle);

            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        LinearLayout titleLy = (LinearLayout)findViewById(R.id.titleLy);
        TextView titleTxt = (TextView)findViewById(R.id.titleTxt);

        acthList = (ListView)findViewById(R.id.acthList);

        progressLy = (LinearLayout)findViewById(R.id.progressLy);

        titleLy.setVisibility(View.VISIBLE);
        acthList.setVisibility(View.VISIBLE);

        acthList.setOnItemClickListener(this);

        acthList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                topPos = firstVisibleItem;
            }
        });

        if(mode == MANDATE_MODE.OWNER) {
            titleTxt.setText("그룹장으로 변경할 멤버를 선택하세요");
        }
        else if(mode == MANDATE_MODE.ADMIN) {
            titleTxt.setText("부운영자로 변경할 멤버를 선택하세요");
        }
        else if(mode == MANDATE_MODE.LEAVE) {
            titleTxt.setText("그룹에서 보낼 멤버를 선택하세요");
        }

        if(satelite == null)
            satelite = new TASatelite(this);

        // Fills the list synchronously from the local table rather than the network, so rows are
        // present before the message handler below is registered.
        getGroupMemberInfoList();

        // onDestroy undoes this registration through removeOTOMsgHandler_SettingView.
        OTOControl.getSharedInstance().setOTOMsgSettingHandler_View(this);

    }

    /**
     * Rebuilds arrMemberInfo from the local room rows and installs a fresh adapter. Rows for
     * "ilchi" or with ownerYn "Y" are skipped, so the owner is never offered as a target; for
     * example, rows A (owner), B (admin) and C give a list of B then C. otoId is stored as a
     * string and parsed back with Long.parseLong whenever a request is sent. This method also
     * hides the overlay and restores the scroll position, which is why the ADMIN success path
     * calls it.
     */
    private void getGroupMemberInfoList(){

        arrMemberInfo = new ArrayList<>();

        ArrayList<EctkDbRoomMember> mArray = ECTKTableDBbase.ShareInstance().roomMemberList(roomId);

        for (int i =0; i < mArray.size(); i++)    {

            if(!mArray.get(i).userId.equals("ilchi") && !mArray.get(i).ownerYn.equals("Y")) {
                String nickNm = ECTKTableDBbase.ShareInstance().getCompareNickNm(mArray.get(i).userId, mArray.get(i).nickNm);

                arrMemberInfo.add(new GroupMemberInfo(mArray.get(i).userId, mArray.get(i).thumb, nickNm, mArray.get(i).desc, mArray.get(i).adminYn, mArray.get(i).ownerYn, "", String.valueOf(mArray.get(i).otoId)));
            }
        }

        // A new adapter is made on every reload; it holds no items of its own and reads the
        // activity's arrMemberInfo through getCount and getItem.
        adapter = new MemberInfoAdapter(this);
        acthList.setAdapter(adapter);

        progressLy.setVisibility(View.GONE);
        acthList.setSelection(topPos);
    }

    /**
     * getCount and getItem read arrMemberInfo instead of ArrayAdapter's own storage, so any change
     * to that list needs notifyDataSetChanged or a new adapter before the ListView sees it.
     * getView inflates its own row layout and does not use the layout id passed to ArrayAdapter.
     */
    private class MemberInfoAdapter extends ArrayAdapter<GroupMemberInfo> {


        public MemberInfoAdapter(Context context) {

            super(context, R.layout.tab_group_auth_setting_layout);

        }

        @Override
        public int getCount() {
            return arrMemberInfo.size();
        }

        @Override
        public GroupMemberInfo getItem(int position) {
            return arrMemberInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter returns the position itself as the id.
            return super.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; every field below is set again on each call
            // so a recycled row does not keep old text, background or visibility.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.tab_group_auth_setting_item, null);
            }

            RelativeLayout itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
            ImageView userImg = (ImageView)convertView.findViewById(R.id.userImg);
            TextView userNm = (TextView) convertView.findViewById(R.id.userNm);
            TextView userIntroduction = (TextView)convertView.findViewById(R.id.userIntroduction);

            TextView authBtn = (TextView)convertView.findViewById(R.id.authTxt);


            // The logged-in user's row is hidden, not removed, so it still counts in getCount and
            // keeps its index in arrMemberInfo.
            if(!LoginControl.ShareInstance().getUserId().equals(arrMemberInfo.get(position).userId)) {
                itemLayout.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(arrMemberInfo.get(position).userThumb).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).into(userImg);

                userNm.setText(arrMemberInfo.get(position).userNm);
                userIntroduction.setText(arrMemberInfo.get(position).userIntroduction);

                // Only in ADMIN mode, and only for a member whose adminYn is "Y" in any case, does
                // the row get the revoke label and background. Every other row, including all rows
                // in OWNER and LEAVE mode, gets the select label.
                if(mode == MANDATE_MODE.ADMIN && arrMemberInfo.get(position).adminYn.equalsIgnoreCase("Y")) {
                    authBtn.setText("지정취소");
                    authBtn.setBackgroundResource(R.drawable.btn_noselectleader);
                }
                else {
                    authBtn.setText("선택");
                    authBtn.setBackgroundResource(R.drawable.btn_noselect);
                }
            }
            else{
                itemLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the item is still passed to the superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The click position indexes arrMemberInfo directly, which matches the adapter's order.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

        String msg = "";

        if(mode == MANDATE_MODE.OWNER)
            msg = arrMemberInfo.get(position).userNm + "님을 그룹장으로 변경 하시겠습니까?\n" +
                    LoginControl.ShareInstance().getNickNm() + "님은 자동으로 부운영자로 지정됩니다.";
        else if (mode == MANDATE_MODE.ADMIN) {
            if (arrMemberInfo.get(position).adminYn.equalsIgnoreCase("Y"))
                msg = arrMemberInfo.get(position).userNm + "님을 부운영자에서 해지하시겠습니까?";
            else
                msg = arrMemberInfo.get(position).userNm + "님을 부운영자로 지정하시겠습니까?";
        }
        else if (mode == MANDATE_MODE.LEAVE) {
            msg = arrMemberInfo.get(position).userNm + "님을 " + groupNm + "그룹에서 내보내시겠습니까?";
        }

        // deletYn mirrors the member's current flag: "Y" when the member is already a sub-operator
        // (revoke), "N" otherwise (grant). It is computed in every mode, but only the ADMIN
        // request uses it.
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String deletYn = "Y";


                if (!arrMemberInfo.get(position).adminYn.equalsIgnoreCase("Y"))
                    deletYn = "N";

                setUpdateGroupSetting(arrMemberInfo.get(position), deletYn);
            }
        };

        // The negative button has no listener, so "아니오" only closes the alert.
        Library.showAlert(AuthSetting.this, msg, "예", positive ,"아니오", null);

    }

    /**
     * Holds the ids sent with kick requests. onHttpPacketReceived matches only the first element
     * and clears the list once that member is removed.
     */
    private final ArrayList<Long> delOtoIds = new ArrayList<>();

    // 모드에 따라 그룹장 위임, 부운영자 지정/해지, 멤버 내보내기 요청
    private void setUpdateGroupSetting(final GroupMemberInfo member, final String _delYn) {

        // The overlay shown here is hidden again by the OWNER success callback, by
        // getGroupMemberInfoList, by the ADMIN non-success branch, by the satelite reply
        // handlers and by onFailure and onError, which also show an error toast.
        progressLy.setVisibility(View.VISIBLE);

        if (mode == MANDATE_MODE.OWNER) {
            RetrofitController.INSTANCE.setRoomOwnerTransfer(roomId, Long.parseLong(member.otoId), new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    progressLy.setVisibility(View.GONE);

                    boolean success = false;
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // The "result" field is URL-decoded before it is compared. A missing field
                        // gives an empty string, and any parse error leaves success false, so both
                        // lead to the generic error toast.
                        String resultCode = URLDecoder.decode(jObject.optString("result"), "UTF-8");

                        if (resultCode.equalsIgnoreCase("success")) {
                            success = true;
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    if (success == true) {

                        // The local table is updated only after the user confirms this dialog. The
                        // current user's row gets admin "Y" and owner "N", and the chosen member's
                        // row gets the reverse.
                        Library.showAlertDialog(AuthSetting.this, member.userNm + "님으로 그룹장 권한을 위임 하였습니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        //나의 운영자 여부를 N 변경
                                        ECTKTableDBbase.ShareInstance().roomMemberUpdate(roomId, LoginControl.ShareInstance().getOTOId(), "N", "Y");

                                        // 선택한 멤버 운영자여부를 Y로 변경
                                        ECTKTableDBbase.ShareInstance().roomMemberUpdate(roomId, Long.parseLong(member.otoId), "Y", "N");

                                        // Returns the launching intent as the result, so the
                                        // caller gets its own extras back plus "finish" false.
                                        // onOTOMsgReceived sets "finish" true instead when the
                                        // room is gone.
                                        Intent data = AuthSetting.this.getIntent();

                                        data.putExtra("finish", false);

                                        setResult(RESULT_OK, data);

                                        finish();
                                    }
                                }, null, null, null, null);

                    } else {
                        Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int code) {
                    Log.e("setRoomOwnerTransfer", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("setRoomOwnerTransfer", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (mode == MANDATE_MODE.ADMIN) {

            // _delYn comes from deletYn in onItemClick, so the same row toggles between grant and
            // revoke.
            RetrofitController.INSTANCE.setRoomRegisterAndCancelSubOperator(roomId, Long.parseLong(member.otoId), _delYn, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    boolean success = false;
                    try {
                        JSONObject jObject = new JSONObject(result);
                        String resultCode = URLDecoder.decode(jObject.optString("result"), "UTF-8");

                        if(resultCode.equalsIgnoreCase("success")){
                            success = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("setRegisterAndCancelSubOperator_data_error", e.toString());
                    }

                    if (success == true) {

                        // chgYn is the new admin flag: delYn "N" (grant) gives "Y", and delYn "Y"
                        // (revoke) gives "N".
                        String chgYn = _delYn.equals("N") ? "Y" : "N";

                        // 운영자여부 변경(DB)
                        ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, Long.parseLong(member.otoId), "N", chgYn);

                        // Reloading from the table switches the row label between select and
                        // revoke and hides the overlay.
                        getGroupMemberInfoList();
                    } else {
                        Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                        progressLy.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int code) {
                    Log.e("setRegisterAndCancelSubOperator", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("setRegisterAndCancelSubOperator", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                    Toast.makeText(AuthSetting.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (mode == MANDATE_MODE.LEAVE) {

            // The leave log is sent first, then the kick request, then userRoomCheckUpdate,
            // without waiting for the kick reply. The local table and the list change only when
            // the "kickroomusers" reply reaches onHttpPacketReceived.
            RetrofitController.INSTANCE.insertUserRoomLeaveLogHistory(roomId, member.userId, LoginControl.ShareInstance().getUserId(), RetrofitController.LEAVETYPE.OPERATOR);

            // The list is cleared before the id is added, so the reply handler's index 0 is always
            // the member of this request.
            delOtoIds.clear();
            delOtoIds.add(Long.parseLong(member.otoId));
            satelite.doKickRoomUsers(OTOControl.getSharedInstance().getToken(false), roomId, delOtoIds);

            RetrofitController.INSTANCE.userRoomCheckUpdate(Long.parseLong(member.otoId), String.valueOf(roomId), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any alert this screen left open.
        Library.dismissAlertDialog();

        OTOControl.getSharedInstance().removeOTOMsgHandler_SettingView();

        // After owner or sub-operator changes, asks the open group screen, if there is one, to
        // reload its menu and rank data; the cast expects GroupView.viewActivity to be a
        // GroupView.
        if((mode == MANDATE_MODE.OWNER || mode == MANDATE_MODE.ADMIN) && GroupView.viewActivity != null)
            ((GroupView)GroupView.viewActivity).getRightMenuAndRankDataCommunication();
    }

    /**
     * The message body is parsed as JSON and its "name" is URL-decoded. Only exit or kick
     * notifications are acted on, and only when the local table no longer has this roomId;
     * msgRoomId is not consulted. Parse errors are printed and ignored.
     */
    @Override
    public void onOTOMsgReceived(Packets.TalkMessage talkMessage, long msgRoomId) {

        try {
            JSONObject jsonObject = new JSONObject(talkMessage.getMsg());
            String enummsg = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");

            if(enummsg.equals("exit_room_notify") || enummsg.equals("club_kick_user_message")) {
                if (!ECTKTableDBbase.ShareInstance().roomChkExists(roomId)) {
                    Intent data = this.getIntent();

                    data.putExtra("finish", true);

                    setResult(RESULT_OK, data);

                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles satelite replies. On state "ok" with location "kickroomusers", it finds the member
     * whose otoId equals delOtoIds.get(0). If that member was a sub-operator, it sends the cancel
     * request with a null callback. It then deletes the local row, recounts members, drops the
     * member from the list, clears delOtoIds and resets the group screen's list position.
     */
    @Override
    public void onHttpPacketReceived(JSONObject jsonObject, Object obj) {

        Log.e("authSetting comm finishd", jsonObject.toString());

        try {
            final String cmdResult = jsonObject.getString("state");
            if (cmdResult.equals("ok")) {
                String location = jsonObject.getString("location");
                if (location.equals("kickroomusers")) {
                    for (int i = 0; i < arrMemberInfo.size(); i++)    {
                        // If delOtoIds is empty, get(0) throws, and the catch at the end prints
                        // the exception.
                        if(Long.parseLong(arrMemberInfo.get(i).otoId) == delOtoIds.get(0)) {

                            if ((arrMemberInfo.get(i).adminYn.equalsIgnoreCase("Y"))) {
                                // 부운영자에서 내보낸 멤버를 제거
                                RetrofitController.INSTANCE.setRoomRegisterAndCancelSubOperator(roomId, Long.parseLong(arrMemberInfo.get(i).otoId), "Y", null);
                            }

                            ECTKTableDBbase.ShareInstance().roomMemberDelete(roomId, delOtoIds.get(0));

                            // 그룹 멤버 수 업데이트
                            ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId);

                            arrMemberInfo.remove(i);

                            delOtoIds.clear();

                            if (GroupView.viewActivity != null)
                                ((GroupView) GroupView.viewActivity).setListPositionChange(0);

                            // Stops at the first match, so at most one member is removed per
                            // reply.
                            break;
                        }
                    }

                    // An empty list closes the screen; the overlay and adapter updates below still
                    // run before the activity goes away.
                    if (arrMemberInfo.size() == 0){
                        finish();
                    }

                    progressLy.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                }
            } else if (cmdResult.equals("token is not valid")) {
                // A "token is not valid" state logs the user out through LoginControl.
                LoginControl.ShareInstance().logoutByInvalidToken();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onTokenIsNotValid(JSONObject jsonObject) {

        Log.e("authSetting comm err1", jsonObject.toString());

        // Only hides the overlay; the member list is left as it was.
        progressLy.setVisibility(View.GONE);
    }

    @Override
    public void onHttpException(Exception e, JSONObject jsonObject, String s, Object o) {

        Log.e("authSetting comm err2", e.toString() + ", " + jsonObject.toString());

        // Logs and hides the overlay; delOtoIds keeps the pending id.
        progressLy.setVisibility(View.GONE);

    }

    @Override
    public void onHttpException(Exception e, TAMultiData taMultiData, String s, Object o) {

        Log.e("authSetting comm err3", e.toString() + ", " + taMultiData.toString());

        // Same handling as the JSON overload: log and hide the overlay.
        progressLy.setVisibility(View.GONE);
    }
}
