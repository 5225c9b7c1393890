/*
 * Holds process-wide state and configuration: a singleton reference set at construction, host-less
 * page paths, banner and activity lists, and flags that other screens read and write. onCreate
 * sets up the notification channel, the emoticon controller, the migration helper, Preferences,
 * the client library and the app lock, then registers a lifecycle counter that drives mAppStatus.
 * Most domain getters read the test-mode flag from Preferences on every call unless the
 * caldero.server system property is set, in which case that property is returned instead.
 * setIsTestMode writes that flag and the server-pass flag, and the three activity lists let
 * callers finish whole groups of screens at once.
 */
package com.caldero.application

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.caldero.comm.util.Preferences
import com.caldero.data.DbMigrationHelper
import com.caldero.kangchun.KangChunAudioService
import com.caldero.library.EmoticonController
import com.caldero.library.KangChunAudioControl
import com.caldero.library.Library
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.caldero.pincode.LockManager
import com.caldero.push.ECTKService
import com.caldero.push.NotificationUtils
import com.facebook.stetho.Stetho
import com.rentalor.opentalkon.lib.ClientInterface
import com.rentalor.pushservice.appclient.OTOMsgHandler
import com.rentalor.pushservice.appclient.OTONotifyHandler
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Timer
import kotlin.text.Charsets

/**
 * @module:     ECTKApplication
 * @description:
 *  application 기본 구성.
 */

class ECTKApplication : Application() {
    /**
     * INSTANCE is assigned in the instance initializer, so reading it before the Application
     * object is constructed throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var INSTANCE : ECTKApplication

        /**
         * Each path from here on has no scheme or host, so it forms a full address only once a
         * domain such as appDomain is put in front; paths ending in an open parameter like userId=
         * take the value appended directly after.
         */
        const val acceptanceUrl = "/M/HSPMember/MemAgreementView.aspx?ref=app&userId="
        const val phoneNmChangeUrl = "/M/HSPMember/HSPMember.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=CellCheck&UserId="
        const val passwordchangeUrl = "/M/HSPMember/PwdChange1.aspx?ref=app&UserId="
        const val nodeCdChangeUrl = "/M/SNSEmperor/RecomCdInsert.aspx?userId="
        const val healingLifeUrl = "/M/SNSEmperor/SNSNavelHealingInsert.aspx?userId="
        const val snsEmperorUrl = "/M/SNSEmperor/SNSEmperorInsert.aspx?userId="
        const val lifecoachUrl = "/M/LifeFriend/LifeFriendList.aspx?userId="
        const val helpUrl = "/M/HelpNotice/Notice.aspx?contGbn=1&os=android"
        const val noticeUrl = "/M/HelpNotice/Notice.aspx?contGbn=0&os=android"
        const val usetermsUrl = "/M/Member/popup_MemAgreement.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember"
        const val giftTermsofUrl = "/M/Mall/agree.htm?gbn=useterm"
        const val companyInfoUrl = "/M/Mall/agree.htm?gbn=company"
        const val userInfomationUrl = "/M/Mall/agree.htm?gbn=cancelagree"
        const val informationpolicyUrl = "/M/Member/popup_MemPersonInfo.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember"
        const val integrationtermsUrl = "/M/Member/popup_coterms.htm?ref=app"
        const val certifiedUrl = "/M/HSPMember/HSPMember.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=ValidateMamber&UserId="
        const val dormancyUrl = "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=Dormancy&ref=App&host=Dormancy&DormancyId="
        const val searchIdUrl = "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=findID&ref=App"
        const val inquireUrl = "/M/HelpNotice/Inquiry.aspx?userId="
        const val birthDayUrl = "/M/User/UserbirthDayUpdate.aspx?userId="

