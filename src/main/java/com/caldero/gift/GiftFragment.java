/*
 * Shows a shop screen whose tab and sort buttons reset paging and then call goodsListDataInit.
 * That method requests goods from RetrofitController, has GiftControl parse the JSON, and
 * setGoodsDataBinding puts the result into arrGoods, which backs the header grid. Scrolling the
 * grid to its last row and letting it settle increments pageNo and asks for the next 20 items,
 * until a short page sets isEndData. The Theme tab first loads the theme categories once into
 * arrThemeInfo and pages them four at a time through PageThemeAdapter and GridThemeAdapter. The
 * themeIdx field, shared by those adapters and the request code, picks which theme's goods are
 * shown. The Brand tab swaps in a list filled from GiftTabActivity's brand data, and item taps
 * open detail or store screens with the chosen entry as an extra.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.comm.data.RetrofitController;
import com.caldero.indicator.CirclePageIndicator;
import com.caldero.info.GoodsInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.HeaderGridView;
import com.caldero.library.Library;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shop tab with three sub tabs. All shows a paged goods grid, Theme shows a theme pager above that
 * grid, and Brand swaps the grid for a brand list. Only one goods request is acted on at a time,
 * guarded by isCommunication; a page-1 request supersedes one still in flight.
 */
public class GiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private HeaderGridView goodsList;
    /**
     * Backing store for GoodsAdapter, which reads this list directly rather than ArrayAdapter's
     * own storage. Page 1 clears it and later pages append to it.
     */
    private ArrayList<GoodsInfo> arrGoods = new ArrayList<>();
    private GoodsAdapter goodsAdapter;

    private ImageView allTabImg;
    private ImageView themeTabImg;
    private ImageView brandTabImg;
    private ListView brandList;

    /**
     * The same list instance is handed to PageThemeAdapter in onCreateView, so clearing and
     * refilling it here is what the pager sees on its next notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, String>> arrThemeInfo = new ArrayList<>();
    /**
     * Filled once from GiftTabActivity and then reused. Brand list positions map to it with an
     * offset of one for the list header.
     */
    private final ArrayList<HashMap<String, String>> arrBrandInfo = new ArrayList<>();

    private TextView popularSortTxt;
    private TextView latestSortTxt;
    private TextView lowPriceSrotTxt;
    private TextView highPriceSortTxt;

    private PageThemeAdapter mPageAdapter;
    private LinearLayout progressLy;
    private ViewPager themePager;
    private LinearLayout sortLy;
    private LinearLayout themeLy;

    private CirclePageIndicator indicator;

    public enum SubTabType { All, Theme, Brand }
    public enum SortType { SalesCnt, RegDtm, priceASC, priceDESC }

    /**
     * One-based page number sent with the plain goods request. Every tab or sort change and every
     * onResume sets it back to 1, and only the idle-at-bottom scroll path raises it.
     */
    private int pageNo = 1;
    private int PAGE_ITEM_COLUMN_SIZE = 4; // 테마 한페이지 4(2*2) 테마가 표시, row 크기로 페이지 값이 변함

    /**
     * The idx of the selected theme. An empty string means none is chosen yet, and
     * selectThemeLayoutSetting then picks the first theme.
     */
    private String themeIdx = "";

    private SubTabType mSubTabType;
    private SortType mSortType;

    /**
     * True while a goods request is outstanding. Every callback path of the current request clears
     * it, so a failed call does not block later loads.
     */
    private boolean isCommunication = false;
    /**
     * Incremented for each request that is started. Each callback compares the value it captured
     * with the current one and returns early if a newer request has begun, so a slow, superseded
     * response cannot overwrite the list or clear the progress view.
     */
    private int requestSeq = 0;
    /**
     * Stops the scroll listener from asking for more pages. It is set by a page shorter than the
     * 20 requested and always by a theme request, which is not paged. Sort changes and onResume
     * clear it.
     */
    private Boolean isEndData = false;
    /**
     * Recomputed on every onScroll callback and read only when scrolling stops.
     */
    private Boolean isBottomPos = false;
    public Boolean hasSelected = false;
    
    public GiftFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tab_gift_fragment_layout, container, false);
        progressLy = layout.findViewById(R.id.progressLy);
        goodsList = layout.findViewById(R.id.goodsList);

        LinearLayout allTabLy = layout.findViewById(R.id.allTab);
        allTabImg = layout.findViewById(R.id.allTabImg);
        LinearLayout themeTabLy = layout.findViewById(R.id.themeTab);
        themeTabImg = layout.findViewById(R.id.themeTabImg);
        LinearLayout brandTabLy = layout.findViewById(R.id.brandTab);
        brandTabImg = layout.findViewById(R.id.brandTabImg);
        brandList = layout.findViewById(R.id.brandList);

        // Starts on the latest-first sort so that mSortType.name() has a value for the first load
        // triggered by onResume.
        mSortType = SortType.RegDtm;

        // Theme Header
        LayoutInflater inflt = LayoutInflater.from(getActivity());
        // A second header, inflated without a parent, carries the theme pager, its indicator and
        // the sort buttons. It is attached to the grid below, so it scrolls away with the goods.
        View gridHeader = inflt.inflate(R.layout.tab_gift_fragment_grid_header, null);

        themeLy = gridHeader.findViewById(R.id.themeLy);
        themePager = gridHeader.findViewById(R.id.themePager);
        // Keeps two theme pages on each side of the current one alive, so swiping back and forth
        // does not rebuild their grids.
        themePager.setOffscreenPageLimit(2);
        mPageAdapter = new PageThemeAdapter(arrThemeInfo);

        indicator = gridHeader.findViewById(R.id.indicator);
        // The indicator dot radius is 3 density units converted to pixels, for example 9 px at a
        // density of 3.
        indicator.setRadius(Library.getDensity(getActivity()) * 3);
        indicator.setPageColor(Color.parseColor("#DDDDDD"));
        indicator.setFillColor(Color.parseColor("#AEAEAE"));

        sortLy = gridHeader.findViewById(R.id.sortLy);
        popularSortTxt = gridHeader.findViewById(R.id.popularSortTxt);
        latestSortTxt = gridHeader.findViewById(R.id.latestSortTxt);
        lowPriceSrotTxt = gridHeader.findViewById(R.id.lowPriceSrotTxt);
        highPriceSortTxt = gridHeader.findViewById(R.id.highPriceSortTxt);
        ImageView saleImg = gridHeader.findViewById(R.id.saleImg);
        saleImg.setVisibility(View.VISIBLE);

        // The header is added before the adapter is set, in the same order as for brandList below.
        goodsList.addHeaderView(gridHeader);
        goodsAdapter = new GoodsAdapter();
        goodsList.setAdapter(goodsAdapter);

        //brand Header
        View brandHeader = inflt.inflate(R.layout.tab_gift_fragment_brand_header, null);
        brandList.addHeaderView(brandHeader);

        allTabLy.setOnClickListener(this);
        themeTabLy.setOnClickListener(this);
        brandTabLy.setOnClickListener(this);
        popularSortTxt.setOnClickListener(this);
        latestSortTxt.setOnClickListener(this);
        lowPriceSrotTxt.setOnClickListener(this);
        highPriceSortTxt.setOnClickListener(this);
        saleImg.setOnClickListener(this);

        goodsList.setOnItemClickListener(this);
        brandList.setOnItemClickListener(this);

        // Paging trigger. onScroll keeps track of whether the last goods row is on screen, and the
        // request for the next page is made only once the scroll comes to rest.
        goodsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isEndData) {
                        if(isBottomPos) {
                            // pageNo is raised before the call because goodsListDataInit reads it
                            // as the page to fetch.
                            pageNo++;
                            goodsListDataInit();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The 2 removes the grid header's two adapter positions, the same offset
                // onItemClick subtracts. For example, with 20 goods, firstVisibleItem 14 and 8
                // visible items give 14 + 8 - 2 = 20, so the bottom is reached.
                if(firstVisibleItem + visibleItemCount - 2 == arrGoods.size()) isBottomPos = true;
                else isBottomPos = false;
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current tab and sort from page 1 every time the fragment returns to the
        // foreground.
        pageNo = 1;
        // Clearing isEndData together with pageNo lets scrolling page again after the list is
        // rebuilt.
        isEndData = false;
        goodsListDataInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tab resets the sort without loading (false), so the single load comes from
        // setGoodsSubTabBackground and the two calls do not issue duplicate requests.
        if(v.getId() == R.id.allTab) {
            themeIdx = "";
            setSortLayoutBackground(SortType.RegDtm, false);
            setGoodsSubTabBackground(SubTabType.All, "");

        } else if(v.getId() == R.id.themeTab) {
            // The Theme tab starts on the sales-count sort, while All starts on latest first. The
            // Brand branch leaves the sort unchanged because its list is not sorted.
            setSortLayoutBackground(SortType.SalesCnt, false);
            setGoodsSubTabBackground(SubTabType.Theme, "");

        } else if(v.getId() == R.id.brandTab) {
            themeIdx = "";
            setGoodsSubTabBackground(SubTabType.Brand, "");

        } else if(v.getId() == R.id.popularSortTxt) {
            setSortLayoutBackground(SortType.SalesCnt, true);

        } else if(v.getId() == R.id.latestSortTxt) {
            setSortLayoutBackground(SortType.RegDtm, true);

        } else if(v.getId() == R.id.lowPriceSrotTxt) {
            setSortLayoutBackground(SortType.priceASC, true);

        } else if(v.getId() == R.id.highPriceSortTxt) {
            setSortLayoutBackground(SortType.priceDESC, true);

        } else if(v.getId() == R.id.saleImg) {
            startActivity(new Intent(getActivity(), GoodsSaleList.class));
        }
    }

    //region [:::: 선물샵 상품 리스트 서버 통신 처리 ::::]
    public void goodsListDataInit() {
        // A new request is sent when none is in flight. A page-1 request is always sent, and
        // because requestSeq changes, any older request still running is ignored when it returns.
        if(!isCommunication || pageNo == 1) {
            isCommunication = true;
            // Captured as final so the anonymous callbacks below can tell whether they still
            // belong to the latest request.
            final int reqSeq = ++requestSeq;
            boolean isTheme = false;
            if(mSubTabType != null && mSubTabType == SubTabType.Theme) {
                // Theme goods come back in one response with no page number, so paging is switched
                // off at once for this tab.
                isTheme = isEndData = true;
            }
            // The progress view is hidden in setGoodsDataBinding on success, and in the failure
            // callbacks otherwise.
            progressLy.setVisibility(View.VISIBLE);

            if(isTheme) {
                RetrofitController.INSTANCE.getThemeGoodsList(themeIdx, mSortType.name(), new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        // A stale reply returns before touching isCommunication, because that flag
                        // now belongs to the newer request.
                        if (reqSeq != requestSeq) return;
                        // The flag is cleared before parsing, so a further page can be requested
                        // even while GiftControl is still delivering this result.
                        isCommunication = false;
                        GiftControl.ShareInstance().setJsonGoodsInfos(o, new GiftControl.ResultGoodsInfosCallback() {
                            @Override
                            public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {
                                // The sequence is checked again because parsing reports back
                                // through a separate callback, and a newer request may have
                                // started in between. The 20 is the page size used to detect the
                                // last page.
                                if (reqSeq == requestSeq) setGoodsDataBinding(pageNo, _arrInfos, 20);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code) {
                        if (reqSeq != requestSeq) return;
                        isCommunication = false;
                        progressLy.setVisibility(View.GONE);
                        Log.e("getThemeGoodsList", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (reqSeq != requestSeq) return;
                        isCommunication = false;
                        progressLy.setVisibility(View.GONE);
                        Log.e("getThemeGoodsList", "error:" + t);
                    }
                });
            } else {
                // The two nulls are passed through unchanged. pageNo and the page size of 20
                // select the slice, and the sort is sent by its enum name, for example "priceASC".
                RetrofitController.INSTANCE.getGoodsList(null, null, mSortType.name(), pageNo, 20, new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        if (reqSeq != requestSeq) return;
                        isCommunication = false;
                        GiftControl.ShareInstance().setJsonGoodsInfos(o, new GiftControl.ResultGoodsInfosCallback() {
                            @Override
                            public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {
                                if (reqSeq == requestSeq) setGoodsDataBinding(pageNo, _arrInfos, 20);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code) {
                        if (reqSeq != requestSeq) return;
                        isCommunication = false;
                        progressLy.setVisibility(View.GONE);
                        Log.e("getGoodsList", "fail code:" + code);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (reqSeq != requestSeq) return;
                        isCommunication = false;
                        progressLy.setVisibility(View.GONE);
                        Log.e("getGoodsList", "error:" + t);
                    }
                });
            }
        }
    }

    //상품 데이터 바인딩 처리
    private void setGoodsDataBinding(int _pageNo, ArrayList<GoodsInfo> _arrInfos, int row) {
        // Page 1 empties the list and notifies the adapter first, so an empty result still clears
        // the items shown for the previous tab or sort.
        if(_pageNo == 1) {
            arrGoods.clear();
            goodsAdapter.notifyDataSetChanged();
        }
        if (_arrInfos.size() > 0) {
            // A page shorter than requested is taken as the last one. For example, 13 items
            // against a row of 20 sets isEndData, and the scroll listener stops fetching.
            if (_arrInfos.size() < row) isEndData = true;
            arrGoods.addAll(_arrInfos);
            goodsAdapter.notifyDataSetChanged();
        }

        progressLy.setVisibility(View.GONE);
    }


    //brand tab Layout Layout 처리
    private void brandListDataInit() {
        // The brand list is copied only on first use. This needs GiftTabActivity.giftActivity to
        // hold a GiftTabActivity whose arrTotalBrand is already filled.
        if(arrBrandInfo.size() == 0) {
            arrBrandInfo.addAll(((GiftTabActivity) GiftTabActivity.giftActivity).arrTotalBrand);
        }

        // A new adapter is set each time the Brand tab is chosen, which rebuilds the list from the
        // first row.
        BrandAdapter brandAdapter = new BrandAdapter(arrBrandInfo);
        brandList.setAdapter(brandAdapter);
    }
    //endregion

    //region [:::: Theme 정보 서버 통신 ::::]
    private void getThemeDataInfo() {
        // Theme categories are fetched only while the cached list is empty. Once cached, switching
        // to the Theme tab goes straight to selecting a theme and loading its goods.
        if(arrThemeInfo.size() == 0) {
            RetrofitController.INSTANCE.getThemeCategoryInfoListInfo(new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String o) {
                    progressLy.setVisibility(View.GONE);
                    // The response is expected to be a JSON array of objects. Any parse exception
                    // is printed and the theme header is left as it was.
                    if(!TextUtils.isEmpty(o)) {
                        try {
                            ArrayList<HashMap<String, String>> arrTheme = new ArrayList<>();
                            JSONArray json = new JSONArray(o);
                            for(int i=0; i<json.length(); i++) {
                                JSONObject jo = json.optJSONObject(i);
                                if(jo != null) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("idx", jo.optString("idx"));
                                    map.put("thumbnail", jo.optString("thumbnail"));
                                    map.put("name", jo.optString("name"));

                                    arrTheme.add(map);
                                }
                            }

                            // The cache is replaced only when at least one theme was parsed. This
                            // also ensures selectThemeLayoutSetting, which reads index 0, is never
                            // reached with an empty list.
                            if (arrTheme.size() > 0) {
                                arrThemeInfo.clear();
                                arrThemeInfo.addAll(arrTheme);

                                // With two grid columns, one or two themes fill a single row, so
                                // the pager is one 44-unit row high. Three or more themes make it
                                // two rows, 88 units, matching the 2 by 2 page.
                                if(arrThemeInfo.size() < 3) {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Library.getDpToPixel(getActivity(), 44F));
                                    themePager.setLayoutParams(layoutParams);
                                } else {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Library.getDpToPixel(getActivity(), 44F) * 2);
                                    themePager.setLayoutParams(layoutParams);
                                }

                                // The adapter is set only after the data and height are in place,
                                // and the indicator is then bound to the filled pager.
                                themePager.setAdapter(mPageAdapter);

                                indicator.setViewPager(themePager);

                                selectThemeLayoutSetting();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    Log.e("getThemeListInfo", "fail code:" + code);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getThemeListInfo", "error:" + t);
                }
            });
        } else {
            selectThemeLayoutSetting();
        }
    }

    /**
     * Resolves which theme is current, moves the pager to the page that holds it, repaints the
     * highlight and loads that theme's goods. It requires arrThemeInfo to be non-empty, which both
     * of its callers ensure.
     */
    private void selectThemeLayoutSetting() {
        int selectThemeIndex = 0;

        // If themeIdx matches no loaded theme, selectThemeIndex stays 0 and themeIdx keeps its
        // value, so the request still asks for that idx while page 0 is shown.
        if(!TextUtils.isEmpty(themeIdx)) {
            for(int i=0; i<arrThemeInfo.size(); i++) {
                if(arrThemeInfo.get(i).get("idx").equals(themeIdx)) {
                    themeIdx = arrThemeInfo.get(i).get("idx");
                    selectThemeIndex = i;
                    break;
                }
            }
        } else {
            themeIdx = arrThemeInfo.get(0).get("idx");
        }

        // Integer division maps a theme's index to its pager page. With four themes per page,
        // index 5 gives page 5 / 4 = 1, the second page.
        int pageIdx = (int) Math.floor(selectThemeIndex) / PAGE_ITEM_COLUMN_SIZE;
        themePager.setCurrentItem(pageIdx);
        // PageThemeAdapter returns POSITION_NONE, so this rebuilds every page and recolors the
        // selected title.
        mPageAdapter.notifyDataSetChanged();

        // The goods request is made only after themeIdx is resolved, because the theme branch of
        // goodsListDataInit sends it.
        goodsListDataInit();
        progressLy.setVisibility(View.GONE);
    }
    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions include the header's two slots, so position 2 is the first goods item.
        if(parent.getId() == goodsList.getId()) {
            Intent intent = new Intent(getActivity(), GoodsDetailView.class);
            intent.putExtra("goods", arrGoods.get(position-2));
            startActivity(intent);

        } else if(parent.getId() == brandList.getId() && position > 0) {
            Intent intent = new Intent(getActivity(), StoreGoodsList.class);
            intent.putExtra("companyId", arrBrandInfo.get(position-1).get("companyId"));
            startActivity(intent);
        }
    }

    //region [:::: 각 탭의 선택상태 UI 설정 ::::]
    //상품 Sub Tab 배경 처리
    public void setGoodsSubTabBackground(SubTabType _type, String _themeIdx) {
        // Every tab switch restarts at page 1. isEndData is not touched here, so callers reset it
        // through setSortLayoutBackground first, as onClick does for All and Theme.
        pageNo = 1;
        mSubTabType = _type;
        if(_type == SubTabType.All) {
            allTabImg.setImageResource(R.drawable.stab01_on);
            themeTabImg.setImageResource(R.drawable.stab02_off);
            brandTabImg.setImageResource(R.drawable.stab03_off);

            sortLy.setVisibility(View.VISIBLE);
            themeLy.setVisibility(View.GONE);

            goodsList.setVisibility(View.VISIBLE);
            brandList.setVisibility(View.GONE);

            goodsListDataInit();
        } else if(_type == SubTabType.Theme) {
            // Only the Theme branch uses _themeIdx. A caller can pass a theme idx to preselect it,
            // and an empty string falls back to the first theme.
            themeIdx = _themeIdx;

            allTabImg.setImageResource(R.drawable.stab01_off);
            themeTabImg.setImageResource(R.drawable.stab02_on);
            brandTabImg.setImageResource(R.drawable.stab03_off);

            sortLy.setVisibility(View.VISIBLE);
            themeLy.setVisibility(View.VISIBLE);

            goodsList.setVisibility(View.VISIBLE);
            brandList.setVisibility(View.GONE);

            // Loading goods for Theme is deferred until the theme list is available, through
            // getThemeDataInfo and then selectThemeLayoutSetting.
            getThemeDataInfo();
        } else if(_type == SubTabType.Brand) {
            allTabImg.setImageResource(R.drawable.stab01_off);
            themeTabImg.setImageResource(R.drawable.stab02_off);
            brandTabImg.setImageResource(R.drawable.stab03_on);

            sortLy.setVisibility(View.GONE);
            themeLy.setVisibility(View.GONE);

            goodsList.setVisibility(View.GONE);
            brandList.setVisibility(View.VISIBLE);

            // Brand shows only the brand list, so no goods request is made for this tab.
            brandListDataInit();
        }
    }

    //상품 Sort 탭 배경 처리
    public void setSortLayoutBackground(SortType _type, boolean _isDataCom) {
        // Changing the sort always starts over at page 1 with paging re-enabled, whether or not a
        // load follows.
        pageNo = 1;
        isEndData = false;
        mSortType = _type;

        // The sort state above is stored even when the fragment is detached. Only the button
        // styling needs an Activity for drawables and colors.
        if(getActivity() != null) {
            if (_type == SortType.SalesCnt) {
                popularSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gift_list_sort_button_bg));
                latestSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                highPriceSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));

                popularSortTxt.setTextColor( Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_on_color) );
                latestSortTxt.setTextColor( Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color) );
                lowPriceSrotTxt.setTextColor( Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color) );
                highPriceSortTxt.setTextColor( Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color) );

            } else if (_type == SortType.RegDtm) {
                popularSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                latestSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gift_list_sort_button_bg));
                lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                highPriceSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));

                popularSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                latestSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_on_color));
                lowPriceSrotTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                highPriceSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
            } else if(_type == SortType.priceASC) {
                popularSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                latestSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gift_list_sort_button_bg));
                highPriceSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));

                popularSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                latestSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                lowPriceSrotTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_on_color));
                highPriceSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
            } else if(_type == SortType.priceDESC) {
                popularSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                latestSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.transparent));
                highPriceSortTxt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gift_list_sort_button_bg));

                popularSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                latestSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                lowPriceSrotTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_off_color));
                highPriceSortTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_sub_tab_select_on_color));
            }
        }

        // Callers pass false when a tab switch will trigger the load itself, and true for sort
        // taps and theme picks that should reload right away.
        if(_isDataCom) {
            goodsListDataInit();
        }
    }
    //endregion

    //region [:::: 상품 Grid 구성 테마 Adapter View ::::]
    private class Holder {
        ImageView productImg;
        ImageView recomImg;
        ImageView hotImg;
        TextView companyNm;
        TextView productNm;
        TextView price;
        LinearLayout discountLy;
        TextView discountTxt;
    }

    /**
     * Item count and items come from the outer arrGoods, so the view reflects that list on every
     * notifyDataSetChanged without copying it into the ArrayAdapter.
     */
    private class GoodsAdapter extends ArrayAdapter<GoodsInfo> {

        public GoodsAdapter() {
            super(getActivity(), R.layout.tab_gift_fragment_grid_item);
        }

        @Override
        public int getCount() {
            return arrGoods.size();
        }

        @Override
        public GoodsInfo getItem(int position) {
            return arrGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled cells keep their looked-up child views in a Holder tag, so findViewById
            // runs only when a cell is first inflated.
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.tab_gift_fragment_grid_item, null);
                holder = new Holder();
                holder.productImg = convertView.findViewById(R.id.productImg);
                holder.companyNm = convertView.findViewById(R.id.companyNm);
                holder.productNm = convertView.findViewById(R.id.productNm);
                holder.price = convertView.findViewById(R.id.price);
                holder.discountLy = convertView.findViewById(R.id.discountLy);
                holder.discountTxt = convertView.findViewById(R.id.discountTxt);

                holder.recomImg = convertView.findViewById(R.id.recomImg);
                holder.hotImg = convertView.findViewById(R.id.hotImg);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ImageView productImg = holder.productImg;
            ImageView recomImg = holder.recomImg;
            ImageView hotImg = holder.hotImg;
            TextView companyNm = holder.companyNm;
            TextView productNm = holder.productNm;
            TextView price = holder.price;
            LinearLayout discountLy = holder.discountLy;
            TextView discountTxt = holder.discountTxt;

            Glide.with(getActivity())
                    .load( arrGoods.get(position).thumbNail )
                    .placeholder( R.drawable.gift_listno )
                    .into(productImg);

            companyNm.setText(arrGoods.get(position).name);

            productNm.requestFocus();
            productNm.setSelected(true);
            productNm.setText(arrGoods.get(position).goodsNm);
            // price must be an integer string, because it is parsed before being formatted into
            // the gift_pay string resource.
            price.setText( getString(R.string.gift_pay, Integer.parseInt(arrGoods.get(position).price)) );

            // An empty discount hides the badge without parsing it. A positive value such as "15"
            // shows the badge with that text, and "0" hides it.
            if (!TextUtils.isEmpty(arrGoods.get(position).disCount) && Integer.parseInt(arrGoods.get(position).disCount) > 0) {
                discountLy.setVisibility(View.VISIBLE);
                discountTxt.setText(arrGoods.get(position).disCount);
            } else {
                discountLy.setVisibility(View.GONE);
            }

            String reommendYn = arrGoods.get(position).recomYn;
            String hotYn = arrGoods.get(position).popularYn;
            // A recommended item shows only the recommended badge, even if it is also popular. The
            // hot badge appears only when recomYn is not "Y".
            if (reommendYn != null && !reommendYn.isEmpty() && reommendYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.VISIBLE);
                hotImg.setVisibility(View.GONE);
            } else if (hotYn != null && !hotYn.isEmpty() && hotYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.VISIBLE);
            } else {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Backs one pager page's 2 by 2 grid with up to four themes. It highlights the selected theme
     * and handles taps on a theme.
     */
    private class GridThemeAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> arrTheme;

        public GridThemeAdapter(ArrayList<HashMap<String, String>> _arrTheme) {
            arrTheme = _arrTheme;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.theme_grid_list_item, null);
            }

            RelativeLayout itemLy = convertView.findViewById(R.id.itemLy);
            ImageView themeImg = convertView.findViewById(R.id.themeImg);
            TextView themeTitle = convertView.findViewById(R.id.themeTitle);

            Glide.with(getActivity())
                    .load( arrTheme.get(position).get("thumbnail") )
                    .placeholder( R.drawable.gift_listno )
                    .into(themeImg);

            themeTitle.setText(arrTheme.get(position).get("name"));
            // With a theme chosen, its title is colored by idx match on any page. With none
            // chosen, only the first cell of pager page 0 is highlighted, which matches the first
            // theme being the default.
            if(!TextUtils.isEmpty(themeIdx)) {
                if(arrTheme.get(position).get("idx").equals(themeIdx)) {
                    themeTitle.setTextColor(Color.parseColor("#46B9C4"));
                } else {
                    themeTitle.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                if(position == 0 && themePager.getCurrentItem() == 0) {
                    themeTitle.setTextColor(Color.parseColor("#46B9C4"));
                } else {
                    themeTitle.setTextColor(Color.parseColor("#333333"));
                }
            }

            // Taps are taken on itemLy inside the cell, not through the grid's item listener,
            // which PageThemeAdapter leaves empty.
            itemLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    themeIdx = arrTheme.get(position).get("idx");
                    // Rebuilds all pager pages so the highlight moves to the tapped theme.
                    mPageAdapter.notifyDataSetChanged();

                    // A theme pick resets the sort to sales count and reloads from page 1 with the
                    // new themeIdx.
                    setSortLayoutBackground(SortType.SalesCnt, true);
                }
            });

            return convertView;
        }
    }

    /**
     * Splits arrThemeInfo into pages of PAGE_ITEM_COLUMN_SIZE themes, each shown as a two-column
     * GridView.
     */
    private class PageThemeAdapter extends PagerAdapter {
        private ArrayList<HashMap<String, String>> arrTheme;

        public PageThemeAdapter(ArrayList<HashMap<String, String>> _arrTheme) {
            arrTheme = _arrTheme;
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last page still counts. For example, 7 themes give ceil(7 /
            // 4) = 2 pages, and 0 themes give 0 pages.
            return (int) Math.ceil( (double) arrTheme.size() / PAGE_ITEM_COLUMN_SIZE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View gridPageView = getActivity().getLayoutInflater().inflate(R.layout.pager_grid_adapter_layout, null);

            // First theme index on this page. On page 1 the loop takes indices 4 to 7 and skips
            // any past the end, so 7 themes leave 3 on that page.
            int viewpagerItemNumber = position*PAGE_ITEM_COLUMN_SIZE;

            ArrayList<HashMap<String, String>> arrTotalData = new ArrayList<>();
            for(int i=viewpagerItemNumber; i<viewpagerItemNumber+PAGE_ITEM_COLUMN_SIZE; i++) {
                if(i < arrTheme.size()) {
                    arrTotalData.add(arrTheme.get(i));
                }
            }


            GridView gridView = gridPageView.findViewById(R.id.gridView);
            gridView.setAdapter(new GridThemeAdapter(arrTotalData));
            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            container.addView(gridPageView, 0);
            return gridPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and
            // re-instantiate all pages, which is how new data and highlight changes reach the page
            // grids.
            return POSITION_NONE;
        }
    }
    //endregion

    //region [:::: 브랜드 List 처리 ::::]
    private class BrandAdapter extends BaseAdapter {

        /**
         * Each map is expected to have "name", "cnt" and "newYn" keys. A row reads as name (cnt),
         * for example "name (12)", and shows the new-brand marker when newYn is "Y" in any case.
         */
        private ArrayList<HashMap<String, String>> arrTotalBrand;

        public BrandAdapter(ArrayList<HashMap<String, String>> _arrTotalBrand) {
            arrTotalBrand = _arrTotalBrand;
        }

        @Override
        public int getCount() {
            return arrTotalBrand.size();
        }

        @Override
        public Object getItem(int position) {
            return arrTotalBrand.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.tab_gift_total_brand_list_item, null);
            }

            TextView brandNm = convertView.findViewById(R.id.brandNm);
            TextView newCompany = convertView.findViewById(R.id.newComPany);

            brandNm.setText(arrTotalBrand.get(position).get("name") + " (" + arrTotalBrand.get(position).get("cnt") + ")");

            String hotYn = arrTotalBrand.get(position).get("newYn");
            if (hotYn != null && !hotYn.isEmpty() && hotYn.equalsIgnoreCase("Y")) {
                newCompany.setVisibility(View.VISIBLE);
            } else {
                newCompany.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    //endregion

}
