/*
 * Runs the gift shop screen: a toolbar and a three-page pager with home, goods list and storage
 * fragments, where pages change only when code calls giftTabPaging. onCreate reads the launch
 * extras, may open other screens, and starts a network request for the main data. On success the
 * results are stored in fields and handed to the home fragment through onWindowFocusChanged once
 * that fragment's view exists. The intentGbn extra picks the page and sub tab shown on focus until
 * the load succeeds. Fragments are found by the tag FragmentPagerAdapter gives them,
 * "android:switcher:" plus the pager id and page index.
 */
package com.caldero.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.friends.PlusFriendsHome;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.CustomViewPager;
import com.caldero.library.GiftControl;
import com.caldero.library.Library;
import com.caldero.library.PagerSlidingTabStrip;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftTabActivity extends AppCompatActivity {
    private GiftTabAdapter adapter;

    public CustomViewPager pager;
    /**
     * Assigned the newest instance in onCreate, so with several instances it refers to the last
     * one created.
     */
    public static Activity giftActivity;

    // 메인 정보
    public ArrayList<HashMap<String,String>> mBannerMap;
    /**
     * Filled only from a successful main-data load and null before then; passed as-is to the home
     * fragment.
     */
    public ArrayList<HashMap<String,String>> pBannerMap;
    public ArrayList<HashMap<String,String>> tBannerMap;
    /**
     * Only its size is used here, as the brand count given to the home fragment. It starts empty,
     * but a successful load replaces it with whatever the parser returns, which may be null.
     */
    public ArrayList<HashMap<String,String>> arrTotalBrand = new ArrayList<>();

    /**
     * True from a successful load until the banners reach the home fragment. setBannerImgSetting
     * clears it only once the fragment's view exists, so each later focus gain retries until the
     * handoff works.
     */
    private Boolean isFirstMain = false;
    /**
     * True between onResume and onPause, and set false again in onDestroy.
     */
    public Boolean isTabRunning = false;

    private ArrayList<GoodsInfo> arrPopular;
    private ArrayList<HashMap<String,String>> arrTheme;
    private ArrayList<HashMap<String,String>> arrRecom;
    private ArrayList<HashMap<String,String>> arrBrand;

    private String intentGbn = "";
    private String IntentThemeIdx = "";
    private GoodsReceiveInfo payCompletGoods;
    private String recommendGoodsCd = "";
    /**
     * Set true when the payment-completion screen is started from getGiftMainInfo.
     */
    public Boolean isPayMentBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_sub_main);

        // Registers this screen under the GIFT type. onDestroy and the close menu item both clear
        // that type.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);
        giftActivity = this;

        // Intent별 다른 액션을 적용시킴.
        intentGbn = getIntent().getStringExtra("intentGbn");
        IntentThemeIdx = getIntent().getStringExtra("themeIdx");
        payCompletGoods = (GoodsReceiveInfo)getIntent().getSerializableExtra("payCompletGoods");
        // 추천상품
        recommendGoodsCd = getIntent().getStringExtra("recommendGoodsCd");

        if (!TextUtils.isEmpty(intentGbn)) {
            // "SaleList" opens the sale list on top at once, while this screen still builds its
            // pager underneath. The value stays in intentGbn, and it matches no branch in
            // onWindowFocusChanged, so the goods page is still applied with the All sub tab.
            if (intentGbn.equals("SaleList")) {
                Intent intent = new Intent(this, GoodsSaleList.class);
                startActivity(intent);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("선물가게");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));

        // 1. Get the ViewPager and set it's PagerAdapter so that it can display items
        adapter = new GiftTabAdapter(getSupportFragmentManager());
        pager = (CustomViewPager) findViewById(R.id.giftPager);

        // giftTabPaging enables paging only for the length of its setCurrentItem call, then
        // disables it again.
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every created page attached. The tag lookups below
        // depend on this, because they need each fragment and its view to still exist.
        pager.setOffscreenPageLimit(3);         // 페이지 유지

        // 2. Get the ViewPagerTabs and attach the ViewPager
        PagerSlidingTabStrip appDropdownTabs = (PagerSlidingTabStrip) findViewById(R.id.giftTabs);
        appDropdownTabs.setBackgroundColor(getResources().getColor(R.color.white));
        appDropdownTabs.setViewPager(pager);
        // Every callback is empty, so changing pages triggers no extra work here.
        appDropdownTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int arg) {
            }

            @Override
            public void onPageSelected(int iCurPos) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Sends the request, and may start the payment-completion or goods-detail screens before
        // the response comes back.
        getGiftMainInfo();

        // 선물 App정보 D/B
        GiftControl.ShareInstance().saveJsonGiftNewData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTabRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTabRunning = false;
    }

    /***********************************************************************
     *  getGiftMainInfo
     *
     *  : 기본 메인정보 JsonParse 진행.
     ***********************************************************************/
    public void getGiftMainInfo() {
        RetrofitController controller = RetrofitController.INSTANCE;
        // Only onSuccess updates state. On failure or error the fields stay null, isFirstMain
        // stays false, and intentGbn stays set, so each focus gain keeps reapplying the launch
        // tab.
        controller.getMainBannerAndOtherInfomation(new RetrofitController.RetrofitCallback<String>(){
            @Override
            public void onSuccess(String _data) {
                GiftControl.ShareInstance().setJsonGiftMainData(_data, new GiftControl.ResultGiftMainInfoCallback() {
                    @Override
                    public void resultCompleted(boolean _isSuccess, ArrayList<HashMap<String,String>> _tBMap,
                                                ArrayList<HashMap<String,String>> _mBMap, ArrayList<HashMap<String,String>> _pBMap,
                                                String _customerCenter,ArrayList<HashMap<String,String>> _arrBrandInfo, ArrayList<GoodsInfo> _arrPopular,
                                                ArrayList<HashMap<String,String>> _arrTheme, ArrayList<HashMap<String,String>> _arrRecom,
                                                ArrayList<HashMap<String,String>> _arrBrand) {
                        // 고객센터Hp 저장.
                        if(_isSuccess) {
                            // The saved number lives until onDestroy removes it, so other screens
                            // can read it only while this one exists.
                            Preferences.INSTANCE.setAppPreferencesPrimiteve("customerCenterHp", _customerCenter);
                            tBannerMap = _tBMap;
                            mBannerMap = _mBMap;
                            pBannerMap = _pBMap;
                            arrTotalBrand = _arrBrandInfo;
                            arrPopular = _arrPopular;
                            arrTheme = _arrTheme;
                            arrRecom = _arrRecom;
                            arrBrand = _arrBrand;
                            isFirstMain = true;
                            // Called directly because a load that finishes while the window
                            // already has focus brings no new focus callback. Passing true pushes
                            // the banners now if the home view exists, and applies the intent tab
                            // once before intentGbn is cleared.
                            onWindowFocusChanged(isFirstMain);
                            // The launch intent's tab is now applied with the loaded data, so
                            // later focus changes keep the user's own choices.
                            intentGbn = null;
                        }
                    }
                });
            }
            @Override
            public void onFailure(int code) {
                Log.e("getGiftMainInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getGiftMainInfo", "error:" + t);
            }
        });

        /////////////////////////////////////////////////////////////////////////////////////////////
        // 결제완료 이동.
        if (payCompletGoods != null) {
            // Runs right after the request is sent, not after its response. Page 2 is the storage
            // fragment, selected before the completion screen opens on top.
            this.giftTabPaging(2);
            isPayMentBack = true;
            Intent intent = new Intent(this, PaymentsComplete.class);
            intent.putExtra("goodsInfo", payCompletGoods);
            intent.putExtra("nickNm", payCompletGoods.nickNm);
            intent.putExtra("receiveUserId", payCompletGoods.ReceiveUserId);
            startActivity(intent);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 추천상품 진입에 따른 해당상품 상세로 이동.
        if (!TextUtils.isEmpty(recommendGoodsCd)) {
            Intent intent = new Intent(GiftTabActivity.this, GoodsDetailView.class);
            intent.putExtra("goodsCD", recommendGoodsCd);
            startActivity(intent);
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isFirstMain stays true only until setBannerImgSetting reaches a home fragment with a
        // view, so banners are pushed once per successful load.
        if (hasFocus && isFirstMain) {
            int dWidth = Library.getDisplayWidth(this);
            setBannerImgSetting(dWidth);
        }

        // Runs on each focus gain until the main data is in, and with the forced call after the
        // load. Each time it switches to page 1 and reapplies the sub tab and sort from the launch
        // intent.
        if (hasFocus && !TextUtils.isEmpty(intentGbn)) {
            this.giftTabPaging(1);

            // All is the default, so "GoodsList", "SaleList" and any unknown value all give All.
            // For example, "ThemeList" gives Theme with the themeIdx extra, which may be null. The
            // sort is always SalesCnt.
            GiftFragment.SubTabType subTabType = GiftFragment.SubTabType.All;
            if (intentGbn.equals("GoodsList")) {
                subTabType = GiftFragment.SubTabType.All;
            } else if (intentGbn.equals("ThemeList")) {
                subTabType = GiftFragment.SubTabType.Theme;
            } else if (intentGbn.equals("BrandList")) {
                subTabType = GiftFragment.SubTabType.Brand;
            }
            this.movingGoodsTab(subTabType, GiftFragment.SortType.SalesCnt, IntentThemeIdx);
        }


    }

    /**
     * A negative index is ignored. Otherwise paging is turned on only for the setCurrentItem call,
     * so the pager never stays swipeable.
     */
    public void giftTabPaging(int iCurPos) {
        if (iCurPos >= 0 ){
            pager.setPagingEnabled(true);
            pager.setCurrentItem(iCurPos);
            pager.setPagingEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isTabRunning = false;
        // Clears the GIFT registration made in onCreate and removes the customer center number
        // saved after a successful load.
        ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.GIFT);

        // 고객센터Hp 제거.
        Preferences.INSTANCE.removeAppPreferences("customerCenterHp");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setBannerImgSetting(int _dWidth) {
        // Page 0 is the home fragment. findFragmentByTag returns null if the page was never
        // created, and getView is null before its view exists. In both cases nothing happens and
        // isFirstMain stays true for the next try.
        final String FRAGMENT_TAG = "android:switcher:" + R.id.giftPager + ":0";
        GiftHomeFragment ghf = (GiftHomeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (ghf != null && ghf.getView() != null) {
            isFirstMain = false;

            // A null brand list is sent as a count of 0 rather than failing on size().
            int brandCnt = 0;
            if (arrTotalBrand != null) {
                brandCnt = arrTotalBrand.size();
            }

            ghf.setBannerImgSetting(pBannerMap, tBannerMap, mBannerMap, _dWidth, arrPopular,
                    arrTheme, arrRecom, arrBrand, brandCnt);
        }
    }

    // 상품수령 Refresh
    public void setGoodsReceivedDataList() {
        // Page 2 is the storage fragment. The refresh does nothing if that page or its view does
        // not exist yet.
        final String FRAGMENT_TAG = "android:switcher:" + R.id.giftPager + ":2";
        GiftStorageFragment ctf = (GiftStorageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (ctf != null && ctf.getView() != null) {
            ctf.setGoodsReceivedData();
        }
    }

    // 전체/테마/브랜드 선물이동
    public void movingGoodsTab(GiftFragment.SubTabType _tabtype, GiftFragment.SortType _sortType, String _themeIdx) {
        final String FRAGMENT_TAG = "android:switcher:" + R.id.giftPager + ":1";
        GiftFragment ghf = (GiftFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Does nothing while the goods page has no view. That is why onWindowFocusChanged keeps
        // reapplying the launch tab until the data load succeeds.
        if (ghf != null && ghf.getView() != null) {
            ghf.hasSelected = true;
            ghf.setSortLayoutBackground(_sortType, false);
            ghf.setGoodsSubTabBackground(_tabtype, _themeIdx);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gift_main_menu, menu);

        // The same flags are set on all four items so each one always shows in the action bar
        // instead of the overflow menu.
        MenuItem item = menu.findItem(R.id.gift_info_menu);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        item = menu.findItem(R.id.sub_info_menu);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        item = menu.findItem(R.id.gift_search_menu);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        item = menu.findItem(R.id.gift_close_menu);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.getItemId() == R.id.gift_search_menu) {
            Intent intent = new Intent(GiftTabActivity.this, GiftSearchActivity.class);
            this.startActivity(intent);
        } else if(item.getItemId() == R.id.gift_close_menu) {
            // Closing goes through the application's registry rather than finish(). onDestroy
            // later clears the same type again.
            ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.GIFT);
        } else if (item.getItemId() == R.id.gift_info_menu) {
            Intent intent = new Intent(this, PlusFriendsHome.class);
            // Opens PlusFriendsHome in notice mode for a fixed otoId.
            intent.putExtra("otoId", 25281L);
            intent.putExtra("type", PlusFriendsHome.STATUSMODE.NOTICE);
            startActivity(intent);
        } else if (item.getItemId() == R.id.sub_info_menu) {
            // The positions in this array match the id checks in onClick: 0, 1 and 2 map to the
            // terms, company info and inquiry modes. Reordering one side without the other sends
            // the user to the wrong page.
            final String[] items = {"이용약관", "사업자정보", "문의하기"};

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (id == 0) { // 이용약관
                        Intent intent = new Intent(GiftTabActivity.this, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.GIFT_TERMSOF);
                        GiftTabActivity.this.startActivity(intent);
                    } else if (id == 1) { // 사업자정보
                        Intent intent = new Intent(GiftTabActivity.this, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.COMPANYINFO);
                        GiftTabActivity.this.startActivity(intent);
                    } else if (id == 2) { // 문의하기
                        Intent intent = new Intent(GiftTabActivity.this, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
                        GiftTabActivity.this.startActivity(intent);
                    }
                }
            });
            alertDialogBuilder.create().show();
        }

        // Every branch ends here, so the result is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    // Return a Fragment for each page
    public class GiftTabAdapter extends FragmentPagerAdapter {
        // Titles of each sliding tab
        private final String[] TITLES = { "홈", "선물하기", "선물함"} ;

        public GiftTabAdapter(FragmentManager fm) {
            super(fm);
        }

        // Return the tab title from the TITLES section above
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // These positions are the indexes used in the fragment tags above: 0 home, 1 goods, 2
            // storage.
            switch (position) {
                case 0: {
                    return new GiftHomeFragment();
                }
                case 1: {
                    return new GiftFragment();
                }
                case 2: {
                    return new GiftStorageFragment();
                }
                default:
                    break;
            }
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            // Removes the fragment outright, in its own committed transaction, instead of
            // detaching it. A later visit to the page therefore calls getItem for a new one, then
            // notifies the outer adapter field.
            if (position <= getCount()) {
                FragmentManager manager = ((Fragment) object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone on each data change. Any
            // notifyDataSetChanged call destroys and rebuilds all the pages.
            return POSITION_NONE;
        }
    }
}
