/*
 * Asks the user to confirm leaving a group room and, once the server accepts, removes that room
 * locally and returns its id to the caller. Confirming the dialog calls TASatelite.doExitRoom, and
 * the reply arrives later in onHttpPacketReceived through the TASateliteHandler interface this
 * activity implements. Only after an accepted "exitroom" reply does the code run, in this order,
 * the server bookkeeping calls, the local table deletes, the favorite removal, and the RESULT_OK
 * intent carrying "delRoomId". The other handler callbacks only log, so the screen stays open
 * after an error.
 */
package com.caldero.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.tab.TabMainActivity;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import org.json.JSONObject;

public class GroupWithdraw extends BasicActivity implements TASateliteHandler {
    /**
     * The satellite is created once in onCreate with this activity as its handler, so replies to
     * its requests come back to the callbacks below.
     */
    private TASatelite satelite;

    /**
     * The room to leave and its display name both come from the launching intent; roomId is 0 if
     * that extra is absent.
     */
    private long roomId;
    private String groupNm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_group_del_layout);

        Intent intent = getIntent();
        roomId = intent.getLongExtra("roomId", 0);
        groupNm = intent.getStringExtra("groupNm");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Unlike the other setting screens, this one checks the action bar for null before using
        // it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("그룹 퇴장");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        if (satelite == null) {
            satelite = new TASatelite(this);
        }

        Button confirmBtn = (Button) findViewById(R.id.delBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation text is the group name followed by a question. The confirm
                // button sends the exit request with the current token, and the cancel button only
                // dismisses the dialog.
                Library.showAlertDialog(GroupWithdraw.this, groupNm + " 그룹에서 퇴장 하시겠습니까?", getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Code for group exit
                        satelite.doExitRoom(OTOControl.getSharedInstance().getToken(false), roomId);

                    }
                }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The alert dialog is closed through Library when the activity is destroyed.
        Library.dismissAlertDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHttpPacketReceived(JSONObject jodata, Object obj) {
        Log.e("### GroupWithdraw satelite comm finishd ###", jodata.toString());
        try {
            // Only replies to the exit request are acted on; the "location" field tells which
            // request a reply answers.
            if (jodata.getString("location").equals("exitroom")) {
                // Besides "ok", a reply saying the user is no longer a member, or that the room id
                // is not valid, also counts as a completed exit. In those cases the local copy of
                // the room is still cleared even though the server no longer has it.
                if (jodata.getString("state").equals("ok") || jodata.getString("state").equals("user is not member of room") ||
                        jodata.getString("state").equals("room_id is not valid")) {
                    /** User 따라붙기 On/Off 정보 Update */
                    RetrofitController.INSTANCE.userRoomCheckUpdate(LoginControl.ShareInstance().getOTOId(), String.valueOf(roomId), true);
                    // These two calls are made only after the server has accepted the exit.
                    RetrofitController.INSTANCE.insertUserRoomLeaveLogHistory(roomId, LoginControl.ShareInstance().getUserId(),
                            LoginControl.ShareInstance().getUserId(), RetrofitController.LEAVETYPE.SELF);

                    // Local cleanup removes, in turn, the room row, its member rows, its messages
                    // and its push setting for roomId.
                    ECTKTableDBbase.ShareInstance().roomDelete(roomId);
                    ECTKTableDBbase.ShareInstance().roomMemberDelete(roomId, -1);// delete
                    ECTKTableDBbase.ShareInstance().delete_Message(-1, roomId);// delete
                    ECTKTableDBbase.ShareInstance().delete_tbPushSetting(roomId);

                    ((TabMainActivity)TabMainActivity.tabActivity).setDeleteFavorite(roomId);

                    // The launching intent is reused as the result, with "delRoomId" added so the
                    // caller learns which room was left. setResult must come before finish for the
                    // result to be delivered.
                    Intent intent = getIntent();
                    intent.putExtra("delRoomId", roomId);
                    setResult(Activity.RESULT_OK, intent);

                    GroupWithdraw.this.finish();
                }
            }
            // This check sits outside the location test, so an invalid-token state in a reply to
            // any request logs the user out.
            if (jodata.getString("state").equals("token is not valid")) { // Token 값이 유효하지 않을 경우 (유효하지 않은 Token 값임)
                LoginControl.ShareInstance().logoutByInvalidToken();
            }
        } catch (Exception ex) {
            // A reply without "location" or "state" makes getString throw. The exception is only
            // printed here, and no cleanup or result follows.
            ex.printStackTrace();
        }
    }

    @Override
    public void onTokenIsNotValid(JSONObject jodata) {
        // This callback and the exception callbacks below only log, so the user can try again from
        // the dialog.
        Log.e("### GroupWithdraw satelite comm err1### ", jodata.toString());
    }

    @Override
    public void onHttpException(Exception ex, JSONObject jodata, String query, Object obj) {
        Log.e("### GroupWithdraw satelite comm err2### ", ex.toString() + ", " + jodata.toString());
    }

    @Override
    public void onHttpException(Exception ex, TAMultiData jodata, String query, Object obj) {
        Log.e("### GroupWithdraw satelite comm err3 ###", ex.toString() + ", " + jodata.toString());
    }
}
