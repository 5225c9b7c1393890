/*
 * Offers to restore a backup, showing its date, OS and size from the "dtm", "os" and "fileSize"
 * extras. The restore button opens RestoreAndBacupPwdActivity in "restore" mode and closes this
 * screen. The underlined "do not restore" text asks for confirmation and then moves on to
 * LoginProfileView without restoring.
 */
package com.caldero.restore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.library.Library;
import com.caldero.profile.LoginProfileView;

public class RestoreActivity extends BasicActivity implements View.OnClickListener{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_layout);

        Intent intent = getIntent();

        // Any of these extras may be null. Date and OS are shown as given, while the size falls
        // back to "0" when it is empty or missing.
        String dataDtm = intent.getStringExtra("dtm");
        String dataOs = intent.getStringExtra("os");
        String dataSize = intent.getStringExtra("fileSize");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The action bar is configured only when setSupportActionBar actually produced one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("대화내용 복원하기");
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        TextView dtm = findViewById(R.id.dataDtm);
        TextView os = findViewById(R.id.dataOs);
        TextView size = findViewById(R.id.dataSize);
        Button msgDataRestoreBtn = findViewById(R.id.msgDataRestoreBtn);
        TextView notRestoreTxt = findViewById(R.id.notRestoreTxt);

        SpannableString content = new SpannableString("대화 내용 복원하지 않기");
        // Underlines the whole text so it reads as a clickable link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        notRestoreTxt.setText(content);

        dtm.setText(dataDtm);
        os.setText(dataOs);
        size.setText(!TextUtils.isEmpty(dataSize)?Library.byteCalculation(dataSize):"0");

        msgDataRestoreBtn.setOnClickListener(this);
        notRestoreTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.msgDataRestoreBtn){//복원하기
            Intent intent = new Intent(RestoreActivity.this, RestoreAndBacupPwdActivity.class);
            intent.putExtra("pwdMode","restore");
            startActivity(intent);
            // Finishing here means that returning from the password screen does not land back on
            // this offer.
            finish();
        }else if(view.getId() == R.id.notRestoreTxt){

            // Only the confirm button is supplied. Confirming opens LoginProfileView and closes
            // this screen, so the backup is skipped.
            Library.showAlertDialog(RestoreActivity.this, "백업된 대화 내용을 복원하지 않고 로그인을 진행합니다.\n이후에는 대화 내용 복원이 불가능합니다. 진행하시겠습니까?",
                    getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(RestoreActivity.this, LoginProfileView.class);
                    startActivity(intent);
                    finish();
                }
            }, null,null, null, null);

        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses any dialog opened through Library.showAlertDialog before the activity is torn
        // down.
        Library.dismissAlertDialog();
        super.onDestroy();
    }
}
