package com.caldero.tab

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.annotation.Nullable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide target for one bottom-banner image. It scales the loaded bitmap to dWidth and stores it in
 * the fragment's arrBitmap under its URL. When arrBitmap holds one entry per banner, it fills the
 * fragment's flipper and sets it cycling, so the load that completes the set builds the flipper.
 */
class BannerTarget internal constructor(
        private val dWidth: Int,
        private val fragment: RoomListFragment,
        private val bannerImgUrl: String,
        private val bottomBanner: List<HashMap<String, String>>
) :
        CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, @Nullable transition: Transition<in Bitmap>?) {
        val resourceWidth = resource.width
        val resourceHeight = resource.height
        // The aspect ratio is kept: dWidth 1080 and a 540x200 bitmap give ratio 2.0 and dHeight
        // 400.
        val widthRatio = dWidth.toFloat() / resourceWidth
        val dHeight = (resourceHeight * widthRatio).toInt()
        fragment.arrBitmap[bannerImgUrl] =
                Bitmap.createScaledBitmap(resource, dWidth, dHeight, true)
        // Views are added in bottomBanner order, not in the order the loads finished.
        if (bottomBanner.size == fragment.arrBitmap.size) {
            for (bannerMap in bottomBanner) {
                // A banner is skipped when its bitmap is missing or the fragment has no activity.
                if (fragment.arrBitmap[bannerMap["imgUrl"]] != null && fragment.activity != null) {
                    val imageView = ImageView(fragment.activity)
                    imageView.setImageBitmap(fragment.arrBitmap[bannerMap["imgUrl"]])
                    fragment.flipper.addView(imageView)
                }
            }
            if (fragment.flipper.childCount > 0) {
                fragment.flipper.inAnimation =
                        AnimationUtils.loadAnimation(fragment.activity, android.R.anim.slide_in_left)
                fragment.flipper.outAnimation = AnimationUtils.loadAnimation(
                        fragment.activity,
                        android.R.anim.slide_out_right
                )
                // Each banner stays 3500 ms before the next slides in.
                fragment.flipper.flipInterval = 3500
                // With a single image only the animations are set, because flipping needs at least
                // two children.
                if (fragment.flipper.childCount > 1) {
                    fragment.flipper.startFlipping()
                }
            }
        }
    }

    /**
     * Nothing is released here; the scaled copy already lives in arrBitmap.
     */
    override fun onLoadCleared(@Nullable placeholder: Drawable?) {}
}
