/*
 * Builds the gift home screen from lists handed to setBannerImgSetting, which must run after
 * onCreateView because it writes into views bound there. The screen has a popular pager, a theme
 * grid, a recommendation pager, a brand grid and top and middle banner flippers, and any section
 * whose list is null or empty is hidden. After the loading overlay fades out, one popup may be
 * shown at random from the banner list. A popup closed through the save path stays hidden for the
 * rest of that calendar day, tracked by a JSON record under the preference key "chkADGift". Taps
 * switch tabs through GiftTabActivity.giftActivity or open StoreGoodsList.
 */
package com.caldero.gift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.comm.util.Preferences;
import com.caldero.info.GoodsInfo;
import com.caldero.library.CustomScrollView;
import com.caldero.library.CustomViewFlipper;
import com.caldero.library.IntentBannerController;
import com.caldero.library.Library;
import com.caldero.library.PopupUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftHomeFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout topBannerLy;
	private CustomViewFlipper tFlipper;
	private RelativeLayout popularLy;
	private Button prePopularBtn;
	private Button nextPopularBtn;
	private ViewPager popularPager;
	/**
	 * The data lists are final because the adapters created in onCreateView keep these exact
	 * objects, and they are filled in place before notifyDataSetChanged.
	 */
	private final ArrayList<GoodsInfo> arrPopular = new ArrayList<>();
	private PopularPagerAdatpter cAdapter;
	private LinearLayout themeLy;
	private GridView themeView;
	private final ArrayList<HashMap<String, String>> arrTheme = new ArrayList<>();
	private ThemeGridAdapter tAdapter;
	private LinearLayout recomLy;
	private Button preRecomBtn;
	private Button nextRecomBtn;
	private ViewPager recomPager;
	private final ArrayList<HashMap<String, String>> arrRecom = new ArrayList<>();
	private RecomPagerAdapter rAdapter;
	private LinearLayout middleBannerLy;
	private CustomViewFlipper mFlipper;
	private LinearLayout brandLy;
	private TextView brandCnt;
	private GridView brandView;
	private final ArrayList<HashMap<String, String>> arrBrand = new ArrayList<>();
	private BrandGridAdapter bAdapter;
	private CustomScrollView mScrollView;
	private LinearLayout progressLy;
	private View loadingLy;
	/**
	 * Popup candidates copied from bannerList. Cleared when a popup is closed through the save
	 * path or its link is followed, which stops the fade-end check from running again.
	 */
	private final ArrayList<HashMap<String, String>> pBannerMap = new ArrayList<>();
	private PopupUtil mPopup;
	/**
	 * Set only after a popup is actually shown, so a second fade-end callback cannot open another
	 * one.
	 */
	private Boolean isPopupShow = false;
	/**
	 * Popups still allowed today, filled by chkPopupOpenYn. checkMainPopupSetting picks one of
	 * them at random.
	 */
	private final ArrayList<HashMap<String, String>> arrPopupInfo = new ArrayList<>();
	/**
	 * adIdx values already closed today, read from the stored record. saveClosePopupData writes
	 * them back together with the newly closed one so earlier closures are kept.
	 */
	private final ArrayList<String> arrCloseADIdx = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_gift_home_fragment_layout,
				container, false);
		
		mScrollView = view.findViewById(R.id.mScrollView);
		
		progressLy = view.findViewById(R.id.progressLy);
		loadingLy = view.findViewById(R.id.loadingLy);
		topBannerLy = view.findViewById(R.id.topBannerLy);
		tFlipper = view.findViewById(R.id.topFlipper);
		tFlipper.isIndicator = false;
		popularLy = view.findViewById(R.id.popularLy);
		LinearLayout popularMoreLy = view.findViewById(R.id.popularMoreLy);
		prePopularBtn = view.findViewById(R.id.prePopularBtn);
		nextPopularBtn = view.findViewById(R.id.nextPopularBtn);
		popularPager = view.findViewById(R.id.popularPager);
		// The same 4 appears in setBannerImgSetting, where four or fewer popular items hide both
		// arrows.
		cAdapter = new PopularPagerAdatpter(getActivity(), arrPopular, 4);
		popularPager.setAdapter(cAdapter);
		popularMoreLy.setOnClickListener(this);
		prePopularBtn.setOnClickListener(this);
		nextPopularBtn.setOnClickListener(this);
		themeLy = view.findViewById(R.id.themeLy);
		themeView = view.findViewById(R.id.themeView);
		tAdapter = new ThemeGridAdapter(getActivity(), arrTheme);
		themeView.setAdapter(tAdapter);
		themeView.setOnItemClickListener(this);
		recomLy = view.findViewById(R.id.recomLy);
		preRecomBtn = view.findViewById(R.id.preRecomBtn);
		nextRecomBtn = view.findViewById(R.id.nextRecomBtn);
		recomPager = view.findViewById(R.id.recomPager);
		rAdapter = new RecomPagerAdapter(getActivity(), arrRecom);
		recomPager.setAdapter(rAdapter);
		preRecomBtn.setOnClickListener(this);
		nextRecomBtn.setOnClickListener(this);
		middleBannerLy = view.findViewById(R.id.middleBannerLy);
		mFlipper = view.findViewById(R.id.middleFlipper);
		mFlipper.isIndicator = true;
		brandLy = view.findViewById(R.id.brandLy);
		LinearLayout brandMoreLy = view.findViewById(R.id.brandMoreLy);
		brandCnt = view.findViewById(R.id.brandCnt);
		brandView = view.findViewById(R.id.brandView);
		bAdapter = new BrandGridAdapter(getActivity(), arrBrand);
		brandView.setAdapter(bAdapter);
		brandMoreLy.setOnClickListener(this);
		brandView.setOnItemClickListener(this);

		// On each page change the arrows follow the position. Page 0 hides "previous", the last
		// page hides "next", and a single-page pager hides both because position 0 is also the
		// last index.
		popularPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					prePopularBtn.setVisibility(View.GONE);
					if (position == (popularPager.getAdapter().getCount() - 1)) {
						nextPopularBtn.setVisibility(View.GONE);
					} else {
						nextPopularBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (position == (popularPager.getAdapter().getCount() - 1)) {
						prePopularBtn.setVisibility(View.VISIBLE);
						nextPopularBtn.setVisibility(View.GONE);
					} else {
						prePopularBtn.setVisibility(View.VISIBLE);
						nextPopularBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		recomPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					preRecomBtn.setVisibility(View.GONE);
					if (position == (recomPager.getAdapter().getCount() - 1)) {
						nextRecomBtn.setVisibility(View.GONE);
					} else {
						nextRecomBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (position == (recomPager.getAdapter().getCount() - 1)) {
						preRecomBtn.setVisibility(View.VISIBLE);
						nextRecomBtn.setVisibility(View.GONE);
					} else {
						preRecomBtn.setVisibility(View.VISIBLE);
						nextRecomBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The fields are null if onCreateView never ran, so the flippers are only touched when
		// they exist.
		if(tFlipper != null){
			tFlipper.onDetachedFromWindow();
		}
		
		if(mFlipper != null){
			mFlipper.onDetachedFromWindow();
		}
	}
	
	/**
	 * Appends to the fragment's lists rather than replacing them, so each call adds to what
	 * earlier calls left. Needs the views from onCreateView, and it uses requireActivity, which
	 * throws if the fragment is not attached.
	 */
	public void setBannerImgSetting(final ArrayList<HashMap<String, String>> bannerList,
									final ArrayList<HashMap<String, String>> topBannerList,
									final ArrayList<HashMap<String, String>> middleBannerList,
									final int dWidth,
									ArrayList<GoodsInfo> popularList,
									ArrayList<HashMap<String, String>> themeList,
									ArrayList<HashMap<String, String>> recomList,
									ArrayList<HashMap<String, String>> brandList,
									int brandTotal) {

		if(bannerList != null && bannerList.size() > 0){
			pBannerMap.addAll(bannerList);
		}

		// Posting with a zero delay defers the overlay work to a later turn of the current
		// thread's looper, after the section setup below has run.
		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					progressLy.setVisibility(View.GONE);
					if(getActivity() != null) {
						Animation aniFade = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
						aniFade.setDuration(500);
						loadingLy.startAnimation(aniFade);
						aniFade.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// Scrolling starts as the fade begins, and scrollTopPositionMoving
								// waits a further 500 ms before moving to the top.
								scrollTopPositionMoving();
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								loadingLy.setVisibility(View.GONE);

								// A popup is considered only when banners exist, none has been
								// shown yet, and chkPopupOpenYn leaves at least one entry for
								// today.
								if(pBannerMap.size() > 0) {
									if(!isPopupShow) {
										if(chkPopupOpenYn(pBannerMap)) {
											if(arrPopupInfo.size() > 0) {
												checkMainPopupSetting();
											}
										}
									}
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}
				}
			}, 0);

			//popular list setting
			if(popularList != null && popularList.size() > 0){
				popularLy.setVisibility(View.VISIBLE);
				arrPopular.addAll(popularList);
				if(arrPopular.size() <= 4){
					prePopularBtn.setVisibility(View.GONE);
					nextPopularBtn.setVisibility(View.GONE);
				}
				cAdapter.notifyDataSetChanged();
			}else{
				popularLy.setVisibility(View.GONE);
			}

			//theme list setting
			if(themeList != null && themeList.size() > 0){
				themeLy.setVisibility(View.VISIBLE);
				arrTheme.addAll(themeList);
				String tmpHeight = "";
				// Two themes per row, rounded up: 5 themes give 5/2 + 5%2 = 2 + 1 = 3 rows. The
				// height is 3 times the value Library.getDpToPixel returns for 44.0F.
				int tmpTotalLog = (arrTheme.size()/2) + (arrTheme.size() % 2);
				float rowHeightDp = 44.0F;
				tmpHeight = String.valueOf((int)(tmpTotalLog * Library.getDpToPixel(requireActivity(), rowHeightDp)));
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Integer.valueOf(tmpHeight));
				themeLy.setLayoutParams(tmpParams);
				tAdapter.notifyDataSetChanged();
			}else{
				themeLy.setVisibility(View.GONE);
			}

			//recom list setting
			if(recomList != null && recomList.size() > 0){
				recomLy.setVisibility(View.VISIBLE);
				arrRecom.addAll(recomList);
				// With one recommendation there is nothing to page to, so both arrows are hidden
				// from the start.
				if(arrRecom.size() <= 1){
					preRecomBtn.setVisibility(View.GONE);
					nextRecomBtn.setVisibility(View.GONE);
				}
				rAdapter.notifyDataSetChanged();
			}else{
				recomLy.setVisibility(View.GONE);
			}

			//brand list setting
			if(brandList != null && brandList.size() > 0){
				brandLy.setVisibility(View.VISIBLE);
				// Shows the brandTotal argument, which can differ from the number of brands in
				// brandList.
				brandCnt.setText("(" + brandTotal + ")");
				arrBrand.addAll(brandList);
				// Three brands per row: 7 brands give ceil(7 / 3.0) = 3 rows, each as tall as
				// getDpToPixel's value for 135.0F.
				int tmpRow = (int)Math.ceil((double)arrBrand.size() / 3.0);
				String tmpHeight = "";
				tmpHeight = String.valueOf((int)(tmpRow * Library.getDpToPixel(getActivity(), 135.0F)));
				
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Integer.valueOf(tmpHeight));
				brandLy.setLayoutParams(tmpParams);
				bAdapter.notifyDataSetChanged();
			}else{
				brandLy.setVisibility(View.GONE);
			}

			DisplayMetrics dm = new DisplayMetrics();
			requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The screen width in pixels sizes every banner image request in both flippers.
			final int ivWidth = dm.widthPixels;

			if(topBannerList != null && topBannerList.size() > 0){
				// Views are added in list order after clearing, so child index k stays matched to
				// topBannerList entry k for the click handler.
				tFlipper.removeAllViews();
				for(int k = 0; k < topBannerList.size(); k++){
					String imgUrl = topBannerList.get(k).get("imgUrl");
					ImageView iv = new ImageView(requireActivity());
					iv.setAdjustViewBounds(true);
					// Glide's single-argument override requests the screen width as both target
					// dimensions, and setAdjustViewBounds lets the view keep the loaded image's
					// aspect ratio.
					Glide.with(this)
							.load(imgUrl)
							.override(ivWidth)
							.into(iv);
					tFlipper.addView(iv);
				}

				if(tFlipper.getChildCount() > 0){
					topBannerLy.setVisibility(View.VISIBLE);
					Animation aniIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
					tFlipper.setInAnimation(aniIn);
					tFlipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
					tFlipper.setFlipInterval(3500);

					// Automatic flipping every 3500 ms starts only when there is more than one
					// banner to rotate through.
					if(tFlipper.getChildCount() > 1){
						tFlipper.startFlipping();
					}
				}else{
					topBannerLy.setVisibility(View.GONE);
				}

				tFlipper.setOnClickListener(v -> {
					// The displayed child index is used directly as a list index, which relies on
					// the add order above.
					int tmpPosition = tFlipper.getDisplayedChild();
					IntentBannerController mClassify = new IntentBannerController();
					mClassify.dataKindsClassify(getActivity(),
							topBannerList.get(tmpPosition).get("linkUrl"), topBannerList.get(tmpPosition), 1);
				});
			}else{
				topBannerLy.setVisibility(View.GONE);
			}

			if(middleBannerList != null && middleBannerList.size() > 0){
				mFlipper.removeAllViews();
				for(int k = 0; k < middleBannerList.size(); k++){
					String imgUrl = middleBannerList.get(k).get("imgUrl");
					ImageView iv = new ImageView(requireActivity());
					iv.setAdjustViewBounds(true);
					Glide.with(this)
							.load(imgUrl)
							.override(ivWidth)
							.into(iv);
					mFlipper.addView(iv);
				}

				if(mFlipper.getChildCount() > 0){
					middleBannerLy.setVisibility(View.VISIBLE);
					Animation aniIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
					mFlipper.setInAnimation(aniIn);
					mFlipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
					mFlipper.setFlipInterval(3500);

					if(mFlipper.getChildCount() > 1){
						mFlipper.startFlipping();
					}
				}else{
					middleBannerLy.setVisibility(View.GONE);
				}

				mFlipper.setOnClickListener(v -> {
					int tmpPosition = mFlipper.getDisplayedChild();
					IntentBannerController mClassify = new IntentBannerController();
					mClassify.dataKindsClassify(getActivity(),
							middleBannerList.get(tmpPosition).get("linkUrl"), middleBannerList.get(tmpPosition), 1);
				});
			}else{
				middleBannerLy.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Uses the first entry when there is only one candidate; otherwise nextInt(size) picks an
	 * index from 0 to size - 1.
	 */
	private void checkMainPopupSetting() {
		int tmpPosition = 0;
		if(arrPopupInfo.size() == 1){
			tmpPosition = 0;
		}else{
			Random ran = new Random();
			tmpPosition = ran.nextInt(arrPopupInfo.size());
		}

		int tmpPx = (int)Library.getDpToPixel(requireActivity(), 30.0F);
		final HashMap<String, String> tmpPopup = arrPopupInfo.get(tmpPosition);

		// Of the three handlers, the first records the closure for today and clears pBannerMap,
		// the second follows the popup's "linkUrl" and clears pBannerMap, and the third only
		// dismisses, so the closure is not saved and pBannerMap is kept.
		mPopup = new PopupUtil(requireActivity(), tmpPopup, tmpPx, 0, null,
				view -> {
					saveClosePopupData(tmpPopup);
					mPopup.dismiss();
					pBannerMap.clear();
				}, view -> {
					IntentBannerController mClassify = new IntentBannerController();
					mClassify.dataKindsClassify(getActivity(), tmpPopup.get("linkUrl"), tmpPopup, 1);
					mPopup.dismiss();
					pBannerMap.clear();
				}, view -> mPopup.dismiss());

		boolean isVisible = mPopup.isShowing();
		if(!isVisible){
			// The popup is shown only while GiftTabActivity reports isTabRunning. Otherwise
			// isPopupShow stays false and nothing is shown.
			if(((GiftTabActivity) GiftTabActivity.giftActivity).isTabRunning){
				mPopup.setCancelable(true);
				mPopup.show();
				isPopupShow = true;
			}
		}
	}
	
	/**
	 * Fills arrPopupInfo with the entries of arrInfo that may be shown today and returns whether
	 * any exist. An empty stored record lets every entry through.
	 */
	private boolean chkPopupOpenYn(ArrayList<HashMap<String, String>> arrInfo){
		boolean isResult = false;

		String availableData = Preferences.INSTANCE.getAppPreferencesString("chkADGift");
		
		if(TextUtils.isEmpty(availableData)){
			arrPopupInfo.addAll(arrInfo);
			isResult = true;
		}else{
			try{
				//저장된 날짜가 오늘과 같다면 광고 번호를 비교해서 닫았던 팝업은 노출 하지 않게 설정.
				JSONObject jsonData = new JSONObject(availableData);
				String tmpDtm = jsonData.getString("dtm");
				
				Calendar c = Calendar.getInstance();
				int day = c.get(Calendar.DAY_OF_MONTH);
				int month = c.get(Calendar.MONTH) + 1;
				int year = c.get(Calendar.YEAR);
				// The date is built with zero padding. For example, 2024-1-5 becomes "20240105",
				// so each date produces its own value. Comparing with parseInt gives the
				// same result as comparing the strings.
				String today = year + "" + (month < 10 ? "0" : "") + month + "" + (day < 10 ? "0" : "") + day;
				
				if(Integer.parseInt(tmpDtm) == Integer.parseInt(today)){
					JSONArray tmpJsonTitle = (JSONArray) jsonData.get("ad");

					for(int i = 0; i < arrInfo.size(); i++){
						boolean isClosePopup = false;
						
						for(int k = 0; k < tmpJsonTitle.length(); k++){
							// Each "adIdx" string is parsed to an int and compared with the stored
							// values. Android's JSONArray.getInt also accepts the numeric strings
							// that saveClosePopupData writes.
							if(Integer.parseInt(arrInfo.get(i).get("adIdx")) == tmpJsonTitle.getInt(k)){
								isClosePopup = true;
								break;
							}
						}
						
						if(isClosePopup){
							arrCloseADIdx.add(arrInfo.get(i).get("adIdx"));
						}else{
							arrPopupInfo.add(arrInfo.get(i));
						}
					}
				}else{
					// A record from another day is dropped, so every popup becomes eligible again.
					Preferences.INSTANCE.removeAppPreferences("chkADGift");
					arrPopupInfo.addAll(arrInfo);
				}
				
				if(arrPopupInfo.size() > 0){
					isResult = true;
				}
				
			}catch(Exception e){
				Log.e("chkPopupOpenYn_Error", e.toString());
			}
		}
		
		return isResult;
	}

	/**
	 * Replaces the stored record with today's date in "dtm" and an "ad" array holding the closed
	 * popup's adIdx followed by the ones closed earlier today.
	 */
	private void saveClosePopupData(HashMap<String, String> popupInfo){
		if(!TextUtils.isEmpty(Preferences.INSTANCE.getAppPreferencesString("chkADGift"))) {
			Preferences.INSTANCE.removeAppPreferences("chkADGift");
		}
		
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;		
        int year = c.get(Calendar.YEAR);
        String today = year+""+(month < 10 ? "0" : "")+month+""+(day < 10 ? "0" : "")+day; 
        
        try{
			JSONObject linkJson = new JSONObject();
			linkJson.put("dtm", today);
			
			JSONArray tmpJsonArr = new JSONArray();
			tmpJsonArr.put(popupInfo.get("adIdx"));
			
			if(arrCloseADIdx.size() > 0){
				for(int k = 0; k < arrCloseADIdx.size(); k++){
					tmpJsonArr.put(arrCloseADIdx.get(k));
				}
			}
			
			linkJson.putOpt("ad", tmpJsonArr);
			Log.e("Gift_saveClosePopupData", linkJson.toString());
			// The JSON is stored as a string, and chkPopupOpenYn parses it again on its next run.
			Preferences.INSTANCE.setAppPreferencesPrimiteve("chkADGift", linkJson.toString());

		}catch(Exception e){
			Log.e("saveClosePopupData_Error01", e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.popularMoreLy){
			((GiftTabActivity) GiftTabActivity.giftActivity).pager.setCurrentItem(1);
			((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.All,
					GiftFragment.SortType.RegDtm, "");
		}else if(v.getId() == R.id.prePopularBtn){
			// ViewPager clamps the index to its valid range, so a tap at either end stays on the
			// current page.
			popularPager.setCurrentItem(popularPager.getCurrentItem() - 1);
		}else if(v.getId() == R.id.nextPopularBtn){
			popularPager.setCurrentItem(popularPager.getCurrentItem() + 1);
		}else if(v.getId() == R.id.preRecomBtn){
			recomPager.setCurrentItem(recomPager.getCurrentItem() - 1);
		}else if(v.getId() == R.id.nextRecomBtn){
			recomPager.setCurrentItem(recomPager.getCurrentItem() + 1);
		}else if(v.getId() == R.id.brandMoreLy){
			((GiftTabActivity) GiftTabActivity.giftActivity).pager.setCurrentItem(1);
			((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.Brand,
					GiftFragment.SortType.SalesCnt, "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Views are told apart by id: a theme tap switches to tab 1 filtered by that theme's
		// "idx", and a brand tap opens StoreGoodsList with the brand's "companyId".
		if(parent.getId() == themeView.getId()){
			((GiftTabActivity) GiftTabActivity.giftActivity).pager.setCurrentItem(1);
			((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.Theme,
					GiftFragment.SortType.SalesCnt, arrTheme.get(position).get("idx"));
		}else if(parent.getId() == brandView.getId()){
			Intent tmpIntent = new Intent(getActivity(), StoreGoodsList.class);
			tmpIntent.putExtra("companyId", arrBrand.get(position).get("companyId"));
			startActivity(tmpIntent);
		}
	}

	public void scrollTopPositionMoving(){
		// After 500 ms, fullScroll(FOCUS_UP) is called and then scrollTo(0, 0) sets the position
		// to the exact top.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_UP);
				mScrollView.scrollTo(0, 0);
			}
		}, 500);
	}

}
