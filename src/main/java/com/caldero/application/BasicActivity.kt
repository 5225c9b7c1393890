/*
 * Keeps each subclass instance in the application's activity list while it exists, and runs a
 * foreground check on resume. Focus changes write a flag shared through the application, and
 * onResume runs the check only when that flag is false; the check calls checkVersionADCheck and
 * may open the PIN screen.
 */
package com.caldero.application

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.caldero.comm.util.Preferences
import com.caldero.library.LoginControl
import com.caldero.pincode.AppLockImpl
import com.caldero.pincode.CustomPinActivity

open class BasicActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.COMMON, this)
    }

    private fun onForeground() {
        LoginControl.ShareInstance().checkVersionADCheck(this)
        if (application is ECTKApplication) {
            // Stores whether the app has come back to the foreground in isForeGroundData, for
            // other code to read.
            if (ECTKApplication.INSTANCE.isReturnedForground()) {
                ECTKApplication.INSTANCE.isForeGroundData = true

                // PinCode Log-In
                val pinCode = Preferences.getAppPreferencesString(AppLockImpl.getInstance().pinCodeKey)
                // A null or empty stored PIN means no lock is set, so no PIN screen opens.
                if (!TextUtils.isEmpty(pinCode)) {
                    val intent = Intent(applicationContext, CustomPinActivity::class.java)
                    intent.putExtra("type", 4)
                    startActivity(intent)
                }
            } else {
                ECTKApplication.INSTANCE.isForeGroundData = false
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (!ECTKApplication.INSTANCE.hasCurrentActivityFocus) {
            onForeground()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // All activities share this one flag, so the latest focus callback from any of them
        // overwrites it.
        ECTKApplication.INSTANCE.hasCurrentActivityFocus = hasFocus
    }

    override fun onDestroy() {
        super.onDestroy()
        ECTKApplication.INSTANCE.removeActivity(ECTKApplication.ACTVITY_TYPE.COMMON, this)
    }
}