        const val searchPwdUrl = "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=findPWD&ref=App"
        const val LiveUrl = "/M/OnAir/OnAirIframe.aspx"
        const val hwaduMsgListUrl = "/M/hwadu/userMsgList.aspx?otoId="
        const val memberJoinUrl = "/M/HSPMember/HSPMember.aspx?ref=app"
        const val app_Idx = "11"
        const val downloadEmoRepresentImgUrl = "/SmartPhoneApp/Json/Emoticon/DownloadEmoticon.aspx"
        const val ectkFriendsMainUrl = "/M/Friends/Default.aspx"
        const val ectkFriendsShareUrl = "/M/Friends/FriendsShare.aspx"
        const val ectkFriendsSnsInsertUrl = "/M/Friends/SNS/SNSWrite.aspx"
        const val ectkFriendsShareImgUrl = "/image/Mobile/Friends/friendsShare02.png"
        const val MsgBackUpFileDownUrl = "/SmartPhoneApp/MsgBackUpFileDown.aspx"
        const val hwadapMsgListUrl = "/M/hwadu/userRoomHwadapList.aspx"

        // 화상 채팅용
        const val videoMeetingUrl = "/Live/VideoMeeting.aspx"
        /**
         * Unlike the paths around it, this is a complete address with {userId} and {roomId}
         * placeholders that must be replaced before use, and caldero.server does not affect it.
         */
        const val videoChatRoomCheckUrl = "http://meet.media.example/Jitalk/RoomsCheck.aspx?site=Jitalk&userId={userId}&roomId={roomId}" // 화상채팅방 참여시 체크

        // 회원탈퇴 용
        const val memberLeaveUrl = "/Member/MemberLeave.aspx" // 회원탈퇴

        /**
         * Recomputed on every read: the caldero.server value if set, otherwise a fixed storage
         * host, followed by the account path.
         */
        val compareUrl: String get() = (server ?: "http://download.ucloudbiz.olleh.com") + "/v1/AUTH_YOUR_ACCOUNT_ID"

        // 공유하기
        const val shareUrl = "http://app.portal.example/M/JTA/openJiTalk.aspx"
        /**
         * Like shareUrl, a complete address that ignores caldero.server.
         */
        const val shareImageUrl = "http://app.portal.example/Image/App/JTA/share_defaultimg2.png"

        //이모티콘
        lateinit var eControl: EmoticonController

        /**
         * Assigned in onCreate, like eControl, so any read before onCreate throws.
         */
        lateinit var migrationHelper: DbMigrationHelper

