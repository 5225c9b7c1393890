/*
 * Shows one banner image per entry of arrRecom inside a ViewPager. Each entry is a string map read
 * under "thumbnail" for the image to load and "idx", which is handed to RecomProducts when the
 * banner is tapped.
 */
package com.caldero.gift;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.caldero.library.Library;

import java.util.ArrayList;
import java.util.HashMap;

public class RecomPagerAdapter extends PagerAdapter {

	private Activity mActivity;
	private ArrayList<HashMap<String,String>> arrRecom;

	public RecomPagerAdapter(Activity _mActivity, ArrayList<HashMap<String,String>> _arrRecom) {

		mActivity = _mActivity;
		arrRecom = _arrRecom;

	}

	@Override
	public int getCount() {

		return arrRecom.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem (final ViewGroup container, final int position) {

		// The display width in pixels is passed to Glide's override, so the request is sized from
		// the screen width. FIT_XY with adjusted bounds then stretches the image to the view.
		int width = Library.getDisplayWidth(mActivity);
		ImageView imageView = new ImageView(mActivity);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		Glide.with(mActivity).load(arrRecom.get(position).get("thumbnail")).override(width).into(imageView);

		container.addView(imageView, 0);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mActivity, RecomProducts.class);
				// The position is captured from instantiateItem, so each page's tap opens its own
				// entry's "idx".
				intent.putExtra("idx", arrRecom.get(position).get("idx"));
				mActivity.startActivity(intent);
			}
		});

		// The ImageView serves as its own page key, so isViewFromObject compares by identity and
		// destroyItem removes this same view.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
