/*
 * Stores a user id and password for an external login in app preferences, encrypting the password
 * with AES256Cipher under a 32-character key derived from the device id. It also builds a
 * URL-encoded query string for the auto-login path, using the app's own user id from LoginControl.
 * ShareInstance lazily creates a single shared instance.
 */
package com.caldero.library;

import android.content.Context;
import android.text.TextUtils;

import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;

import java.net.URLEncoder;

public class BenjaminController {
	private static BenjaminController bControl = null;

	public static BenjaminController ShareInstance() {
		if (bControl == null) {
			bControl = new BenjaminController();
		}

		return bControl;
	}

	public String AutoLoginUrl = "/HOME/Common/AutoLogin";

	public void setBenJaminUserId(String _benjaminUserId) {
		// An empty or null id removes the stored key rather than saving an empty value.
		if (TextUtils.isEmpty(_benjaminUserId)) {
			Preferences.INSTANCE.removeAppPreferences("benjamin_userId");
		} else {
			Preferences.INSTANCE.setAppPreferencesPrimiteve("benjamin_userId", _benjaminUserId);
		}
	}

	public String getBenJaminUserId() {
		return Preferences.INSTANCE.getAppPreferencesString("benjamin_userId");
	}

	/**
	 * With a context, the password is encrypted and stored, and a failure leaves the old value.
	 * Without a context, only an empty password is acted on, by removing the stored value.
	 */
	public void setBenJaminUserPwd(Context mContext, String _benjaminUserPwd) {
		if (mContext != null) {

			AES256Cipher cipher = new AES256Cipher();

			try {
				_benjaminUserPwd = cipher.encrypt(_benjaminUserPwd, getBenJaminUserEncryptKey(mContext));
				Preferences.INSTANCE.setAppPreferencesPrimiteve("benjamin_userPwd", _benjaminUserPwd);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (TextUtils.isEmpty(_benjaminUserPwd)) {
				Preferences.INSTANCE.removeAppPreferences("benjamin_userPwd");
			}
		}
	}

	/**
	 * Returns "" if decryption throws.
	 */
	public String getBenJaminUserPwd(Context mContext) {

		String password = "";
		AES256Cipher cipher = new AES256Cipher();

		try {
			password = cipher.decrypt(Preferences.INSTANCE.getAppPreferencesString("benjamin_userPwd"), getBenJaminUserEncryptKey(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return password;
	}

	/**
	 * A random UUID is 36 characters; removing its 4 hyphens leaves exactly 32, so neither branch
	 * runs. The branches trim or pad ids of other lengths to 32.
	 */
	private String getBenJaminUserEncryptKey(Context mContext) {
		DeviceInfoController dInfo = new DeviceInfoController();

		StringBuilder key = new StringBuilder();
		key.append(dInfo.getDeviceId(mContext).replace("-", ""));

		// 키 길이를 32자로 맞춘다.
		if (key.length() > 32) {
			key = key.delete(32, key.length());
		} else if (key.length() < 32) {
			key.append("ENCRYPTION_KEY_PADDING_0000000".substring(0, 32 - key.length()));
		}

		return key.toString();
	}

	/**
	 * Returns only the query string, not AutoLoginUrl. An empty extData still adds "extData=" with
	 * no value; an encoding failure returns the string built so far.
	 */
	public String getBenJaMinAutoLoginUrl(String _userId, String _pwd, String _extData) {
		StringBuilder urlParam = new StringBuilder();
		try {
			urlParam.append("userId=");
			urlParam.append(URLEncoder.encode(_userId, "UTF-8"));
			urlParam.append("&pwd=");
			urlParam.append(URLEncoder.encode(_pwd, "UTF-8"));
			urlParam.append("&bwUserID=");
			urlParam.append(URLEncoder.encode(LoginControl.ShareInstance().getUserId(), "UTF-8"));
			urlParam.append("&extData=");
			if (!TextUtils.isEmpty(_extData)) {
				urlParam.append(URLEncoder.encode(_extData, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlParam.toString();
	}

	public interface ResultBooleanCallback {
		void resultCompleted(Boolean success);
	}
}
