/*
 * Shows a web page of hwadu messages in a WebView and adds native controls around it: a reply bar
 * with text, emoticons and attachments, a right drawer listing members who have not replied yet,
 * and a bar with reply counts and a percentage. Links in the page that use the custom scheme drive
 * the activity. They store the room id, message index and room name that every later server call
 * uses, and they either open the reply bar or load the room reply-list page. When that list page
 * finishes loading, the friends list is fetched, and its callback starts the reply-rate request
 * that fills the count bar and the drawer. Text and emoticon replies go through
 * RetrofitController, files go through FileUploadTask, and after a successful send the page's
 * goListBind JavaScript function refreshes the list. A global-layout listener measures the soft
 * keyboard, and that height sizes the attachment and emoticon popups that sit in its place.
 */
package com.caldero.hwadu

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.application.ECTKApplication
import com.caldero.comm.data.RetrofitController
import com.caldero.comm.util.Preferences
import com.caldero.emoticon.EmoListAdpater
import com.caldero.emoticon.EmoticonInfoList
import com.caldero.gift.GiftTabActivity
import com.caldero.info.EctkDbMsgInfo
import com.caldero.info.EctkDbRoomMember
import com.caldero.info.Emoticon_Info
import com.caldero.info.GroupMemberInfo
import com.caldero.info.UserInfo
import com.caldero.library.AppControl
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.FriendsController
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.MyWebView
import com.caldero.permission.PermissionUtil
import com.caldero.profile.MemberProfileView
import com.caldero.storage.FileUtil
import com.caldero.storage.StorageUtil
import com.caldero.storage.model.FileData
import com.caldero.tab.TabMainActivity
import com.caldero.view.ImageCropActivity
import com.caldero.view.chat.MenuInfo
import com.caldero.view.chat.Spacing
import com.caldero.view.chat.adapter.MenuAdapter
import com.caldero.view.imgview.MultImageView
import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.FeedTemplate
import com.kakao.message.template.LinkObject
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback

import java.io.File
import java.io.FileInputStream
import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements EmoListAdpater.EmoKeyClickListener so that taps in the emoticon grid (emoListAdpater
 * is built with this activity) arrive in clickEmoIndex.
 */
class HwaDu_HwaDap_View : BasicActivity(), EmoListAdpater.EmoKeyClickListener {
    lateinit var viewActivity: Activity

    private lateinit var parentLayout: LinearLayout
    internal lateinit var bottomTxt: EditText

    private lateinit var mWebView: MyWebView
    private lateinit var imm: InputMethodManager

    private lateinit var progressLy: LinearLayout
    private lateinit var hwadapPercentLy: LinearLayout
    private lateinit var hwadapTotalTxtCnt: TextView
    private lateinit var hwadapCntTxt: TextView
    private lateinit var hwadaplPercentTxt: TextView

    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var rightFrame: FrameLayout
    private lateinit var righthwadapCompleteLy: LinearLayout
    private lateinit var rightList: RecyclerView
    private lateinit var rightAdapter: RightMenuAdapter

    /**
     * Index of the message being answered. It stays 0 until a common/hwadap link sets it in
     * checkUrlLoading, and it is then sent with the rate request, text replies and file uploads.
     */
    private var hwaduMsgIdx: Long = 0
    /**
     * Room id for the reply. It is set from the roomId query parameter of a common/hwadap link and
     * defaults to 0 when the parameter is absent.
     */
    private var originalRoomId: Long = 0
    /**
     * Room name sent along with replies and uploads. It is set from the roomName parameter of a
     * common/hwadap link and is empty when that parameter is missing.
     */
    private var hwadapRoomName = ""

    /**
     * True while a FileUploadTask is running. It is set in doInBackground and cleared in
     * onPostExecute. While it is true, the confirm button and the attachment menu only show a
     * toast.
     */
    private var isTransmit = false

    private lateinit var bottomView: View
    private lateinit var popUpView: View
    private lateinit var bottomRegisterLy: LinearLayout
    private lateinit var emoticonNew: ImageView
    private lateinit var emoticonView: View
    private lateinit var emoticonRegisterLy: LinearLayout
    private lateinit var emoticonTabLy: LinearLayout
    private lateinit var emoticonBookmarkLy: LinearLayout
    private lateinit var emoRecyclerView: RecyclerView
    private lateinit var emoListAdpater: EmoListAdpater

    /**
     * Attachment-menu popup, created in enablePopUpView. It and emoticonWindow are never shown
     * together: each opener dismisses the other first.
     */
    private var popupWindow: PopupWindow? = null
    private var emoticonWindow: PopupWindow? = null

    private lateinit var specialEmoLy: LinearLayout
    private lateinit var specialEmoImg: ImageView
    private lateinit var specialEmoCloseImg: ImageView

    /**
     * Selected special emoticon in the form "package,index", for example "000000,12" for a
     * favorite. An empty value means no emoticon is attached. The close button and a successful
     * send both reset it.
     */
    private var replyEmoticonInfo: String = ""

    /**
     * Tab layouts for the emoticon packages, in the order they were added. Tab clicks walk this
     * list to highlight the tapped tab and grey out the rest.
     */
    private val layouts = ArrayList<LinearLayout>()

    //화답 미완료자 정보
    private val arrRightMenu = ArrayList<GroupMemberInfo>()

    //친구 목록
    val friendsInfo = ArrayList<UserInfo>()
    /**
     * Runs when the friends list has loaded. It replaces friendsInfo and then requests reply-rate
     * data, so the friend status "S" is known before setRoomMemberSetting reads it. A null list
     * leaves everything unchanged and skips the request.
     */
    private val iFLoaded = FriendsController.iFriendsListLoaded { arrFriendList, _, _ ->
        if (arrFriendList != null) {
            this.friendsInfo.clear()
            this.friendsInfo.addAll(arrFriendList)
            getRightMenuAndRankDataCommunication()
        }
    }

    /**
     * Height in pixels used for both popups and for the placeholder layouts under the input bar.
     * Only values above 100 are accepted; see changeKeyboardHeight.
     */
    private var keyboardHeight = 0
    /**
     * Set by the layout listener in checkKeyboardHeight. When the keyboard is already up, the
     * popups cover it, so the placeholder layouts stay hidden.
     */
    private var isKeyBoardVisible = false
    /**
     * Keypad height from the previous layout pass. A drop of more than 50 px from it means the
     * keyboard closed, and both popups are then dismissed.
     */
    private var previousHeightDiffrence = 0

    /**
     * Emoticons of the package currently shown in the grid. clickEmoIndex searches it by image
     * file name to build replyEmoticonInfo.
     */
    private val arrEmoticons = ArrayList<Emoticon_Info>()
    private lateinit var settingNewImg: ImageView

    /**
     * Target file for the camera capture. It is read again in onActivityResult and
     * sendPictureMessage, after the camera returns.
     */
    private var mImageCaptureFile: File? = null

    /**
     * Checked before a file/filedown link starts a download. When true, only a toast is shown.
     */
    private var isFileDownLoad = false

