/*
 * Renames a group room. It shows the current name from the local room table as a hint, counts
 * typed characters live, and on confirm sends the new name through RetrofitController. The screen
 * closes after the user acknowledges a success dialog. The TASateliteHandler methods are empty
 * because all traffic here goes through the Retrofit callback.
 */
package com.caldero.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import org.json.JSONObject;

public class ChangeGroupNameActivity extends BasicActivity implements TASateliteHandler {

    private long roomId;
    private EditText edtName;
    private TextView nameCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_group_name_layout);

        Intent it = getIntent();
        // Defaults to 0 when the intent has no "roomId" extra.
        roomId = it.getLongExtra("roomId", 0);

        EctkDbRoomInfo roomInfo = ECTKTableDBbase.ShareInstance().roomInfo(roomId);

        nameCount = (TextView)findViewById(R.id.tv_name_count);
        edtName = (EditText)findViewById(R.id.edt_name);
        // The current name is only a hint, so the field starts empty, and confirming without
        // typing sends nothing.
        edtName.setHint(roomInfo.roomNm);
        // Starts the counter at the field's length, which is 0 because hint text is not counted.
        nameCount.setText(String.format(getResources().getString(R.string.tv_name_count_room_setting), edtName.length()));

        findViewById(R.id.lay_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(edtName.getText().toString().trim())) return;

                // Sends the text as typed; this screen does not update the local room table
                // itself.
                RetrofitController.INSTANCE.setGroupNameUpdate(roomId, edtName.getText().toString(), new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty response, a non-"success" result or a parse error leaves the
                        // screen open with no message. Only "success", in any case, shows the
                        // dialog, and unlike AuthSetting the result is compared without
                        // URL-decoding.
                        if(!TextUtils.isEmpty(result)) {

                            try {

                                JSONObject item = new JSONObject(result);

                                String resultCode = item.optString("result");

                                if(resultCode.equalsIgnoreCase("success")){

                                    Library.showAlertDialog(ChangeGroupNameActivity.this, getString(R.string.room_name_has_change), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    },null,null,null, null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("setGroupNameUpdate_data_error", e.toString());
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code) {
                        // Failures and errors are only logged; the user sees no feedback.
                        Log.e("setGroupNameUpdate", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("setGroupNameUpdate", "error:" + t);
                    }
                });
            }
        });

        findViewById(R.id.img_clear1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the text fires the watcher below, so the counter drops to 0.
                edtName.getText().clear();
            }
        });


        // Looks up the same view as edtName; the watcher refreshes the counter after every edit,
        // including clear and paste.
        EditText editText = (EditText)findViewById( R.id.edt_name );
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nameCount.setText(String.format(getResources().getString(R.string.tv_name_count_room_setting), s.length()));
            }
        });

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Closes any success dialog still showing so it does not outlive the activity.
        Library.dismissAlertDialog();
    }

    @Override
    public void onHttpPacketReceived(JSONObject jsonObject, Object o) {

    }

    @Override
    public void onTokenIsNotValid(JSONObject jsonObject) {

    }

    @Override
    public void onHttpException(Exception e, JSONObject jsonObject, String s, Object o) {

    }

    @Override
    public void onHttpException(Exception e, TAMultiData taMultiData, String s, Object o) {

    }
}
