/*
 * Splits the goods list into pages of PAGE_ITEM_COLUMN_SIZE items. Each page is a two-column
 * GridView backed by a PopularGridAdapter over a copy of that page's slice. Tapping a cell opens
 * GoodsDetailView with that item's goods code. Page views are added to the container on creation,
 * removed on destruction, and matched to their keys by identity.
 */
package com.caldero.gift;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.caldero.R;
import com.caldero.info.GoodsInfo;
import com.caldero.library.Library;

import java.util.ArrayList;

public class PopularPagerAdatpter extends PagerAdapter {

	private Activity mActivity;
	private ArrayList<GoodsInfo> arrGoods;
	
	private int PAGE_ITEM_COLUMN_SIZE;

	public PopularPagerAdatpter(Activity _mActivity, ArrayList<GoodsInfo> _arrGoods, int col) {
		
		mActivity = _mActivity;
		arrGoods = _arrGoods;
		
		PAGE_ITEM_COLUMN_SIZE = col;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last page still counts: 7 items at 4 per page give 2 pages, and
		// an empty list gives 0.
		return (int) Math.ceil((double)arrGoods.size() / PAGE_ITEM_COLUMN_SIZE);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pager_grid_adapter_layout, null);
			
		// For 7 items at 4 per page, page 1 starts at index 4 and the loop stops at the list end,
		// taking indices 4 to 6 (three items).
		int startPos = position * PAGE_ITEM_COLUMN_SIZE;
		
		final ArrayList<GoodsInfo> arrPage = new ArrayList<GoodsInfo>();
		int i = startPos;
		while( i < (startPos+PAGE_ITEM_COLUMN_SIZE) && i < arrGoods.size() ) {
			arrPage.add(arrGoods.get(i++));
		}

		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setAdapter(new PopularGridAdapter(mActivity, arrPage, PAGE_ITEM_COLUMN_SIZE));
		
		// Always two columns; PAGE_ITEM_COLUMN_SIZE sets how many items go on a page, not how many
		// columns there are.
		gridView.setNumColumns(2);

		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		gridView.setPadding((int)Library.getDpToPixel(mActivity, 28), 0, (int) Library.getDpToPixel(mActivity, 28), 0);

		// 상품 리스트 클릭 리스너
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(mActivity, GoodsDetailView.class);
				// This position is the cell's index within the page grid, which is why it indexes
				// arrPage rather than arrGoods.
				intent.putExtra("goodsCD", arrPage.get(position).goodsCd);
				mActivity.startActivity(intent);
			}
		});
		
		// 왼쪽 오른쪽 패딩 28dp
		LinearLayout underLineLy = (LinearLayout) view.findViewById(R.id.underLineLy);
		underLineLy.setPadding((int)Library.getDpToPixel(mActivity, 28), 0, (int) Library.getDpToPixel(mActivity, 28), 0);

		// The view itself is returned as the page key, so isViewFromObject can match it by
		// identity and destroyItem can remove it.
		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
