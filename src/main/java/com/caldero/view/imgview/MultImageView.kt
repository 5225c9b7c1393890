/*
 * A full-screen activity that pages through message images. It has two modes, chosen by whether
 * the intent carries an "arrPfImg" list. In slide mode it shows that list as given. Otherwise it
 * keeps a window of up to three messages (previous, current, next) taken from the database around
 * the "info" message. When a swipe settles, the page-change listener compares currentPos with the
 * pager's item, shifts the window, re-attaches the adapter and recenters. TouchImageAdapter builds
 * a Glide-loaded TouchImageView per page whose taps toggle the header and footer. The save button
 * downloads the current page's file off the main thread.
 */
package com.caldero.view.imgview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.info.EctkDbMsgInfo
import com.caldero.library.ECTKTableDBbase
import com.caldero.storage.FileUtil
import com.caldero.storage.StorageUtil
import com.caldero.view.ExtendedViewPager
import com.caldero.view.TouchImageView
import com.rentalor.opentalkon.satelite.TASatelite

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MultImageView : BasicActivity(){
    lateinit var mViewPager: ExtendedViewPager
    private lateinit var nickNm : TextView
    private lateinit var regDtm : TextView
    private lateinit var slidPosTxt : TextView
    private lateinit var topInfoLy : ConstraintLayout
    private lateinit var bottomInfoLy : ConstraintLayout
    private lateinit var pagerAdapter : TouchImageAdapter
    /**
     * In window mode these three fields hold the window, and arrMsgInfo holds the same non-null
     * messages in prev, current, next order.
     */
    private var currentMsg : EctkDbMsgInfo?=null
    private var nextMsg : EctkDbMsgInfo?=null
    private var prevMsg : EctkDbMsgInfo?=null
    private var isSlideImgType = false
    /**
     * The index the window expects to be showing; after a swipe, comparing it with
     * mViewPager.currentItem tells the direction.
     */
    private var currentPos = 0
    var arrMsgInfo : MutableList<EctkDbMsgInfo> = mutableListOf()
    private var bmCurrent : Bitmap?=null
    /**
     * True while the top and bottom overlays are visible; one flag is shared by every page.
     */
    private var isCover = true
    private var isDownloadFileOnce = false
    override fun onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_detail_image_layout)
        currentMsg = intent.getSerializableExtra("info") as EctkDbMsgInfo?
        val groupNm = intent.getStringExtra("groupNm")

        @Suppress("UNCHECKED_CAST")
        val arrPfImg = intent.getSerializableExtra("arrPfImg") as MutableList<EctkDbMsgInfo>?
        if (arrPfImg != null){
            // Slide mode is chosen only by the presence of the extra; the list itself may still be
            // empty.
            isSlideImgType = true
        }
        mViewPager = findViewById(R.id.view_pager)
        mViewPager.visibility = View.VISIBLE
        nickNm = findViewById(R.id.nickNm)
        regDtm = findViewById(R.id.regDtm)
        slidPosTxt = findViewById(R.id.slidPosTxt)
        topInfoLy = findViewById(R.id.topInfoLy)
        bottomInfoLy = findViewById(R.id.bottomInfoLy)

        if (isSlideImgType){
            arrPfImg?.let { arrMsgInfo.addAll(it) }
            // Keeps up to three pages on each side alive, since slide mode never rebuilds its
            // list.
            mViewPager.offscreenPageLimit = 3
        }else{
            currentMsg?.apply {
                val msgId = this.msgId
                // The last argument selects direction: true fetches the neighbour before msgId,
                // false the one after; the window methods use the same convention.
                prevMsg = ECTKTableDBbase.ShareInstance().messageImgPrevOrNextForMsgId(this.roomId,msgId,true)
                nextMsg = ECTKTableDBbase.ShareInstance().messageImgPrevOrNextForMsgId(this.roomId,msgId,false)
                prevMsg?.let { arrMsgInfo.add(it) }
                arrMsgInfo.add(this)
                nextMsg?.let { arrMsgInfo.add(it) }
                // For example, with a previous image the list is [prev, cur, next] and the pager
                // opens on 1; with none it is [cur, next] and opens on 0.
                if (prevMsg!=null){
                    currentPos = 1
                }
            }
        }

        pagerAdapter = TouchImageAdapter()
        mViewPager.adapter = pagerAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(i : Int,v : Float, i2 : Int){}
            override fun onPageSelected(i : Int){}
            override fun onPageScrollStateChanged(status : Int){
                // Acting only at idle shifts the window once per finished swipe, not on every drag
                // frame.
                if (status == ViewPager.SCROLL_STATE_IDLE){
                    when {
                        currentPos > mViewPager.currentItem -> {
                            pageChangedToPrev()
                        }
                        currentPos < mViewPager.currentItem -> {
                            pageChangedToNext()
                        }
                    }
                    if (!isSlideImgType){
                        setNickNmSetting(arrMsgInfo[mViewPager.currentItem].nickNm)
                    }
                    // Slide mode passes 0 because setTimeSetting then shows the position counter
                    // instead of a date.
                    setTimeSetting(if (isSlideImgType){
                        0L
                    }else{
                        arrMsgInfo[mViewPager.currentItem].time_milliseconds
                    })
                }
            }
        })
        mViewPager.currentItem = currentPos
        (findViewById<TextView>(R.id.groupNm)).text = groupNm

        if (isSlideImgType){
            setTimeSetting(0L)
        }

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.saveBtn).setOnClickListener {
            // Runs on an IO thread; the item is read when the coroutine starts and toasts are
            // posted back to the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                val mPos = mViewPager.currentItem
                val fileUrl = arrMsgInfo[mPos].fileUrl
                if (!fileUrl.isNullOrEmpty()){
                    // Removing "_thumb" asks for the full-size resource; when getValidResourceUrl
                    // returns null the stored URL is used unchanged.
                    val resourceUrl = TASatelite.getValidResourceUrl(fileUrl.replace("_thumb",""))
                    val finalUrl = if (resourceUrl == null){
                        fileUrl
                    }else{
                        resourceUrl
                    }
                    // Saves under the message's own file name, or under a generated name with a
                    // jpg extension when none is stored.
                    StorageUtil.downloadFileFromURL(this@MultImageView, 0L, finalUrl, if (arrMsgInfo[mPos].fileNm.isNullOrEmpty()){
                                FileUtil.initFileName("jpg")
                            }else{
                                arrMsgInfo[mPos].fileNm
                            })
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(this@MultImageView,getString(R.string.file_download_successful), Toast.LENGTH_SHORT).show()
                    }
                }else{
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(this@MultImageView,getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // Shifts the three-image window (prev, current, next) one step back
    private fun pageChangedToPrev(){
        // Example: list [A, B, C] at 1, user swipes to A. If A has a predecessor Z, the list
        // becomes [Z, A, B] at 1; if not, C is dropped giving [A, B] at 0.
        currentMsg?.apply {
            prevMsg?.let {
                val info = ECTKTableDBbase.ShareInstance().messageImgPrevOrNextForMsgId(this.roomId,it.msgId,true)
                nextMsg = this@apply
                currentMsg = prevMsg
                prevMsg = info
                if (info != null){
                    arrMsgInfo.add(0,info)
                    if (arrMsgInfo.size > 3){
                        arrMsgInfo.removeAt(3)
                    }
                    currentPos=1
                }else{
                    if (arrMsgInfo.size > 2){
                        arrMsgInfo.removeAt(2)
                    }
                    currentPos=0
                }
                // PagerAdapter's default getItemPosition reports every existing page as unchanged,
                // so re-setting the adapter is what makes the pager rebuild pages for the shifted
                // list.
                mViewPager.adapter = pagerAdapter
                pagerAdapter.notifyDataSetChanged()
                mViewPager.currentItem = currentPos
            }
        }
    }

    // Shifts the three-image window (prev, current, next) one step forward
    private fun pageChangedToNext(){
        currentMsg?.apply {
            nextMsg?.let {
                // Example: [A, B, C] at 1, user swipes to C. If D follows, A is dropped giving [B,
                // C, D]; if not, A is dropped giving [B, C].
                val info = ECTKTableDBbase.ShareInstance().messageImgPrevOrNextForMsgId(this.roomId,it.msgId,false)
                prevMsg = this@apply
                currentMsg = nextMsg
                nextMsg = info
                // Moving forward always leaves the old current as previous, so the new current
                // sits at index 1.
                currentPos=1
                if (info != null){
                    arrMsgInfo.add(info)
                    if (arrMsgInfo.size > 3){
                        arrMsgInfo.removeAt(0)
                    }
                }else{
                    if (arrMsgInfo.size > 2){
                        arrMsgInfo.removeAt(0)
                    }
                }
                mViewPager.adapter = pagerAdapter
                pagerAdapter.notifyDataSetChanged()
                mViewPager.currentItem = currentPos
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun setTimeSetting(timeMilliSeconds: Long){
        // Slide mode shows a one-based "position/total" counter and ignores the time argument.
        if (isSlideImgType){
            slidPosTxt.text = " ${mViewPager.currentItem+1}/${arrMsgInfo.size}"
        }else{
            // A zero or negative time leaves the date label blank instead of formatting the epoch.
            regDtm.text = if (timeMilliSeconds > 0){
                val sdf = SimpleDateFormat("M월 dd일 a h:mm")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timeMilliSeconds
                sdf.format(calendar.time)
            }else{
                ""
            }
        }
    }

    private fun setNickNmSetting(nickNmStr : String){
        nickNm.text = nickNmStr
    }

    override fun onDestroy(){
        super.onDestroy()
        arrMsgInfo.clear()
    }

    /**
     * Reads arrMsgInfo directly, so the page count follows every window shift.
     */
    inner class TouchImageAdapter : PagerAdapter() {
        override fun getCount(): Int = arrMsgInfo.size
        @SuppressLint("CheckResult")
        override fun instantiateItem(container : ViewGroup, position : Int): Any {
            val imageView = TouchImageView(container.context)
            val info = arrMsgInfo[position]
            // Slide-mode URLs are loaded as given; message URLs are first resolved through
            // getValidResourceUrl.
            val fileUrl = if (isSlideImgType){
                info.fileUrl
            }else{
                TASatelite.getValidResourceUrl(info.fileUrl)
            }
            imageView.setOnClickListener {
                if (isCover){
                    topInfoLy.visibility = View.GONE
                    bottomInfoLy.visibility = View.GONE
                    isCover = false
                }else{
                    topInfoLy.visibility = View.VISIBLE
                    bottomInfoLy.visibility = View.VISIBLE
                    isCover = true
                }
            }
            // Pages are also built after each adapter reset, so the header is refreshed here for
            // whichever page is current.
            if (position == mViewPager.currentItem){
                if (!isSlideImgType){
                    setNickNmSetting(info.nickNm)
                }
                setTimeSetting(info.time_milliseconds)
            }

            Glide
                .with(container.context)
                .asBitmap()
                .load(fileUrl)
                .placeholder((R.drawable.transparent))
                .into(imageView)
            // The view itself is the page key, which is why isViewFromObject compares identity and
            // destroyItem simply removes it.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }
        override fun destroyItem(container : ViewGroup, position : Int, any : Any){ container.removeView(any as View) }
        override fun isViewFromObject(view : View, any : Any) : Boolean = view == any
    }
}