        // The system property caldero.server (e.g. http://127.0.0.1:8080) points every server address at the stand-in of stubs/server
        val server: String? get() = System.getProperty("caldero.server")

    }

    /**
     * Runs during construction, before onCreate, so INSTANCE is already set for everything
     * onCreate and the framework invoke afterwards.
     */
    init {
        INSTANCE = this
    }

    //사용자가 입장한 방번호
    var currentRoomId = 0L
    // Global 하게 사용 하는 배너 관련 변수
    val moreBanner: MutableList<HashMap<String, String>> = ArrayList()
    /**
     * Each banner is a map of string keys to string values; this class never fills these lists
     * itself.
     */
    val roomListTopBanner: MutableList<HashMap<String, String>> = ArrayList()
    val roomListBottomBanner: MutableList<HashMap<String, String>> = ArrayList()
    val friendListBanner: MutableList<HashMap<String, String>> = ArrayList()

    //여러개의 activity 를 체계적으로 관리 하도록 한다.
    val actList = mutableListOf<Activity>()
    /**
     * clearActivity, removeActivity and addActivity pick one of these lists by ACTVITY_TYPE, with
     * COMMON mapping to actList.
     */
    val giftList = mutableListOf<Activity>()
    val kangchunList = mutableListOf<Activity>()

    var msgDeletedRoomInfo = -2L

    /**
     * Cleared in both onCreate and onTerminate.
     */
    var pk: String? = null

    //onTrimMemory 에서 level 20 (TRIM_MEMORY_UI_HIDDEN) 이 입력 되면 true 가 된다.
    var isRunningKcBackground = false

    val arrMediaRes: MutableMap<String, Bitmap> = HashMap()

    var hasCurrentActivityFocus = true

    // 메인 스레드 Handler
    val kcHandler = Handler(Looper.getMainLooper())

    var isCheckKcTime = false
    // 강춘 시간 값 , 타이머
    var kcTimeVal : Int = 0
    var kcTimer : Timer? = null

    var isForeGroundData = false

    var isNewJTA : Boolean = false


    override fun onCreate() {
        super.onCreate()

        //초기에 pk 에 대해 null 처리
        pk = null

        // Channels exist only from API 26 (O), and on those versions pushServiceStart uses
        // startForegroundService, whose service notification needs a channel to post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification Channel 을 하나 만들어야 한다.
            NotificationUtils.createChannel(this)
        }
        eControl = EmoticonController()
        migrationHelper = DbMigrationHelper(this)
        // Placed before anything here reads preferences; getIsTestMode, and through it the
        // test-mode domain getters, read from Preferences.
        Preferences.init(this)

        //ClientInterface Library Load
        ClientInterface.InitLibrary(this@ECTKApplication, OTOControl.getSharedInstance() as OTOMsgHandler, OTOControl.getSharedInstance() as OTONotifyHandler)

        //lock enable
        LockManager.getInstance().enableAppLock()

        // Registered once per process in onCreate, so a single running counter tracks every
        // activity.
        registerActivityLifecycleCallbacks(MyActivityLifecycleCallbacks())

        //stetho init
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) Stetho.initializeWithDefaults(this);
    }

    /**
     * The platform calls onTerminate only in emulated environments; on devices the process ends
     * without it, so pk is not cleared here then.
     */
    override fun onTerminate() {
        super.onTerminate()
        pk = null

    }

    /**
     * @method:     onTrimMemory
     * @params:     int level : Trim Level
     * @details:
     *  20 (TRIM_MEMORY_UI_HIDDEN): 앱의 UI 가 더 이상 보이지 않는다.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // An equality test, so higher trim levels such as 40 or 60 neither set the flag nor stop
        // the audio service; only level 20 does.
        if(level == 20){
            // This class never sets it back to false.
            isRunningKcBackground = true
            //강춘이 실행 중일 때 삭제해야 종료됨
            if(Library.isServiceRunning(KangChunAudioService::class.java.name, applicationContext)) {
                // Reset to -1 before stopService, so the value is already cleared when the service
                // is torn down.
                KangChunAudioControl.SONG_IDX = -1
                val intent =  Intent(applicationContext, KangChunAudioService::class.java)
                // The explicit Intent names the service class; if the service stopped between the
                // check and this call, stopService just returns false.
                stopService(intent)
            }
        }
    }

    /***
     * 푸시 서비스를 시작한다.
     */
    fun pushServiceStart(){

        val i = Intent(applicationContext, ECTKService::class.java)

        // On API 26+ a service started with startForegroundService must call startForeground
        // within a few seconds or the system stops it with an error; earlier versions use plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i)
        } else {
            startService(i)
        }
    }

    enum class ACTVITY_TYPE{
        COMMON,
        GIFT,
        KANGCHUN
    }


    /***
     * 관련 activity list 를 모두 clear 한다 (종료)
     * @param   :        ACTVITY_TYPE type ("COMMON", "GIFT", "KANGCHUN")
     */
    fun clearActivity(type: ACTVITY_TYPE) {
        // Calls finish on every activity in the chosen list, then empties it; finish only requests
        // teardown, so the activities' later lifecycle callbacks arrive after the list is already
        // empty.
        val tempList = when(type) {
            ACTVITY_TYPE.COMMON -> actList
            ACTVITY_TYPE.GIFT -> giftList
            ACTVITY_TYPE.KANGCHUN -> kangchunList
        }
        for(activity in tempList) {
            activity.finish()
        }
        tempList.clear()
    }

    /***
     * 관련 activity list 에서 해당 activity 를 종료하고 제거 한다
     * @param   :        ACTVITY_TYPE type, Activity activity
     */
    fun removeActivity(type: ACTVITY_TYPE, activity: Activity) {
        val tempList = when(type) {
            ACTVITY_TYPE.COMMON -> actList
            ACTVITY_TYPE.GIFT -> giftList
            ACTVITY_TYPE.KANGCHUN -> kangchunList
        }
        // Matches by equals, which Activity inherits as identity, and handles only the first
        // match; the break after remove leaves the loop before the iterator advances again, so
        // modifying the iterated list raises no ConcurrentModificationException.
        for(item in tempList) {
            if(item == activity) {
                item.finish()
                tempList.remove(item)
                break
            }
        }
    }

    /***
     * activity list 에 해당 activity 가 없으면 추가한다.
     * @param   :        ACTVITY_TYPE type, Activity activity
     */
    fun addActivity(type: ACTVITY_TYPE, activity: Activity) {
        val tempList = when(type) {
            ACTVITY_TYPE.COMMON -> actList
            ACTVITY_TYPE.GIFT -> giftList
            ACTVITY_TYPE.KANGCHUN -> kangchunList
        }
        var isAdd = true
        // Duplicate check by identity: with list [A], adding A leaves [A], and adding B gives [A,
        // B].
        for(item in tempList) {
            if(item == activity) {
                isAdd = false
                break
            }
        }

        if(isAdd) tempList.add(activity)
    }

    //앱 버전 체크 function
    fun getVersion() : String {
        var version = ""
        try {
            // Returns an empty string when the package lookup throws.
            version = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return version
    }
    /**
     * Stores the flags as requested only on debuggable builds; non-debuggable builds, and any
     * failure in the lookup, store false for both.
     */
    fun setIsTestMode(isTestMode : Boolean, isServerPass : Boolean){
        try{
            val applicationInfo: ApplicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo
            // Kotlin's infix and binds tighter than !=, so this reads 0 != (flags and
            // FLAG_DEBUGGABLE), true when the debuggable bit is set.
            val isDebug: Boolean = 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE


            Log.e("##########################","##########################")
            Log.e("###is Application Mode###", "isTestMode:${isTestMode}, isServerPass:${isServerPass}")
            Log.e("##########################","##########################")

            if(isDebug){
                Preferences.setAppPreferencesPrimiteve("isTestMode", isTestMode)
                Preferences.setAppPreferencesPrimiteve("isServerPass", isServerPass)
            }else{
                Preferences.setAppPreferencesPrimiteve("isTestMode", false)
                Preferences.setAppPreferencesPrimiteve("isServerPass", false)
            }
        }catch(e : Exception){
            e.printStackTrace()
            Preferences.setAppPreferencesPrimiteve("isTestMode", false)
            Preferences.setAppPreferencesPrimiteve("isServerPass", false)
        }
    }
    /**
     * Backs every test-mode domain getter below, so the stored flag picks between test and
     * production hosts on each call, not once at startup.
     */
    fun getIsTestMode() : Boolean {
        return Preferences.getAppPreferencesBoolean("isTestMode")
    }

    //get ServerPass
    fun getIsServerPass() : Boolean {
        return Preferences.getAppPreferencesBoolean("isServerPass")
    }

    /**
     * Evaluated on each access: caldero.server wins whenever set, otherwise the flag picks the
     * host; with no property and isTestMode false it returns the https production host.
     */
    val appDomain :String get() {
        return server ?: if(getIsTestMode()) "http://test.portal.example:7988" else "https://app.portal.example"
    }

    /**
     * Same choice as appDomain, except the production branch uses http instead of https.
     */
    fun getHttpAppDomain() :String{
        return server ?: if(getIsTestMode()) "http://test.portal.example:7988" else "http://app.portal.example"
    }

    /**
     * Each getter from here follows the same pattern with its own pair of hosts; setting
     * caldero.server makes all of them return that one value.
     */
    val devDomain :String get() {
        return server ?: if(getIsTestMode()) "http://test.portal.example:3208" else "https://app.media.example"
    }

    fun getMemPersonInfoDomain() :String{
        return server ?: if(getIsTestMode()) "http://test.portal.example:9000" else "https://www.portal.example"
    }

    val jJanDomain :String get() {
        return server ?: if(getIsTestMode()) "http://192.168.3.26:82" else "https://shift.wellness.example"
    }

    fun getBenJaminDomain() :String{
        return server ?: if(getIsTestMode()) "http://test.portal.example:7797" else "http://mobile.academy.example"
    }

    val dotongDomain :String get() {
        return server ?: if(getIsTestMode()) "http://test.portal.example:9010" else "https://www.campus.example"
    }

    fun getJitalkHomeDomain() :String{
        return server ?: if(getIsTestMode()) "http://test.portal.example:7999" else "http://www.chatapp.example"
    }

    /**
     * Builds a GET address on appDomain; otoId, userId, roomId and msgIdx are appended unencoded,
     * while nickNm, roomName and fileName go through URLEncoder. roomName and fileName are omitted
     * when empty, so roomId 7, msgIdx 3, an empty room name and fileName "a b.jpg" end with
     * &roomId=7&msgIdx=3&nickNm=…&fileName=a+b.jpg.
     */
    fun setInsertHwaDapFileUrl(_roomId : String, _msgIdx : String, _fileNm:String, _roomNm:String): String {
        val sb = StringBuilder()
        sb.append(appDomain)
        sb.append("/SmartPhoneApp/json/Message/HwadapFileInsert.aspx?")
        sb.append("otoId=")
        sb.append(LoginControl.ShareInstance().getOTOId())
        sb.append("&userId=")
        sb.append(LoginControl.ShareInstance().getUserId())
        sb.append("&roomId=")
        sb.append(_roomId)
        sb.append("&msgIdx=")
        sb.append(_msgIdx)
        // Java guarantees UTF-8 support, so this catch does not fire in practice; if it did, the
        // parameters appended so far would stay and the rest would be dropped.
        try {
            sb.append("&nickNm=")
            sb.append("${URLEncoder.encode(LoginControl.ShareInstance().getNickNm(), Charsets.UTF_8.toString())}")
            if(_roomNm.count() > 0){
                sb.append("&roomName=")
                sb.append(URLEncoder.encode(_roomNm, Charsets.UTF_8.toString()))
            }
            if(_fileNm.length > 0) {
                sb.append("&fileName=")
                sb.append(URLEncoder.encode(_fileNm, Charsets.UTF_8.toString()))
            }
        }catch (e : UnsupportedEncodingException ){
            e.printStackTrace()
        }

        return sb.toString()
    }

    /**
     * When true, isReturnedForground reports false whatever mAppStatus holds; setExceptCase is its
     * only writer.
     */
    private var isException = false
    fun setExceptCase(_isExeption : Boolean){
        isException = _isExeption
    }

    enum class AppStatus {
        BACKGROUND,             // app is background
        RETURNED_TO_FOREGROUND, // app returned to foreground(or first launch)
        FOREGROUND;             // app is foreground
    }

    /**
     * Starts as BACKGROUND and is written only by MyActivityLifecycleCallbacks.
     */
    private var mAppStatus  = AppStatus.BACKGROUND

        /**
         * Counts activities that are started and not yet stopped, to tell a return to the
         * foreground apart from a move between screens.
         */
        private inner class MyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks
        {
            private var running: Int = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
            {

            }

            override fun onActivityDestroyed(activity: Activity)
            {

            }

            override fun onActivityPaused(activity: Activity)
            {
            }

            override fun onActivityResumed(activity: Activity)
            {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
            {
            }

            override fun onActivityStarted(activity: Activity)
            {
                // Moving from screen A to screen B starts B before A stops, so running goes 1 to 2
                // and the status becomes FOREGROUND; reopening from the background goes 0 to 1 and
                // gives RETURNED_TO_FOREGROUND.
                if (++running == 1)
                    mAppStatus = AppStatus.RETURNED_TO_FOREGROUND
                else if (running > 1)
                    mAppStatus = AppStatus.FOREGROUND
            }

            override fun onActivityStopped(activity: Activity)
            {
                // Only reaching zero changes the status; stopping one of several started
                // activities leaves it as is, so RETURNED_TO_FOREGROUND persists until another
                // activity starts.
                if (--running == 0)
                    mAppStatus = AppStatus.BACKGROUND
            }

        }

    fun isReturnedForground() : Boolean{
        // Comparing ordinals is equivalent to comparing the enum values; the result is true only
        // while the latest start took the count from 0 to 1 and setExceptCase(true) is not in
        // effect.
        return if(isException) false else (mAppStatus.ordinal == AppStatus.RETURNED_TO_FOREGROUND.ordinal)
    }

    fun getAppDomain2() :String{
        // Unlike the other domain getters it ignores the test-mode flag, returning one fixed http
        // host when caldero.server is unset.
        return server ?: "http://app2.portal.example"
    }
}
