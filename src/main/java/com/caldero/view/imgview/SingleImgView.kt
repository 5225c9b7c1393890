/*
 * Full-screen viewer for one image, driven by intent extras: a preview URL, group and nickname
 * labels, and a millisecond timestamp. Glide shows the preview. The save button downloads the
 * full-size URL derived from the preview on an IO coroutine, then shows a toast on the main
 * thread. Tapping the image shows or hides the top and bottom bars, tracked by isCover.
 */
package com.caldero.view.imgview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.storage.StorageUtil
import com.rentalor.opentalkon.satelite.TASatelite

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SingleImgView : BasicActivity() {

    private lateinit var imgView: ImageView
    private lateinit var topInfoLy: ConstraintLayout
    private lateinit var bottomInfoLy: ConstraintLayout
    /**
     * Starts false, so the first tap on the image makes both bars visible.
     */
    private var isCover = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_detail_image_layout)

        val previewUrl = intent.getStringExtra("previewUrl")
        val groupNm = intent.getStringExtra("groupNm")
        val nickNm = intent.getStringExtra("nickNm")
        // This is 0 when the extra is absent, which leaves the time label unset.
        val chatTs = intent.getLongExtra("time", 0L)

        var previewFinalUrl = previewUrl
        var originUrl: String? = null

        if (!previewUrl.isNullOrEmpty()) {
            // The full-size image URL is the preview URL without the thumbnail suffix
            originUrl = previewUrl.replace("_thumb", "")
            // For example, a preview ending in img_thumb.jpg gives img.jpg. Both URLs then pass
            // through TASatelite.getValidResourceUrl, and a null preview result becomes an empty
            // string.
            originUrl = TASatelite.getValidResourceUrl(originUrl)
            previewFinalUrl = TASatelite.getValidResourceUrl(previewUrl) ?: ""

        }


        imgView = findViewById(R.id.imgFile)
        imgView.visibility = View.VISIBLE

        topInfoLy = findViewById(R.id.topInfoLy)
        bottomInfoLy = findViewById(R.id.bottomInfoLy)

        findViewById<TextView>(R.id.groupNm).text = groupNm
        findViewById<TextView>(R.id.nickNm).text = nickNm

        // When the previewUrl extra is missing, previewFinalUrl stays null.
        Glide.with(this).load(previewFinalUrl).placeholder(R.drawable.pic_photo).into(imgView)

        if (chatTs > 0L) {
            // The pattern puts the AM/PM marker before 12-hour time, so 14:05 shows as PM 2:05 in
            // an English locale.
            val sdf = SimpleDateFormat("a h:mm")
            val cal = Calendar.getInstance()
            cal.timeInMillis = chatTs
            findViewById<TextView>(R.id.regDtm).text = sdf.format(cal.time)
        }

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.saveBtn).setOnClickListener {
            fun saveFile(finalUrl:String?) {
                // This runs on the IO coroutine, and a null or empty URL skips both the download
                // and the toast.
                if (!finalUrl.isNullOrEmpty()) {
                    StorageUtil.downloadFileFromURL(
                        this@SingleImgView,
                        0L,
                        finalUrl, nickNm ?: "")

                    // The toast is posted to Dispatchers.Main once downloadFileFromURL returns.
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(
                            this@SingleImgView,
                            getString(R.string.file_download_successful),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            CoroutineScope(Dispatchers.IO).launch {
                // The full-size URL is preferred, and the preview URL is used when none was
                // derived.
                var finalUrl: String? = previewFinalUrl
                if (!originUrl.isNullOrEmpty()) {
                    finalUrl = originUrl
                }
                saveFile(finalUrl)
            }


        }

        // Tapping the image toggles the top and bottom info bars
        imgView.setOnClickListener {
            if (isCover) {
                topInfoLy.visibility = View.GONE
                bottomInfoLy.visibility = View.GONE
                isCover = false
            }
            else {
                topInfoLy.visibility = View.VISIBLE
                bottomInfoLy.visibility = View.VISIBLE
                isCover = true
            }
        }

    }
}