    /**
     * Receives DownloadManager completion broadcasts while the activity is resumed. It reacts only
     * to the download id that StorageUtil last queued.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val downloadedIdEnqueued = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val downloadedIdQueuing = StorageUtil.mDownloadQueueId

            // Broadcasts for other downloads, or with no id (the default is -1), are ignored here.
            if (downloadedIdEnqueued != null && downloadedIdQueuing == downloadedIdEnqueued) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadedIdEnqueued)

                val manager = StorageUtil.mDownloadManager
                val c = manager?.query(query)
                if (c != null) {
                    // An empty cursor means the download record no longer exists, so the method
                    // returns without a toast.
                    if (!c.moveToFirst()) {
                        c.close()
                        return
                    }
                    val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON)
                    val fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)

                    val status = c.getInt(columnIndex)
                    val reason = c.getInt(columnReason)
                    val fileUri = c.getString(fileUriIdx)
                    c.close()

                    // Only the paused, successful and failed states show feedback. Any other
                    // status in the record passes without action.
                    when (status) {
                        DownloadManager.STATUS_PAUSED -> {
                            Toast.makeText(this@HwaDu_HwaDap_View, getString(R.string.file_download_paused), Toast.LENGTH_SHORT).show()
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            if (!fileUri.isNullOrEmpty()) {
                                // COLUMN_LOCAL_URI holds a file: URI. Its path part gives the File
                                // passed, with the original URI string, to
                                // openDownloadedAttachment.
                                val filePath = Uri.parse(fileUri).path

                                if (filePath != null) {
                                    try {
                                        val downFile = File(filePath)

                                        Toast.makeText(this@HwaDu_HwaDap_View, getString(R.string.file_download_successful), Toast.LENGTH_SHORT).show()
                                        StorageUtil.openDownloadedAttachment(this@HwaDu_HwaDap_View, fileUri, downFile)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                        DownloadManager.STATUS_FAILED -> {
                            Toast.makeText(this@HwaDu_HwaDap_View, getString(R.string.file_download_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the views, builds the drawer, input bar, both popups and the emoticon tabs, marks the
     * latest hwadu message as read, and finally loads the user message list page. The page then
     * drives everything else through custom-scheme links.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_hwadu_hwadap_layout)

        viewActivity = this
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        supportActionBar?.title = this.getString(R.string.title_hwadu)
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_chat_view_actionbar))

        parentLayout = findViewById(R.id.parentLayout)
        mWebView = findViewById(R.id.mWebView)
        progressLy = findViewById(R.id.progressLy)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager //키보드를 조작
        hwadapPercentLy = findViewById(R.id.hwadapPercentLy)
        hwadapTotalTxtCnt = findViewById(R.id.hwadapTotalCnt)
        hwadapCntTxt = findViewById(R.id.hwadaplCnt)
        hwadaplPercentTxt = findViewById(R.id.hwadaplPercent)

        mDrawerLayout = findViewById(R.id.drawer_layout)
        rightFrame = findViewById(R.id.right_fragment)

        // 상단 타이틀 영역 초기화
        val rightTopTitle: TextView = findViewById(R.id.rightTopTitle)
        rightTopTitle.setPadding(50, 0, 0, 0)  // 왼쪽 여백 추가
        rightTopTitle.text = "화답 미완료자"
        rightTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

        righthwadapCompleteLy = findViewById(R.id.righthwadapCompleteLy)

        rightList = findViewById(R.id.right_list)
        rightList.layoutManager = LinearLayoutManager(this)
        rightAdapter = RightMenuAdapter()
        rightList.adapter = rightAdapter

        //드로어 리스너 연결
        val toggle = HwaDuDrawerToggle(this, mDrawerLayout)
        // The drawer starts locked closed. CustomerWebClient.onPageFinished unlocks it only on the
        // room reply-list page, where the drawer list is filled.
        mDrawerLayout.addDrawerListener(toggle)//리스너 연결
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)//드로어 들여오기 차단

        bottomView = findViewById(R.id.include_bottom)
        bottomTxt = findViewById(R.id.bottomTxt)
        emoticonNew = findViewById(R.id.emoticonNew)
        bottomRegisterLy = findViewById(R.id.bottomRegisterLy)
        // Inflated without a parent because it becomes the content of popupWindow in
        // enablePopUpView, not part of the activity layout.
        popUpView = layoutInflater.inflate(R.layout.tab_group_view_bottom_menu_layout, null)
        emoticonRegisterLy = findViewById(R.id.emoticonRegisterLy)
        emoticonView = layoutInflater.inflate(R.layout.tab_group_view_emoticon_layout, null)
        emoticonTabLy = emoticonView.findViewById(R.id.emoticonTabLy)
        emoRecyclerView = emoticonView.findViewById(R.id.emoRecyclerView)
        emoListAdpater = EmoListAdpater(this)
        emoRecyclerView.adapter = emoListAdpater
        specialEmoLy = findViewById(R.id.specialEmoLy)
        specialEmoImg = findViewById(R.id.specialEmoImg)
        specialEmoCloseImg = findViewById(R.id.specialEmoCloseImg)

        //설정
        val wSize: Int = (52 * Library.getDensity(this)).toInt()
        // Tab cell size in dp scaled by density. At density 3.0 it is 156 by 124 px.
        // loadUserEmoticonList computes the same size for the package tabs, so all tabs line up.
        val hSize: Int = (41.6 * Library.getDensity(this)).toInt()
        val settingTabLy: FrameLayout = emoticonView.findViewById(R.id.emoticonSettingLy)
        val settingBaseLy = LinearLayout(this)
        settingBaseLy.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        settingBaseLy.gravity = Gravity.CENTER
        val settingTabImg = ImageView(this)
        settingTabImg.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        settingTabImg.scaleType = ImageView.ScaleType.CENTER_CROP
        settingTabImg.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.emo_tab_setting))

        val settingNewBaseLy = RelativeLayout(this)
        val newLyWidth: Int = Library.getDpToPixel(this, 16f).toInt()
        val newLyParams = RelativeLayout.LayoutParams(newLyWidth, newLyWidth)
        // Places the "new" badge toward the upper right of the settings tab. With the 156 by 124
        // px cell it is offset 87 px from the left and 23 px from the top.
        newLyParams.setMargins((wSize * 0.56).toInt(), (hSize * 0.19).toInt(), 0, 0)
        settingNewImg = ImageView(this)
        settingNewImg.scaleType = ImageView.ScaleType.CENTER_CROP
        settingNewImg.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.emo_new))
        settingNewImg.visibility = View.GONE
        settingNewImg.layoutParams = newLyParams //사이즈..
        settingBaseLy.addView(settingTabImg)
        settingNewBaseLy.addView(settingNewImg)
        settingTabLy.addView(settingBaseLy)
        settingTabLy.addView(settingNewBaseLy)

        emoticonBookmarkLy = emoticonView.findViewById(R.id.emoticonBookmark)
        val bookmarkBaseLy = LinearLayout(this)
        bookmarkBaseLy.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        bookmarkBaseLy.gravity = Gravity.CENTER
        val bookmarkImg = ImageView(this)
        bookmarkImg.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        bookmarkImg.scaleType = ImageView.ScaleType.CENTER_CROP
        bookmarkImg.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.emo_tab_favorite))
        bookmarkBaseLy.addView(bookmarkImg)
        emoticonBookmarkLy.addView(bookmarkBaseLy)

        // The reply bar stays hidden until a common/hwadap link with type=write shows it.
        bottomView.visibility = View.GONE
        mWebView.setInitialType(true)
        mWebView.webViewClient = CustomerWebClient()
        // Page alerts become a non-cancelable dialog, and the JsResult is confirmed only from its
        // OK button, so the page's script waits until the user taps it.
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(this@HwaDu_HwaDap_View)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()

                return true
            }

            // The hit-test extra (the link or image URL under the touch) is opened in an external
            // ACTION_VIEW activity. The method returns true without using resultMsg, so no WebView
            // window is created.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val context = view?.context
                val imageUrl = (view?.hitTestResult)?.extra

                if (imageUrl != null && context != null) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl))
                    context.startActivity(browserIntent)
                }

                return true
            }
        }
        mWebView.setOnClickListener {
            bottomView.visibility = View.GONE
        }

        // The count bar is visible only on the room reply-list page, so the drawer it opens has
        // already been unlocked there.
        hwadapPercentLy.setOnClickListener {
            mDrawerLayout.openDrawer(rightFrame)
        }

        // Sends the typed text, the selected emoticon, or both. During an upload only the "being
        // sent" toast appears.
        findViewById<LinearLayout>(R.id.confirmLy).setOnClickListener {
            if (isTransmit) {
                Toast.makeText(this, this.getString(R.string.begin_sent_message), Toast.LENGTH_SHORT).show()
            } else {
                val inputString = bottomTxt.text.toString()

                // Whitespace-only text is rejected only when no emoticon is selected. An emoticon
                // alone is enough to send, and the raw text is still read again in
                // replyInsertHwaDapCommunication.
                if (inputString.trim().isEmpty()) {
                    if (replyEmoticonInfo.trim().isEmpty()) {
                        Toast.makeText(this, "메시지를 입력해 주세요.", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }

                // With a null file this always goes down the text/emoticon branch. The popups are
                // closed right away, before the server replies.
                replyInsertHwaDapCommunication(replyEmoticonInfo, null)

                if (emoticonWindow?.isShowing == true) {
                    emoticonWindow?.dismiss()
                }
                if (popupWindow?.isShowing == true) {
                    popupWindow?.dismiss()
                }
            }
        }
        findViewById<LinearLayout>(R.id.bottomPlusLy).setOnClickListener {
            openAndClosePopupWindow()
        }
        // Toggles the emoticon popup. Closing it also closes the attachment popup and the
        // keyboard. Opening it first closes the attachment popup, because both popups sit in the
        // same bottom spot.
        findViewById<FrameLayout>(R.id.emoticonLy).setOnClickListener {
            if (emoticonWindow?.isShowing == true) {
                emoticonWindow?.dismiss()
                popupWindow?.dismiss()
                hideKeyboard()
            } else {
                if (popupWindow?.isShowing == true) {
                    popupWindow?.dismiss()
                }

                // The placeholder under the input bar is shown only when no keyboard is up, so the
                // popup has room without covering the input. If the keyboard is up, the popup
                // covers the keyboard instead.
                emoticonWindow?.height = keyboardHeight
                emoticonRegisterLy.visibility = if (isKeyBoardVisible) View.GONE else View.VISIBLE
                emoticonWindow?.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0)
            }
        }

        // Menu entries in display order, shown in a 3-column grid below. ZOOM is not added here,
        // and its branch does nothing.
        val menuArr = ArrayList<MenuInfo>()
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.PICTURE, getString(R.string.menu_picture), R.drawable.btn_picture))
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.MOVIE, getString(R.string.menu_movie), R.drawable.btn_movie))
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.CAMERA, getString(R.string.menu_camera), R.drawable.btn_camera))
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.FILE, getString(R.string.menu_file), R.drawable.btn_file))
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.GIFT, getString(R.string.menu_gift), R.drawable.btn_gift2))
        menuArr.add(MenuInfo(MenuInfo.MENU_TYPE.VOICE, getString(R.string.menu_voice), R.drawable.btn_voice))

        val menuRecycleView = popUpView.findViewById<RecyclerView>(R.id.menuRecyclerView)
        val adapter = MenuAdapter()
        adapter.addItem(menuArr)
        adapter.setOnItemClickListener(object : MenuAdapter.OnItemClickListener {
            override fun onItemClick(menuType: MenuInfo.MENU_TYPE) {
                if (isTransmit) {
                    Toast.makeText(this@HwaDu_HwaDap_View, getString(R.string.begin_sent_message), Toast.LENGTH_SHORT).show()
                } else {
                    hideKeyboard()

                    when (menuType) {
                        MenuInfo.MENU_TYPE.PICTURE -> {
                            doTakeAlbumAction()
                        }
                        MenuInfo.MENU_TYPE.MOVIE -> {
                            doTakeMovieAction()
                        }
                        MenuInfo.MENU_TYPE.CAMERA -> {
                            doTakePhotoAction()
                        }
                        // Voice uses the same generic file picker as files, so its result comes
                        // back under PICK_FROM_FILE.
                        MenuInfo.MENU_TYPE.FILE, MenuInfo.MENU_TYPE.VOICE -> {
                            doTakeFileAction()
                        }
                        MenuInfo.MENU_TYPE.GIFT -> {
                            // Opening the gift screen also finishes this activity, so going back
                            // does not return to the hwadu page.
                            startActivity(Intent(this@HwaDu_HwaDap_View, GiftTabActivity::class.java))
                            finish()
                        }
                        MenuInfo.MENU_TYPE.ZOOM -> {}
                    }
                }
            }
        })

        menuRecycleView.adapter = adapter
        menuRecycleView.layoutManager = GridLayoutManager(this, 3)
        menuRecycleView.addItemDecoration(Spacing(10, 100, 3))

        // Clears the special emoticon preview and selection. clickEmoIndex calls it through
        // callOnClick to reset before showing a new one.
        specialEmoCloseImg.setOnClickListener {
            replyEmoticonInfo = ""
            specialEmoLy.visibility = View.GONE
            specialEmoImg.setImageBitmap(null)
            specialEmoImg.setBackgroundColor(Library.getAPIColor(this, android.R.color.transparent))
        }
        settingTabLy.setOnClickListener {
            startActivity(Intent(this, EmoticonInfoList::class.java))
        }
        // Highlights the favorites tab, greys out all package tabs, and shows the favorites. If
        // isValidEmoticon reports them unusable, getEmoticonImgs runs first, and the list loads in
        // its callback whatever newDownload holds.
        emoticonBookmarkLy.setOnClickListener {
            emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#AFB8C7"))

            for (i in layouts) {
                i.setBackgroundColor(Color.parseColor("#F9F9F9"))
            }

            val isValid = ECTKApplication.eControl.isValidEmoticon(this, "000000", -1)
            if (isValid) {
                loadEmotionsPackageInfo("000000", false)
            } else {
                ECTKApplication.eControl.getEmoticonImgs(this, "000000", null) { newDownload ->
                    loadEmotionsPackageInfo("000000", false)
                }
            }
        }

        // The info of the fixed package looked up here is handed to EmoticonTextWatcher together
        // with this activity.
        val defaultEmoticon = ECTKApplication.eControl.getDefaultEmoticonInfo(this, "999901")
        bottomTxt.addTextChangedListener(EmoticonTextWatcher(defaultEmoticon["999901"], this))
        bottomTxt.setOnClickListener {
            closePopupWindowView()
            it.requestFocus()
        }

        // Uses the keypad height saved by checkKeyboardHeight. The stored value 0 means none has
        // been saved yet, and the dimension resource is used instead.
        val keyboardHeightTemp = Preferences.getAppPreferencesInt("popUpheight")
        val finalKeyboardHeight = if (keyboardHeightTemp == 0) resources.getDimension(R.dimen.keyboard_height).toInt() else keyboardHeightTemp 
        changeKeyboardHeight(finalKeyboardHeight)
        // Must run after changeKeyboardHeight, because the popups take keyboardHeight as their
        // height at construction. The listener added next can update the height later through
        // changeKeyboardHeight.
        enablePopUpView()
        checkKeyboardHeight(parentLayout)
        loadUserEmoticonList()

        //DB에 마지막화답메시지 갱신
        val hwaduMsgIdx: Long = ECTKTableDBbase.ShareInstance().getLatestHwaduMsgId()
        // The local hwaduMsgIdx shadows the field of the same name, so the field stays 0 here. The
        // latest hwadu message id is marked read, and the unread count and group list are
        // refreshed.
        ECTKTableDBbase.ShareInstance().messageReadYnUpdate(0, hwaduMsgIdx)
        ECTKTableDBbase.ShareInstance().hwaduUnReadCntUpdate()

        (TabMainActivity.tabActivity as TabMainActivity).groupListDataBinding()
        // The starting page, keyed by the user's OTO id. Its links lead into checkUrlLoading.
        mWebView.loadUrl("${ECTKApplication.INSTANCE.getHttpAppDomain()}/M/hwadu/userMsgList.aspx?otoId=${LoginControl.ShareInstance().getOTOId()}")
    }

    /**
     * Popups are closed on every return to the screen, and the receiver is registered here to pair
     * with the unregister in onPause.
     */
    override fun onResume() {
        super.onResume()
        closePopupWindowView()

        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadCompleteReceiver, intentFilter)
    }

    /**
     * Downloads that finish while paused are not reported, because the receiver is registered only
     * between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(downloadCompleteReceiver)
    }

    /**
     * Drops the friends callback so a later friends load does not call into this finished
     * activity.
     */
    public override fun onDestroy() {
        // Release object
        Library.dismissAlertDialog()
        FriendsController.ShareInstance().removeCallbck(iFLoaded)
        super.onDestroy()
    }
    
    /**
     * Toggle for the attachment popup, matching the emoticon toggle in onCreate: closing also
     * closes the emoticon popup and the keyboard, opening first closes the emoticon popup.
     */
    private fun openAndClosePopupWindow() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
            emoticonWindow?.dismiss()
            hideKeyboard()
        } else {
            if (emoticonWindow?.isShowing == true) {
                emoticonWindow?.dismiss()
            }

            popupWindow?.height = keyboardHeight
            bottomRegisterLy.visibility = if (isKeyBoardVisible) View.GONE else View.VISIBLE
            popupWindow?.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Dismisses whichever popup is showing. Called on resume, from the input field's click and
     * from hideKeyboard.
     */
    internal fun closePopupWindowView() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (emoticonWindow?.isShowing == true) {
            emoticonWindow?.dismiss()
        }
    }

    /**
     * Both popups are non-focusable, so the EditText keeps focus while one is shown. Their dismiss
     * listeners hide the matching placeholder so that the input bar drops back down.
     */
    private fun enablePopUpView() {
        popupWindow = PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false)
        popupWindow?.setOnDismissListener {
            bottomRegisterLy.visibility = View.GONE
        }

        emoticonWindow = PopupWindow(emoticonView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false)
        emoticonWindow?.setOnDismissListener {
            emoticonRegisterLy.visibility = View.GONE
        }
    }

    /**
     * Shows the "new" badges on the settings tab and the emoticon button only when loading
     * succeeds and reports new items. In every case it then builds the package tabs from the
     * thumbnails.
     */
    private fun loadUserEmoticonList() {
        ECTKApplication.eControl.loadUserEmoticonList({ success, isNew ->
            if (success) {
                if (isNew) {
                    settingNewImg.visibility = View.VISIBLE
                    emoticonNew.visibility = View.VISIBLE
                } else {
                    settingNewImg.visibility = View.GONE
                    emoticonNew.visibility = View.GONE

                }
            } else {
                settingNewImg.visibility = View.GONE
                emoticonNew.visibility = View.GONE
            }

            val wSize: Int = (52f * Library.getDensity(this)).toInt()
            val hSize: Int = (41.6 * Library.getDensity(this)).toInt()

            // The thumbnail callback resets the favorites tab to grey. A null array leaves the
            // existing tabs in place.
            ECTKApplication.eControl.getEmoticonThumnails(this@HwaDu_HwaDap_View, wSize, hSize) { emoArr ->
                emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#F9F9F9"))
                if (emoArr != null) {
                    addBottomEmoticonTabLy(emoArr, wSize, hSize)
                }
            }
        }, this, false)
    }

    /**
     * The first step of the drawer data chain: friends load, then iFLoaded, then
     * getRightMenuAndRankDataCommunication.
     */
    private fun getFriendsInfoLoaded() {
        FriendsController.ShareInstance().setCallback(iFLoaded).beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), false)
    }

    /**
     * Back first closes the reply bar (hideKeyboard hides it if something has focus), then the
     * drawer, then steps back in WebView history with the title reset. Only when none of these
     * applies does the system default run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomView.visibility == View.VISIBLE) {
                hideKeyboard()
                return true
            } else {
                if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                    mDrawerLayout.closeDrawers()
                    return true
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    supportActionBar?.title = this.getString(R.string.title_hwadu)
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Requests the reply totals and the members who have not replied for originalRoomId and
     * hwaduMsgIdx, then fills the count bar and the drawer list. Transport failures and errors are
     * only logged, and in that case the list stays cleared but the adapter is not notified.
     */
    private fun getRightMenuAndRankDataCommunication() {
        // Cleared before the request, so every call rebuilds the list from the response instead of
        // appending to it.
        this.arrRightMenu.clear()
        RetrofitController.getHwaDapMsgRate(
                originalRoomId,
                hwaduMsgIdx,
                object : RetrofitController.RetrofitCallback<String> {
                    override fun onSuccess(responseBody: String) {
                        var isComplete = false
                        val comparedArr = java.util.ArrayList<EctkDbRoomMember>()

                        if (responseBody.isNotEmpty()) {
                            try {
                                val resultJson = JSONObject(responseBody) //받은 json

                                // getString throws when the key is missing, and the catch below
                                // then leaves isComplete false, which leads to the error dialog.
                                if (resultJson.getString("result").equals("success", ignoreCase = true)) {
                                    isComplete = true

                                    val hwadapUserTotalCnt = resultJson.optInt("hwadapUserTotalCnt")
                                    val hwadpReplyCnt = resultJson.optInt("hwadpReplyCnt")
                                    val HwadapAchievement = resultJson.optString("HwadapAchievement")
                                    checkHwadapAdminUserAndPerCentWrite(hwadapUserTotalCnt, hwadpReplyCnt, HwadapAchievement)

                                    //화답 미완료자
                                    val jsonArray = resultJson.get("NoHwaDapUser") as JSONArray
                                    val arrayLength = jsonArray.length()

                                    if (arrayLength > 0) {
                                        for (i in 0 until arrayLength) {
                                            val otoid = jsonArray.getJSONObject(i).optLong("otoId")

                                            // Ids of 0, which optLong returns when the key is
                                            // missing, and the single fixed id are skipped. Every
                                            // other id is kept only if the local user table has
                                            // it.
                                            if (otoid != 0L && otoid != 0x4802L) {
                                                val userInfo = ECTKTableDBbase.ShareInstance().userInfo(otoid)

                                                // adminYn and ownerYn are passed as empty strings,
                                                // and those empty values carry through to
                                                // GroupMemberInfo.
                                                if (userInfo != null) {
                                                    val tempComparedArr = EctkDbRoomMember(
                                                        userInfo.otoId,
                                                        userInfo.nickNm,
                                                        userInfo.thumb,
                                                        userInfo.desc,
                                                        userInfo.userId,
                                                        "",
                                                        ""
                                                    )
                                                    comparedArr.add(tempComparedArr)
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                        // isComplete becomes true once the result is "success". An exception after
                        // that point still lands here with whatever members were collected before
                        // it, and an empty list still notifies the adapter.
                        if (isComplete) {
                            setRoomMemberSetting(comparedArr)

                        } else {
                            try {
                                Library.showAlertDialog(this@HwaDu_HwaDap_View,
                                        getString(R.string.unknown_error_has_occurred),
                                        getString(R.string.confirm),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null)

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                    }

                    // No dialog on transport failure. Only a non-success body or a parse error
                    // before success shows the error dialog.
                    override fun onFailure(statusCode: Int) {
                        Log.e("getHwaDapMsgRate", "fail code:$statusCode")
                    }

                    override fun onError(t: Throwable) {
                        Log.e("getHwaDapMsgRate", "error$t")
                    }
                })
    }

    /**
     * Turns members into drawer rows. Status is "S" only when a friends entry with the same userId
     * has status "S", and that status hides the add-friend button in RightMenuAdapter.
     */
    private fun setRoomMemberSetting(arrRoommember: List<EctkDbRoomMember>) {
        for (item in arrRoommember) {
            var status = ""
            if (friendsInfo.any { it.userId == item.userId && it.status == "S" }) {
                status = "S"
            }

            // Members without a userId or nickname are left out. The shown name comes from
            // getCompareNickNm for that userId and nickname.
            if (!item.userId.isNullOrEmpty() && !item.nickNm.isNullOrEmpty()) {
                val comparedInfo = ECTKTableDBbase.ShareInstance().getCompareNickNm(item.userId, item.nickNm)
                arrRightMenu.add(GroupMemberInfo(item.userId, item.thumb, comparedInfo, item.desc, item.adminYn, item.ownerYn, status, item.otoId.toString()))
            }
        }

        rightAdapter.notifyDataSetChanged()

    }

    /**
     * Writes the three values as received. The percent text drives the choice between the member
     * list and the "all replied" layout.
     */
    private fun checkHwadapAdminUserAndPerCentWrite(hwadapUserTotalCnt: Int, hwadpReplyCnt: Int, HwadapAchievement: String) {
        //인원수 표기(전체, 화답, 퍼센트 표시)
        hwadapTotalTxtCnt.text = hwadapUserTotalCnt.toString()
        hwadapCntTxt.text = hwadpReplyCnt.toString()
        hwadaplPercentTxt.text = HwadapAchievement
        // Any value of 100 or more, such as "100" or "100.0", hides the list and shows the
        // completed layout. A non-numeric string throws here, and in the caller that exception is
        // caught after isComplete has been set.
        if (HwadapAchievement.toFloat() >= 100f) {
            rightList.visibility = View.GONE
            righthwadapCompleteLy.visibility = View.VISIBLE

        } else {
            rightList.visibility = View.VISIBLE
            righthwadapCompleteLy.visibility = View.GONE
        }
    }

    /**
     * With nothing focused it returns early, so the popups and placeholders are left as they are.
     */
    internal fun hideKeyboard() {
        //키보드 숨기기 위한 작업(포커스가 없으면 종료)
        val view = this.currentFocus ?: return

        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
        // Keeps the keyboard hidden when the window regains focus, until something such as the
        // write link calls showSoftInput.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        bottomRegisterLy.visibility = View.GONE
        emoticonRegisterLy.visibility = View.GONE
        bottomView.visibility = View.GONE

        closePopupWindowView()
    }

    /**
     * Heights of 100 px or less are ignored. Accepted heights also resize both placeholders, while
     * already-created popups pick up keyboardHeight only when they are next opened.
     */
    private fun changeKeyboardHeight(pixels: Int) {
        if (pixels > 100) {
            keyboardHeight = pixels
            val params = LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                keyboardHeight
            )
            bottomRegisterLy.layoutParams = params
            emoticonRegisterLy.layoutParams = params
        }
    }

    /**
     * The share item is forced visible and always in the action bar, whatever the menu resource
     * declares.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hwadu_menu, menu)
        val kakaoTalkMenuItem = menu?.findItem(R.id.kakaoTalkMenu)
        kakaoTalkMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        kakaoTalkMenuItem?.isVisible = true

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home steps back in the page history and resets the title, and finishes only when there is no
     * history left.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    supportActionBar?.title = this.getString(R.string.title_hwadu)
                } else {
                    finish()
                }
            }
            R.id.kakaoTalkMenu -> {
                // Builds a Kakao Link feed message whose content link and button both point to the
                // room launch page on the app domain.
                val url = "${ECTKApplication.INSTANCE.getHttpAppDomain()}/M/hwadu/launchECTKHwaduRoom.htm"

                val params = FeedTemplate.newBuilder(
                        ContentObject.newBuilder(getString(R.string.app_name), "",
                                LinkObject.newBuilder().setWebUrl(url).build())
                                    .setDescrption("지톡방에 스승님 메시지가 도착했습니다. 수신하세요~")
                                    .build()
                    )
                    .addButton(
                        ButtonObject("수신하기", LinkObject.newBuilder().setWebUrl(url).setMobileWebUrl(url).build())
                    )
                    .build()

                // Success is ignored. On failure the ErrorResult text is shown as a toast.
                KakaoLinkService.getInstance().sendDefault(this@HwaDu_HwaDap_View, params, object :
                    ResponseCallback<KakaoLinkResponse>() {
                    override fun onFailure(errorResult: ErrorResult?) { Toast.makeText(applicationContext, errorResult.toString(), Toast.LENGTH_SHORT).show() }
                    override fun onSuccess(result: KakaoLinkResponse?) {}
                })
            }
        }

        // Both handled items still fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks the camera to write into a new file in the cache folder, exposed through the
     * FileProvider authority. The file is kept in mImageCaptureFile so that PICK_FROM_CAMERA can
     * find it.
     */
    private fun doTakePhotoAction()
    {
        /* 카메라 촬영 */
        val isGranted : Boolean = PermissionUtil.checkCameraPermission(this)

        if (isGranted) {
            // Without camera permission nothing happens here. Any request or prompt is left to
            // PermissionUtil.
            mImageCaptureFile = File(FileUtil.cachePath, FileUtil.initFileName("jpg"))
            val mImageCaptureUri = FileProvider.getUriForFile(this, "com.caldero.fileprovider", mImageCaptureFile!!)

            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            startActivityForResult(intent, PICK_FROM_CAMERA)
        }
    }

    /**
     * Opens a content picker for images. The picked URI comes back under PICK_FROM_ALBUM.
     */
    private fun doTakeAlbumAction()
    {
        /* 앨범에서 이미지 가져오기 */
        val isGranted : Boolean = PermissionUtil.checkStoragePermission(this)

        if (isGranted) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            startActivityForResult(intent, PICK_FROM_ALBUM)
        }
    }

    private fun doTakeMovieAction() {
        /* 앨범에서 동영상 가져오기 */
        val isGranted : Boolean = PermissionUtil.checkStoragePermission(this)

        if (isGranted) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "video/*"
            startActivityForResult(intent, PICK_FROM_MOVIE)
        }
    }

    /**
     * Accepts any type. The result is sorted by extension in onActivityResult.
     */
    private fun doTakeFileAction() {
        /* 파일 가져오기 */
        val isGranted : Boolean = PermissionUtil.checkStoragePermission(this)

        if (isGranted) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "*/*"
            startActivityForResult(intent, PICK_FROM_FILE)
        }
    }

    /**
     * Routes picker results. Images from the album, camera or file picker first go through
     * ImageCropActivity and return as EDIT_IMAGE_FILE. Movies and other files are size-checked and
     * uploaded directly.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled pickers and the crop screen return without sending anything.
        if (resultCode != Activity.RESULT_OK)
        {
            return
        }

        when (requestCode) {
            PICK_FROM_ALBUM -> {
                val imageUri = data?.data
                sendPictureMessage(imageUri, null)
            }
            PICK_FROM_CAMERA -> {
                // The camera returns no data; the photo is already in mImageCaptureFile.
                sendPictureMessage(null, mImageCaptureFile?.path)
            }
            PICK_FROM_MOVIE -> {
                val movieUri = data?.data
                sendMovieMessage(movieUri)
            }
            PICK_FROM_FILE -> {
                //requestCode로 일단 구분하고
                val fileUri = data?.data

                if (fileUri != null) {
                    // An extension that is missing or longer than 4 characters is rejected with a
                    // dialog. For example "jpeg" and "xlsx" pass, "markdown" does not.
                    val extensionName = FileUtil.getFileExtension(this, fileUri) //확장자 가져오기

                    //확장자 확인 후 종류 구분해서 보내기 그리고 잘못된 확장자 관련 예외
                    if (extensionName.isNullOrEmpty() || extensionName.length > 4) {
                        Library.showAlertDialog(
                            this,
                            getString(R.string.not_valid_file),
                            getString(R.string.confirm),
                            { dialog, _ -> dialog.dismiss() },
                            null,
                            null,
                            null,
                            null
                        )
                        return
                    }

                    //MESSAGE_STYPE=0 picture, MESSAGE_STYPE=1 movie, MESSAGE_STYPE=2 inner file
                    when (Library.getExtensionMessageType(extensionName)) {
                        // A type other than 0, 1 or 2 sends nothing.
                        0 -> {
                            sendPictureMessage(fileUri, null)
                        }
                        1 -> {
                            sendMovieMessage(fileUri)
                        }
                        2 -> {
                            sendFileMessage(null, fileUri)
                        }
                    }
                }
            }
            PICK_FROM_VOICE -> {
                // Sends a recorded file only if the returned path exists on disk.
                val voiceFilePath = data?.getStringExtra("filePath")

                if (!voiceFilePath.isNullOrEmpty()) {
                    val voiceFile = File(voiceFilePath)
                    if (voiceFile.exists())
                        sendFileMessage(voiceFilePath, null)
                }
            }
            EDIT_IMAGE_FILE -> {
                // The crop screen returns the final image path. A missing file is skipped
                // silently.
                val editedFilePath = data?.getStringExtra("filePath")

                if (editedFilePath != null && editedFilePath.isNotEmpty()) {
                    val file = File(editedFilePath)
                    if (file.exists())
                        replyInsertHwaDapCommunication("", file)
                }
            }
        }
    }

    /**
     * Uses filePath when given, otherwise resolves a path from the URI through Library.getPath. If
     * neither yields a path, nothing is sent.
     */
    private fun sendFileMessage(filePath: String?, movieUri: Uri?)
    {
        ECTKApplication.INSTANCE.setExceptCase(true)

        var tempFilePath = filePath

        if (tempFilePath.isNullOrEmpty()) {
            tempFilePath = Library.getPath(this, movieUri);
        }

        if (!tempFilePath.isNullOrEmpty()) {
            val sizeFile = File(tempFilePath)

            checkFileSizeAndFileSend(sizeFile)
        }
    }

    /**
     * Resolves the URI to a file path. If it cannot be resolved, a "not a supported file format"
     * dialog is shown instead.
     */
    private fun sendMovieMessage(movieUri: Uri?) {
        ECTKApplication.INSTANCE.setExceptCase(true)

        val mVideoFilePath = Library.getPath(this, movieUri);

        if (!mVideoFilePath.isNullOrEmpty()) {
            val sizeFile = File(mVideoFilePath)

            checkFileSizeAndFileSend(sizeFile)
        } else {
            Library.showAlertDialog(this,
                getString(R.string.not_file_format),
                getString(R.string.confirm),
                { dialog, _ -> dialog.dismiss() },
                null,
                null,
                null,
                null)
        }
    }

    /**
     * Uploads files up to 100 MB and rejects larger ones with a toast. A file that does not exist
     * is skipped silently.
     */
    private fun checkFileSizeAndFileSend(file: File) {
        if (file.exists()) {
            val fileSize: Long = file.length()
            // Integer KB first, then MB as a float. For example 150,000,000 bytes is 146,484 KB,
            // which is about 143.05 MB, so the file is rejected.
            val calSize: Float = (fileSize / 1024).toFloat() / 1024

            if (calSize > 100) {
                Toast.makeText(this, getString(R.string.file_size_large_and_cannot_transferred), Toast.LENGTH_SHORT).show()
            } else {
                FileUploadTask(file).execute()
            }
        }
    }

    /**
     * Hands the image to ImageCropActivity in "hwadu" mode. The result comes back as
     * EDIT_IMAGE_FILE.
     */
    private fun sendPictureMessage(data: Uri?, filePath: String?)
    {
        val intent = Intent(this, ImageCropActivity::class.java)

        if (filePath.isNullOrEmpty()) {
            intent.putExtra("imgUriPath", Library.getPath(this, data))
        } else {
            // The camera branch reads mImageCaptureFile rather than the argument. The only shown
            // caller passes that same path.
            intent.putExtra("imgFilePath", mImageCaptureFile?.path)
        }

        intent.putExtra("writeType", "hwadu")
        startActivityForResult(intent, EDIT_IMAGE_FILE)
    }

    /**
     * A file goes to FileUploadTask. Otherwise the current text, the emoticon info and the room
     * fields from the last common/hwadap link are posted.
     */
    private fun replyInsertHwaDapCommunication(emoticonInfo: String, file: File?) {
        if (file != null) {
            FileUploadTask(file).execute()

        } else {
            RetrofitController.setInsertHwaDapMessage(
                    originalRoomId,
                    hwaduMsgIdx,
                    bottomTxt.text.toString(),
                    emoticonInfo,
                    hwadapRoomName,
                    object : RetrofitController.RetrofitCallback<String> {
                        override fun onSuccess(responseBody: String) {
                            try {
                                val resultJson = JSONObject(responseBody) //받은 json

                                // Only a "success" result resets the input. Other results and
                                // parse errors leave the text and the emoticon in place so that
                                // the user can retry.
                                if (resultJson.optString("result").equals("success", ignoreCase = true)) {
                                    // Asks the page to rebind its list for this message index.
                                    mWebView.loadUrl("javascript:goListBind(" + this@HwaDu_HwaDap_View.hwaduMsgIdx + ")")
                                    specialEmoLy.visibility = View.GONE
                                    specialEmoImg.setImageBitmap(null)
                                    specialEmoImg.setBackgroundColor(Library.getAPIColor(this@HwaDu_HwaDap_View, android.R.color.transparent))
                                    bottomTxt.setText("")
                                    replyEmoticonInfo = ""
                                    hideKeyboard()
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                        override fun onFailure(statusCode: Int) {
                            Log.e("setInsertHwaDapMessage", "fail code:$statusCode")
                        }

                        override fun onError(t: Throwable) {
                            Log.e("setInsertHwaDapMessage", "error:$t")
                        }
                    })
        }
    }

    /**
     * Called from the emoticon grid. The basic package edits the text field directly. Any other
     * package shows a large preview above the bar and records the choice in replyEmoticonInfo.
     */
    override fun clickEmoIndex(emoIdx: String, emoInfo: Emoticon_Info, fileNm: String) {
        // Compares with the first basic package index, the same check insertEmoticonLy uses to
        // mark the default grid.
        if (emoIdx == ECTKApplication.eControl.arrBasicEmoIdx[0][0]) {
            if (emoInfo.keyWord == "emoDel") {
                // A down/up pair of DEL key events deletes one character at the cursor, just like
                // the keyboard.
                var event = KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0)
                bottomTxt.dispatchKeyEvent(event)
                event = KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0)
                bottomTxt.dispatchKeyEvent(event)
            } else {
                val selectionStart = bottomTxt.selectionStart
                // The emoticon is inserted as "(keyword)" text at the cursor. Presumably
                // EmoticonTextWatcher, attached in onCreate, works with this text.
                bottomTxt.text.insert(selectionStart, "(" + emoInfo.keyWord + ")")
            }
        } else {
            // Clears the previous preview and selection first, so a failed image load below leaves
            // no stale emoticon selected.
            specialEmoCloseImg.callOnClick()
            specialEmoLy.visibility = View.VISIBLE

            val animationDrawable = AnimationDrawable()
            val imglength = emoInfo.arrImage.size
            val isAnim = if (emoInfo.type.equals("anim", true)) true else false
            try {
                // Favorites span packages, so their images are read from the folder of the item's
                // own package. Other packages use the folder of the clicked package.
                val emotionPath = if (emoIdx == "000000") {
                    FileUtil.getInternalFolder(emoInfo.emoIdx)
                } else { 
                    FileUtil.getInternalFolder(emoIdx)
                }

                val emoticonArr = arrayOfNulls<Bitmap>(imglength)
                var emoticonDrawableArr: Array<Drawable?>? = null

                if (isAnim) emoticonDrawableArr = arrayOfNulls(imglength)

                for (count in 0 until imglength) {
                    val file = File(emotionPath, emoInfo.arrImage[count])
                    emoticonArr[count] = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    // Every frame is scaled to 137 by 98 dp. At density 3.0 that is 411 by 294 px.
                    emoticonArr[count] = Bitmap.createScaledBitmap(
                            emoticonArr[count]!!,
                            Library.getDpToPixel(this, 137f).toInt(),
                            Library.getDpToPixel(this, 98f).toInt(),
                            true
                    )

                    if (isAnim) {
                        emoticonDrawableArr!![count] = BitmapDrawable(resources, emoticonArr[count])
                    }
                }

                if (isAnim) {
                    // The full frame sequence is added repeat times. For example 3 images with
                    // repeat 2 give 6 frames, each lasting delay ms. A repeat of 0 leaves the
                    // animation empty.
                    val roundCount = Integer.parseInt(emoInfo.repeat)  //일정 횟수 만큼 반복하게 한다.
                    if (roundCount > 0) {
                        for (i in 0 until roundCount) {
                            //반복하게하는 과정!!!
                            val lengthArr = emoticonDrawableArr?.size ?: 0

                            for (i in 0 until lengthArr) {
                                if (emoticonDrawableArr!![i] != null) {
                                    animationDrawable.addFrame(emoticonDrawableArr[i]!!, emoInfo.delay.toInt())
                                }
                            }
                        }
                    }
                    specialEmoImg.background = animationDrawable
                    animationDrawable.start()
                    // Set after start, so the animation stops on its last frame instead of
                    // looping.
                    animationDrawable.isOneShot = true
                } else {
                    specialEmoImg.setImageBitmap(emoticonArr[0])
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // A favorite stores its own package and item index. Other packages store the clicked
            // package and the index in arrEmoticons of the entry whose images include fileNm. The
            // break leaves only the inner loop, so if several entries match, the last index wins.
            if (emoIdx == "000000") {
                replyEmoticonInfo = emoInfo.emoIdx + "," + emoInfo.itemIdx
            } else {
                val arrCount = arrEmoticons.size
                for (i in 0 until arrCount) {
                    val imgArr = arrEmoticons[i].arrImage
                    for (imgItem in imgArr) {
                        if (imgItem.equals(fileNm)) {
                            replyEmoticonInfo = emoIdx + "," + i
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the package tabs from the thumbnails. Index i of the array is paired with
     * arrEmoIdx[i][0], and null thumbnails are skipped. The first tab is highlighted and its
     * package is loaded.
     */
    private fun addBottomEmoticonTabLy(emoRepresentBms: Array<Bitmap?>, wSize: Int, hSize: Int) {
        emoticonTabLy.removeAllViews()

        for (i in emoRepresentBms.indices) {
            if (emoRepresentBms[i] != null) {
                val representBm = emoRepresentBms[i]
                // The tab's tag becomes the file name of that package index, which is the key the
                // tab click handler compares.
                val emoLy = insertEmoticonLy(representBm!!, ECTKApplication.eControl.arrEmoIdx[i][0], wSize, hSize)

                if (i == 0) {
                    emoLy.setBackgroundColor(Color.parseColor("#AFB8C7"))
                } else {
                    emoLy.setBackgroundColor(Color.parseColor("#F9F9F9"))
                }

                layouts.add(emoLy)
                emoticonTabLy.addView(emoLy)
            }
        }

        //첫 번째 이모티콘 패키지를 show한다.
        val isDefault: Boolean = (ECTKApplication.eControl.getFileNm(ECTKApplication.eControl.arrEmoIdx[0][0]) == ECTKApplication.eControl.arrBasicEmoIdx[0][0])
        val fileNm: String = ECTKApplication.eControl.getFileNm(ECTKApplication.eControl.arrEmoIdx[0][0])

        // The first package uses the default grid only when its file name equals the first basic
        // package index.
        loadEmotionsPackageInfo(fileNm, isDefault)
    }
    
    /**
     * Fills arrEmoticons for the package and then rebuilds the grid. "000000" selects the
     * favorites saved through readEmoFavorite. Any other index reads that package's default info,
     * and a missing entry gives an empty grid.
     */
    private fun loadEmotionsPackageInfo(emoIdx: String, isDefault: Boolean) {
        arrEmoticons.clear()

        if (emoIdx == "000000") {
            val emoticonInfoArr = ECTKApplication.eControl.readEmoFavorite(this)

            arrEmoticons.addAll(emoticonInfoArr)

            // keep only the first 24 emoticons
            for (i in arrEmoticons.size - 1 downTo 0) {
                if (arrEmoticons.size > 24) arrEmoticons.removeAt(i)
            }
        } else {
            // The map returned here is keyed by package index. The cast accepts null, so an
            // unknown index adds nothing.
            val emoticonBuffer = ECTKApplication.eControl.getDefaultEmoticonInfo(this, emoIdx)
            val emoticonInfoArr = emoticonBuffer[emoIdx] as ArrayList<Emoticon_Info>?

            emoticonInfoArr?.let { arrEmoticons.addAll(it) }
        }

        enableEmoticonView(isDefault, emoIdx)
    }

    /**
     * The default package shows 6 emoticons per row, others show 4. Items are added one by one
     * with notifyItemInserted after clearData.
     */
    private fun enableEmoticonView(isDefault: Boolean, emoIdx: String) {
        emoListAdpater.clearData()

        val cntInLine = if (isDefault) 6 else 4
        emoRecyclerView.layoutManager = GridLayoutManager(this, cntInLine)

        emoListAdpater.setEmoType(isDefault)
        emoListAdpater.setCurrentEmoIdx(emoIdx)

        for (emoInfo in arrEmoticons) {
            emoListAdpater.addItem(emoInfo)
            emoListAdpater.notifyItemInserted(emoListAdpater.itemCount - 1)
        }
    }

    /**
     * Builds a tab cell with the thumbnail, tagged with the package file name. A click highlights
     * this tab, greys the others and the favorites tab, and loads the package.
     */
    private fun insertEmoticonLy(bm: Bitmap, lyId: String, wSize: Int, hSize: Int): LinearLayout {
        val fileNm = ECTKApplication.eControl.getFileNm(lyId)

        val baseLy = LinearLayout(applicationContext)
        baseLy.tag = fileNm

        baseLy.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        baseLy.gravity = Gravity.CENTER

        val thqmImg = ImageView(applicationContext)
        thqmImg.layoutParams = LinearLayout.LayoutParams(wSize, hSize)
        thqmImg.scaleType = ImageView.ScaleType.FIT_CENTER
        thqmImg.setImageBitmap(bm)

        baseLy.addView(thqmImg)
        // Loading runs inside the loop only for the layout whose tag matches. A package that is
        // not valid is first downloaded, and it loads only when both the download and its
        // completion step report true.
        baseLy.setOnClickListener {
            for (layout in layouts) {
                if (fileNm == layout.tag) {
                    if (fileNm == ECTKApplication.eControl.arrBasicEmoIdx[0][0]) {
                        loadEmotionsPackageInfo(fileNm, true)
                    } else {
                        //유효한 이모티콘이 없으면 해당 이벤트로 다운로드 진행
                        val isValid: Boolean = ECTKApplication.eControl.isValidEmoticon(this, fileNm, -1)
                        if (!isValid) {
                            ECTKApplication.eControl.getEmoticonImgs(this, fileNm, null) { newDownload ->
                                if (newDownload == true) {
                                    ECTKApplication.eControl.downloadCompleted(this, fileNm, null) { completed ->
                                        if (completed == true) {
                                            loadEmotionsPackageInfo(fileNm, false)
                                        }
                                    }
                                }
                            }
                        } else {
                            loadEmotionsPackageInfo(fileNm, false)
                        }
                    }

                    layout.setBackgroundColor(Color.parseColor("#AFB8C7"))
                    emoticonBookmarkLy.setBackgroundColor(Color.parseColor("#F9F9F9"))
                } else {
                    layout.setBackgroundColor(Color.parseColor("#F9F9F9"))
                }
            }
        }

        return baseLy
    }

    /**
     * Opens a file already stored for this MIME type, otherwise queues a DownloadManager download.
     * downloadCompleteReceiver then opens that download when it finishes.
     */
    private fun fileDownLoadAndShow(fileUrl: String, fileNm: String) {
        val mimeType = FileUtil.getMimeTypeEnum(fileUrl)
        val existsFile: FileData? = FileUtil.getFileExists(this, mimeType, 0L)

        if (existsFile == null) {
            StorageUtil.downloadFileFromURL(this, 0L, fileUrl, fileNm)
        } else StorageUtil.openSavedAttachment(this, existsFile.uri, existsFile.type)

    }

    /**
     * Runs on every layout pass. It derives the keypad height from the gap between the root view
     * and the parent plus the system bars, then updates the popup height and the visibility flag.
     */
    private fun checkKeyboardHeight(parentView: View) {
        parentView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            parentView.getWindowVisibleDisplayFrame(r)
            val screenHeight = parentView.rootView.height
            val statusBarHeight: Int
            var navigationBarHeight = 0

            var resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }

            // Example: a root of 2400 px, parent 1300, status bar 80 and navigation bar 120 gives
            // 900 px of keypad. With no keyboard the gap is near 0.
            val keypadHeight = screenHeight - (parentView.height + statusBarHeight + navigationBarHeight)
            // A shrink of more than 50 px since the last pass means the keyboard closed. For
            // example 900 down to 0 dismisses both popups.
            if (previousHeightDiffrence - keypadHeight > 50) {
                popupWindow?.dismiss()
                emoticonWindow?.dismiss()
            }

            previousHeightDiffrence = keypadHeight
            // Anything over 100 px counts as a keyboard. The height is applied only on the change
            // from hidden to visible, not on every pass.
            if (keypadHeight > 100) {
                if (!isKeyBoardVisible) {
                    isKeyBoardVisible = true

                    // Only the first measured height is stored. onCreate reads it on the next
                    // launch so that the popups open at the real keyboard height.
                    if (Preferences.getAppPreferencesInt("popUpheight") == 0) {
                        Preferences.setAppPreferencesPrimiteve("popUpheight", keypadHeight)
                    }

                    changeKeyboardHeight(keypadHeight)
                }
            } else {
                if (isKeyBoardVisible) {
                    isKeyBoardVisible = false
                }
            }
        }
    }

    /**
     * Lists the members in arrRightMenu, the people who have not replied yet. Rows offer
     * add-friend and open the profile screen.
     */
    inner class RightMenuAdapter : RecyclerView.Adapter<RightMenuAdapter.GroupMember>() {
        inner class GroupMember(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val rightParentLy: RelativeLayout
            private val rightUserThumb: ImageView
            private val rightUserNm: TextView
            internal val rightAddFriendLy: ImageView
            internal val notFriendImg: ImageView
            private val imgMe: ImageView

            init {
                rightParentLy = itemView.findViewById(R.id.right_ParentLy)
                rightUserThumb = itemView.findViewById(R.id.right_UserThumb)
                rightUserNm = itemView.findViewById(R.id.right_UserNm)
                rightAddFriendLy = itemView.findViewById(R.id.right_AddFriendLy)
                notFriendImg = itemView.findViewById(R.id.notFriendImg)
                imgMe = itemView.findViewById(R.id.img_me)
            }

            /**
             * The add-friend button and the not-friend mark show only for other users who are not
             * one of the two fixed ids and not already friends (status "S"). The "me" mark shows
             * for the logged-in user.
             */
            fun binding(item: GroupMemberInfo, position: Int) {
                rightUserNm.text = item.userNm

                Glide.with(itemView.context)
                        .load(item.userThumb)
                        .placeholder(R.drawable.pic_default)
                        .apply(RequestOptions.circleCropTransform())
                        .into(rightUserThumb)

                imgMe.visibility = if (LoginControl.ShareInstance().getUserId() == item.userId) View.VISIBLE else View.GONE

                if (item.userId != LoginControl.ShareInstance().getUserId() && item.userId != "sampleadmin1" && item.userId != "sampleadmin2" && item.status != "S") {
                    notFriendImg.visibility = View.VISIBLE

                    //관리자,본인이 아닐경우 친구 등록해주는 +표시
                    rightAddFriendLy.visibility = View.VISIBLE
                } else {
                    notFriendImg.visibility = View.GONE

                    // 관리자일 경우 또는 본인
                    rightAddFriendLy.visibility = View.GONE
                }

                //친구추가
                rightAddFriendLy.setOnClickListener {
                    // After confirmation, registers the friend. The callback receives the item,
                    // activity, holder, adapter and position, so it can update this row.
                    Library.showAlertDialog(itemView.context,
                            item.userNm + " 님을 친구로 등록하시겠습니까?",
                            itemView.resources.getString(R.string.confirm),
                            { _, _ ->
                                RetrofitController.setRegisterFriend(
                                        item.userId,
                                        SetRegisterFriendCallback(item, this@HwaDu_HwaDap_View, this@GroupMember, this@RightMenuAdapter, position)
                                )
                            },
                            null,
                            null,
                            null,
                            null
                    )
                }

                // Opens the member profile by OTO id and closes the drawer if it is open.
                rightParentLy.setOnClickListener {
                    val intent = Intent(itemView.context, MemberProfileView::class.java)
                    intent.putExtra("otoId", item.otoId.toLong())

                    startActivity(intent)

                    if (mDrawerLayout.isDrawerOpen(rightFrame)) {
                        mDrawerLayout.closeDrawers()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMember {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.group_right_menu_list_item, parent, false)

            return GroupMember(view)
        }

        override fun onBindViewHolder(holder: GroupMember, position: Int) {
            holder.binding(arrRightMenu[position], position)
        }

        override fun getItemCount(): Int {
            return arrRightMenu.size
        }
    }

    /**
     * Uploads one file to the URL built from the current room fields and message index. On a
     * "success" response the page list is rebound.
     */
    inner class FileUploadTask(val mFile: File) : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg strings: String): String? {
            var result: String? = null

            try {
                // Set on the worker thread. It blocks the confirm button and the menu until
                // onPostExecute clears it.
                isTransmit = true
                val postUrl: String = ECTKApplication.INSTANCE.setInsertHwaDapFileUrl(
                        originalRoomId.toString(),
                        hwaduMsgIdx.toString(),
                        mFile.name,
                        hwadapRoomName)

                result = HttpURLCon.getJSON(postUrl, mFile)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On an exception the result is plain text, not JSON. The parse in onPostExecute
                // then throws and is caught, so nothing is refreshed.
                result = String.format("fileUpload Task Exception : " + ex.message)
            }

            return result
        }

        /**
         * The flag is cleared whatever the result, so a failed upload does not keep the send
         * controls blocked.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            isTransmit = false

            if (result != null) {
                // 업로드 실패 시 결과가 JSON이 아닐 수 있다.
                try {
                    if (JSONObject(result).optString("result").equals("success", ignoreCase = true)) {
                        runOnUiThread { mWebView.loadUrl("javascript:goListBind()") }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Routes page navigation: custom-scheme and external links are handled natively, and only the
     * room reply-list page enables the drawer and the count bar.
     */
    inner class CustomerWebClient : WebViewClient() {
        /**
         * Reaching the room reply-list page starts the friends load that fills the drawer. Any
         * other page locks the drawer and hides the count bar again.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!url.isNullOrEmpty() && url.contains("/M/hwadu/userRoomHwadapList.aspx", true)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED) //드로어 오픈 허용
                hwadapPercentLy.visibility = View.VISIBLE

                getFriendsInfoLoaded()
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED) //드로어 오픈 차단
                hwadapPercentLy.visibility = View.GONE
            }
        }

        /**
         * Older WebView entry point. Both overloads share checkUrlLoading, so the same links are
         * caught on every API level.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (checkUrlLoading(Uri.parse(url))) {
                //flag = true 면 true를 리턴한다. 이 의미는 아래의 shouldOverridUrlLoading을 실행하지 않겠다.
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        /**
         * A null request is left to the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            var flag = false

            if (request != null) {
                flag = checkUrlLoading(request.url)
            }

            return if (flag) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        // 여기서 커스텀 스킴을 어디서 왔는지 판단.
        private fun checkUrlLoading(data: Uri?): Boolean {
            // Returns true when the link was handled natively and the WebView must not load it.
            // Returns false for unknown hosts and commands, which lets the WebView load them.
            Log.e("*****#####HwaDu&HwaDap_checkUrlLoading#####*******", "uri : $data")

            if (data != null) {
                val uri = data

                // intent: URIs are parsed into an Intent. The component and selector are cleared
                // and BROWSABLE is added, so the Intent is resolved by its own fields only.
                if (uri.scheme.equals("intent", ignoreCase = true)){
                    try {
                        //웹에서 Intent URI 형식에 맞추어서 ECTK SCHEMA URI를 보낸경우 처리
                        val it = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.component = null;
                        it.selector = null;

                        // If the named package has no launch intent, the store page for that
                        // package opens instead. A missing package name throws, and the catch
                        // still returns true.
                        val info = packageManager.getLaunchIntentForPackage(it!!.getPackage()!!)

                        if (info != null) {
                            startActivity(it);
                        } else {
                            val market = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + it.getPackage())
                            );
                            startActivity(market);
                        }
                        return true
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return true
                    }
                }
                else {
                    //스킴에 따른 이동을 진행
                    if (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)) {
                        // Plain web links always open outside the WebView, so the WebView only
                        // loads pages through loadUrl calls.
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        return true

                    } else if (uri.scheme.equals("com.ectk.14051501", ignoreCase = true)) {
                        //여기서 각 커스텀 스키마에 대한 처리를 진행한다.
                        val host = uri.host

                        // Each handled host returns true even when its parameters are missing.
                        // Only unknown hosts fall through to false.
                        if (host != null) {
                            when (host) {
                                "hwadap" -> {
                                    // Downloads or opens an attachment when both the URL and the
                                    // name are present.
                                    val downloadUrl = uri.getQueryParameter("downUrl")
                                    val fileNm = uri.getQueryParameter("fileNm")

                                    if (!downloadUrl.isNullOrEmpty() && !fileNm.isNullOrEmpty()) {
                                        fileDownLoadAndShow(downloadUrl, fileNm)
                                    }
                                    return true
                                }
                                "common" -> {
                                    val cmd = uri.getQueryParameter("cmd")

                                    // Stores the room id, message index and room name used by
                                    // every later reply and request. A non-numeric id throws, and
                                    // the fields set before it keep their new values.
                                    if (cmd == "hwadap") {
                                        val type = uri.getQueryParameter("type")

                                        try {
                                            /* 대화방 번호 */
                                            val roomIdx = uri.getQueryParameter("roomId")
                                            this@HwaDu_HwaDap_View.originalRoomId = roomIdx?.toLong() ?: 0

                                            /* 메시지 번호 */
                                            val msgIdx = uri.getQueryParameter("msgIdx")
                                            this@HwaDu_HwaDap_View.hwaduMsgIdx = msgIdx?.toLong() ?: 0

                                            val title = uri.getQueryParameter("roomName")
                                            this@HwaDu_HwaDap_View.hwadapRoomName = title ?: ""

                                            // write reveals the reply bar and raises the keyboard.
                                            // view sets the title and loads the room reply-list
                                            // page, whose onPageFinished fills the drawer.
                                            if (type.equals("write", ignoreCase = true)) {
                                                if (bottomView.visibility == View.GONE) {
                                                    bottomView.visibility = View.VISIBLE
                                                    bottomTxt.requestFocus()
                                                    imm.showSoftInput(bottomTxt, 0)
                                                }
                                            } else if (type == "view") {
                                                val titleBuff = StringBuilder()
                                                titleBuff.append("전체화답")
                                                val hwaduTitle = uri.getQueryParameter("title")
                                                if (!hwaduTitle.isNullOrEmpty()) {
                                                    titleBuff.append("(")
                                                    titleBuff.append(hwaduTitle)
                                                    titleBuff.append(")")
                                                }

                                                supportActionBar?.title = titleBuff.toString()
                                                // The list page is built from the ids just stored
                                                // and the user's OTO id.
                                                mWebView.loadUrl(
                                                        ECTKApplication.INSTANCE.getHttpAppDomain() +
                                                                "/M/hwadu/userRoomHwadapList.aspx?roomId=" + originalRoomId
                                                                + "&msgIdx=" + hwaduMsgIdx
                                                                + "&otoId=" + LoginControl.ShareInstance().getOTOId())
                                            }
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }
                                        return true
                                    } else if (cmd == "newbrowser") {
                                        // Opens the target URL, after AppControl.getReplaceUrl, in
                                        // an external activity.
                                        val targetUrl = uri.getQueryParameter("url")

                                        if (!targetUrl.isNullOrEmpty()) {
                                            val intent = Intent()
                                            intent.action = Intent.ACTION_VIEW
                                            val replacedTargetUrl = AppControl.getReplaceUrl(targetUrl)
                                            intent.data = Uri.parse(replacedTargetUrl)
                                            startActivity(intent)
                                        }
                                        return true
                                    }
                                }
                                "friends" -> {
                                    val command = uri.getQueryParameter("cmd")
                                    // Opens a profile only for a positive OTO id. A non-numeric
                                    // otoId throws here.
                                    if (command.equals("profile", ignoreCase = true)) {
                                        val otoId = uri.getQueryParameter("otoId")
                                        val otoIdRet = otoId?.toLong() ?: 0

                                        if (otoIdRet > 0) {
                                            val intent = Intent(this@HwaDu_HwaDap_View, MemberProfileView::class.java)
                                            intent.putExtra("otoId", otoIdRet)
                                            startActivity(intent)
                                        }
                                    }
                                    return true
                                }
                                "file" -> {
                                    val cmd = uri.getQueryParameter("cmd")
                                    // filedown is skipped while isFileDownLoad is true. audio and
                                    // video links are handed to getMediaFile with PlayUrlCallback.
                                    if (cmd.equals("filedown", ignoreCase = true)) {
                                        if (!isFileDownLoad) {
                                            val fileUrl = uri.getQueryParameter("url")
                                            val fileNm = uri.getQueryParameter("fileNm")

                                            if (!fileUrl.isNullOrEmpty() && !fileNm.isNullOrEmpty()) {
                                                fileDownLoadAndShow(fileUrl, fileNm)
                                            }
                                        } else {
                                            Toast.makeText(this@HwaDu_HwaDap_View, getString(R.string.file_downloading_msg), Toast.LENGTH_SHORT).show()
                                        }
                                    } else if (cmd.equals("audio", ignoreCase = true) || cmd.equals("video", ignoreCase = true)) {
                                        val mediaUrl = uri.getQueryParameter("url")

                                        if (!mediaUrl.isNullOrEmpty()) {
                                            RetrofitController.getMediaFile(mediaUrl, PlayUrlCallback(this@HwaDu_HwaDap_View))
                                        }
                                    }
                                    return true
                                }
                                "slideImg" -> {
                                    val imgArrUrl = uri.getQueryParameter("imgArrUrl")

                                    if (imgArrUrl != null) {
                                        // The raw imgArrUrl value is passed to getSlideImgList,
                                        // and SlideImgListCallback gets this activity.
                                        RetrofitController.getSlideImgList(imgArrUrl, SlideImgListCallback(this@HwaDu_HwaDap_View))
                                    }
                                    return true
                                }
                                "image" -> {
                                    val fileUrl = uri.getQueryParameter("url")

                                    if (!fileUrl.isNullOrEmpty()) {
                                        // Wraps the single image URL in a one-entry message list
                                        // so the multi-image viewer can show it.
                                        val imgArr = ArrayList<EctkDbMsgInfo>()
                                        imgArr.add(EctkDbMsgInfo(0, "", 0x3E, 0, 0, "Y", 0, "HWADU", fileUrl, "", fileUrl,
                                                "", "", "", "", "",
                                                "N", 0, 0, 0, ""))

                                        val intent = Intent(this@HwaDu_HwaDap_View, MultImageView::class.java)
                                        intent.putExtra("arrPfImg", imgArr as Serializable)
                                        intent.putExtra("groupNm", "Mira Seo")
                                        startActivity(intent)
                                    }
                                    return true
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
            // Unhandled schemes, hosts and commands reach this line and are loaded by the WebView.
            return false
        }
    }

    /**
     * Exposes the receiver instance to callers outside the class.
     */
    fun getDownloadCompleteReceiver(): BroadcastReceiver {
        return downloadCompleteReceiver
    }

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    companion object {
        private const val PICK_FROM_ALBUM = 1
        private const val PICK_FROM_CAMERA = 3
        private const val PICK_FROM_MOVIE = 5
        private const val PICK_FROM_FILE = 6
        private const val PICK_FROM_VOICE = 7
        private const val EDIT_IMAGE_FILE = 8

    }
}
