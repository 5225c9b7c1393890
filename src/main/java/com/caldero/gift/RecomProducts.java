/*
 * Shows one recommended gift category as a swipeable banner pager above a two-column product grid,
 * with four sort tabs in the grid header. The category id arrives as the "idx" intent extra and is
 * stored in the idx field, which both network requests read. getRecommedProductsInfo loads the
 * banner list once into arrRecom, moves the pager to the page whose idx matches, then calls
 * giftListDataInit to fetch that category's goods into arrGoods. Swiping the pager or tapping a
 * sort tab goes through setSortLayoutBackground, which records the sort type and reloads the grid.
 * The two inner adapters draw straight from arrRecom and arrGoods, so those lists must be changed
 * on the main thread and followed by notifyDataSetChanged.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.GoodsInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.HeaderGridView;
import com.caldero.library.Library;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecomProducts extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Id of the category being shown. It is seeded from the intent, replaced by the selected
     * banner's idx on each page change, and sent as the category in the goods request.
     */
    private String idx = "";

    private ViewPager mViewPager;
    private Button preRecomBtn;
    private Button nextRecomBtn ;

    private LinearLayout sortLy;
    private TextView popularSortTxt;
    private TextView latestSortTxt ;
    private TextView lowPriceSrotTxt ;
    private TextView highPriceSortTxt ;
    private LinearLayout progressLy;

    /**
     * giftListDataInit sends name() of the chosen constant as the sort parameter, so renaming a
     * constant changes the text the server receives.
     */
    public enum SortType {SalesCnt, RegDtm, priceASC, priceDESC};
    /**
     * Current sort order. It starts as SalesCnt in onCreate and is only changed by
     * setSortLayoutBackground.
     */
    private SortType mSortType;

    private RecomAdapter rAdapter;


    private GoodsAdapter pAdapter;
    /**
     * Backing list for GoodsAdapter. ArrayAdapter's own list stays empty because the adapter
     * overrides getCount and getItem to read this one.
     */
    private final ArrayList<GoodsInfo> arrGoods = new ArrayList<>();
    /**
     * One map per banner, with string keys "idx" and "thumbnail". It is filled once from the
     * server and read by RecomAdapter and the page listener.
     */
    private final ArrayList<HashMap<String, String>> arrRecom = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recom_products_layout);
        // Registers this screen with the application under the GIFT group alongside the other gift
        // activities.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        Intent intent = getIntent();
        idx = intent.getStringExtra("idx");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.gift_title));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));
        }

        // The header holds the pager, the prev/next buttons and the sort bar. It is inflated
        // without a parent and added to the grid below, so it scrolls with the products.
        View header = getLayoutInflater().inflate(R.layout.recom_products_header_layout, null);

        mViewPager = header.findViewById(R.id.mViewPager);
        preRecomBtn = header.findViewById(R.id.preRecomBtn);
        nextRecomBtn = header.findViewById(R.id.nextRecomBtn);

        sortLy = header.findViewById(R.id.sortLy);
        popularSortTxt = header.findViewById(R.id.popularSortTxt);
        latestSortTxt = header.findViewById(R.id.latestSortTxt);
        lowPriceSrotTxt = header.findViewById(R.id.lowPriceSrotTxt);
        highPriceSortTxt = header.findViewById(R.id.highPriceSortTxt);

        rAdapter = new RecomAdapter();
        mViewPager.setAdapter(rAdapter);

        progressLy = findViewById(R.id.progressLy);
        HeaderGridView lView = findViewById(R.id.recomList);
        // The header must be added before setAdapter so the grid counts its row ahead of the
        // products. onItemClick relies on that offset.
        lView.addHeaderView(header);
        pAdapter = new GoodsAdapter();
        lView.setAdapter(pAdapter);

        mSortType = SortType.SalesCnt;

        lView.setOnItemClickListener( this );
        preRecomBtn.setOnClickListener( this );
        nextRecomBtn.setOnClickListener( this );
        popularSortTxt.setOnClickListener( this );
        latestSortTxt.setOnClickListener( this );
        lowPriceSrotTxt.setOnClickListener( this );
        highPriceSortTxt.setOnClickListener( this );

        // Only onPageSelected does work. It runs when the pager lands on a new page, whether from
        // a swipe or from setCurrentItem.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides prev on the first page and next on the last page. With a single banner,
                // position 0 is also the last, so both buttons are hidden.
                if(position == 0) {
                    preRecomBtn.setVisibility(View.GONE);
                    if(position == mViewPager.getAdapter().getCount() - 1) {
                        nextRecomBtn.setVisibility(View.GONE);
                    } else {
                        nextRecomBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(position == mViewPager.getAdapter().getCount() - 1) {
                        preRecomBtn.setVisibility(View.VISIBLE);
                        nextRecomBtn.setVisibility(View.GONE);
                    } else {
                        preRecomBtn.setVisibility(View.VISIBLE);
                        nextRecomBtn.setVisibility(View.VISIBLE);
                    }
                }

                // Switching banners switches category, and the sort is reset to popular.
                // setSortLayoutBackground then reloads the grid for the new idx.
                idx = arrRecom.get(position).get("idx");
                setSortLayoutBackground(SortType.SalesCnt);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getRecommedProductsInfo();
    }

    /**
     * Has two paths. If banners are already cached, it only reselects the matching page and
     * reloads the goods. Otherwise it fetches the banner list first and does the same work in the
     * success callback.
     */
    private void getRecommedProductsInfo() {
        progressLy.setVisibility(View.VISIBLE);
        if(arrRecom.size() != 0) {
            for(int i = 0; i < arrRecom.size(); i++) {
                // Compares ids as integers, so "07" matches "7". idx must parse as a number here,
                // because this branch has no try block around parseInt.
                if(Integer.parseInt(idx) == Integer.parseInt(arrRecom.get(i).get("idx"))) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
            giftListDataInit();
        } else {
            RetrofitController.INSTANCE.getRecomCategoryInfoListInfo(new RetrofitController.RetrofitCallback<String>() {

                @Override
                public void onSuccess(String jsonData) {
                    if (!TextUtils.isEmpty(jsonData)) {
                        try {

                            // Entries go into a local list first. A JSONException on any item, for
                            // example a missing "thumbnail" key, then leaves arrRecom empty rather
                            // than half filled.
                            ArrayList<HashMap<String, String>> list = new ArrayList<>();

                            JSONArray ja = new JSONArray( jsonData );
                            for( int n = 0; n < ja.length(); ++n ) {
                                JSONObject jo = ja.getJSONObject( n );
                                HashMap<String, String> map = new HashMap<>();
                                map.put( "idx", jo.getString( "idx" ) );
                                map.put( "thumbnail", jo.getString( "thumbnail" ) );
                                list.add( map );
                            }

                            // An empty array adds no banners and requests no goods, so the pager
                            // and grid stay empty.
                            if(list.size() > 0) {
                                arrRecom.addAll(list);
                                // The pager must learn the new count before setCurrentItem.
                                // Otherwise the target index would be clamped to an empty adapter.
                                rAdapter.notifyDataSetChanged();

                                for(int i = 0; i < arrRecom.size(); i++) {
                                    if(Integer.parseInt(idx) == Integer.parseInt(arrRecom.get(i).get("idx"))) {
                                        mViewPager.setCurrentItem(i);
                                        break;
                                    }
                                }

                                giftListDataInit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressLy.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    Log.e("getRecomListInfo", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getRecomListInfo", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * Fetches goods for the current idx and mSortType and replaces the grid contents. The spinner
     * is shown first and hidden on every callback path, and also when idx is empty and no request
     * is made.
     */
    private void giftListDataInit() {
        progressLy.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(idx)) {
            RetrofitController.INSTANCE.getRecomGoodsList(idx, mSortType.name(), new RetrofitController.RetrofitCallback<String>() {

                @Override
                public void onSuccess(String jsonData) {
                    // GiftControl parses the raw JSON into GoodsInfo objects and reports them,
                    // with a total count, through resultCompleted. The count is not used here.
                    GiftControl.ShareInstance().setJsonGoodsInfos(jsonData, new GiftControl.ResultGoodsInfosCallback() {
                        @Override
                        public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {
                            // A null result keeps the previous goods on screen. A non-null one,
                            // even if empty, clears and replaces them.
                            if (_arrInfos != null) {
                                arrGoods.clear();
                                arrGoods.addAll(_arrInfos);
                                pAdapter.notifyDataSetChanged();
                            }

                            progressLy.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailure(int code) {
                    Log.e("getRecomGoodsList", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getRecomGoodsList", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                }

            });
        } else {
            progressLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preRecomBtn) {
            // Moves the pager by one page. The resulting onPageSelected updates the buttons, idx
            // and the grid.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.nextRecomBtn) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else if (v.getId() == R.id.popularSortTxt) {
            // Each sort tab maps to one SortType. Tapping the tab that is already active still
            // triggers a reload.
            setSortLayoutBackground(SortType.SalesCnt);
        } else if (v.getId() == R.id.latestSortTxt) {
            setSortLayoutBackground(SortType.RegDtm);
        } else if (v.getId() == R.id.lowPriceSrotTxt) {
            setSortLayoutBackground(SortType.priceASC);
        } else if (v.getId() == R.id.highPriceSortTxt) {
            setSortLayoutBackground(SortType.priceDESC);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsDetailView.class);
        // the header row takes the first grid positions
        intent.putExtra("goods", arrGoods.get(position - 2));
        startActivity(intent);
    }

    /**
     * Stores the sort type, then restyles the four tabs. The chosen tab gets the highlight
     * background and the "on" text color, and the other three become transparent with the "off"
     * color. It always ends by reloading the goods, so callers use it to both change the sort and
     * refresh.
     */
    public void setSortLayoutBackground(SortType _type) {
        mSortType = _type;
        if(_type==SortType.SalesCnt) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_list_sort_button_bg));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_on_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));

        } else if(_type==SortType.RegDtm) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_list_sort_button_bg));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_on_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));

        } else if(_type==SortType.priceASC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_list_sort_button_bg));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_on_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));

        } else if(_type==SortType.priceDESC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.gift_list_sort_button_bg));

            popularSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this, R.color.gift_sub_tab_select_on_color));

        }

        // Runs for every type, including a repeat of the current one. This makes the method a
        // refresh as well as a style change.
        giftListDataInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home just closes this screen. The gift home item closes the existing GiftTabActivity if
        // the static reference is set, starts a new one, then closes this screen, so only one gift
        // tab screen stays open.
        if( item.getItemId() == android.R.id.home ) {
            finish();
        } else if(item.getItemId() == R.id.gift_home_menu) {
            if(GiftTabActivity.giftActivity != null) {
                GiftTabActivity.giftActivity.finish();
            }
            startActivity(new Intent(this, GiftTabActivity.class));
            finish();
        }
        // The superclass still receives the item after this class has handled it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the gift menu and pins its home item as an always-visible action.
        getMenuInflater().inflate(R.menu.gift_back_home_menu, menu);
        MenuItem recent = menu.findItem(R.id.gift_home_menu);
        recent.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        recent.setVisible(true);
        return true;
    }

    /**
     * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    private class Holder {
        ImageView productImg;
        TextView companyNm;
        TextView productNm;
        TextView price;
        LinearLayout discountLy;
        TextView discountTxt;
        ImageView recomImg;
        ImageView hotImg;
    }

    /**
     * Grid adapter over arrGoods. It overrides count and item lookup instead of using
     * ArrayAdapter's own storage, so adding items through ArrayAdapter's add methods would not
     * show up.
     */
    private class GoodsAdapter extends ArrayAdapter<GoodsInfo> {

        public GoodsAdapter() {
            super(RecomProducts.this, R.layout.tab_gift_fragment_grid_item);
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

            // A new cell is inflated only when no recycled view is offered. A recycled cell reuses
            // the Holder stored in its tag.
            if( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = inflater.inflate(R.layout.tab_gift_fragment_grid_item, null);

                holder = new Holder();
                holder.productImg = convertView.findViewById(R.id.productImg);
                holder.companyNm = convertView.findViewById(R.id.companyNm);
                holder.productNm = convertView.findViewById(R.id.productNm);
                holder.price = convertView.findViewById(R.id.price);
                holder.discountLy = convertView.findViewById(R.id.discountLy);
                holder.discountTxt = convertView.findViewById(R.id.discountTxt);
                holder.hotImg = convertView.findViewById(R.id.hotImg);
                holder.recomImg = convertView.findViewById(R.id.recomImg);

                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            final ImageView productImg = holder.productImg;
            final TextView companyNm = holder.companyNm;
            final TextView productNm = holder.productNm;
            final TextView price = holder.price;
            final LinearLayout discountLy = holder.discountLy;
            final TextView discountTxt = holder.discountTxt;
            final ImageView recomImg = holder.recomImg;
            final ImageView hotImg = holder.hotImg;

            // The placeholder shows until the thumbnail loads, so a recycled cell does not keep
            // showing the previous product's image.
            Glide.with(RecomProducts.this)
                    .load(arrGoods.get(position).thumbNail)
                    .placeholder(R.drawable.gift_listno)
                    .into(productImg);
            companyNm.setText(arrGoods.get(position).name);
            productNm.requestFocus();
            productNm.setSelected(true);
            productNm.setText(arrGoods.get(position).goodsNm);
            // price must be an integer string. It is printed with grouping separators, so "12000"
            // is shown as "12,000원".
            price.setText(String.format("%,d", Integer.parseInt(arrGoods.get(position).price)) + "원");

            // The discount badge shows only for a non-empty value above zero. "0" and "" both hide
            // it, and each branch sets visibility because cells are recycled.
            if(!TextUtils.isEmpty(arrGoods.get(position).disCount) && Integer.parseInt(arrGoods.get(position).disCount) > 0) {
                discountLy.setVisibility(View.VISIBLE);
                discountTxt.setText(arrGoods.get(position).disCount);
            } else {
                discountLy.setVisibility(View.GONE);
            }

            String recomYN = arrGoods.get(position).recomYn;
            String popularYN = arrGoods.get(position).popularYn;
            // Recommended takes priority over popular. An item flagged "Y" for both shows only the
            // recommended badge, and an item with neither flag shows no badge.
            if(recomYN != null && !recomYN.isEmpty() && recomYN.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.VISIBLE);
                hotImg.setVisibility(View.GONE);
            } else if(popularYN != null && !popularYN.isEmpty() && popularYN.equalsIgnoreCase("Y")) {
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
     * Banner pager adapter. It builds one ImageView per arrRecom entry on demand and returns that
     * view as the page key.
     */
    private class RecomAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return arrRecom.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // Glide's single-size override requests the image at display width for both
            // dimensions. FIT_XY with adjusted bounds then stretches it to fill the page.
            int displayWidth = Library.getDisplayWidth(RecomProducts.this);
            ImageView v = new ImageView(RecomProducts.this);
            v.setAdjustViewBounds(true);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(RecomProducts.this)
                    .load(arrRecom.get(position).get("thumbnail"))
                    .override(displayWidth)
                    .into(v);

            // The page is added to the container here. The matching removeView in destroyItem
            // keeps off-screen pages from piling up.
            container.addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Identity check, which works because instantiateItem returns the view itself as the
            // page key.
            return v == o ;
        }
    }
}
