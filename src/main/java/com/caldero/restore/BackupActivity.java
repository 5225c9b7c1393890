/*
 * A backup settings screen. On every resume it reads the stored backup JSON for the current user.
 * While the backup date is still within the restore window, it shows a notice with the backup time
 * and the last restore date and reveals the delete section; otherwise it hides that section. The
 * backup button opens RestoreAndBacupPwdActivity in "backup" mode for a result and closes this
 * screen on RESULT_OK. The delete button asks for confirmation first, then opens the same screen
 * in "delete" mode.
 */
package com.caldero.restore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.util.Calendar;

import org.json.JSONObject;

public class BackupActivity extends BasicActivity implements View.OnClickListener{

    /**
     * Request code matched in onActivityResult to recognise the result of the backup password
     * screen.
     */
    private final int RESULT_BACKUP_DATA = 1004;
    private LinearLayout msgDataDeleteLy;
    private TextView backUpDtmTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("대화내용 백업(기기, 전화번호변경, 재설치 시)");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        Button msgBackUpBtn = findViewById(R.id.msgBackUpBtn);
        msgDataDeleteLy = findViewById(R.id.msgDataDeleteLy);
        backUpDtmTxt =  findViewById(R.id.backUpDtmTxt);
        Button msgBackUpDeleteBtn = findViewById(R.id.msgBackUpDeleteBtn);

        msgBackUpBtn.setOnClickListener(this);
        msgBackUpDeleteBtn.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so the notice reflects a backup or deletion done on the password
        // screen.
        getBackUpDataCheck();
    }

    private void getBackUpDataCheck(){
        String savedDate = Preferences.INSTANCE.getAppPreferencesString("saveBackUpData"+ LoginControl.ShareInstance().getUserId());

        if(TextUtils.isEmpty(savedDate)){
            msgDataDeleteLy.setVisibility(View.GONE);
        }else {
            try {
                JSONObject object = new JSONObject(savedDate);
                // getString throws when "dtm" is absent; the catch below then hides the section.
                String dtm = object.getString("dtm");

                int preYear = Integer.parseInt(dtm.substring(0, 4));
                int preMonth = Integer.parseInt(dtm.substring(5, 7));
                int preDay = Integer.parseInt(dtm.substring(8, 10));

                Calendar nowCalendar = Calendar.getInstance();
                Calendar preCalendar = Calendar.getInstance();

                // As in the completion screen, the date is set but the time of day remains the
                // current clock time; the 14 days are then added on top.
                preCalendar.set(preYear, preMonth - 1, preDay);

                preCalendar.add(Calendar.HOUR_OF_DAY, 14 * 24);//14일

                // Both calendars carry the current time of day, so the difference is a whole
                // number of days minus the few milliseconds between the two getInstance calls.
                long calDateDays = nowCalendar.getTimeInMillis() - preCalendar.getTimeInMillis();

                // Integer division truncates toward zero. A backup dated 14 or 15 days back gives
                // 0 and keeps the notice, 16 days back gives 1 and hides it, and more recent
                // backups give negative values and keep it.
                long days = calDateDays / (1000 * 60 * 60 * 24);

                if (days > 0) {
                    msgDataDeleteLy.setVisibility(View.GONE);
                } else {
                    // Shows the first 13 characters of dtm as the backup time.
                    String preDtm = dtm.substring(0, 13);
                    // The date shown as the restore deadline is the backup date plus 14 days.
                    int year = preCalendar.get(Calendar.YEAR);
                    int month = preCalendar.get(Calendar.MONTH) + 1;
                    int day = preCalendar.get(Calendar.DAY_OF_MONTH);
                    backUpDtmTxt.setText("* " + preDtm + "에 백업한 데이터가 있습니다.\n" +
                            "이 데이터는 " + year + "년 " + month + "월 " + day + "일까지 복원이 가능합니다.");

                    msgDataDeleteLy.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                msgDataDeleteLy.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.msgBackUpBtn){//백업하기
            Intent intent = new Intent(BackupActivity.this, RestoreAndBacupPwdActivity.class);
            intent.putExtra("pwdMode","backup");
            startActivityForResult(intent, RESULT_BACKUP_DATA);
        }else if(view.getId() == R.id.msgBackUpDeleteBtn){//백업 삭제

            // The confirm button of the dialog opens the password screen in "delete" mode without
            // waiting for a result, and cancel only closes the dialog. The next onResume refreshes
            // the section.
            Library.showAlertDialog(BackupActivity.this, "클라우드에 백업된 데이터를 삭제 하시겠습니까?", getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(BackupActivity.this, RestoreAndBacupPwdActivity.class);
                    intent.putExtra("pwdMode","delete");
                    startActivity(intent);
                }
            }, null,null, getString(R.string.cancel), null);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored; only an OK result from the backup request closes this
        // screen.
        if(resultCode != RESULT_OK)
            return;

        if(requestCode == RESULT_BACKUP_DATA){
            finish();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the screen; the item is still passed on to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog opened through Library.showAlertDialog before the activity is torn
        // down.
        Library.dismissAlertDialog();
        super.onDestroy();
    }
}
