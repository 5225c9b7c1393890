/*
 * Lets the user pick recipients on a two-tab pager and forwards one message to each picked chat
 * through TASatelite. onCreate reads the message from the intent extras and wires
 * DeliveryPagerAdapter to the pager and tab strip. It also listens to page scrolls so it can clear
 * the selection on the other page. checkReplyInsertMessage resolves each picked id to a room: the
 * user's own id maps to the self room, and a friend maps to a stored one-to-one room. When no such
 * room is stored, a server request is sent, and onHttpPacketReceived stores the reply before
 * delivering. messageDelivered builds the payload, sends it, hides the progress overlay and
 * finishes.
 */
package com.caldero.delivery

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.caldero.R
import com.caldero.delivery.adapter.DeliveryPagerAdapter
import com.caldero.delivery.fragment.DeliveryFriendsFragment
import com.caldero.delivery.fragment.DeliveryRoomsFragment
import com.caldero.info.EctkDbMsgInfo
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.caldero.library.PagerSlidingTabStrip
import com.rentalor.opentalkon.data.TAImgMsgData
import com.rentalor.opentalkon.data.TAMultiData
import com.rentalor.opentalkon.satelite.TASatelite
import com.rentalor.opentalkon.satelite.TASateliteHandler
import java.io.File
import org.json.JSONObject

class DeliveryTabActivity : AppCompatActivity(), TASateliteHandler {

