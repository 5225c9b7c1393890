/*
 * Fills a grid of themes, each cell showing a thumbnail loaded from the map's "thumbnail" value
 * and a title from its "name" value. The list is kept by reference as given, so its size and order
 * decide getCount and what each position shows.
 */
package com.caldero.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldero.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeGridAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList<HashMap<String, String>> arrTheme;
	
	public ThemeGridAdapter(Context mContext, ArrayList<HashMap<String, String>> arrInfo) {
		super();
		this.mContext = mContext;
		this.arrTheme = arrInfo;
	}

	@Override
	public int getCount() {
		return arrTheme.size();
	}

	@Override
	public Object getItem(int position) {
		return arrTheme.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when one is passed in; child views are looked up on every call
		// because no holder is kept.
		View item = convertView;

		if(item == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = inflater.inflate(R.layout.theme_grid_list_item, null);
		}
		
		ImageView themeImg = (ImageView) item.findViewById(R.id.themeImg);
		TextView themeTitle = (TextView) item.findViewById(R.id.themeTitle);
		
		// Glide shows the transparent placeholder until the image arrives, and loading into the
		// same ImageView replaces any earlier pending request for a recycled cell.
		Glide.with(mContext)
				.load(arrTheme.get(position).get("thumbnail"))
				.placeholder(R.drawable.transparent)
				.into(themeImg);
		
		themeTitle.setText(arrTheme.get(position).get("name"));
		
		return item;
	}

}
