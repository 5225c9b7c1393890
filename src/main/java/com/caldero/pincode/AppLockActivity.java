package com.caldero.pincode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldero.R;

/**
 *  PIN 입력 화면. type 4(UNLOCK_PIN): 암호 확인 후 RESULT_OK, type 0(ENABLE_PINLOCK): 새 암호 입력 + 확인 후 저장
 */
public abstract class AppLockActivity extends AppCompatActivity implements KeyboardButtonClickedListener, View.OnClickListener {
	private static final int[] DIGIT_IDS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
			R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
			R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

	private AppLock mAppLock;
	private int mType;
	private String mPinCode = "";
	private String mFirstPinCode;	// 설정 모드: 첫 번째 입력값
	private int mAttempts = 0;
	private TextView mStepTextView;
	private TextView mDotsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_code);
		mAppLock = LockManager.getInstance().getAppLock();
		mType = getIntent().getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);

		mStepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
		mDotsTextView = (TextView) findViewById(R.id.pin_code_dots_textview);
		for (int id : DIGIT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.pin_code_button_clear).setOnClickListener(this);
		View forgot = findViewById(R.id.pin_code_forgot_textview);
		forgot.setOnClickListener(this);
		forgot.setVisibility(isSetMode() ? View.GONE : View.VISIBLE);

		mStepTextView.setText(isSetMode() ? "새 암호를 입력해 주세요" : "암호를 입력해 주세요");
		updateDots();
	}

	private boolean isSetMode() {
		return mType == AppLock.ENABLE_PINLOCK;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pin_code_forgot_textview) {
			showForgotDialog();
			return;
		}
		KeyboardButtonEnum button = KeyboardButtonEnum.BUTTON_CLEAR;
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			if (DIGIT_IDS[i] == id) {
				button = KeyboardButtonEnum.values()[i];
			}
		}
		onKeyboardClick(button);
		// 리플 애니메이션이 없으므로 입력 직후 처리
		onRippleAnimationEnd();
	}

	@Override
	public void onKeyboardClick(KeyboardButtonEnum button) {
		if (button == KeyboardButtonEnum.BUTTON_CLEAR) {
			if (mPinCode.length() > 0) {
				mPinCode = mPinCode.substring(0, mPinCode.length() - 1);
			}
		} else if (mPinCode.length() < getPinLength()) {
			mPinCode += button.getButtonValue();
		}
		updateDots();
	}

	@Override
	public void onRippleAnimationEnd() {
		if (mPinCode.length() < getPinLength()) {
			return;
		}
		String pin = mPinCode;
		mPinCode = "";
		if (isSetMode()) {
			if (mFirstPinCode == null) {
				mFirstPinCode = pin;
				mStepTextView.setText("확인을 위해 한 번 더 입력해 주세요");
			} else if (mFirstPinCode.equals(pin)) {
				mAppLock.setPasscode(pin);
				setResult(RESULT_OK);
				finish();
			} else {
				mFirstPinCode = null;
				mStepTextView.setText("암호가 일치하지 않습니다. 새 암호를 입력해 주세요");
			}
		} else if (mAppLock.checkPasscode(pin)) {
			mAppLock.setPinChallengeCancelled(false);
			setResult(RESULT_OK);
			finish();
		} else {
			mAttempts++;
			mStepTextView.setText("암호가 틀렸습니다. 다시 입력해 주세요");
			onPinFailure(mAttempts);
		}
		updateDots();
	}

	private void updateDots() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < getPinLength(); i++) {
			dots.append(i < mPinCode.length() ? '●' : '○');
		}
		mDotsTextView.setText(dots);
	}

	@Override
	public void onBackPressed() {
		if (!isSetMode()) {
			mAppLock.setPinChallengeCancelled(true);
			// 결과를 기다리는 화면이 없으면(포그라운드 복귀 잠금) 잠금 화면을 둔 채 앱을 뒤로 보낸다
			if (getCallingActivity() == null) {
				moveTaskToBack(true);
				return;
			}
		}
		super.onBackPressed();
	}

	public int getPinLength() {
		return 4;
	}

	public abstract void showForgotDialog();

	public abstract void onPinFailure(int attempts);
}
