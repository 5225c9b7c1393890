/*
 * Collects a password for one of three modes named by the launching intent's "pwdMode" extra
 * (backup, restore or delete) and runs the matching server step. onCreate shapes one shared layout
 * for the mode, and onClick checks the input and the connection before acting. In backup mode it
 * uploads with the password; in restore mode it has the server check the password and then
 * downloads the database file; in delete mode it has the server check the password and then
 * removes the stored backup marker. The isCoommunication flag is set while a request runs and
 * cleared in every callback shown, and onKeyDown reads it to swallow the back key. The
 * progressDialog field is shared by onClick, getDBFileDownLoad and hideProgressDialog.
 */
package com.caldero.restore;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.DownloadUserDBTask;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.profile.LoginProfileView;

import org.json.JSONObject;

public class RestoreAndBacupPwdActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Holds the "pwdMode" extra, which decides both the layout in onCreate and the branch in
     * onClick; only "restore", "backup" and "delete" keep the activity open.
     */
    private String mode;
    private EditText pwdEdit;
    /**
     * Shown only in backup mode, where its text must equal pwdEdit's before the upload starts.
     */
    private EditText reConfirmEdit;

    /**
     * Boxed flag that starts at false, so the unboxing in onKeyDown never meets null; true means a
     * network task is running and the back key is ignored.
     */
    private Boolean isCoommunication = false;
    /**
     * A new dialog is built for each backup or restore request; hideProgressDialog sets this back
     * to null after dismissing it.
     */
    private ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_and_backup_pwd_layout);

        Intent i = getIntent();
        // Null when the extra is absent; the TextUtils.isEmpty check below treats null and ""
        // alike.
        mode = i.getStringExtra("pwdMode");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // Stays empty when the mode is unknown; the title lines at the end of onCreate still run
        // in that case, because finish() does not return early.
        String title = "";
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // A missing extra or any other mode value goes to the else branch and closes the activity.
        if (!TextUtils.isEmpty(mode) && (mode.equals("restore") || mode.equals("backup") || mode.equals("delete"))) {
            //Layout
            TextView topMent, bottomMent, notRestoreTxt;
            LinearLayout reConfirmLy;
            Button confirmBtn;

            topMent = (TextView) findViewById(R.id.topMent);
            bottomMent = (TextView) findViewById(R.id.bottomMent);
            pwdEdit = (EditText) findViewById(R.id.pwdEdit);
            reConfirmEdit = (EditText) findViewById(R.id.reConfirmEdit);
            reConfirmLy = (LinearLayout) findViewById(R.id.reConfirmLy);
            confirmBtn = (Button) findViewById(R.id.confirmBtn);
            notRestoreTxt = (TextView) findViewById(R.id.notRestoreTxt);
            // Each case sets the prompt texts, whether the confirmation row shows, whether the
            // skip-restore link shows, and the toolbar title.
            switch (mode) {
                case "backup":
                    topMent.setText("백업용 비밀번호를 설정합니다.");
                    bottomMent.setText("* 백업용 비밀번호를 잊은 경우 복원이 불가능하니 비밀 번호를 잊지 않도록 해주세요!");

                    // The confirmation row is visible only here, because only the backup branch of
                    // onClick compares the two entries.
                    reConfirmLy.setVisibility(View.VISIBLE);
                    notRestoreTxt.setVisibility(View.GONE);

                    title = "백업용 비밀번호 설정";

                    break;
                case "restore":
                    topMent.setText("백업 시에 설정한 비밀번호를 입력하세요!");
                    bottomMent.setText("* 백업용 비밀번호를 잊은 경우 복원이 불가능합니다.");

                    reConfirmLy.setVisibility(View.GONE);
                    notRestoreTxt.setVisibility(View.VISIBLE);

                    SpannableString content = new SpannableString("대화 내용 복원하지 않기");
                    // The underline covers the whole text, from index 0 to its length.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    notRestoreTxt.setText(content);
                    // Only restore mode wires this link; onClick's notRestoreTxt branch opens
                    // LoginProfileView without restoring anything.
                    notRestoreTxt.setOnClickListener(this);

                    title = "비밀번호 입력";
                    break;
                case "delete":
                    // bottomMent is not set in delete mode, so it keeps whatever text the layout
                    // gives it.
                    topMent.setText("백업 시에 설정한 비밀번호를 입력하세요!");

                    reConfirmLy.setVisibility(View.GONE);
                    notRestoreTxt.setVisibility(View.GONE);

                    title = "비밀번호 입력";
                    break;
            }

            // One button serves all three modes; onClick picks the action from mode.
            confirmBtn.setOnClickListener(this);

        } else {
            finish();
        }

        // Runs even after finish() in the else branch, giving an empty title there.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirmBtn) {

            // Read once per click; restore and delete send it to checkBackUpFile, and delete also
            // uses it in the preference key.
            String userId =  LoginControl.ShareInstance().getUserId();

            // Requires at least four characters: "abc" gets the wrong-input toast, "abcd" goes on.
            if (pwdEdit.getText().length() > 3) {

                if (!TextUtils.isEmpty(mode)) {
                    // A status of 0 counts as no connection; no request is sent, no dialog is
                    // shown, and the flag stays unchanged.
                    if (Library.getConnectionStatus(this) == 0) {
                        //접속상태가 좋지 않습니다.
                        Toast.makeText(RestoreAndBacupPwdActivity.this, "네트워크 연결 상태가 좋지 않습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        switch (mode) {
                            case "backup":

                                // Exact, case-sensitive match: "Pass1" and "pass1" are rejected as
                                // different.
                                if (pwdEdit.getText().toString().equals(reConfirmEdit.getText().toString())) {
                                    //백업시작
                                    progressDialog = new ProgressDialog(this);
                                    // Not cancelable, so only hideProgressDialog in the callback
                                    // closes it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("파일 업로드 중입니다.\n잠시만 기다려 주세요.");
                                    progressDialog.show();
                                    isCoommunication = true;

                                    // The password and true go to the upload task through its
                                    // constructor; the callback gets a Boolean result.
                                    Library.ProcessFileUploadTask uploadTask = new Library.ProcessFileUploadTask(this, pwdEdit.getText().toString(), true,
                                            new Library.FinishedCallback() {
                                                @Override
                                                public void resultCompleted(Boolean result) {

                                                    // The dialog closes before branching so it does not
                                                    // sit over the next screen or the failure alert.
                                                    hideProgressDialog();

                                                    isCoommunication = false;
                                                    if (result) {
                                                        //백업완료
                                                        Intent intent = new Intent(RestoreAndBacupPwdActivity.this, BackUpComplete.class);
                                                        // The outcome returns through onActivityResult under
                                                        // BACKUP_DATA_COMPLTED; RESULT_OK there makes this
                                                        // activity finish with RESULT_OK as well.
                                                        startActivityForResult(intent, BACKUP_DATA_COMPLTED);
                                                    } else {
                                                        //백업실패
                                                        String comment = "알 수 없는 이유로 데이터 백업이 실패하였습니다.\n잠시 후 다시 이용해 주세요.";
                                                        // The alert's confirm button closes this activity;
                                                        // the remaining button and listener arguments are
                                                        // passed as null.
                                                        Library.showAlertDialog(RestoreAndBacupPwdActivity.this, comment,
                                                                getString(R.string.confirm),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        finish();
                                                                    }
                                                                }, null, null, null, null);
                                                    }
                                                }
                                            });

                                    // All inputs were given to the constructor, so execute gets
                                    // only nulls.
                                    uploadTask.execute(null, null, null);
                                } else {
                                    Toast.makeText(RestoreAndBacupPwdActivity.this, "비밀번호가 일치 하지 않습니다.\n다시 확인 해주세요.", Toast.LENGTH_SHORT).show();
                                }

                                break;

                            case "restore":
                                // The value the server's "result" field must equal, ignoring case,
                                // for the password to count as correct.
                                final String resStr = "success";

                                progressDialog = new ProgressDialog(this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("설정한 비밀번호를 체크 중입니다...");
                                progressDialog.show();
                                isCoommunication = true;

                                //복원을 위한 비밀번호 체크 시작
                                RetrofitController.INSTANCE.checkBackUpFile(userId, pwdEdit.getText().toString(), mode, new RetrofitController.RetrofitCallback<String>() {

                                    @Override
                                    public void onSuccess(String xml) {

                                        isCoommunication = false;
                                        try {
                                            JSONObject jObj = new JSONObject(xml);
                                            // getString throws when "result" is missing, and the
                                            // catch below handles that the same as an unparsable
                                            // reply.
                                            String rtnStr = jObj.getString("result");

                                            if (!TextUtils.isEmpty(rtnStr)) {
                                                // Both "success" and "SUCCESS" pass; any other value
                                                // such as "fail" leads to the wrong-password toast.
                                                boolean isOk = (!rtnStr.isEmpty() && rtnStr.equalsIgnoreCase(resStr));
                                                if (isOk) {
                                                    // The dialog stays open with a new message;
                                                    // getDBFileDownLoad is the one that dismisses it.
                                                    progressDialog.setMessage("복원할 파일을 검색 중입니다....");
                                                    getDBFileDownLoad();
                                                } else {
                                                    hideProgressDialog();
                                                    //비밀번호 틀림
                                                    Toast.makeText(RestoreAndBacupPwdActivity.this, "비밀번호가 맞지 않습니다.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                hideProgressDialog();
                                                Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (Exception e) {
                                            // A reply that cannot be parsed hides the dialog, logs
                                            // and tells the user.
                                            hideProgressDialog();
                                            Log.e("checkBackUpFile_jsonError", e.toString());
                                            Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode) {
                                        isCoommunication = false;
                                        hideProgressDialog();
                                        // The server answered with an error code; the flag and
                                        // dialog are cleared so the user can try again.
                                        Log.e("checkBackUpFile", "fail code:" + errorCode);
                                        Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        isCoommunication = false;
                                        hideProgressDialog();
                                        Log.e("checkBackUpFile", "error:" + t);
                                        Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                //복원을 위한 비밀번호 체크 끝
                                break;
                            case "delete":
                                final String resDelStr = "success";

                                // This branch shows no progress dialog; only the flag blocks the
                                // back key while the check runs.
                                isCoommunication = true;

                                RetrofitController.INSTANCE.checkBackUpFile(userId, pwdEdit.getText().toString(), mode, new RetrofitController.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String xml) {

                                        isCoommunication = false;
                                        // An empty reply only clears the flag, with no message to
                                        // the user.
                                        if (!TextUtils.isEmpty(xml)) {
                                            try {
                                                JSONObject jObj = new JSONObject(xml);
                                                String rtnStr = jObj.getString("result");
                                                boolean isOk = (!rtnStr.isEmpty() && rtnStr.equalsIgnoreCase(resDelStr));
                                                if (isOk) {
                                                    // Removes the per-user key, e.g. userId "u1" gives
                                                    // "saveBackUpDatau1".
                                                    Preferences.INSTANCE.removeAppPreferences("saveBackUpData" + userId);
                                                    Toast.makeText(RestoreAndBacupPwdActivity.this, "백업 데이터가 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                                                    // RESULT_OK tells the calling screen that the backup
                                                    // was deleted.
                                                    setResult(RESULT_OK, new Intent());
                                                    finish();
                                                } else {
                                                    //비밀번호 틀림
                                                    Toast.makeText(RestoreAndBacupPwdActivity.this, "비밀번호가 맞지 않습니다.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                Log.e("chkPwdFileBackUp_jsonError", e.toString());
                                                Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    // Failure and error clear isCoommunication and tell the user,
                                    // so the back key works again.
                                    @Override
                                    public void onFailure(int errorCode) {
                                        isCoommunication = false;
                                        Log.e("checkBackUpFile", "fail code:" + errorCode);
                                        Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        isCoommunication = false;
                                        Log.e("checkBackUpFile", "error:" + t);
                                        Toast.makeText(RestoreAndBacupPwdActivity.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                }
            } else {
                Toast.makeText(RestoreAndBacupPwdActivity.this, "비밀번호 입력이 잘못 되었습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.notRestoreTxt) {
            // The skip-restore link goes to the profile screen and drops this one from the back
            // stack.
            startActivity(new Intent(this, LoginProfileView.class));
            finish();
        }
    }

    /**
     * Runs after the server accepts the restore password: it closes the dialog directly, so the
     * field keeps its reference, sets the busy flag, builds the download URL and saves the file
     * into the app's database folder.
     */
    private void getDBFileDownLoad() {

        progressDialog.setMessage("파일 다운로드 중 입니다...");
        progressDialog.dismiss();
        isCoommunication = true;

        // The download is saved under the same name as the database managed by migrationHelper,
        // replacing it in place.
        String dbFileName = ECTKApplication.migrationHelper.getDatabaseName();
        // For a database "app.db", getDatabasePath gives ".../databases/app.db", and the parent
        // plus "/" gives ".../databases/".
        String targetDir = getDatabasePath(dbFileName).getParent() + "/";

        // The user id loses every character that is not a word character or whitespace ("ab-c.d"
        // becomes "abcd"), and Uri.encode percent-encodes the password so characters like & or =
        // cannot break the query.
        String loadFileUrl = ECTKApplication.INSTANCE.getAppDomain()+
                "/SmartPhoneApp/MsgBackUpFileDown.aspx?userId="+ LoginControl.ShareInstance().getUserId().replaceAll("[^\\w\\s]", "") +"&pwd="+ Uri.encode(pwdEdit.getText().toString()) +"&os=ANDROID";

        DownloadUserDBTask downloadUserDBTask = new DownloadUserDBTask();
        // The task receives the context, URL, folder, file name and a callback that reports
        // success as a boolean.
        downloadUserDBTask.execute(RestoreAndBacupPwdActivity.this, loadFileUrl, targetDir, dbFileName, new DownloadUserDBTask.FinishedTaskCallback() {
            @Override
            public void resultCompleted(boolean result) {
                isCoommunication = false;
                // On success the user goes to the profile screen and this activity closes; on
                // failure a toast shows and the user stays here to try again.
                if (result) {
                    //다운로드 성공
                    startActivity(new Intent(RestoreAndBacupPwdActivity.this, LoginProfileView.class));
                    finish();
                } else {
                    //다운로드 실패
                    Toast.makeText(RestoreAndBacupPwdActivity.this, getString(R.string.file_restore_fail_unknown_reason), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Does nothing unless a dialog is showing, so a second call is harmless; setting the field to
     * null makes the next request build a new dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Asks Library to dismiss its alert dialog before the activity is destroyed.
        Library.dismissAlertDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key while a request runs; every other key, and the back
        // key when idle, gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCoommunication) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so this activity stays open.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == BACKUP_DATA_COMPLTED) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Request code used to start BackUpComplete and matched in onActivityResult.
     */
    private final int BACKUP_DATA_COMPLTED = 1002;

}
