/*
 * Shows the app's settings screen and saves each choice the user makes there. It covers
 * notification toggles, text size, cache clearing, the PIN lock, backup, logout and account
 * withdrawal. onCreate loads stored preferences into the toggles and binds every control to the
 * single onClick dispatcher. The text-size dialog shares CURRENT_POSITION with DialogAdapter and
 * onItemClick: a row tap moves the check mark and the confirm button saves the choice. The
 * app-version check and the birthday-push toggle go to the server through RetrofitController and
 * update the views from its callbacks.
 */
package com.caldero.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.pincode.AppLockImpl;
import com.caldero.pincode.CustomPinActivity;
import com.caldero.pincode.PinCodeSettingActivity;
import com.caldero.restore.BackupActivity;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingMain extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The tab host, read from TabMainActivity's static field; logout finishes it along with this
	 * screen so neither stays on the back stack.
	 */
	TabMainActivity activity;

	/**
	 * 1-based text-size choice from 1 to 5, mapping to 13, 15, 18, 21 and 24 sp. It is read by the
	 * adapter's check mark and by the confirm button, and written by onItemClick.
	 */
	private int CURRENT_POSITION;
	private TextView noFileMsg;

	/**
	 * Five identical preview labels; DialogAdapter draws each row at a different size, so only the
	 * font size tells the rows apart.
	 */
	private ArrayList<String> arrDialog;
	private DialogAdapter adapter;

	private ToggleButton notifySoundBtn;
	private ToggleButton notifyVibrationBtn;
	private ToggleButton notifyPopupBtn;
	private ToggleButton notifyBirthDayBtn;

	private ImageView newVersionImg;
    private TextView pinCodeStatusTxt;
	private TextView nowVerTxt;
	private TextView newVerTxt;
	private TextView updateAppBtn;
	private TextView clearCacheTxt;

	/**
	 * Request code for the backup screen; onActivityResult has no case for it, so its result is
	 * ignored.
	 */
	private final int BACKUP_DATA = 1004;
	/**
	 * Request code for PIN verification; a RESULT_OK reply opens the PIN settings screen.
	 */
	private static final int REQUEST_CODE_ENABLE = 1021;
	/**
	 * Set after the first cache clear, so later taps on the cache row do nothing until the
	 * activity is recreated.
	 */
	private boolean isClearCache=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout);
		// The cast assumes the static tab activity is a TabMainActivity; a null value only fails
		// later, when logout calls finish on it.
		activity = (TabMainActivity) TabMainActivity.tabActivity;

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.setting_main_title));
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.tab_select_bg));

		TextView changeTxtSizeBtn = findViewById(R.id.changeTxtSizeBtn);
		newVersionImg = findViewById(R.id.newVersionImg);
		notifySoundBtn = findViewById(R.id.notifySoundBtn);
		notifyVibrationBtn = findViewById(R.id.notifyVibrationBtn);
		notifyPopupBtn = findViewById(R.id.notifyPopupBtn);
		notifyBirthDayBtn = findViewById(R.id.notifyBirthDayBtn);
		// The sound, vibration and popup toggles come from app preferences, while the birthday
		// toggle comes from LoginControl through checkFriendsBirthDayReceived.
		boolean soundOn = Preferences.INSTANCE.getAppPreferencesBoolean("notifySound");
		boolean vibrationOn = Preferences.INSTANCE.getAppPreferencesBoolean("notifyVibration");
		boolean popupOn = Preferences.INSTANCE.getAppPreferencesBoolean("notifyPopup");
		notifySoundBtn.setChecked(soundOn);
		notifyVibrationBtn.setChecked(vibrationOn);
		notifyPopupBtn.setChecked(popupOn);
		checkFriendsBirthDayReceived();

		nowVerTxt = findViewById(R.id.nowVerTxt);
		newVerTxt = findViewById(R.id.newVerTxt);
		updateAppBtn = findViewById(R.id.updateAppBtn);
		TextView logInOutTitle = findViewById(R.id.logInOutTitle);
		TextView logInOutTxt = findViewById(R.id.logInOutTxt);
		TextView logInOutBtn = findViewById(R.id.logInOutBtn);
		RelativeLayout clearCacheLy = findViewById(R.id.clearCacheLy);
		clearCacheTxt = findViewById(R.id.clearCacheTxt);
		noFileMsg = findViewById(R.id.noFileMsg);
		RelativeLayout pinCodeSettingLy = findViewById(R.id.pinCodeSettingLy);
		pinCodeStatusTxt = findViewById(R.id.pinCodeStatusTxt);
		RelativeLayout msgBackUpLy = findViewById(R.id.msgBackUpLy);
		RelativeLayout memberWithdrawrLy = findViewById(R.id.memberWithdrawrLy);
		// The login/logout row is always given fixed logout labels, so its button only ever logs
		// out.
		logInOutTitle.setText("지구시민톡 로그아웃");
		logInOutTxt.setText("로그아웃 버튼을 클릭하세요.");
		logInOutBtn.setText("로그아웃");

		changeTxtSizeBtn.setOnClickListener(this);
		notifySoundBtn.setOnClickListener(this);
		notifyVibrationBtn.setOnClickListener(this);
		notifyPopupBtn.setOnClickListener(this);
		notifyBirthDayBtn.setOnClickListener(this);
		updateAppBtn.setOnClickListener(this);
		clearCacheLy.setOnClickListener(this);
		pinCodeSettingLy.setOnClickListener(this);
		msgBackUpLy.setOnClickListener(this);
		logInOutBtn.setOnClickListener(this);
		memberWithdrawrLy.setOnClickListener(this);

		// A stored 0 means no size has been saved yet, and it falls back to 2, the 15 sp row.
		CURRENT_POSITION = Preferences.INSTANCE.getAppPreferencesInt("currentPosition");
		if (CURRENT_POSITION == 0) {
			CURRENT_POSITION = 2;
		}

		arrDialog = new ArrayList<>();
		arrDialog.add("가나다(abc)");
		arrDialog.add("가나다(abc)");
		arrDialog.add("가나다(abc)");
		arrDialog.add("가나다(abc)");
		arrDialog.add("가나다(abc)");

		adapter = new DialogAdapter(this);

		// Fills the version labels asynchronously; until the callback arrives they keep their
		// layout text.
		newVerSionCheck();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the label is correct after returning from the PIN screens. A
		// non-empty stored PIN means the lock is in use.
		if(TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString(AppLockImpl.getInstance().getPinCodeKey()))) {
			pinCodeStatusTxt.setText("사용 안함");
		}else {
			pinCodeStatusTxt.setText("사용");
		}
	}

	/**
	 * Sends the installed version name to the server, which replies with the latest version as a
	 * decimal string. The installed name is turned into a comparable float.
	 */
	private void newVerSionCheck() {
		String nowVerStr = ECTKApplication.INSTANCE.getVersion();
		RetrofitController.INSTANCE.getAppVerSionInfo(nowVerStr,new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {
				try {
					// All dots are removed and one is put back after the first digit, e.g. "1.2.3"
					// becomes "123", then "1.23", then 1.23. An empty name or an unparsable reply
					// throws and lands in the catch, which leaves the views unchanged.
					String string = nowVerStr.replace(".","");
					StringBuilder sb = new StringBuilder(string);
					sb.insert(1,".");
					float nowVer = Float.parseFloat(sb.toString());
					float newVer = Float.parseFloat(data);
					// Zero or negative values are treated as missing and are not shown.
					if (nowVer > 0) {
						nowVerTxt.setText(String.valueOf(nowVer));
					}

					if (newVer > 0) {
						newVerTxt.setText(String.valueOf(newVer));
					}
					// The badge and the update button appear only when the server version is
					// strictly higher, e.g. 1.23 against 1.3. Equal versions hide them.
					if(nowVer < newVer){
						newVersionImg.setVisibility(View.VISIBLE);
						updateAppBtn.setVisibility(View.VISIBLE);
					}else{
						newVersionImg.setVisibility(View.GONE);
						updateAppBtn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code) {
				Log.e("getAppVerSionInfo","fail code:"+code);
			}

			@Override
			public void onError(Throwable t) {
				Log.e("getAppVerSionInfo","error:"+t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.changeTxtSizeBtn) {
			ChangeTextSizeDialogSelect();
		} else if (v.getId() == R.id.updateAppBtn) {
			// Opens the market details page for this app's package so the user can update.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.caldero"));
			startActivity(intent);

		} else if (v.getId() == R.id.clearCacheLy) {
			// The confirmation dialog is shown only while no clear has happened yet in this
			// activity instance.
			if(!isClearCache){
				Library.showAlertDialog(this, "캐시에 임시 저장된 멀티미디어 데이터를 모두 삭제합니다.\n(다운로드된 파일과 대화내용은 유지됩니다.)", getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Glide's disk cache must be cleared off the main thread, so it runs on
						// its own thread and is not awaited.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Glide.get(getApplicationContext()).clearDiskCache();
							}
						}).start();

						// The app's own cached media is cleared through Library. Its callback only
						// recolours the cache label, picking the getColor overload by API level.
						Library.clearCacheData(SettingMain.this, new Library.FinishedCallback() {
							@Override
							public void resultCompleted(Boolean result) {
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
									clearCacheTxt.setTextColor(getResources().getColor(R.color.clear_cache_color, null));
								}else{
									clearCacheTxt.setTextColor(getResources().getColor(R.color.clear_cache_color));
								}
							}
						});
						// These two lines run right after starting the clear, without waiting for
						// either clear to finish.
						noFileMsg.setVisibility(View.VISIBLE);
						isClearCache=true;
					}
				}, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		} else if(v.getId() == R.id.pinCodeSettingLy){
			ECTKApplication.INSTANCE.setForeGroundData(false);
			// With a PIN set, the user must first pass CustomPinActivity (type 4) before reaching
			// the settings. Without one, the PIN settings screen opens directly.
			if(!TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString(AppLockImpl.getInstance().getPinCodeKey()))){
				Intent intent = new Intent(SettingMain.this, CustomPinActivity.class);
				intent.putExtra("type", 4);
				startActivityForResult(intent, REQUEST_CODE_ENABLE);
			}else{
				startActivity(new Intent(SettingMain.this, PinCodeSettingActivity.class));
			}
		} else if(v.getId() == R.id.msgBackUpLy){
			startActivityForResult(new Intent(SettingMain.this, BackupActivity.class), BACKUP_DATA);
		} else if(v.getId() == R.id.logInOutBtn){
			Library.showAlert(this,
					getResources().getString(R.string.logout_ment),
					"로그아웃",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After logout, RESULT_OK is handed to whoever started this screen, and both
					// this activity and the tab host are finished.
					LoginControl.ShareInstance().logout(SettingMain.this, "User logOut");
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					activity.finish();
					finish();
				}
			}, getString(R.string.cancel), null);
		} else if(v.getId() == R.id.memberWithdrawrLy){
			Intent intent = new Intent(SettingMain.this, EtcView.class);
			intent.putExtra("mode", EtcView.ETC_MODE.MEMBERWITHDRAWRLY);
			startActivity(intent);
		} else if (v.getId() == R.id.notifySoundBtn) {
			// The click has already flipped the toggle, so isChecked is the new state. Turning
			// sound on plays the default notification tone as a preview before saving.
			if (notifySoundBtn.isChecked()) {
				Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone localRingtone = RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
				if (localRingtone != null) localRingtone.play();
			}
			Preferences.INSTANCE.setAppPreferencesPrimiteve("notifySound", notifySoundBtn.isChecked());
		} else if (v.getId() == R.id.notifyVibrationBtn) {
			if (notifyVibrationBtn.isChecked()) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// A 400 ms buzz previews vibration when it is switched on; the new state is saved
				// either way.
				vibrator.vibrate(400);
			}
			Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyVibration", notifyVibrationBtn.isChecked());
		} else if (v.getId() == R.id.notifyPopupBtn) {
			Preferences.INSTANCE.setAppPreferencesPrimiteve("notifyPopup", notifyPopupBtn.isChecked());
		} else if(v.getId() == R.id.notifyBirthDayBtn) {
			// The server is asked to store the opposite of the current flag. The local flag and
			// toggle change only when the reply's "result" equals "success", ignoring case.
			boolean isBirthDayReceived = LoginControl.ShareInstance().getBirthDayReceivePushYn();
			RetrofitController.INSTANCE.setBirthDayReceivedYn(!isBirthDayReceived, new RetrofitController.RetrofitCallback<String>() {
				@Override
				public void onSuccess(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							if (json.getString("result").equalsIgnoreCase("success")){
								LoginControl.ShareInstance().setBirthDayReceivePushYn(!isBirthDayReceived);
							}
						} catch (Exception e) {
							Log.e("setBirthDayReceivedYn_result_error",e.toString());
						}

					}
					checkFriendsBirthDayReceived();
				}

				@Override
				public void onFailure(int code) {
					Log.e("setBirthDayReceivedYn","fail code:"+code);
					checkFriendsBirthDayReceived();
				}

				@Override
				public void onError(Throwable t) {
					Log.e("setBirthDayReceivedYn","error:"+t);
					checkFriendsBirthDayReceived();
				}
			});
		}
	}

	/**
	 * Makes the birthday toggle match the flag kept by LoginControl. It is used at startup and
	 * after every server reply to a toggle tap.
	 */
	private void checkFriendsBirthDayReceived(){
		if(LoginControl.ShareInstance().getBirthDayReceivePushYn()){
			notifyBirthDayBtn.setChecked(true);
		}else{
			notifyBirthDayBtn.setChecked(false);
		}
	}

	/**
	 * Builds a full-width dialog listing the five size previews. Row taps update CURRENT_POSITION
	 * live, but only the confirm button saves anything.
	 */
	private void ChangeTextSizeDialogSelect() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting_dialog_layout);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		ListView dialogListView = (ListView) dialog.findViewById(R.id.dialogListView);
		dialogListView.setOnItemClickListener(this);
		dialogListView.setAdapter(adapter);
		dialog.show();

		Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button confirmBtn = dialog.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Maps the 1-based choice to sp, e.g. position 3 gives 18. Any value outside 1 to
				// 4 falls into the else branch and gives 24.
				int sizeType = 0;

				if (CURRENT_POSITION == 1) {
					sizeType = 13;
				} else if (CURRENT_POSITION == 2) {
					sizeType = 15;
				} else if (CURRENT_POSITION == 3) {
					sizeType = 18;
				} else if (CURRENT_POSITION == 4) {
					sizeType = 21;
				} else {
					sizeType = 24;
				}
				// Saves both the size in sp and the row index, so the dialog can show the same
				// check mark next time.
				Preferences.INSTANCE.setAppPreferencesPrimiteve("txtSize", sizeType);
				Preferences.INSTANCE.setAppPreferencesPrimiteve("currentPosition", CURRENT_POSITION);
				dialog.dismiss();

			}
		});
	}

	// 글씨 사이즈 변경 어댑터
	public class DialogAdapter extends ArrayAdapter<String> {

		public DialogAdapter(Context context) {
			super(context, R.layout.setting_dialog_list_item);
		}

		@Override
		public int getCount() {
			return arrDialog.size();
		}

		@Override
		public String getItem(int position) {
			return arrDialog.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row when there is one and inflates the item layout only when
			// convertView is null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.setting_dialog_list_item, null);
			}
			TextView item01Txt = null;
			ImageView item02Img = null;

			item01Txt = (TextView) v.findViewById(R.id.item01);
			item02Img = (ImageView) v.findViewById(R.id.item02);
			item01Txt.setText(arrDialog.get(position));

			// List positions are 0-based, so row 0 is drawn at 13 sp, matching CURRENT_POSITION 1
			// in the confirm handler.
			if (position == 0) {
				item01Txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

			} else if (position == 1) {
				item01Txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			} else if (position == 2) {
				item01Txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			} else if (position == 3) {
				item01Txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

			} else {
				item01Txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}

			// A row is checked when its 0-based position plus one equals the 1-based choice.
			if (CURRENT_POSITION == (position + 1)) {
				item02Img.setImageResource(R.drawable.ic_check_on);
			} else {
				item02Img.setImageResource(R.drawable.ic_check_off);
			}

			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the tapped 0-based row into the 1-based choice. notifyDataSetChanged redraws
		// the rows so the check mark moves.
		CURRENT_POSITION = position + 1;

		adapter.notifyDataSetChanged(); // 리스트 변경 설정
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen; the event is still passed on to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped before the switch, so PIN verification must
		// succeed before the settings screen opens.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case REQUEST_CODE_ENABLE:
				startActivity(new Intent(SettingMain.this, PinCodeSettingActivity.class));

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
