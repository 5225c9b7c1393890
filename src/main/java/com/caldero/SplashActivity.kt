/*
 * Launch screen that blocks entry until a fixed set of runtime permissions is granted and, on
 * Android 11 and later, all-files access as well; it then routes the user. onCreate seeds
 * notification defaults and clears some stored keys, and onResume starts the permission check
 * unless approval is already under way. Once everything is granted, irun runs after a 300 ms delay
 * and chooses the next screen: LoginMember when there is no saved password, otherwise the main
 * tab, the profile setup or a PIN screen. arrIntentVal and msgType carry the chosen extra from
 * irun to onActivityResult when a PIN has to be entered first.
 */
package com.caldero

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.caldero.application.ECTKApplication
import com.caldero.comm.util.Preferences
import com.caldero.library.AppControl
import com.caldero.library.LoginControl
import com.caldero.login.LoginMember
import com.caldero.pincode.AppLockImpl
import com.caldero.pincode.CustomPinActivity
import com.caldero.profile.LoginProfileView
import com.caldero.storage.FileUtil
import com.caldero.tab.TabMainActivity

class SplashActivity : AppCompatActivity()
{
    /**
     * Kept in a field so onBackPressed can remove the pending irun.
     */
    private var handler: Handler? = null
    /**
     * Set to true once every permission is granted, so that onResume does not start the check
     * again. Both buttons of the all-files dialog reset it to false, so coming back from that
     * settings page checks again.
     */
    private var isPermissionRunning = false
    /**
     * Holds one key/value pair: index 0 is the extra name ("shareMsg" or "intentRoomId") and index
     * 1 is its value as text. Only these two entries are read.
     */
    private val arrIntentVal: MutableList<String> = ArrayList()
    /**
     * -1 means no room was given, and in that case no room extra is forwarded.
     */
    private var intentRoomId: Long = -1
    /**
     * Set to "BTN", "MSG" or "IMG" by the share branch of irun and forwarded as "shareMsgType".
     */
    private var msgType = ""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro)
        ECTKApplication.INSTANCE.setIsTestMode(false, false)

        // Read only here, so onNewIntent does not change it.
        intentRoomId = intent.getLongExtra("intentRoomId", -1)
        
        intent.data?.apply { AppControl.setAppUriScheme(this) }

        // First launch only: the flag stops later launches from overwriting the notification
        // choices the user has made since.
        if(!Preferences.getAppPreferencesBoolean("isNotifySetting"))
        {
            Preferences.setAppPreferencesPrimiteve("isNotifySetting", true)
            Preferences.setAppPreferencesPrimiteve("notifySound", true)
            Preferences.setAppPreferencesPrimiteve("notifyVibration", true)
            Preferences.setAppPreferencesPrimiteve("notifyPopup", true)
        }

        deleteUnusedStoredInformation()
    }

    private fun deleteUnusedStoredInformation()
    {
        Preferences.removeAppPreferences("ectk_badgeCnt")

        Preferences.removeAppPreferences("deliveryStr")
        Preferences.removeAppPreferences("insertHp")
        Preferences.removeAppPreferences("deleteHp")
    }

    override fun onResume()
    {
        super.onResume()

        // Skipped while the granted path is running, so resuming during the delay does not restart
        // the checks.
        if(!isPermissionRunning) isPermissionCheck()
    }

    private fun isPermissionCheck()
    {
        var isExplanation = false
        var isNotGranted = false

        // A single missing permission is enough to mark the whole set as not granted.
        for(permission in PERMISSIONS_STORAGE)
        {
            val permissionCheck = ContextCompat.checkSelfPermission(this, permission)

            if(permissionCheck != PackageManager.PERMISSION_GRANTED) isNotGranted = true
        }

        if(isNotGranted)
        {
            for(permission in PERMISSIONS_STORAGE)
            {
                // True when the user denied a permission earlier without blocking further prompts.
                // One such permission is enough to show the explanation dialog.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                {
                    isExplanation = true

                    break
                }
            }
        }
        else
        {
            setNextPermissionApprovedStatus()

            return
        }

        if(isExplanation)
        {
            val succTitle = getString(R.string.setting)
            // The Korean text says that every permission is required, that it can be enabled under
            // Settings > Permissions, and asks whether to set it now.
            val message = "이앱은 권한을 모두 허용하여야만 사용이 가능한 어플리케이션 입니다.\n[설정] > [권한]에서 해당권한을 활성화 할 수 있습니다.\n\n지금 설정을 하시겠습니까?"

            AppControl.showAlertDialog(this, message, succTitle, { dialog, _ ->
                dialog.dismiss()
                // Confirm asks the system again, and the answer comes back in
                // onRequestPermissionsResult. Cancel closes the splash.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSIONS_CODE)
            }, null, null, getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }

            return
        }

        // On the very first run the system prompt is shown directly. After that, a denial with no
        // rationale falls through to the settings dialog below.
        if(!Preferences.getAppPreferencesBoolean("isSetPermission"))
        {
            Preferences.setAppPreferencesPrimiteve("isSetPermission", true)
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSIONS_CODE)

            return
        }

        val succTitle = getString(R.string.confirm)
        val message = "권한이 없어 해당 애플리케이션을 실행할 수 없습니다.\n확인을 누르면 설정화면으로 이동합니다."

        // Opens this app's details page in system settings and finishes, so the splash does not
        // wait here for the user to return.
        AppControl.showAlertDialog(this, message, succTitle, { dialog, _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
            dialog.dismiss()
            finish()
        }, null, null, getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(requestCode == REQUEST_PERMISSIONS_CODE)
        {
            // An empty result, for example from an interrupted request, changes nothing. The next
            // onResume checks again because isPermissionRunning is still false.
            if(grantResults.isNotEmpty())
            {
                var grantCnt = 0

                for(result in grantResults)
                {
                    if(result == PackageManager.PERMISSION_GRANTED) grantCnt++
                }

                // All four must be granted. For example, with 3 of 4 the onResume that follows the
                // prompt checks again, which then shows either the rationale dialog or the
                // settings dialog.
                if(grantCnt == PERMISSIONS_STORAGE.size) setNextPermissionApprovedStatus()
            }
        }
    }

    private fun setNextPermissionApprovedStatus()
    {
        isPermissionRunning = true

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // On API 30 and later, all-files access is also required. The method returns without
            // posting irun, and the user has to grant that access and come back.
            if(!Environment.isExternalStorageManager())
            {
                setStorageAllPermission()

                return
            }
            else
            {
                handler = Handler(Looper.getMainLooper())
                // Routing waits 300 ms, and onBackPressed can cancel it during that time.
                handler?.postDelayed(irun, 300)
            }
        }
        else
        {
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed(irun, 300)
        }
    }

    private fun setStorageAllPermission()
    {
        val message = getString(R.string.permission_all_files_access)
        val succTitle = getString(R.string.confirm)

        // Resetting the flag makes the next onResume run the check again, so that after returning
        // from settings isExternalStorageManager can pass and irun is posted.
        AppControl.showAlertDialog(this, message, succTitle, { dialog, _ ->
            isPermissionRunning = false
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
            dialog.dismiss()
        }, null, null, getString(R.string.cancel)) { dialog, _ ->
            isPermissionRunning = false
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Decides the destination after permissions pass. gotoProduct stays true, which sends the user
     * to LoginMember, only when auto-login is off or there is no saved password.
     */
    private val irun = Runnable {
        var gotoProduct = true
        val isAutoLogin = Preferences.getAppPreferencesBoolean("isAutoLogin")

        // The loop runs at most once. Each exit is a break, which lets the missing-password case
        // skip to the LoginMember fallback.
        while(isAutoLogin)
        {
            val savedPwdEncryptedWithPK: CharSequence? = LoginControl.ShareInstance().savedPwdEncryptedWithPK

            if(savedPwdEncryptedWithPK.isNullOrEmpty()) break

            if(Preferences.getAppPreferencesBoolean("passiveLogin")) Preferences.removeAppPreferences("passiveLogin")

            val action = intent.action
            val type = intent.type

            // A share sent to the app while the user is already logged in. shareMsg is built from
            // the share and stored in arrIntentVal before the user is routed.
            if(Intent.ACTION_SEND.equals(action, ignoreCase = true) && type != null)
            {
                var shareMsg = StringBuilder()
                ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON)

                // Button-style shares append the toJSON result only when it is not null; otherwise
                // shareMsg stays empty.
                if(intent.getBooleanExtra("isBWKorea", false))
                {
                    msgType = "BTN"
                    val msg = intent.getStringExtra("msg") ?: ""
                    val thumbUrl = intent.getStringExtra("thumbUrl") ?: ""
                    val btnThumb = intent.getStringExtra("btnThumb") ?: ""
                    val btnTitle = intent.getStringExtra("btnTitle") ?: ""
                    val btnLink = intent.getStringExtra("btnLink") ?: ""
                    
                    AppControl.toJSON(msg, thumbUrl, btnThumb, btnTitle, btnLink)?.run {
                        shareMsg.append(this.toString())
                    }
                }
                else
                {
                    // If a stream Uri is present, the share is an image and its file path is used.
                    // Otherwise it is text, and the subject and body are joined by a newline, e.g.
                    // subject "A" and text "B" give "A\nB".
                    val uri = intent.extras?.getParcelable<Parcelable>(Intent.EXTRA_STREAM) as Uri?
                    
                    if(uri == null)
                    {
                        // 텍스트 공유받을 수 있는 기능
                        msgType = "MSG"
                        val sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT) // 제목
                        
                        if(sharedSubject != null)
                        {
                            shareMsg.append(sharedSubject).append("\n")
                        }
                        
                        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT) // 본문
                        
                        if(sharedText != null)
                        {
                            shareMsg.append(sharedText)
                        }
                    }
                    else
                    {
                        msgType = "IMG"
                        shareMsg.append(FileUtil.getPath(this, uri))
                    }
                }

                arrIntentVal.add("shareMsg")
                arrIntentVal.add(shareMsg.toString())

                val pinCodeKey = AppLockImpl.getInstance().pinCodeKey
                // An empty stored PIN means no PIN is set, so the user goes straight to the tab
                // screen. Otherwise CustomPinActivity opens with type 4, and onActivityResult
                // completes the launch.
                val isSetPin = Preferences.getAppPreferencesString(pinCodeKey)

                if(isSetPin.isEmpty()) goto(Intent(this@SplashActivity, TabMainActivity::class.java).apply {
                    putExtra(arrIntentVal[0], arrIntentVal[1])
                    putExtra("shareMsgType", msgType)
                })
                else
                {
                    val intent = Intent(this, CustomPinActivity::class.java)
                    intent.putExtra("type", 4)
                    startActivityForResult(intent, REQUEST_CODE_ENABLE)
                }
            }
            else
            {
                LoginControl.ShareInstance().setUserId(LoginControl.ShareInstance().savedUserId)

                // Without a saved nickname, the user is sent to profile setup instead of the main
                // tab.
                if(Preferences.getAppPreferencesString("realNickNm").isEmpty())
                {
                    goto(Intent(this@SplashActivity, LoginProfileView::class.java).apply { putExtra("userId", LoginControl.ShareInstance().savedUserId) })
                }
                else
                {
                    arrIntentVal.add("intentRoomId")
                    arrIntentVal.add(intentRoomId.toString())

                    val pinCodeKey = AppLockImpl.getInstance().pinCodeKey
                    val isSetPin = Preferences.getAppPreferencesString(pinCodeKey)

                    if (TextUtils.isEmpty(isSetPin)) goto(Intent(this@SplashActivity, TabMainActivity::class.java).apply {
                        // The room id is forwarded as a Long, and only when one was provided.
                        if (intentRoomId != -1L) putExtra(arrIntentVal[0], arrIntentVal[1].toLong())
                    })
                    else
                    {
                        val intent = Intent(this, CustomPinActivity::class.java)
                        intent.putExtra("type", 4)
                        startActivityForResult(intent, REQUEST_CODE_ENABLE)
                    }
                }
            }

            // Reached after any routing in the logged-in path, which keeps the fallback below from
            // also starting LoginMember.
            gotoProduct = false

            break
        }

        if(gotoProduct) goto(Intent(this@SplashActivity, LoginMember::class.java))
    }

    override fun onNewIntent(intent: Intent?)
    {
        super.onNewIntent(intent)

        intent?.data?.apply { AppControl.setAppUriScheme(this) }
    }

    override fun onBackPressed()
    {
        super.onBackPressed()

        // Pressing back during the 300 ms delay stops irun from opening another screen.
        handler?.removeCallbacks(irun)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Any result other than OK, such as a cancelled PIN entry, closes the splash.
        if(resultCode != Activity.RESULT_OK)
        {
            finish()

            return
        }

        /**
         * PIN 인증에 성공하면 애플리케이션 실행
         */
        if (requestCode == REQUEST_CODE_ENABLE)
        {
            // irun filled arrIntentVal before starting the PIN screen. Index 0 decides whether the
            // value goes back out as a Long room id or as the share text together with msgType.
            if (arrIntentVal.size > 0)
            {
                val intent = Intent(this, TabMainActivity::class.java)
                if (arrIntentVal[0].equals("intentRoomId", ignoreCase = true))
                {
                    if (intentRoomId != -1L) intent.putExtra(arrIntentVal[0], arrIntentVal[1].toLong())
                }
                else
                {
                    intent.putExtra(arrIntentVal[0], arrIntentVal[1])
                    intent.putExtra("shareMsgType", msgType)
                }
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun goto(intent: Intent)
    {
        startActivity(intent)
        finish()
        // Applied after finish so the fade covers leaving the splash.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object
    {
        // Request code for the PIN screen, checked in onActivityResult.
        private const val REQUEST_CODE_ENABLE = 1011 //다른 액티비티를 다녀온 후 결과값 받기

        // All four must be granted before irun is scheduled.
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Request code that onRequestPermissionsResult matches to know the result comes from this
        // activity's permission requests.
        private const val REQUEST_PERMISSIONS_CODE = 1012
    }
}