    /**
     * Raw JSON message from the "data" extra. When it is non-empty, messageDelivered sends it and
     * ignores msgInfo and appendType.
     */
    private var data: String? = null
    /**
     * Read only when data is null or empty; its msgType chooses which kind of payload is sent.
     */
    private var msgInfo: EctkDbMsgInfo? = null
    /**
     * Read only when msgType matches none of MSG, BTN, VIDEO or FILE. True sends fileUrl as an
     * uploaded image URL, and false uploads the file at fileUrl.
     */
    private var appendType: Boolean = false
    private lateinit var satelite: TASatelite
    /**
     * Shown when checkReplyInsertMessage starts; hidden by messageDelivered or the JSONObject
     * onHttpException.
     */
    private lateinit var progressLy: LinearLayout

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.delivery_tab_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "대화상대 선택"
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg))

        data = intent.getStringExtra("data")
        msgInfo = intent.getSerializableExtra("msgInfo") as EctkDbMsgInfo?
        appendType = intent.getBooleanExtra("appendType", false)

        // The activity is passed in as the TASateliteHandler whose callbacks are implemented
        // below.
        satelite = TASatelite(this)
        val adapter = DeliveryPagerAdapter(supportFragmentManager)
        progressLy = findViewById(R.id.progressLy)
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        // With pages at positions 0 and 1, a limit of 1 keeps both fragments and their views
        // alive, so the tag lookups below can find either page.
        pager.offscreenPageLimit = 1
        val deliveryTabs = findViewById<PagerSlidingTabStrip>(R.id.deliveryTabs)
        deliveryTabs.apply {
            setIndicatorColor(ContextCompat.getColor(this@DeliveryTabActivity, R.color.tab_select_bg))
            setBackgroundColor(ContextCompat.getColor(this@DeliveryTabActivity, R.color.white))
            setViewPager(pager)
        }

        deliveryTabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // This is called repeatedly while the pager moves, with position set to the leftmost
            // visible page. It is 0 while any part of the friends page is on screen, and 1 once
            // the rooms page is fully shown.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Pager fragments are tagged "android:switcher:<pager id>:<position>"
                val pagerFragment = supportFragmentManager.findFragmentByTag("android:switcher:2131297311:$position")
                // Nothing happens until the fragment at this position has been added and has a
                // view.
                if(pagerFragment == null || pagerFragment.view == null) {
                    return
                }

                if(position == 0) {
                    deSelectRoomsData()
                } else {
                    setRoomsInfoDataBinding()
                    deSelectFriendsData()
                }
            }

            override fun onPageSelected(position: Int) { }

            override fun onPageScrollStateChanged(position: Int) { }

        })
    }

    private fun deSelectFriendsData() {
        val pagerFragment = supportFragmentManager.findFragmentByTag("android:switcher:2131297311:0")

        if(pagerFragment != null && pagerFragment.view != null) {
            // Position 0 is cast to DeliveryFriendsFragment and position 1 to
            // DeliveryRoomsFragment; reordering the adapter's pages would make these casts throw
            // ClassCastException.
            val fragment = pagerFragment as DeliveryFriendsFragment
            fragment.deSelectFriendsData()
        }
    }

    private fun deSelectRoomsData() {
        val pagerFragment = supportFragmentManager.findFragmentByTag("android:switcher:2131297311:1")

        if(pagerFragment != null && pagerFragment.view != null) {
            val fragment = pagerFragment as DeliveryRoomsFragment
            fragment.deSelectRoomsData()
        }
    }

    private fun setRoomsInfoDataBinding() {

        val pagerFragment = supportFragmentManager.findFragmentByTag("android:switcher:2131297311:1")

        if(pagerFragment != null && pagerFragment.view != null) {
            val fragment = pagerFragment as DeliveryRoomsFragment
            fragment.setRoomsInfoDataBinding()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home acts as back: finish() is called, and the item is still passed to super.
        if(item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * isFriends decides how each id is read: as a user id that must be resolved to a one-to-one
     * room, or directly as a room id.
     */
    fun checkReplyInsertMessage(isFriends: Boolean, arrData: List<Long>) {
        progressLy.visibility = View.VISIBLE
        
        for(data in arrData) {
            if(isFriends) { // 멤버 선택인 경우

                // Picking oneself sends to the self room without looking up or creating a
                // one-to-one room.
                if(data == LoginControl.ShareInstance().getOTOId()) {
                    messageDelivered(LoginControl.ShareInstance().getSelfRoomId())
                } else {
                    val roomId = ECTKTableDBbase.ShareInstance().roomChkAndGetRoomId(data)
                    if(roomId == -1L) { // 기존에 생성된 1:1방이 없으면 서버로 해당 UserID로 방을 만들어달라고 요청해야 함
                        // The request carries the friend's id followed by the user's own id.
                        // Delivery to this friend then waits for the getormakeroom reply in
                        // onHttpPacketReceived.
                        val arrParam = ArrayList<Long>().apply {
                            add(data); add(LoginControl.ShareInstance().getOTOId())
                        }
                        satelite.doGetOrMakeRoom(OTOControl.getSharedInstance().getToken(false), arrParam)
                    } else {
                        messageDelivered(roomId)
                    }
                }

            } else { // 그룹 채팅을 선택한 경우
                messageDelivered(data)
            }
        }
    }

    /**
     * isSuccess only decides whether the sent toast appears; either way the overlay is hidden and
     * the activity finishes.
     */
    private fun messageDelivered(roomId: Long) {
        var isSuccess = true

        // data takes priority: it is parsed and sent as append data, with its "msg" field as the
        // text. Malformed JSON throws JSONException, which is caught below and counted as a
        // failure.
        if(!data.isNullOrEmpty()) {

            try {

                val msgObj = JSONObject(data!!)
                val msg = msgObj.optString("msg")

                satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0L, msgObj, msg, true)

            } catch (e: Exception) {
                e.printStackTrace()
                isSuccess = false
            }

        } else {

            // Kotlin's String?.equals is null-safe, so a null msgInfo or msgType matches none of
            // these types and falls through to the image branch at the end.
            if(msgInfo?.msgType.equals("MSG", ignoreCase = true)) {

                if(msgInfo?.msg == null) {
                    isSuccess = false
                } else {
                    satelite.doSendMessage(OTOControl.getSharedInstance().getToken(false), roomId, msgInfo?.msg, 0L, msgInfo?.msg)
                }

            } else if(msgInfo?.msgType.equals("BTN", ignoreCase = true)) {

                if(msgInfo?.msg == null) {
                    isSuccess = false
                } else {
                    try {
                        // For BTN, msg itself must be a JSON object string; the parsed object is
                        // sent as append data and its raw text as the message.
                        val msgObj = JSONObject(msgInfo?.msg)

                        satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0L, msgObj, msgInfo?.msg, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isSuccess = false
                    }
                }

            } else if(msgInfo?.msgType.equals("VIDEO", ignoreCase = true)) {

                if(msgInfo?.fileUrl == null) {
                    isSuccess = false
                } else {
                    try {
                        // VIDEO and FILE wrap fileUrl in a small JSON object, for example {type:
                        // video, video_url: fileUrl, preview_url: previewUrl}, and send a fixed
                        // label as the text.
                        val msgObject = JSONObject().apply {
                            put("type", "video")
                            put("video_url", msgInfo?.fileUrl)
                            put("preview_url", msgInfo?.previewUrl)
                        }

                        satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0L, msgObject, "(비디오)", true)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        isSuccess = false
                    }
                }
            } else if(msgInfo?.msgType.equals("FILE", ignoreCase = true)) {
                if(msgInfo?.fileUrl == null) {
                    isSuccess = false
                } else {
                    try {
                        val fileObject = JSONObject().apply {
                            put("type", "file")
                            put("file_url", msgInfo?.fileUrl)
                            put("file_name", msgInfo?.fileNm)
                        }

                        satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0L, fileObject, "(파일)", true)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        isSuccess = false
                    }
                }
            } else {

                if(appendType) { // 이미지 첨부 서버에 업로드 되어있는 경우

                    if(msgInfo?.fileUrl == null) {
                        isSuccess = false
                    } else {
                        try {
                            val imageObject = JSONObject().apply {
                                put("type", "image")
                                put("img_url", msgInfo?.fileUrl)
                            }

                            satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), roomId, "", 0L, imageObject, "(이미지)", true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            isSuccess = false
                        }
                    }
                } else {

                    // fileUrl is treated as a local path and sent through doSendImgMsg with
                    // transaction id "0"; if fileUrl is null, nothing is sent.
                    if(msgInfo?.fileUrl != null) {
                        val file = File(msgInfo?.fileUrl)
                        val imgData = TAImgMsgData().apply {
                            setToken(OTOControl.getSharedInstance().getToken(false))
                            setRoom_id(roomId)
                            setTransact_id("0")
                            setApns_msg("(이미지)")
                            setImageFile(file)
                            setSender_id(LoginControl.ShareInstance().getOTOId())
                        }

                        satelite.doSendImgMsg(imgData)
                    }

                    // isSuccess is set to false on this path whether or not an upload was started,
                    // so no sent toast appears for a local image.
                    isSuccess = false
                }
            }
        }

        if(isSuccess) {
            Toast.makeText(this@DeliveryTabActivity, getString(R.string.have_send_message), Toast.LENGTH_SHORT).show()
        }

        progressLy.visibility = View.GONE
        finish()
    }

    /**
     * Hides the overlay and shows a failure toast, but leaves the activity open.
     */
    override fun onHttpException(e: Exception?, obj: JSONObject?, tag: String?, msg: Any?) {
        progressLy.visibility = View.GONE
        Toast.makeText(this@DeliveryTabActivity, getString(R.string.fail_unknown_reason), Toast.LENGTH_SHORT).show()
    }

    /**
     * Only a successful getormakeroom reply is acted on: the room is stored locally before
     * messageDelivered sends to it. A "token is not valid" state is handled here rather than in
     * onTokenIsNotValid.
     */
    override fun onHttpPacketReceived(obj: JSONObject?, msg: Any?) {
        Log.e("DeliveryTabActivity satelite comm finished", "$obj")

        try {

            if(obj?.optString("state").equals("ok", ignoreCase = true) &&
                obj?.optString("location").equals("getormakeroom", ignoreCase = true)) {

                val data = obj?.optJSONObject("data")
                // optLong returns 0 rather than null for a missing room_id, so only data and users
                // decide whether the block runs.
                val roomId: Long? = data?.optLong("room_id")
                val arrUser = data?.optJSONArray("users")

                if(data != null && roomId != null && arrUser != null) {
                    // The arguments follow roomInsert's order as used in DbMigrationHelper:
                    // one-to-one flag "Y", member count 2, empty name and thumb, unread count 0
                    // and an empty user room name.
                    ECTKTableDBbase.ShareInstance().roomInsert(roomId, "Y", 2, "", "", 0, "")

                    val arrUserSize = arrUser.length()
                    if(arrUserSize > 0) {
                        for(idx in 0 until arrUserSize) {
                            // Each entry is converted through its text, so 1234 and "1234" both
                            // give 1234. A non-numeric entry throws NumberFormatException, which
                            // is caught below and skips the remaining members and the delivery.
                            val uId = arrUser.get(idx).toString().toLong()

                            ECTKTableDBbase.ShareInstance().roomMemberInsert(roomId, uId, "N", "N")
                        }
                    }
                    ECTKTableDBbase.ShareInstance().roomMemCntUpdate(roomId)
                    messageDelivered(roomId)
                }
            } else if(obj?.optString("state").equals("token is not valid", ignoreCase = true)) {
                // An invalid token logs the user out.
                LoginControl.ShareInstance().logoutByInvalidToken()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No-op; the invalid-token case is handled through the state check in onHttpPacketReceived.
     */
    override fun onTokenIsNotValid(obj: JSONObject?) = Unit

    /**
     * Unlike the JSONObject overload, this one neither hides the overlay nor shows a toast.
     */
    override fun onHttpException(e: Exception?, data: TAMultiData?, tag: String?, msg: Any?) = Unit
}
