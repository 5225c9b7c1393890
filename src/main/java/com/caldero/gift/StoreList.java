/*
 * Shows the gift store's brands in a list, with a footer for dialing a customer center number or
 * opening an inquiry screen. The brand list is read from the running GiftTabActivity when this
 * activity object is created, so that activity must already exist. If the list is null or empty,
 * onCreate shows an alert whose button closes the screen, and nothing else is wired. Otherwise it
 * sets the header count, the adapter and the click listeners. A tapped brand row opens
 * StoreGoodsList with that brand's map passed as the "companyInfo" extra.
 */
package com.caldero.gift;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreList extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Holds a reference to GiftTabActivity's list rather than a copy, so the adapter, the header
	 * count and onItemClick all read the same entries; each row reads its "name" and "cnt" values.
	 */
	private ArrayList<HashMap<String, String>> arrBrandInfo = ((GiftTabActivity) GiftTabActivity.giftActivity).arrTotalBrand;
	
	private TextView customerCenterTxt;
	
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity storeListActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_store_list_layout);
        
        storeListActivity = this;

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("선물가게");
		getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
		
		TextView totalCntTxt = (TextView) findViewById(R.id.totalCntTxt);
		
		ListView storeListView = (ListView) findViewById(R.id.storeList);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View footerView = inflater.inflate(R.layout.tab_gift_store_list_footer_layout, null);
		customerCenterTxt = (TextView) footerView.findViewById(R.id.customerCenterTxt);
		TextView questionTxt = (TextView) footerView.findViewById(R.id.questionTxt);
		
		// The footer is added before setAdapter and sits after the last brand, at position
		// arrBrandInfo.size(), which onItemClick skips.
		storeListView.addFooterView(footerView);
		
		if(arrBrandInfo != null && arrBrandInfo.size() != 0) {
			
			// A missing or empty stored number falls back to the fixed default, so the footer
			// always shows a number.
			String customerCenterNum = Preferences.INSTANCE.getAppPreferencesString("customerCenterHp");
			
			if(TextUtils.isEmpty(customerCenterNum)) customerCenterNum = "02-0000-0000";
			
			SpannableString content = new SpannableString(customerCenterNum);
            // The underline covers the whole text, from 0 to its length; the inquiry label below
            // gets the same treatment.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            
            customerCenterTxt.setText(content);
			
            SpannableString sContent = new SpannableString("지톡 문의하기");
            sContent.setSpan(new UnderlineSpan(), 0, sContent.length(), 0);
            
            questionTxt.setText(sContent);
            
			// With 12 brands the header ends in "(12)".
			totalCntTxt.setText("선물가게 입점 업체 (" + arrBrandInfo.size() + ")");
			
			storeListView.setOnItemClickListener(this);
			questionTxt.setOnClickListener(this);
			customerCenterTxt.setOnClickListener(this);
			
			// Listeners and the adapter are only set in this branch, so on the error path nothing
			// is tappable while the alert is up.
			storeListView.setAdapter(new StoreAdapter());
			
		} else {
			// Dismissing the alert finishes the activity, since there is nothing to list.
			Library.showAlert(StoreList.this, "오류가 발생하였습니다.\n잠시 후 다시 이용해 주세요.", "확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the footer row has no brand entry
		if (position >= arrBrandInfo.size()) return;
		Intent storeGoodsListIntent = new Intent(this, StoreGoodsList.class);
		storeGoodsListIntent.putExtra("companyInfo", arrBrandInfo.get(position));
		startActivity(storeGoodsListIntent);
	}
	
	/**
	 * No list is passed to ArrayAdapter; getCount and getItem are overridden to read arrBrandInfo
	 * directly, so rows always track that shared list.
	 */
	private class StoreAdapter extends ArrayAdapter<HashMap<String, String>> {

		public StoreAdapter() {
			super(StoreList.this, R.layout.tab_gift_store_list_item_layout);
		}

		@Override
		public int getCount() {
			return arrBrandInfo.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return arrBrandInfo.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			Holder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tab_gift_store_list_item_layout, null);
				holder = new Holder();
				holder.storeNm = (TextView) convertView.findViewById(R.id.storeNm);
				holder.lineLy = convertView.findViewById(R.id.bottomLine);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			TextView storeNm = holder.storeNm;
			View lineLy = holder.lineLy;
			
			// A map with name "A" and cnt "5" shows "A (5)"; a missing key shows as "null".
			storeNm.setText(arrBrandInfo.get(position).get("name") + " (" + arrBrandInfo.get(position).get("cnt") + ")");
			
			// Only the last brand row hides its divider; with 4 brands, position 3 hides it. Both
			// branches are needed because a recycled view may carry the other state.
			if (position == arrBrandInfo.size() - 1) lineLy.setVisibility(View.GONE);
			else lineLy.setVisibility(View.VISIBLE);
			
			return convertView;
		}
	}
	
	private class Holder {
		TextView storeNm;
		View lineLy;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen; super still runs and its result is returned.
		if(item.getItemId() == android.R.id.home) finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.customerCenterTxt) {
			// Dials whatever the footer displays, including the fallback number; ACTION_DIAL opens
			// the dialer prefilled rather than placing the call.
			String customerCenterNum = this.customerCenterTxt.getText().toString();
			Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerCenterNum));
			startActivity(tel);
		} else if(v.getId() == R.id.questionTxt) {
			Intent intent = new Intent(this, EtcView.class);
			intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
			startActivity(intent);
		}
	}

}
