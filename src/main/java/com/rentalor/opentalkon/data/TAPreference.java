package com.rentalor.opentalkon.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push token, user id and app code of the signed-in user, kept in SharedPreferences so that a
 * fresh process (receiver, job service) reads the same values.
 */
public class TAPreference {
	private static final String PREF_NAME = "TAPreference";

	private final SharedPreferences pref;
	private final StringValue token = new StringValue("token");
	private final LongValue user_id = new LongValue("user_id");
	private final IntValue appCode = new IntValue("app_code");

	public TAPreference(Context ctx) {
		pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public StringValue getToken() {
		return token;
	}

	public LongValue getUser_id() {
		return user_id;
	}

	public IntValue getAppCode() {
		return appCode;
	}

	public class StringValue {
		private final String key;

		StringValue(String key) {
			this.key = key;
		}

		public String getValue() {
			return pref.getString(key, "");
		}

		public void setValue(String value) {
			pref.edit().putString(key, value).commit();
		}
	}

	public class LongValue {
		private final String key;

		LongValue(String key) {
			this.key = key;
		}

		public long getValue() {
			return pref.getLong(key, 0);
		}

		public void setValue(long value) {
			pref.edit().putLong(key, value).commit();
		}
	}

	public class IntValue {
		private final String key;

		IntValue(String key) {
			this.key = key;
		}

		public int getValue() {
			return pref.getInt(key, 0);
		}

		public void setValue(int value) {
			pref.edit().putInt(key, value).commit();
		}
	}
}
