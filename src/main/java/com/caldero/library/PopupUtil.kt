/*
 * Shows a translucent dialog that loads the image named by the "imgUrl" entry of the given map,
 * scales it to the display width and caps the scroll area height when the image is too tall.
 * onCreate inflates the layout, applies the margins as padding, hides each optional button whose
 * listener is null, then, only when a URL exists, shows the progress layout, starts the Glide load
 * and attaches listeners. The Glide callback sets the bitmap, hides the progress layout and
 * registers a one-shot pre-draw listener that measures the image before resizing the scroll view.
 * Without "imgUrl" no click listener is attached at all, including close.
 */
package com.caldero.library

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.caldero.R

/**
 * 팝업 이미지 다이얼로그 구성하기
 *
 * **/
class PopupUtil(
    context: Context,
    popupInfo: HashMap<String, String>,
    sideMargin: Int,
    updownMargin: Int,
    leftListneer: View.OnClickListener?,
    rightListener: View.OnClickListener?,
    imageListener: View.OnClickListener,
    closeListener: View.OnClickListener
) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    private var popupImg: ImageView? = null
    private var scrollLy: ScrollView? = null
    private var notLookAgainBtnLayout: LinearLayout? = null //일정기간 노출 중지 버튼
    private var toDayCloseBtnLayout: LinearLayout? = null  //닫기 버튼
    private var closeImgLy: LinearLayout? = null
    private var mProgressLy: LinearLayout? = null
    private val mContext = context
    private val dataInfo = popupInfo
    private val sideMargin = sideMargin
    private val updownMargin = updownMargin
    private var mLeftClickListener = leftListneer
    private var mRightClickListener = rightListener
    private val mImageClickListener = imageListener
    private val mCloseClickListener = closeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var wmLayoutParams = WindowManager.LayoutParams()
        // Assigning flags on fresh LayoutParams leaves only the dim flag set, so the area behind
        // the dialog is darkened by 0.8.
        wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        wmLayoutParams.dimAmount = 0.8f
        window?.attributes = wmLayoutParams
        setContentView(R.layout.dialog_popup_layout)
        // Side margins become left and right padding, the up-down margin becomes top and bottom
        // padding.
        findViewById<RelativeLayout>(R.id.dlgLy).setPadding(
            sideMargin,
            updownMargin,
            sideMargin,
            updownMargin
        )
        scrollLy = findViewById(R.id.scrollLy)
        mProgressLy = findViewById(R.id.progressLy)
        popupImg = findViewById(R.id.popupImg)
        closeImgLy = findViewById(R.id.closeImgLy)
        toDayCloseBtnLayout = findViewById(R.id.toDayCloseBtnLayout)
        notLookAgainBtnLayout = findViewById(R.id.notLookAgainBtnLayout)

        // A null listener hides its button here and is skipped again in setClickListener.
        if (null == mLeftClickListener) {
            notLookAgainBtnLayout?.visibility = View.GONE
        }

        if (null == mRightClickListener) {
            toDayCloseBtnLayout?.visibility = View.GONE
        }

        val img = dataInfo.get("imgUrl")

        if (img != null) {
            // The progress layout is hidden only in onResourceReady, so it stays on screen until a
            // bitmap arrives.
            mProgressLy?.visibility = View.VISIBLE
            setPopupImageView(img)
            setClickListener()
        }

    }

    /**
     * 팝업 이미지 설정
     */
    private fun setPopupImageView(imgUrl: String) {
        // Keeps the dialog reference because inside the anonymous objects this means the target or
        // the listener; context.context is the dialog's context.
        val context = this
        Glide.with(mContext)
            .asBitmap()
            .load(imgUrl)
            .placeholder(R.drawable.transparent)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val width = Library.getDisplayWidth(context.context)
                    // Example: display width 1080 and a 540x900 bitmap give scale 2.0, so the
                    // bitmap becomes 1080x1800.
                    val scale = (width.toFloat() / resource.width)
                    val newWidth = width
                    val newHeight = (resource.height * scale).toInt()
                    var bm = Bitmap.createScaledBitmap(resource, newWidth, newHeight, true)

                    popupImg?.setImageBitmap(bm)

                    mProgressLy?.visibility = View.GONE

                    popupImg?.viewTreeObserver?.addOnPreDrawListener(object :
                        ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            val mHeight = Library.getDisplayHeight(context.context)
                            val logoHeight: Int =
                                Library.getDpToPixel(context.context, 50f).toInt()

                            // Removed before measuring so the check runs once per load instead of
                            // on every draw.
                            popupImg?.viewTreeObserver?.removeOnPreDrawListener(this)
                            val imgHeight: Int = popupImg?.measuredHeight!!
                            // Example: display height 2000 and a 150 px logo give 1600 - 150 =
                            // 1450; an 1800 px image exceeds it, so the scroll view becomes 1450
                            // minus updownMargin high and as wide as the display.
                            val newHeight: Double =
                                (mHeight * 0.80) - logoHeight //원하는 높이만큼 빼줌
                            if (imgHeight > newHeight.toInt()) {
                                val params =
                                    scrollLy?.layoutParams as RelativeLayout.LayoutParams
                                params.width = width
                                params.height = (newHeight - updownMargin).toInt()
                                scrollLy?.layoutParams = params
                            }
                            // Returning true lets the current frame draw.
                            return true
                        }
                    })
                }

                // Nothing is cleared here; the bitmap already set on popupImg stays.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Image and close listeners are always attached; the left and right ones only when given.
     */
    private fun setClickListener() {

        if (null != mLeftClickListener) {
            notLookAgainBtnLayout?.setOnClickListener(mLeftClickListener)
        }

        if (null != mRightClickListener) {
            toDayCloseBtnLayout?.setOnClickListener(mRightClickListener)
        }

        popupImg?.setOnClickListener(mImageClickListener)

        closeImgLy?.setOnClickListener(mCloseClickListener)

    }

}
