/*
 * Runs a two-step login screen. The ID field is prefilled first. Pressing login asks the server
 * for a pk for the ID, and only a 32-character pk leads to a second request with ID, password and
 * pk. A "0" loginResult saves the ID and the password encrypted with that pk, enables auto-login,
 * clears the pk, and goes on to either the restore screen or the profile screen, based on the
 * returned backup record and per-user preferences. Any other code may log the user out and then
 * opens a web page or shows an alert for that code. The other buttons open member web pages in a
 * browser.
 */
package com.caldero.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.profile.LoginProfileView;
import com.caldero.restore.RestoreActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 로그인
 */
public class LoginMember extends BasicActivity implements View.OnClickListener {

	/**
	 * Read at click time and again by the retry dialog, so a retry sends what the fields hold
	 * then, not the values of the first attempt.
	 */
	private EditText editId , editPwd;                   // 아이디 , 패스워드
	private InputMethodManager imm;                      // 키보드 매니저
	/**
	 * Created once and shared by every attempt; shown before step 1 and dismissed once a result
	 * code has been handled.
	 */
	private ProgressDialog progress;                     //  진행창

	private Boolean canIntegrateUserId;                  // 통합BI 로 회원가입 했을때

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_member_layout);

		// An ID passed by the caller takes priority; when it is null or empty the saved ID from
		// LoginControl is used, and if that is empty too the field stays blank.
		String userId = getIntent().getStringExtra("userId");

		// 액션바
		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle("로그인");
		getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

		editId = (EditText) findViewById(R.id.editId);
		editPwd = (EditText) findViewById(R.id.editPwd);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		TextView search_Id_btn = (TextView) findViewById(R.id.search_Id_btn);
		TextView search_Pwd_btn = (TextView) findViewById(R.id.search_Pwd_btn);
		TextView member_join_btn = (TextView) findViewById(R.id.member_join_btn);
		// Kept for getLoginResult, which asks for the keyboard again after a failed attempt.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		 // 소개이미지 없앰
		findViewById(R.id.introLy).setVisibility(View.GONE);

		if (!TextUtils.isEmpty(userId)) {
			editId.setText(userId);
		} else {
			if (!TextUtils.isEmpty(LoginControl.ShareInstance().getSavedUserId()))
				editId.setText(LoginControl.ShareInstance().getSavedUserId());
		}

		loginBtn.setOnClickListener(this);
		search_Id_btn.setOnClickListener(this);
		search_Pwd_btn.setOnClickListener(this);
		member_join_btn.setOnClickListener(this);

		progress = new ProgressDialog(LoginMember.this);
		progress.setMessage("잠시만 기다려 주세요.\n" + "로그인 정보를 확인 중입니다.");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the toolbar home item closes the screen; every item is still passed to super.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onClick(View v) {

		// Built on every click, though only the three web-page buttons use it; the encoding turns
		// "?gbn=Normal" into "%3Fgbn%3DNormal" so it stays a single value of the param query key.
		String param = null;
		try {
			param = "&host=Login&param=" + URLEncoder.encode("?gbn=Normal", "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (v.getId() == R.id.loginBtn) {

			// Both fields must be non-empty (spaces count as content); otherwise only a toast is
			// shown and no request is sent.
			if ((editId.getText().length() > 0) && (editPwd.getText().length() > 0)) {

				// Shown before step 1 so it covers both network requests of the attempt.
				progress.show();
				beginLoginStep1(editId.getText().toString(), editPwd.getText().toString());

			} else {

				Toast.makeText(LoginMember.this, "아이디 또는 패스워드를 입력 해주세요.", Toast.LENGTH_SHORT).show();

			}

		} else if (v.getId() == R.id.search_Id_btn) {
			// 아이디 찾기 클릭
			Intent phint = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW hands the URL to an outside browser; the ID and password pages differ
			// only in their flag value.
			phint.setData(Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=findID&ref=App" + param));
			startActivity(phint);

		} else if (v.getId() == R.id.search_Pwd_btn) {
			// 패스워드 찾기 클릭

			Intent phint = new Intent(Intent.ACTION_VIEW);
			phint.setData(Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=findPWD&ref=App" + param));
			startActivity(phint);

		} else if (v.getId() == R.id.member_join_btn) {
			// 회원가입 클릭
			Intent phint = new Intent(Intent.ACTION_VIEW);
			// The join page uses its own path and ref value but appends the same encoded suffix.
			phint.setData(Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/HSPMember.aspx?ref=app" + param));
			startActivity(phint);
		}

	}

	/**
	 * 로그인처리 1
	 */
	private void beginLoginStep1(final String id, final String password) {

		// The first request carries only the ID; its reply is the pk used for this attempt.
		RetrofitController.INSTANCE.beginLogin(id, new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String response) {
				if (!TextUtils.isEmpty(response)) {
					// Only a reply of exactly 32 characters is taken as the pk: a 32-character
					// reply is stored and step 2 runs, a 10-character reply shows the generic
					// alert and stops, and an empty reply shows the retry dialog.
					if (response.length() == 32) {
						ECTKApplication.INSTANCE.setPk(response);
						// Passes the value read back from ECTKApplication, the same one stored on
						// the line above.
						doLoginStep2(id, password, ECTKApplication.INSTANCE.getPk());
					} else {
						// The alert only closes itself; the user can press login again to start
						// over.
						progress.dismiss();
						Library.showAlertDialog(LoginMember.this, "알 수 없는 오류가 발생하였습니다.\n나중에 다시 시도해 주세요.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null, null, null, null);
					}
				} else {
					// The retry dialog restarts from step 1, so a new pk is requested.
					showNetWorkErrorAlert("Error Message : beginLogin is pk Empty");
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// Failure and error of step 1 are logged and show the retry dialog.
				Log.e("processBeginLogin_step1", "fail code:" + statusCode);
				showNetWorkErrorAlert("Error Message : beginLogin fail code:" + statusCode);
			}

			@Override
			public void onError(Throwable t) {
				Log.e("processBeginLogin_step1", "error:" + t);
				showNetWorkErrorAlert("Error Message : beginLogin error");
			}
		});
	}

	/**
	 * 로그인처리2 ( 서버와 통신
	 */
	private void doLoginStep2(final String id, final String password, final String pk) {

		// Sends the ID, the password as typed, the pk from step 1 and the fixed value "N".
		RetrofitController.INSTANCE.doLogin(id, password, pk, "N", new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String response) {

				// Stored JJan and KangChun user data is cleared for every reply, before the result
				// is checked, so a failed attempt also clears it.
				JJanController.ShareInstance().deleteJJanUserData(LoginMember.this, true);
				KangChunControl.ShareInstance().deleteKangChunUserData(LoginMember.this, true);

				// Defaults stay when a key is missing or parsing throws; keys read before an
				// exception keep their values, and an empty loginResult leads to the retry dialog.
				String loginResult = "";
				JSONObject msgBackUpFile = null;
				Boolean isDongSchoolUser = false;
				try {
					JSONObject jObject = new JSONObject(response);

					if (jObject.has("loginResult")) {
						loginResult = jObject.getString("loginResult");  // 로그인 유무값
					}

					if (jObject.has("isDongSchoolUser")) {
						isDongSchoolUser = jObject.getBoolean("isDongSchoolUser");  // KCKind 고객 여부값. 참이면 고객
					}

					if (jObject.has("msgBackUpFile")) {
						msgBackUpFile = jObject.getJSONObject("msgBackUpFile");
					}
				} catch (Exception e) {
					Log.e("## doLogin_jsonParsing_Error ##", e.toString());
				}

				if (!TextUtils.isEmpty(loginResult)) {
					// Any other non-empty code goes to LoginFailed.
					if (loginResult.equals("0")) {    // loginResult 가 "0" 일 경우는 로그인 성공

						AES256Cipher cipher = new AES256Cipher();

						try {
							LoginControl.ShareInstance().setSaveUserId(id);
							LoginControl.ShareInstance().setUserId(id);
							// The password is encrypted with this attempt's pk, which is why this
							// runs before the pk is cleared below.
							LoginControl.ShareInstance().setSavePwd(cipher.encrypt(password, ECTKApplication.INSTANCE.getPk()));
							Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);

						} catch (Exception e) {
							// If any save step throws, the saved ID and password are blanked and
							// auto-login is turned off, but the current user ID is still set so
							// the session continues.
							e.printStackTrace();
							LoginControl.ShareInstance().setSaveUserId("");
							LoginControl.ShareInstance().setUserId(id);
							LoginControl.ShareInstance().setSavePwd("");
							Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", false);

						}

						// Clearing the pk means every later attempt needs a fresh one from step 1.
						if (ECTKApplication.INSTANCE.getPk() != null) ECTKApplication.INSTANCE.setPk(null);

						progress.dismiss();

						processNextStep(msgBackUpFile);

					} else {
						LoginFailed(loginResult);
					}
					// Stored for success and failure codes alike, but not when loginResult is
					// empty.
					KangChunControl.setKangChunUser(isDongSchoolUser);   // 강춘대 유저 정보 저장
				} else {
					showNetWorkErrorAlert("Error Message : loginResult is isEmpty");
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// Failure and error of step 2 are logged and show the retry dialog.
				Log.e("processdoLogin_Step2", "fail code:" + statusCode);
				showNetWorkErrorAlert("Error Message : doLogin fail code:" + statusCode);
			}

			@Override
			public void onError(Throwable t) {
				Log.e("processdoLogin_Step2", "error:" + t);
				showNetWorkErrorAlert("Error Message : doLogin error");
			}
		});
	}


	// 로그인 후처리
	private void processNextStep(JSONObject msgBackUpFile) {

		// The backup record is stored per user under "saveBackUpData" plus the user ID; a reply
		// without a record removes any earlier one.
		if (msgBackUpFile == null) {
			Preferences.INSTANCE.removeAppPreferences("saveBackUpData" + LoginControl.ShareInstance().getUserId());
		} else {
			Preferences.INSTANCE.setAppPreferencesPrimiteve("saveBackUpData" + LoginControl.ShareInstance().getUserId(), msgBackUpFile.toString());
		}

		progress.dismiss();

		// local SQLite 에 로그인 이력 저장
		ECTKTableDBbase.ShareInstance().insert_tbLoginHis(true, System.currentTimeMillis(), "User login");

		// 백업파일 처리
		if (!(!Preferences.INSTANCE.getAppPreferencesBoolean("isRestoreVisible" + LoginControl.ShareInstance().getUserId()) && !TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString("saveBackUpData" + LoginControl.ShareInstance().getUserId())) && msgBackUpFile != null)) {

			// The restore screen is chosen only when all three hold: isRestoreVisible is not yet
			// set for this user, the saved backup string is non-empty, and a record came back. For
			// example, a first login with a backup opens RestoreActivity, and later logins open
			// the profile, because the flag is set below.
			startActivity(new Intent(LoginMember.this, LoginProfileView.class));

			finish();

		} else {

			Intent intent;
			intent = new Intent(LoginMember.this, RestoreActivity.class);


			try {

				// Each extra is copied only when its key is present; a parse error is logged and
				// the restore screen still opens with the extras copied so far.
				if (msgBackUpFile.has("os")) {
					intent.putExtra("os", msgBackUpFile.getString("os"));
				}

				if (msgBackUpFile.has("fileSize")) {
					intent.putExtra("fileSize", msgBackUpFile.getString("fileSize"));
				}

				if (msgBackUpFile.has("dtm")) {
					intent.putExtra("dtm", msgBackUpFile.getString("dtm"));
				}

			} catch (Exception e) {
				Log.e("##backupResult_Error##", e.toString());
			}
			startActivity(intent);
			finish();

		}

		// Set after both branches, so this user ID is offered the restore screen at most once
		// through this path.
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isRestoreVisible" + LoginControl.ShareInstance().getUserId(), true);

		// 로그인 성공한경우 이전 Activity 를 클리어 한다.
		ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON);


	}

	/**
	 * 로그인 실패 시 제공하는 메시지
	 */
	private void LoginFailed(String result) {

		PackageInfo pi = null;
		try {
			// The installed version code; 0 when the lookup fails.
			pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int version = pi != null ? pi.versionCode : 0;

		// Above 124, logout runs only if the restore offer was already shown for the user ID in
		// LoginControl, which a failed attempt does not set; at 124 or below it always runs.
		if (version > 124) {
			// 백업파일을 보여줬고 복원을 한경우
			// 백업파일을 보여줬고 다음 LoginProfileView 에서 삭제를 선택한 경우
			// 위두가지를 제외한 경우는 로그아웃
			if (Preferences.INSTANCE.getAppPreferencesBoolean("isRestoreVisible" + LoginControl.ShareInstance().getUserId())) {
				LoginControl.ShareInstance().logout(this, "Login Fail Result Code:" + result);
			}
		} else {
			LoginControl.ShareInstance().logout(this, "Login Fail Result Code:" + result);
		}

		// The message or page for the code follows the logout decision.
		getLoginResult(result);

	}


	/**
	 * 로그인 결과에 대한 Alert Message 처리
	 */
	private void getLoginResult(String result) {
		// 본인 인증을 받아야 하는 상태 이거나

		if (result.equals("1")) {
			// Codes 1, 2 and 5 open web pages carrying the typed ID encoded by Library.encode, 3
			// and 4 show fixed alerts, and any other code shows the connection alert with the code
			// appended.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/HSPMember.aspx?ref=app" + "&SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=ValidateMamber&UserId=" + Library.encode(editId.getText().toString()))));

			// 약관동의를 받아야 하는 상태 일때

		} else if (result.equals("2")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/MemAgreementView.aspx?ref=app" + "&userId=" + Library.encode(editId.getText().toString()))));

			// 비밀번호가 틀린 경우

		} else if (result.equals("3")) {


			Library.showAlertDialog(LoginMember.this, "아이디 또는 비밀번호가 맞지 않습니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			}, null, null, null, null);


			// 탈퇴한 회원의 경우

		} else if (result.equals("4")) {
			Library.showAlertDialog(LoginMember.this, "탈퇴한 회원입니다.", getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			}, null, null, null, null);

			// 회원의 Dormancy 관련

		} else if (result.equals("5")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ECTKApplication.INSTANCE.getAppDomain() + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=Dormancy&ref=App&host=Dormancy&DormancyId=" + Library.encode(editId.getText().toString()))));

			// 접속 오류
		} else {

			Library.showAlertDialog(LoginMember.this, "접속이 원할하지 않습니다.\n잠시 후 다시 이용해주세요.\n MsgCode : " + result, getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			}, null, null, null, null);


		}

		// Runs for every code: the keyboard is requested for both fields and the progress dialog
		// is closed.
		imm.showSoftInput(editId, 0);
		imm.showSoftInput(editPwd, 0);

		progress.dismiss();
	}

	/**
	 * 통신 오류 안램창 처리
	 */
	private void showNetWorkErrorAlert(String errorMsg) {

		// "예" restarts from step 1 with the current field contents; "아니오" closes the dialog and
		// the screen.
		Library.showAlertDialog(LoginMember.this, "오류가 발생하였습니다.\n" + errorMsg + "\n다시 시도하시겠습니까?", "예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				beginLoginStep1(editId.getText().toString(), editPwd.getText().toString());
			}
		}, null, null, "아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any alert Library is still showing when the screen is destroyed.
		Library.dismissAlertDialog();
	}


}
