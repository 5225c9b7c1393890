/*
 * Runs a three-step verification of the logged-in user against the server through
 * RetrofitController.checkCertKeyJJanUser. Step 1 sends the user id and gets back certIdx and a
 * phone number. Step 2 sends both back and, on success, starts a countdown. Step 3 submits the
 * typed code with certIdx. certIdx links the three calls, and isThread marks a running countdown
 * that must be live for step 3 to be sent. On success, mode decides which preference flag is set
 * and which controller gets the forwarded extras, and then the activity finishes; error dialogs
 * close it.
 */
package com.caldero.jjan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JJanCertActivity extends BasicActivity implements View.OnClickListener {

    private EditText editCert;
    private Button confirmBtn;
    private TextView timeTxt;
    /**
     * Countdown value in seconds. Each timer tick lowers it by one, and only onCreate and the
     * refresh button set it back to 180.
     */
    private int second = 180;
    /**
     * Set by step 1 and reused by steps 2 and 3; it stays empty until step 1 succeeds.
     */
    private String certIdx = "";
    /**
     * True only from a successful step 2 until timeout, refresh or destroy; onClick refuses to
     * confirm while it is false.
     */
    private Boolean isThread = false;
    private Timer mTimer;
    /**
     * Created when the activity is built, so timer ticks post their text updates to the main
     * thread's looper.
     */
    private Handler mTimerHandler = new Handler();
    private String mode;
    private String kcMenu,kcContentIdx;
    /**
     * These intent extras are never read here; they are passed on unchanged to the JJan or
     * KangChun controller after a successful confirmation.
     */
    private String sndIdx,rcvIdx,noteIdx,receiverBcLogId,boardIdx,boardMenuCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jjan_cert_layout);

        Intent intent = getIntent();
        mode=intent.getStringExtra("mode");
        sndIdx=intent.getStringExtra("sndIdx");
        rcvIdx=intent.getStringExtra("rcvIdx");
        noteIdx=intent.getStringExtra("noteIdx");
        receiverBcLogId=intent.getStringExtra("receiverBcLogId");
        boardIdx=intent.getStringExtra("boardIdx");
        boardMenuCd=intent.getStringExtra("boardMenuCd");
        kcMenu=intent.getStringExtra("kcMenu");
        kcContentIdx=intent.getStringExtra("kcContentIdx");

        // A missing mode becomes "JJAN". Only "jjan" and "kangchun" get a title, compared without
        // regard to case.
        if(TextUtils.isEmpty(mode)) mode = "JJAN";

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if(mode.equalsIgnoreCase("jjan")) getSupportActionBar().setTitle("짠 사용자 인증");
        else if(mode.equalsIgnoreCase("kangchun")) getSupportActionBar().setTitle("일지 강천 인증");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.jjan_actionbar_bg));

        editCert = findViewById(R.id.editCert);
        confirmBtn = findViewById(R.id.confirmBtn);
        timeTxt = findViewById(R.id.timeTxt);
        Button refresh_confirmBtn = findViewById(R.id.refresh_confirmBtn);

        // The button starts with the off background, and the watcher switches it on when exactly
        // four characters are entered. Only the look changes, and the click listener still runs at
        // any length.
        getButtonBackground(confirmBtn,false);
        editCert.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 4) getButtonBackground(confirmBtn,true);
                else getButtonBackground(confirmBtn,false);
            }
        });

        confirmBtn.setOnClickListener(this);
        refresh_confirmBtn.setOnClickListener(this);
        // Verification starts right away on create, without any user action.
        certJJan_Step1();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and cancelling the timer stops further ticks from being posted after
        // destroy.
        isThread=false;
        stopTimer();
    }

    private void certJJan_Step1(){

        // Step 1 sends only the user id; certIdx, phone and key are null.
        RetrofitController.INSTANCE.checkCertKeyJJanUser(1, LoginControl.ShareInstance().getUserId(), null,
                null, null, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if(obj.optString("result").equalsIgnoreCase("success")){
                            certIdx=obj.optString("certIdx");
                            String hp=obj.optString("hp");
                            // When certIdx or hp is empty, the chain quietly stops here with no
                            // dialog and no timer.
                            if(!TextUtils.isEmpty(certIdx) && !TextUtils.isEmpty(hp)) certJJan_Step2(hp);

                        } else if(obj.optString("msg").equalsIgnoreCase("no hp info")){
                            String ment = (mode.equalsIgnoreCase("jjan")) ?
                            ("짠 개인정보에 휴대폰번호가 등록되어 있지 않습니다.\n인증을 완료하시려면 짠 PC 버전 마이페이지에서 휴대폰 번호를 등록하신 후 다시 시도해주세요.") :
                            ("개인정보에 휴대폰번호가 등록되어 있지 않습니다.\n인증을 완료하시려면 PC 에서 휴대폰 번호를 등록하신 후 다시 시도해주세요.");
                            errAlertDialog(ment);
                        } else{
                            errAlertDialog("");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        errAlertDialog("");
                    }
                }
                else { errAlertDialog(""); }
            }
            @Override
            public void onFailure(int code) {
                // Transport failures in all three steps are only logged and leave the screen as it
                // is.
                Log.e("checkCertKeyJJanUser_step1" , "fail code:" + code);
            }
            @Override
            public void onError(Throwable t) {
                Log.e("checkCertKeyJJanUser_step1" , "error:" + t);
            }
        });
    }

    private void certJJan_Step2(String _hp){

        // Step 2 sends certIdx from step 1 together with the phone number step 1 returned.
        RetrofitController.INSTANCE.checkCertKeyJJanUser(2, null, certIdx,
                _hp, null, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if(obj.optString("result").equalsIgnoreCase("success")){
                            // The flag is set before the timer starts, so confirmation is allowed
                            // from the first tick.
                            isThread=true; startTimer();
                        } else{ errAlertDialog(""); }
                    }catch (Exception e){ e.printStackTrace(); errAlertDialog("");
                }
                } else { errAlertDialog(""); }
            }
            @Override
            public void onFailure(int code) {
                Log.e("checkCertKeyJJanUser_step2" , "fail code:" + code);
            }
            @Override
            public void onError(Throwable t) {
                Log.e("checkCertKeyJJanUser_step2" , "error:" + t);
            }
        });
    }
    public void confirmCert(){

        // Step 3 sends the typed text as the key along with certIdx.
        RetrofitController.INSTANCE.checkCertKeyJJanUser(3, null,
                certIdx, null, editCert.getText().toString(),
                new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if(!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                if(obj.optString("result").equalsIgnoreCase("success")){

                                    if(mode.equalsIgnoreCase("jjan")){
                                        // This persisted flag is set only after the server
                                        // confirms the key in JJan mode.
                                        Preferences.INSTANCE.setAppPreferencesPrimiteve("isEctkJJanUse", true);
                                        JJanController.ShareInstance().checkMoveJJan(JJanCertActivity.this,
                                                false, sndIdx, rcvIdx, noteIdx, receiverBcLogId, boardIdx, boardMenuCd);
                                    } else if(mode.equalsIgnoreCase("kangchun")) {
                                        Preferences.INSTANCE.setAppPreferencesPrimiteve("isKangChunUse", true);
                                        KangChunControl.ShareInstance().checkMoveKangChun(JJanCertActivity.this, kcMenu, kcContentIdx);
                                    }
                                    // The activity finishes after forwarding in every success
                                    // case, including a mode that matches neither branch.
                                    JJanCertActivity.this.finish();
                                } else if(obj.optString("msg").equalsIgnoreCase("certkey unmatched")){
                                    Library.showAlert(JJanCertActivity.this, "인증번호가 올바르지 않습니다.");
                                } else { errAlertDialog(""); }

                            }catch (Exception e){
                                e.printStackTrace();
                                errAlertDialog("");
                            }
                        } else { errAlertDialog(""); }
                    }
                    @Override
                    public void onFailure(int code) {
                        Log.e("checkCertKeyJJanUser_step3" , "fail code:" + code);
                    }
                    @Override
                    public void onError(Throwable t) {
                        Log.e("checkCertKeyJJanUser_step3" , "error:" + t);
                    }
        });
    }

    private void startTimer() {

        // Stopping the old timer first keeps a restart from running two timers that both lower
        // second. second itself is not reset here.
        stopTimer();
        mTimer = new Timer();
        TimerTask mMyTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 180: the first tick runs at once and shows 180. After 180
                        // ticks second is 0, so the timeout text shows, the timer stops, and the
                        // decrement below still runs and leaves -1.
                        if(second <= 0){
                            isThread = false;
                            timeTxt.setText("인증대기 시간을 초과 하였습니다.");
                            stopTimer();
                        } else {
                            timeTxt.setText(Html.fromHtml("남은시간 <font color='red'>" + second + "</font>초"));
                        }
                        second--;
                    }
                });
            }
        };
        // No initial delay and a 1000 ms period, so there is one tick per second.
        mTimer.schedule(mMyTimerTask, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startTimer always makes a
            // new one; purge drops the cancelled tasks from its queue.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The toolbar up arrow closes the screen.
            case android.R.id.home: finish(); break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void errAlertDialog(String ment){

        // An empty message falls back to the generic "try again later" text. The dialog button
        // always finishes the activity.
        String alertMent= (TextUtils.isEmpty(ment)) ?
                ("오류가 발생하였습니다.\n잠시 후 다시 이용해 주세요.") : ment;

        Library.showAlert(this, alertMent, getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JJanCertActivity.this.finish();
                    }
                });
    }

    protected void getButtonBackground(Button btn, boolean enabled) {
        if(enabled) btn.setBackground(ContextCompat.getDrawable(this,R.drawable.confirm_btn_bg));
        else btn.setBackground(ContextCompat.getDrawable(this, R.drawable.confirm_off_bg));
        // setBackground may apply the drawable's own padding, so the padding is set again after
        // every swap.
        btn.setPadding(20,20,20,20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmBtn) {
            // Only empty input is rejected here; input of any other length is submitted while the
            // countdown is live.
            if(editCert.getText().length()==0){
                Toast.makeText(this, "인증번호를 입력해 주세요.",Toast.LENGTH_LONG).show();
            } else {
                if(isThread) confirmCert();
                else Toast.makeText(this, "제한 시간이 초과되었습니다.\n 다시 진행해 주세요.", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.refresh_confirmBtn) {
            // Refresh restarts step 1 and the countdown at once from 180, before step 2 succeeds.
            // The later startTimer in step 2 keeps counting from the current second value.
            isThread=false; second = 180;
            certJJan_Step1(); startTimer();
        }
    }
}
