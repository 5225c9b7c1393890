/*
 * Wraps one private SharedPreferences file named after the app package, storing and reading
 * primitive values and string sets and removing entries by key. init must run first. Before it,
 * setAppPreferencesPrimiteve throws NullPointerException through !!, the other writes do nothing,
 * and the getters return their defaults.
 */
package com.caldero.comm.util

import android.content.Context
import android.content.SharedPreferences

object Preferences {

    private var preferences : SharedPreferences? = null

    /**
     * Calling this again points to the same file, since the name comes from the package.
     */
    fun init(context: Context) {
        val PREFS_NAME: String = context.packageName
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Chooses the put method by runtime type, and each write is applied asynchronously. A Double
     * or any other type throws UnsupportedOperationException, so 1.5 must be passed as 1.5f.
     */
    fun setAppPreferencesPrimiteve(key: String, value: Any) {
        if (value is String) {
            preferences!!.edit().putString(key, value).apply()
        } else if (value is Int) {
            preferences!!.edit().putInt(key, value).apply()
        } else if (value is Float) {
            preferences!!.edit().putFloat(key, value).apply()
        } else if (value is Long) {
            preferences!!.edit().putLong(key, value).apply()
        } else if (value is Boolean) {
            preferences!!.edit().putBoolean(key, value).apply()
        } else {
            throw UnsupportedOperationException("Not yet implemented")
        }
    }

    fun setAppPreferencesSet(key: String, value: Set<String>) {
        preferences?.edit()?.putStringSet(key, value)?.apply()
    }

    fun getAppPreferencesString(key: String): String {
        // The same defaults (empty string, 0, false, empty set) also cover a key that was never
        // written.
        return preferences?.getString(key, "") ?: ""
    }

    fun getAppPreferencesInt(key: String): Int {
        return preferences?.getInt(key, 0) ?: 0
    }

    fun getAppPreferencesFloat(key: String): Float {
        return preferences?.getFloat(key, 0f) ?: 0f
    }

    fun getAppPreferencesLong(key: String): Long {
        return preferences?.getLong(key, 0) ?: 0
    }

    fun getAppPreferencesBoolean(key: String): Boolean {
        return preferences?.getBoolean(key, false) ?: false
    }

    fun getAppPreferencesSet(key: String): Set<String> {
        return preferences?.getStringSet(key, emptySet()) ?: emptySet()
    }

    fun removeAppPreferences(key: String) {
        val editor = preferences?.edit()
        editor?.remove(key)
        editor?.apply()
    }
}
