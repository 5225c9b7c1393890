/*
 * Binds one page's slice of goods into grid cells. Each cell shows a thumbnail, the name, a
 * comma-grouped price, an optional discount and at most one badge. Cells are recycled through
 * convertView, so every visibility and the background are set again on each bind to clear what the
 * previous item left behind.
 */
package com.caldero.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.info.GoodsInfo;

import java.util.ArrayList;

public class PopularGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GoodsInfo> arrGoods;
	
	/**
	 * Items per page, passed in by the pager; this class stores it but does not read it.
	 */
	private int PAGE_ITEM_COLUMN_SIZE;

	public PopularGridAdapter(Context _context, ArrayList<GoodsInfo> _arrGoods, int itemSize) {
		
		mContext = _context;
		arrGoods = _arrGoods;
		
		PAGE_ITEM_COLUMN_SIZE = itemSize;
	}

	@Override
	public int getCount() {
		return arrGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return arrGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout params from the root of the item layout are not
			// applied by the inflater.
			itemView = inflater.inflate(R.layout.pager_grid_list_item, null);
		}
		else {
			itemView = convertView;
		}

		LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLy);
		
		ImageView popularImg = (ImageView) itemView.findViewById(R.id.popularImg);
		
		TextView productNmTxt = (TextView) itemView.findViewById(R.id.productNmTxt);
		
		TextView priceTxt = (TextView) itemView.findViewById(R.id.priceTxt);
		
		LinearLayout discountLayout = (LinearLayout) itemView.findViewById(R.id.discountLy);
		TextView discountTxt = (TextView) itemView.findViewById(R.id.discountTxt);
		
		ImageView recomImg = (ImageView) itemView.findViewById(R.id.recomImg);
		
		ImageView hotImg = (ImageView) itemView.findViewById(R.id.hotImg);

		// Set on every bind, so a recycled cell always starts from the same background.
		itemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gift_list_item_bg));
		
		Glide.with(mContext).load(arrGoods.get(position).thumbNail).placeholder(R.drawable.gift_listno).into(popularImg);
		
		productNmTxt.setText(arrGoods.get(position).goodsNm);
		
		// Same formatting as the checkout page, e.g. "3000" becomes "3,000" plus the won suffix. A
		// non-numeric price throws NumberFormatException.
		priceTxt.setText( String.format("%,d",  Integer.parseInt(arrGoods.get(position).price)) + "원");
		
		// Shown only for a non-empty value that parses above zero: "0" hides the area, while "10"
		// shows the raw text "10". A non-numeric value throws NumberFormatException.
		if(!TextUtils.isEmpty(arrGoods.get(position).disCount) && Integer.parseInt(arrGoods.get(position).disCount) > 0){
			discountLayout.setVisibility(View.VISIBLE);
			discountTxt.setText(arrGoods.get(position).disCount);
		}
		else{
			discountLayout.setVisibility(View.GONE);
		}

		String recomStr = arrGoods.get(position).recomYn;
		String popularStr = arrGoods.get(position).popularYn;
		
		// The recommended badge wins over the popular one: when both flags are "Y", only recomImg
		// shows. Matching ignores case, so "y" also counts.
		if(recomStr != null && !recomStr.isEmpty() && recomStr.equalsIgnoreCase("Y")) {
			recomImg.setVisibility(View.VISIBLE);
			hotImg.setVisibility(View.GONE);
		}
		else if(popularStr != null && !popularStr.isEmpty() && popularStr.equalsIgnoreCase("Y")) {
			recomImg.setVisibility(View.GONE);
			hotImg.setVisibility(View.VISIBLE);
		}
		else {
			recomImg.setVisibility(View.GONE);
			hotImg.setVisibility(View.GONE);
		}

		return itemView;
	}
}
