/*
 * Shows the signed-in user's own profile and lets them edit it. onCreate binds the views and wires
 * each row to an edit screen, an external web page or the photo chooser. onResume first fills the
 * fields from the values cached in LoginControl, then fetches the profile from the server, writes
 * it back into LoginControl and redraws the fields. A photo change runs through chained result
 * launchers: album or camera, then ImageCropActivity, then upload. The upload path and the delete
 * path both end in getUserImgCache, which stores the new URL, reloads the header and updates the
 * tab screen's one-to-one room thumbnail.
 */
package com.caldero.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.application.ECTKApplication
import com.caldero.comm.data.RetrofitController
import com.caldero.comm.util.UploadImgTask
import com.caldero.info.PlusFriendsMsgInfo
import com.caldero.info.ProfileInfo
import com.caldero.library.AppControl
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.caldero.permission.PermissionUtil
import com.caldero.profile.data.ProfileController
import com.caldero.storage.FileUtil
import com.caldero.tab.TabMainActivity
import com.caldero.view.ImageCropActivity
import com.caldero.view.imgview.SingleImgView
import com.caldero.view.web.EtcView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class SelfProfileView : BasicActivity() {

    /**
     * Round avatar in the header. Both getUserInfo and getUserImgCache reload it, and tapping it
     * opens the full-size viewer.
     */
    private lateinit var headerThumb              : ImageView
    lateinit var headerNickNm             : TextView
    lateinit var line_nickNm              : TextView
    lateinit var line_Contacts            : TextView
    lateinit var line_Introduction        : TextView
    lateinit var line_UserId              : TextView
    lateinit var line_nodeCdTxt           : TextView
    lateinit var line_brithDay            : TextView
    lateinit var line_dormancyDay         : TextView
    lateinit var line_birthDayPush        : TextView
    /**
     * Set just before the camera launches. The camera writes the photo into this file through its
     * FileProvider URI, and getPickFromCamera reads its path afterwards, so it has to stay
     * unchanged until the camera returns.
     */
    private var mImageCaptureFile  : File? = null

    /**
     * Only the server response in getUserInfo updates it, so the dormancy screen receives 0 if it
     * is opened before the first response arrives.
     */
    var periodTerm    : Int = 0 // 장기 휴면 기간(일), 0이면 탈퇴시까지

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.self_profile_layout)

        headerThumb = findViewById(R.id.headerThumb)
        headerNickNm = findViewById(R.id.headerNickNm)

        //레이아웃 배경색 설정 - 앱 테마색변경 반영
        val apiColor = AppControl.getAPIColor(this, R.color.profile_my_top_bg_color)
        val containLy = findViewById<LinearLayout>(R.id.containLy)
        containLy.setBackgroundColor(apiColor)

        val backBtn = findViewById<View>(R.id.lay_back_btn)
        backBtn.setOnClickListener { view: View? -> this@SelfProfileView.finish() }
        val userThumbLy = findViewById<ImageView>(R.id.photoBtn)
        // Opens the album, camera or delete chooser built in dialogSelect.
        userThumbLy.setOnClickListener { view: View?-> this@SelfProfileView.dialogSelect() }

        headerThumb.setOnClickListener { view: View?->
            val intent = Intent(this@SelfProfileView, SingleImgView::class.java)
            intent.putExtra("previewUrl", LoginControl.ShareInstance().userThumbUrl)
            intent.putExtra("groupNm", LoginControl.ShareInstance().nickNm)
            intent.putExtra("nickNm", LoginControl.ShareInstance().introDesc)
            startActivity(intent)
        }

        //닉네임 레이아웃
        line_nickNm = findViewById(R.id.line_nickNm)
        line_Contacts = findViewById(R.id.line_Contacts)
        line_Introduction = findViewById(R.id.line_Introduction)
        line_nodeCdTxt  = findViewById(R.id.line_nodeCdTxt)
        line_dormancyDay = findViewById(R.id.line_dormancyDay)
        line_brithDay = findViewById(R.id.line_brithDay)
        line_birthDayPush = findViewById(R.id.line_birthDayPush)
        line_UserId = findViewById(R.id.line_UserId)

        // The nickname row and the status-message row both open MemberProfileSubView. The "gbn"
        // extra selects which field is edited, and "content" pre-fills it with the value cached in
        // LoginControl.
        val line_nickNmLy =  findViewById<RelativeLayout>(R.id.line_nickNmLy)
        line_nickNmLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, MemberProfileSubView::class.java)
            intent.putExtra("userId", LoginControl.ShareInstance().userId)
            intent.putExtra("gbn", "NICKNM")
            intent.putExtra("content", LoginControl.ShareInstance().nickNm)
            intent.putExtra("otoId", LoginControl.ShareInstance().otoId)
            startActivity(intent)
        }
        //전화번호
        val line_ContactsLy =  findViewById<RelativeLayout>(R.id.line_ContactsLy)
        // Leaves the app for a web member page through ACTION_VIEW. The userId is appended as the
        // last query parameter without URL encoding.
        line_ContactsLy.setOnClickListener { view: View? ->
            val strUrl = (ECTKApplication.INSTANCE.appDomain + "/M/HSPMember/HSPMember.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=CellCheck&UserId=" +
                    LoginControl.ShareInstance().userId)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
            startActivity(intent)
        }
        //상태메세지
        val line_IntroductionLy =  findViewById<RelativeLayout>(R.id.line_IntroductionLy)
        line_IntroductionLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, MemberProfileSubView::class.java)
            intent.putExtra("userId", LoginControl.ShareInstance().userId)
            intent.putExtra("gbn", "INTRODESC")
            intent.putExtra("content", LoginControl.ShareInstance().introDesc)
            intent.putExtra("otoId", LoginControl.ShareInstance().otoId)
            startActivity(intent)
        }
        //비밀번호 변경
        val line_PasswordChangeLy =  findViewById<RelativeLayout>(R.id.line_PasswordChangeLy)
        // The password, birthday and job-group rows all open EtcView and differ only in the "mode"
        // extra.
        line_PasswordChangeLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, EtcView::class.java)
            intent.putExtra("mode", EtcView.ETC_MODE.PASSWORDCHANGE)
            startActivity(intent)
        }
        //생년월일
        val line_birthDayLy =  findViewById<RelativeLayout>(R.id.line_birthDayLy)
        line_birthDayLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, EtcView::class.java)
            intent.putExtra("mode", EtcView.ETC_MODE.BIRTHDAY)
            startActivity(intent)
        }
        //직군
        val line_nodeCdLy =  findViewById<RelativeLayout>(R.id.line_nodeCdLy)
        line_nodeCdLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, EtcView::class.java)
            intent.putExtra("mode", EtcView.ETC_MODE.NODECD)
            startActivity(intent)
        }
        //장기 휴면 기간
        val line_RecentConnectionLy =  findViewById<RelativeLayout>(R.id.line_dormancyLy)
        // Passes periodTerm as it was last loaded from the server.
        line_RecentConnectionLy.setOnClickListener { view: View? ->
            val intent = Intent(this@SelfProfileView, DormancyPeriodActivity::class.java)
            intent.putExtra("periodTerm", periodTerm)
            startActivity(intent)
        }

        line_Introduction.isFocusable = true
        line_Introduction.isSelected = true
        headerNickNm.setTextColor(AppControl.getAPIColor(this, R.color.black))
    }

    /**
     * Refetches on every resume, so changes made in the edit screens opened from onCreate appear
     * when the user returns.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    /**
     * Works in two phases. It shows the cached LoginControl values at once, then replaces them
     * asynchronously with the server's profile.
     */
    private fun getUserInfo() {
        val userId = LoginControl.ShareInstance().userId
        headerNickNm.text = LoginControl.ShareInstance().nickNm
        line_nickNm.text = LoginControl.ShareInstance().nickNm
        line_Introduction.text = LoginControl.ShareInstance().introDesc
        line_UserId.text = userId

        // First draw of the avatar from the cached URL. The server result later redraws it through
        // getUserImgCache.
        Glide.with(this@SelfProfileView)
            .load(LoginControl.ShareInstance().userThumbUrl)
            .placeholder(R.drawable.btn_pro_01)
            .apply(RequestOptions.circleCropTransform())
            .into(headerThumb)

        RetrofitController.getUserProfileInfo(
            LoginControl.ShareInstance().otoId,
            userId,
            object : RetrofitController.RetrofitCallback<String>{
                override fun onSuccess(data: String) {
                    ProfileController.getJSONParsingUserProfileInfo(
                        data,
                        object: ProfileController.CallbackProfileInfo{
                            // When pInfo is null, nothing is updated and the cached values drawn
                            // earlier stay on screen.
                            override fun resultComplited(pInfo: ProfileInfo?, arrPMInfo: MutableList<PlusFriendsMsgInfo>) {
                                if (pInfo != null) {
                                    // 사용자 정보 갱신
                                    LoginControl.ShareInstance().nickNm = pInfo.nickNm
                                    LoginControl.ShareInstance().userThumbUrl = pInfo.thumb
                                    LoginControl.ShareInstance().introDesc = pInfo.introDesc
                                    // Joins the three parts with dashes. For example, "12", "345"
                                    // and "678" become "12-345-678", and three empty parts give
                                    // "--".
                                    LoginControl.ShareInstance().phone = pInfo.hp1 + "-" + pInfo.hp2 + "-" + pInfo.hp3
                                    periodTerm = pInfo.dormancyPeriod

                                    val userThumbUrl = LoginControl.ShareInstance().userThumbUrl
                                    // Runs on every successful refresh, even when the URL has not
                                    // changed. This means every refresh also writes the local DB
                                    // and touches the tab screen.
                                    getUserImgCache(userThumbUrl)
                                    line_Introduction.text = LoginControl.ShareInstance().introDesc
                                    line_UserId.text = LoginControl.ShareInstance().userId
                                    headerNickNm.text = LoginControl.ShareInstance().nickNm
                                    line_nickNm.text = LoginControl.ShareInstance().nickNm
                                    line_Contacts.text = LoginControl.ShareInstance().phone
                                    // The birthday and its push flag are read from LoginControl
                                    // rather than from pInfo, so they show whatever the singleton
                                    // already held.
                                    line_brithDay.text = LoginControl.ShareInstance().birthDay

                                    val flag = LoginControl.ShareInstance().birthDaySendPushYn
                                    if (flag) {
                                        line_birthDayPush.text = "내 생일 알림 ON"
                                        line_birthDayPush.setTextColor(AppControl.getAPIColor(this@SelfProfileView, R.color.light_blue2))
                                    }
                                    else {
                                        line_birthDayPush.text = "내 생일 알림 OFF"
                                        line_birthDayPush.setTextColor(AppControl.getAPIColor(this@SelfProfileView, R.color.grey5))
                                    }
                                    // The job group is shown straight from pInfo and is not stored
                                    // in LoginControl.
                                    line_nodeCdTxt.text = pInfo.nodeCd
                                    // periodTerm 0 means kept until withdrawal; e.g. 5 shows "5일".
                                    line_dormancyDay.text = if (periodTerm == 0) "탈퇴시까지" else "${periodTerm}일"
                                }
                            }
                        }
                    )
                }
                // Failures and errors are only logged. The screen keeps showing the cached values
                // from the first phase.
                override fun onFailure(code: Int) {
                    Log.e("getUserProfileInfo", "fail code:$code")
                }
                override fun onError(t: Throwable) {
                    Log.e("getUserProfileInfo", "error:$t")
                }
            }
        )
    }

    /**
     * Shared end point of the refresh, upload and delete paths. An empty thumbUrl is how the
     * delete path clears the photo. The URL is stored in memory and in the local table, the header
     * is redrawn, and the open tab screen is told about the change.
     */
    fun getUserImgCache(thumbUrl: String) {
        if (LoginControl.ShareInstance().userId != null) {
            LoginControl.ShareInstance().userThumbUrl = thumbUrl
            ECTKTableDBbase.ShareInstance().userUpdate(LoginControl.ShareInstance().otoId, "", thumbUrl, "")
        }

        // The callback can arrive after the user has left this screen. Glide.with throws on a
        // destroyed activity, so the launch checks isDestroyed and isFinishing first.
        CoroutineScope(Dispatchers.Main).launch {
            if (isDestroyed || isFinishing) return@launch
            Glide.with(this@SelfProfileView)
                .load(thumbUrl)
                .placeholder(R.drawable.btn_pro_01)
                .timeout(10000)
                .apply(RequestOptions.circleCropTransform())
                .into(headerThumb)
        }

        // tabActivity is null when the tab screen is not alive. In that case the room thumbnail is
        // not updated here.
        val activity = TabMainActivity.tabActivity
        if (activity != null) {
            (activity as TabMainActivity).changeOneToOneRoomThumb(LoginControl.ShareInstance().otoId, thumbUrl)
        }
    }

    /**
     * The item index picks the action: 0 is the album, 1 is the camera, and any other index is
     * delete.
     */
    private fun dialogSelect() {
        val strings = arrayOf("앨범", "카메라", "삭제")
        val builder = AlertDialog.Builder(this)
        builder.setItems(strings)
        { dialogInterface, i ->
            when(i) {
                0 -> {
                    val isStoragePermission = PermissionUtil.checkStoragePermission(this)
                    // Without the permission nothing is launched and the dialog just closes.
                    if (isStoragePermission) {
                        val intents = Intent()
                            .setAction(Intent.ACTION_GET_CONTENT)
                            .setType("image/*")
                        getPickFromAlbum.launch(intents)
                    }
                    dialogInterface.dismiss()
                }
                1 -> {
                    val isCameraPermission = PermissionUtil.checkCameraPermission(this)
                    if (isCameraPermission) {
                        // Each capture gets a new file in the cache directory, so an earlier
                        // capture is not overwritten.
                        mImageCaptureFile = File(FileUtil.cachePath,FileUtil.initFileName("jpg"))
                        // 촬영 이미지를 저장할 파일의 uri를 FileProvider로 생성
                        val imageUri = FileProvider.getUriForFile(this, "com.caldero.fileprovider", mImageCaptureFile!!)
                        // 촬영 후 크롭 화면으로 이동
                        val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        getPickFromCamera.launch(intent)
                    }
                    dialogInterface.dismiss()
                }
                else -> {
                    var userThumbUrl = LoginControl.ShareInstance().userThumbUrl
                    // Deletion goes to the server only when a thumbnail URL exists. With an empty
                    // URL the user gets an alert instead.
                    if(userThumbUrl.isNotEmpty()) deleteUserProfileThumbNail() else AppControl.showAlertDialog(
                        this@SelfProfileView, "썸네일을 등록해주세요.", getString(R.string.confirm),
                        { dialogInterface, _ -> dialogInterface.dismiss() }, null, null,
                        null, null
                    )
                    dialogInterface.dismiss()
                }
            }
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Asks the server to clear the thumbnail. The local copy is cleared through
     * getUserImgCache("") only when "result" equals "success", ignoring case. Any other result, or
     * a body that is not JSON, leaves everything unchanged.
     */
    private fun deleteUserProfileThumbNail() {
        RetrofitController.setUserProfileUpdate(
            LoginControl.ShareInstance().userId, "ClearThumb", "",
            object : RetrofitController.RetrofitCallback<String>{
                override fun onSuccess(data: String) {
                    try {
                        val obj = JSONObject(data)
                        val result = obj.optString("result")
                        if (result.equals("success", ignoreCase = true))
                            getUserImgCache("")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure(code: Int) {
                    Log.e("setUserProfileUpdate", "fail code:$code") }
                override fun onError(t: Throwable) {
                    Log.e("setUserProfileUpdate", "error:$t") }
            })
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. setExceptCase runs before the null checks, so it is set
     * even when the picker is cancelled. The content URI is converted to a path and sent as
     * "imgUriPath", while the camera path sends "imgFilePath".
     */
    private val getPickFromAlbum = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
    {
        ECTKApplication.INSTANCE.setExceptCase(true)
        val data = it.data ?: return@registerForActivityResult
        val uri = data.data ?: return@registerForActivityResult
        val intent = Intent(this, ImageCropActivity::class.java)
        intent.putExtra("imgUriPath", FileUtil.getPath(this, uri))
        intent.putExtra("isProfile", true)
        getCropForCamera.launch(intent)
    }
    /**
     * Sets exceptCase for cancel as well as success; the crop screen is launched with
     * mImageCaptureFile's path only when the camera returns RESULT_OK.
     */
    private val getPickFromCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
    {
        ECTKApplication.INSTANCE.setExceptCase(true)
        if (it.resultCode != RESULT_OK) return@registerForActivityResult
        val intent = Intent(this, ImageCropActivity::class.java)
        intent.putExtra("imgFilePath", mImageCaptureFile?.path)
        intent.putExtra("isProfile", true)
        getCropForCamera.launch(intent)
    }
    /**
     * Final step shared by the album and camera paths. Nothing is uploaded when the crop result
     * has no "filePath" extra, has an empty one, or points at a file that no longer exists.
     */
    private val getCropForCamera = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult())
    {
        val filePath = it.data?.getStringExtra("filePath")

        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)

            if (file.exists()) {
                val appDomain = ECTKApplication.INSTANCE.appDomain
                val userId = LoginControl.ShareInstance().userId
                val token = OTOControl.getSharedInstance()!!.token
                val otoId = LoginControl.ShareInstance().otoId
                val uploadImgTask = UploadImgTask()
                // userId, token and otoId go into the upload URL's query string. The mode
                // USERTHUMB is fixed for this screen.
                uploadImgTask.execute(
                    this,
                    "$appDomain/SmartPhoneApp/fileUpload.aspx?userId=$userId&mode=USERTHUMB&token=$token&otoId=$otoId",
                    file,
                    object : UploadImgTask.FinishedTaskCallback{
                        override fun resultCompleted(thumbUrl: String?) {
                            // A null thumbUrl leaves the profile unchanged. A non-null one follows
                            // the same update path as a refresh.
                            if (thumbUrl != null) getUserImgCache(thumbUrl)
                        }
                    }
                )
            }
        }
    }
}
