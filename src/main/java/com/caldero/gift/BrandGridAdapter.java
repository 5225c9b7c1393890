/*
 * Feeds a grid with one cell per map in a caller-supplied list of string maps. Each cell shows a
 * Glide-loaded thumbnail with a placeholder, the "name" text and a "new" badge. The list is kept
 * by reference, so the owner can add to its own list and call notifyDataSetChanged to refresh the
 * grid.
 */
package com.caldero.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Same object the caller passed in, not a copy, so getCount and getView always reflect the
	 * caller's current contents.
	 */
	private ArrayList<HashMap<String, String>> arrBrand;
	
	public BrandGridAdapter(Context context, ArrayList<HashMap<String, String>> brandList) {
		mContext = context;
		arrBrand = brandList;
	}

	@Override
	public int getCount() {
		return arrBrand.size();
	}

	@Override
	public Object getItem(int position) {
		return arrBrand.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell arrives with the previous item's image, text and badge state, so every
		// view below is set again for each position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.brand_grid_list_item, null);
		}
		
		RelativeLayout itemLy = (RelativeLayout) convertView.findViewById(R.id.itemLy);
		ImageView brandImg = (ImageView) convertView.findViewById(R.id.brandImg);
		TextView brandNm = (TextView) convertView.findViewById(R.id.brandNm);
		ImageView newImg = (ImageView) convertView.findViewById(R.id.newImg);
		itemLy.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gift_list_item_bg));

		Glide.with(mContext)
				.load(arrBrand.get(position).get("thumbnail"))
				.placeholder(R.drawable.gift_listno)
				.into(brandImg);
		brandNm.setText(arrBrand.get(position).get("name"));
		
		String tmpNew = arrBrand.get(position).get("newYn");
		// A missing or empty "newYn" hides the badge, and so does any value other than "Y" or "y".
		// A cell reused from a "Y" item therefore loses its badge.
		if(tmpNew == null || tmpNew.isEmpty()) {
			newImg.setVisibility(View.GONE);
		}else {
			if(tmpNew.equalsIgnoreCase("Y")) {
				newImg.setVisibility(View.VISIBLE);
			}else {
				newImg.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
