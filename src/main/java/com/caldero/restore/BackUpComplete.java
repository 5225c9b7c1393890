/*
 * Shows the screen that follows a backup. It reads the JSON stored in app preferences under
 * "saveBackUpData" plus the logged-in user id. It displays the backup date moved forward 14 days
 * and the formatted file size, then returns RESULT_OK when confirm is pressed. Back key presses
 * are consumed, so the back key does not close this screen.
 */
package com.caldero.restore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class BackUpComplete extends BasicActivity implements View.OnClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_complete_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("대화내용 백업");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        TextView reStoreDtm = findViewById(R.id.reStoreDtmTxt);
        TextView fileSize = findViewById(R.id.fileSizeTxt);
        Button confirmBtn = findViewById(R.id.confirmBtn);

        // The key includes the user id, so each account on the device has its own backup record.
        String savedDate = Preferences.INSTANCE.getAppPreferencesString("saveBackUpData"+ LoginControl.ShareInstance().getUserId());
        // Any failure, such as missing or malformed JSON, a short dtm or non-numeric date parts,
        // is caught and printed, leaving the text views as the layout sets them.
        try {
            JSONObject object = new JSONObject(savedDate);

            String dtm= "",sz="";
            if(object.has("dtm")){
                dtm =  object.getString("dtm");
            }
            if(object.has("fileSize")){
                sz = object.getString("fileSize");
            }
            if(!TextUtils.isEmpty(dtm)){
                // Only the date part of dtm is read: four digits at 0–3, two at 5–6 and two at
                // 8–9, with one separator character skipped before each pair.
                int preYear = Integer.parseInt(dtm.substring(0, 4));
                int preMonth = Integer.parseInt(dtm.substring(5, 7));
                int preDay = Integer.parseInt(dtm.substring(8, 10));

                Calendar calendar = Calendar.getInstance();
                // The month is zero-based in Calendar, hence the minus one. set(year, month, day)
                // keeps the hour and minute taken from getInstance, so the displayed time of day
                // is the current clock time, not the backup time.
                calendar.set(preYear,preMonth-1,preDay);

                // Adds 336 hours, which is 14 days.
                calendar.add(Calendar.HOUR_OF_DAY, 14*24);
                Date calDate = new Date(calendar.getTimeInMillis());
                // Korean locale with a 12-hour clock and an AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 a hh:mm", Locale.KOREAN);
                String format = sdf.format(calDate);

                reStoreDtm.setText(format);
            }
            if(!TextUtils.isEmpty(sz)){
                // Library.byteCalculation turns the stored size string into the displayed text.
                fileSize.setText(!TextUtils.isEmpty(sz)?Library.byteCalculation(sz):"0");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        confirmBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.confirmBtn){
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(
                (keyCode == KeyEvent.KEYCODE_BACK)
        ){
            // Returning true consumes the back key; every other key goes to the default handling.
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }
}
