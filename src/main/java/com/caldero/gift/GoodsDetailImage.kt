/*
 * Shows one product detail image, whose URL arrives in the "detailImgUrl" intent extra, in a
 * zoomable TouchImage under a toolbar with an up button. onCreate registers the activity with the
 * application under the GIFT type and configures the toolbar. It then sets up the image view and
 * the zoom icon before starting the Glide load. The zoom icon and the image are linked both ways:
 * tapping the icon asks the image to zoom, and any zoom reported by the image hides the icon,
 * which nothing here shows again.
 */
package com.caldero.gift

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.caldero.R
import com.caldero.application.BasicActivity
import com.caldero.application.ECTKApplication

class GoodsDetailImage : BasicActivity()
{
    private lateinit var progressLy : LinearLayout
    private lateinit var touchImg   : TouchImage
    private lateinit var zoomIcon   : ImageView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_gift_prodect_detail_img_layout)
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this)

        // Null when the extra is missing; then no load starts and the progress layout set visible
        // below stays on screen.
        val detailImgUrl = intent.getStringExtra("detailImgUrl")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "상품 상세 정보"
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar))

        touchImg = findViewById(R.id.touchImg)
        zoomIcon = findViewById(R.id.zoomIcon)
        progressLy = findViewById(R.id.progressLy)
        progressLy.visibility = View.VISIBLE

        touchImg.setBackgroundColor(Color.WHITE)
        touchImg.setScaleTypeFitXOrY(true)
        touchImg.setMaxScale(2.0f)
        touchImg.setZoomDetector(
            object : TouchImage.OnZoomListener {
                override fun onZoom() {
                    zoomIcon.visibility = View.GONE
                }
            }
        )
        zoomIcon.setOnClickListener {
            touchImg.doZoom()
        }

        // The 10000 ms timeout bounds the Glide request; the progress layout is hidden right after
        // the request is queued.
        detailImgUrl?.let { imgUrl ->
            Glide.with(this).load(imgUrl).timeout(10000).into(touchImg)
            progressLy.visibility = View.GONE
        }
    }

    /*** ActionBar ***/
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The home (up) item closes this screen; super still runs afterwards and its result is
        // returned for every item.
        when (item.itemId) {
            android.R.id.home ->
                finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
