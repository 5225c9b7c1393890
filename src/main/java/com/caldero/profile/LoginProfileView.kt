/*
 * Lets a signed-in user set a display name, an introduction and a profile photo, save them to the
 * server, and then go on to the main tab screen. On start it loads the current profile from the
 * server into the two text fields and the photo view. A photo comes either from an album pick or
 * from a camera capture into a cache file. Either result goes to the crop screen, whose returned
 * file is uploaded, and the URL the upload returns is stored and drawn as a circle with Glide.
 * Confirming sends the name and introduction; an empty name only shows a toast.
 */
package com.caldero.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.application.ECTKApplication
import com.caldero.comm.data.RetrofitController
import com.caldero.comm.util.Preferences
import com.caldero.comm.util.UploadImgTask
import com.caldero.info.UserInfo
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.caldero.permission.PermissionUtil
import com.caldero.storage.FileUtil
import com.caldero.tab.TabMainActivity
import com.caldero.view.ImageCropActivity

import java.io.File
import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class LoginProfileView : BasicActivity() {
    private lateinit var confirmBtn: Button
    private lateinit var userProfileImg: ImageView
    lateinit var userNm: EditText
    lateinit var userIntroduce: EditText

    /**
     * Set each time the camera item is chosen and read back when the capture returns, because the
     * camera writes into this file rather than returning the image in its result.
     */
    private var mImageCaptureFile: File? = null
    /**
     * The three launchers are property initializers because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED.
     */
    private val getPickFromAlbum = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        ECTKApplication.INSTANCE.setExceptCase(true)
        // A cancelled pick has no data URI, so nothing happens. The album flow passes a path under
        // imgUriPath, while the camera flow below uses imgFilePath; both mark the crop as a
        // profile crop.
        result.data?.data?.let { uri ->
            val intent = Intent(this, ImageCropActivity::class.java)
            intent.putExtra("imgUriPath", FileUtil.getPath(this, uri))
            intent.putExtra("isProfile", true)
            getCropForCamera.launch(intent)
        }
    }

    private val getPickFromCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        ECTKApplication.INSTANCE.setExceptCase(true)
        // Like the album flow, the crop screen opens only when the capture completed, so the
        // pre-created file path is passed only after the camera has written it.
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = Intent(this, ImageCropActivity::class.java)
            intent.putExtra("imgFilePath", mImageCaptureFile?.path)
            intent.putExtra("isProfile", true)
            getCropForCamera.launch(intent)
        }
    }

    /**
     * Used by both the album and the camera flows. The upload runs only when the crop screen
     * returns a non-empty path to a file that exists; in any other case the result is dropped
     * silently.
     */
    private val getCropForCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val filePath = result.data?.getStringExtra("filePath")

        filePath?.let { path ->
            if (path.isNotEmpty()) {
                val file = File(path)
                if (file.exists()) {
                    // The upload target is built by string concatenation, with user id, mode,
                    // token and otoId as query parameters on the app domain.
                    val uploadUrl = ECTKApplication.INSTANCE.appDomain +
                            "/SmartPhoneApp/fileUpload.aspx?userId=${LoginControl.ShareInstance().userId}" +
                            "&mode=USERTHUMB&token=${OTOControl.getSharedInstance().getToken()}" +
                            "&otoId=${LoginControl.ShareInstance().otoId}"

                    UploadImgTask().execute(
                        this,
                        uploadUrl,
                        file,
                        object : UploadImgTask.FinishedTaskCallback {
                            // A non-null response is treated as the new thumbnail URL.
                            // getUserImgCache both stores it on LoginControl and redraws the
                            // photo.
                            override fun resultCompleted(result: String?) {
                                result?.let {
                                    getUserImgCache(it)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_profile_layout)

        // 자동로그인 설정
        Preferences.setAppPreferencesPrimiteve("isAutoLogin", true)

        // 툴바 설정
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            title = "프로필"
            setBackgroundDrawable(ContextCompat.getDrawable(this@LoginProfileView, R.color.tab_select_bg))
        }

        // View 초기화
        confirmBtn = findViewById(R.id.confirmBtn)
        userProfileImg = findViewById(R.id.userPhoto)
        userNm = findViewById(R.id.editUserNm)
        // confirmBtn has to be assigned before setButtonBackground runs below: it is lateinit, and
        // reading it earlier throws UninitializedPropertyAccessException.
        userIntroduce = findViewById(R.id.editIntroduce)

        // 초기 버튼 상태 설정
        setButtonBackground(false)

        // 이벤트 리스너 설정
        findViewById<ImageView>(R.id.albumBtn).setOnClickListener {
            dialogSelect()
        }

        confirmBtn.setOnClickListener {
            // Only the name is required; the introduction may be empty. The click works whatever
            // the button background shows.
            if (userNm.text.toString().isEmpty()) {
                Toast.makeText(this, "이름을 입력해 주세요.", Toast.LENGTH_SHORT).show()
            } else {
                RetrofitController.setUserProfileInfo("Y",
                    LoginControl.ShareInstance().userId,
                    userNm.text.toString(),
                    userIntroduce.text.toString(),
                    object : RetrofitController.RetrofitCallback<String> {
                        override fun onSuccess(result: String) {
                            try {
                                val jsonObject = JSONObject(result)
                                // optString returns an empty string for a missing key. So a reply
                                // without result decodes to an empty string and falls through to
                                // the failure toast.
                                val resultCode = URLDecoder.decode(jsonObject.optString("result"), "utf-8")
                                val resultId = URLDecoder.decode(jsonObject.optString("userId"), "utf-8")

                                when {
                                    resultCode.equals("success", ignoreCase = true) -> {
                                        // 사용자 정보 저장
                                        LoginControl.ShareInstance().apply {
                                            // The user id returned by the server replaces the
                                            // current one and is also saved through setSaveUserId,
                                            // before UserInfo reads savedUserId below.
                                            userId = resultId
                                            setSaveUserId(resultId)
                                            nickNm = userNm.text.toString()
                                            introDesc = userIntroduce.text.toString()
                                        }

                                        Preferences.setAppPreferencesPrimiteve("realNickNm", userNm.text.toString())

                                        // The thumbnail URL comes from LoginControl, which
                                        // getUserImgCache updates on every profile load or upload.
                                        // So it is the latest URL seen on this screen.
                                        val userInfo = UserInfo(
                                            LoginControl.ShareInstance().savedUserId,
                                            userNm.text.toString(),
                                            userIntroduce.text.toString(),
                                            LoginControl.ShareInstance().userThumbUrl,
                                            null,
                                            LoginControl.ShareInstance().otoId.toString()
                                        )

                                        // 메인 화면으로 이동
                                        Preferences.setAppPreferencesPrimiteve("passiveLogin", true)
                                        startActivity(Intent(this@LoginProfileView, TabMainActivity::class.java).apply {
                                            putExtra("userInfo", userInfo)
                                            putExtra("userId", resultId)
                                        })
                                        // Finishing keeps the back button from returning to this
                                        // screen after the main screen opens.
                                        finish()
                                    }
                                    else -> {
                                        Toast.makeText(
                                            this@LoginProfileView,
                                            getString(R.string.fail_unknown_reason),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            } catch (e: Exception) {
                                // A malformed reply is only printed, so the user gets no message
                                // and stays on this screen.
                                e.printStackTrace()
                            }
                        }

                        // Server failures and transport errors are only logged; the button can
                        // simply be pressed again.
                        override fun onFailure(errorCode: Int) {
                            Log.e("setUserProfileInfo", "fail code:$errorCode")
                        }

                        override fun onError(t: Throwable) {
                            Log.e("setUserProfileInfo", "error:${t.message}")
                        }
                    })
            }
        }

        // 텍스트 변경 리스너 설정
        userNm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit. For example, deleting the last character gives length 0, so
                // the button switches back to the button_on drawable.
                setButtonBackground(s!!.isNotEmpty())
            }
        })

        // 프로필 정보 가져오기
        getUserProfile()
    }

    /**
     * With text the button uses member_login_btn_bg; without text it uses button_on.
     */
    private fun setButtonBackground(hasText: Boolean) {
        confirmBtn.background = if (hasText) {
            ContextCompat.getDrawable(this, R.drawable.member_login_btn_bg)
        } else {
            ContextCompat.getDrawable(this, R.drawable.button_on)
        }

        // 공통으로 설정
        confirmBtn.setPadding(20, 30, 20, 30)
    }

    private fun getUserProfile() {
        RetrofitController.getUserProfileInfo(null,
            LoginControl.ShareInstance().userId,
            object : RetrofitController.RetrofitCallback<String> {
                override fun onSuccess(result: String) {
                    try {
                        val jsonObject = JSONObject(result)
                        // Each field is URL-decoded as UTF-8. A missing key yields an empty
                        // string, which clears the matching text field.
                        val nickNm = URLDecoder.decode(jsonObject.optString("nickNm"), "utf-8")
                        val thumbUrl = URLDecoder.decode(jsonObject.optString("thumb"), "utf-8")
                        val staCmt = URLDecoder.decode(jsonObject.optString("introDesc"), "utf-8")

                        userNm.setText(nickNm)
                        userIntroduce.setText(staCmt)
                        // The loaded thumbnail goes through the same path as an uploaded one, so
                        // LoginControl.userThumbUrl is set even if the user never changes the
                        // photo.
                        getUserImgCache(thumbUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(errorCode: Int) {
                    Log.e("getUserProfileInfo", "fail code:$errorCode")
                }

                override fun onError(t: Throwable) {
                    Log.e("getUserProfileInfo", "error:${t.message}")
                }
            })
    }

    fun getUserImgCache(thumbUrl: String) {
        // The URL is stored before the image is drawn, so the confirm step can send it even if
        // drawing is skipped below.
        LoginControl.ShareInstance().userThumbUrl = thumbUrl
        // 메인 스레드에서 이미지 로딩
        CoroutineScope(Dispatchers.Main).launch {
            // The reply may arrive after the screen has closed, and Glide.with throws on a
            // destroyed activity, so the load is skipped in that case.
            if (isDestroyed || isFinishing) return@launch
            Glide.with(this@LoginProfileView)
                .load(thumbUrl)
                .placeholder(R.drawable.btn_pro_01)
                .timeout(10000)
                .apply(RequestOptions.circleCropTransform())
                .into(userProfileImg)
        }
    }

    private fun dialogSelect() {
        // The item order fixes the indices handled below: 0 for album and 1 for camera.
        val items = arrayOf("앨범", "카메라")

        AlertDialog.Builder(this).apply {
            // 다이얼로그 아이템 클릭 리스너 설정
            setItems(items) { dialog, which ->
                when (which) {
                    0 -> { // 앨범 선택
                        // If the check returns false, no picker opens; the dialog is dismissed in
                        // either case.
                        if (PermissionUtil.checkStoragePermission(this@LoginProfileView)) {
                            Intent().apply {
                                action = Intent.ACTION_GET_CONTENT
                                type = "image/*"
                            }.let { getPickFromAlbum.launch(it) }
                        }
                        dialog.dismiss()
                    }

                    1 -> { // 카메라 선택
                        if (PermissionUtil.checkCameraPermission(this@LoginProfileView)) {
                            // Each capture gets a fresh file in the cache directory. The authority
                            // string given to FileProvider must match the provider declared for
                            // the app.
                            mImageCaptureFile = File(FileUtil.cachePath, FileUtil.initFileName("jpg"))
                            val imgUri = FileProvider.getUriForFile(
                                this@LoginProfileView,
                                "com.caldero.fileprovider",
                                mImageCaptureFile!!
                            )
                            // With EXTRA_OUTPUT set, the camera writes the full image into the
                            // shared URI and returns no image data. That is why the camera
                            // callback reads mImageCaptureFile.
                            Intent("android.media.action.IMAGE_CAPTURE").apply {
                                putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                            }.let { getPickFromCamera.launch(it) }
                        }
                        dialog.dismiss()
                    }
                }
            }

            // 다이얼로그 생성 및 표시
            create().show()
        }
    }
}
