/*
 * Settings screen that turns the PIN lock on or off and lets the user change the PIN. onResume
 * reads the current user's stored PIN, treats an empty value as disabled, and sets the switch,
 * status text and colors to match. Turning the switch on opens the PIN entry screen, and turning
 * it off stores an empty PIN, which the same empty check then reads as off. The isLayoutSetting
 * flag tells switch changes made by code apart from user taps.
 */
package com.caldero.pincode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;

public class PinCodeSettingActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private SwitchCompat pinCodeSwith;
    private TextView pinCodeStatusTxt;
    private TextView pinCodeChangeTitle;

    /**
     * True only while onResume sets the switch itself, so onCheckedChanged ignores that callback
     * instead of relaunching the PIN screen or wiping the PIN.
     */
    private Boolean isLayoutSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_code_setting_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("암호 잠금");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        pinCodeSwith = (SwitchCompat)findViewById(R.id.pinCodeSwith);
        pinCodeStatusTxt = (TextView)findViewById(R.id.pinCodeStatusTxt);
        pinCodeChangeTitle = (TextView)findViewById(R.id.pinCodeChangeTitle);
        RelativeLayout pinCodeChangeLy = (RelativeLayout)findViewById(R.id.pinCodeChangeLy);
        pinCodeSwith.setOnCheckedChangeListener(this);
        pinCodeChangeLy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the sync and cleared after it, because setChecked below fires
        // onCheckedChanged synchronously when the state changes.
        isLayoutSetting = true;
        if(TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString(AppLockImpl.getInstance().getPinCodeKey()))){
            setSwithLayoutSettinig(false, true);
        }else{
            setSwithLayoutSettinig(true, true);
        }
        isLayoutSetting = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isLayoutSetting) {
            if(isChecked){
                setSwithLayoutSettinig(true, false);
                Intent startNext = new Intent(this, CustomPinActivity.class);
                // Launches the PIN screen with type 0, the same extra the change-PIN row sends.
                startNext.putExtra("type", 0);
                startActivity(startNext);
            }else{
                setSwithLayoutSettinig(false, false);
                // The PIN is cleared through LockManager's app lock, and an empty string is what
                // onResume and onClick treat as no PIN set.
                LockManager.getInstance().getAppLock().setPasscode("");
            }
        }
    }

    /**
     * isCheck picks the enabled or disabled text and colors. isMain also moves the switch and is
     * passed only from onResume, because a user toggle has already moved it.
     */
    private void setSwithLayoutSettinig(boolean isCheck, boolean isMain){
        if(isCheck){
            pinCodeStatusTxt.setText("사용");
            pinCodeStatusTxt.setTextColor(getResources().getColor(R.color.black));
            pinCodeChangeTitle.setTextColor(getResources().getColor(R.color.black));
            if(isMain){
                pinCodeSwith.setChecked(true);
            }
        }else{
            pinCodeStatusTxt.setText("사용 안함");
            pinCodeStatusTxt.setTextColor(getResources().getColor(R.color.pin_code_unable_sub_title_color));
            pinCodeChangeTitle.setTextColor(getResources().getColor(R.color.pin_code_unable_text_color));
            if(isMain){
                pinCodeSwith.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pinCodeChangeLy:
                // The change-PIN row does nothing while no PIN is stored for the current user.
                if(!TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString(AppLockImpl.getInstance().getPinCodeKey()))){
                    Intent startNext = new Intent(this, CustomPinActivity.class);
                    startNext.putExtra("type", 0);
                    startActivity(startNext);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
