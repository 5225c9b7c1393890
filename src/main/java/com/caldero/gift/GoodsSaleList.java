/*
 * Shows a paged grid of discounted goods below a header row of four sort tabs, loading 20 items
 * per page through RetrofitController. onCreate wires the header, adapter and listeners and then
 * loads page 1. The scroll listener loads the next page when scrolling stops at the bottom. A sort
 * tab click resets paging through setSortLayoutBackground and reloads. Each request records
 * sortGen and pageNo, so its callbacks can drop themselves when the sort has changed, replace or
 * append to arrGoods, or undo the page bump; GoodsSaleAdapter renders arrGoods directly, and a tap
 * opens GoodsDetailView.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.GoodsInfo;
import com.caldero.library.GiftControl;
import com.caldero.library.HeaderGridView;
import com.caldero.library.Library;

import java.util.ArrayList;

public class GoodsSaleList extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list shared by the adapter, the scroll check and item clicks. It is cleared only
     * when a page-1 response with items arrives, so the old list stays visible while a new sort
     * loads.
     */
    private final ArrayList<GoodsInfo> arrGoods = new ArrayList<GoodsInfo>();

    /**
     * Current sort; its enum constant name is sent as the sort parameter of every request.
     */
    private SortType mSortType;

    private TextView popularSortTxt;
    private TextView latestSortTxt;
    private TextView lowPriceSrotTxt;
    private TextView highPriceSortTxt;

    private GoodsSaleAdapter gsAdapter;

    private LinearLayout progressLy;

    /**
     * 1-based page number of the latest request; each page asks for 20 items.
     */
    private int pageNo = 1;
    /**
     * Set once a page returns fewer than 20 items; it blocks further bottom loads until a sort
     * change resets it.
     */
    private Boolean isEndData = false;
    /**
     * Recomputed on every onScroll callback; true only while the last visible position is the last
     * goods item.
     */
    private Boolean isBottomPos = false;
    /**
     * Bumped on every sort change so responses of requests made under an earlier sort are ignored.
     */
    private int sortGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_sale_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("할인 ∙ 행사 상품보기");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(GoodsSaleList.this,  R.drawable.bg_gift_actionbar));

        HeaderGridView saleGoodsList = findViewById(R.id.saleGoodsList);

        progressLy = findViewById(R.id.progressLy);
        // Starts with the popularity sort, so tapping popularSortTxt first does nothing in
        // onClick.
        mSortType = SortType.SalesCnt;

        View headerView = getLayoutInflater().inflate(R.layout.tab_gift_fragment_grid_header, null);

        popularSortTxt = headerView.findViewById(R.id.popularSortTxt);
        latestSortTxt = headerView.findViewById(R.id.latestSortTxt);
        lowPriceSrotTxt = headerView.findViewById(R.id.lowPriceSrotTxt);
        highPriceSortTxt = headerView.findViewById(R.id.highPriceSortTxt);

        saleGoodsList.addHeaderView(headerView);

        gsAdapter = new GoodsSaleAdapter();

        saleGoodsList.setAdapter(gsAdapter);

        popularSortTxt.setOnClickListener(this);
        latestSortTxt.setOnClickListener(this);
        lowPriceSrotTxt.setOnClickListener(this);
        highPriceSortTxt.setOnClickListener(this);
        saleGoodsList.setOnItemClickListener(this);

        saleGoodsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading happens only once scrolling stops, so one fling triggers at most one
                // request rather than one per onScroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isEndData && isBottomPos) {
                        // pageNo is bumped before the request and rolled back if that request
                        // fails, so a failed page is requested again on the next load.
                        pageNo++;
                        setGoodsListData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem also counts the header's two positions, so with 20 goods the bottom is
                // reached when lastItem is 22 (22 - 2 == 20).
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem - 2 == arrGoods.size()) {
                    isBottomPos = true;
                } else {
                    isBottomPos = false;
                }
            }
        });

        // Initial load of page 1 under the default sort.
        setGoodsListData();
    }

    /**
     * Requests page pageNo of 20 items for mSortType and keeps the spinner visible until a
     * callback for the current sort arrives.
     */
    private void setGoodsListData() {

        progressLy.setVisibility(View.VISIBLE);
        // Snapshots of the sort generation and page this request belongs to. The callbacks compare
        // them with the fields, which may have changed by the time the response arrives.
        final int reqGen = sortGen;
        final int reqPage = pageNo;
        RetrofitController.INSTANCE.getSaleGoodsList(pageNo, 20, mSortType.name(), new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {

                if (reqGen != sortGen) {
                    // A stale response returns without hiding the spinner, leaving that to the
                    // request made under the new sort.
                    return;
                }
                // The spinner is hidden on success, and on failure or error in onPageFailed.
                progressLy.setVisibility(View.GONE);

                GiftControl.ShareInstance().setJsonGoodsInfos(data, new GiftControl.ResultGoodsInfosCallback() {
                    @Override
                    public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {

                        // The generation is checked again inside the parse callback. An empty
                        // result leaves arrGoods and isEndData untouched.
                        if (reqGen == sortGen && _arrInfos.size() > 0) {

                            // Page 1 replaces the list, for example after a sort change; later
                            // pages append to it.
                            if (reqPage == 1) {
                                arrGoods.clear();
                            }

                            arrGoods.addAll(_arrInfos);
                            // A short page marks the end: 45 items arrive as 20, 20 and 5, so page
                            // 3 sets isEndData.
                            if (_arrInfos.size() < 20) {
                                isEndData = true;
                            }

                            // The adapter reads arrGoods directly, so this redraws the grid with
                            // the new items.
                            gsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getSaleGoodsList", "fail code:" + code);
                onPageFailed(reqGen, reqPage);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getSaleGoodsList", "error:" + t);
                onPageFailed(reqGen, reqPage);
            }
        });
    }

    /**
     * Undoes the scroll listener's page bump for the current sort. For example, if page 3 fails
     * while pageNo is 3, pageNo drops to 2 and the next idle stop at the bottom requests page 3
     * again. Page 1 is never decremented, and nothing is rolled back if pageNo has moved since the
     * request.
     */
    private void onPageFailed(int _reqGen, int _reqPage) {
        if (_reqGen != sortGen) {
            return;
        }
        progressLy.setVisibility(View.GONE);
        if (_reqPage > 1 && pageNo == _reqPage) {
            pageNo--;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab applies its sort only when that sort isn't already active, so repeated taps
        // neither reset paging nor refetch page 1.
        switch (v.getId()) {
            case R.id.highPriceSortTxt:
                if (mSortType != SortType.priceDESC) {
                    setSortLayoutBackground(SortType.priceDESC);
                }
                break;
            case R.id.latestSortTxt:
                if (mSortType != SortType.RegDtm) {
                    setSortLayoutBackground(SortType.RegDtm);
                }
                break;
            case R.id.lowPriceSrotTxt:
                if (mSortType != SortType.priceASC) {
                    setSortLayoutBackground(SortType.priceASC);
                }
                break;
            case R.id.popularSortTxt:
                if (mSortType != SortType.SalesCnt) {
                    setSortLayoutBackground(SortType.SalesCnt);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first two positions belong to the header row
        if (position < 2) return;

        Intent intent = new Intent(GoodsSaleList.this, GoodsDetailView.class);
        // Subtracting the header offset maps position 2 to arrGoods index 0.
        intent.putExtra("goods", arrGoods.get(position-2));
        startActivity(intent);
    }

    /**
     * Resets paging, clears isEndData and bumps sortGen before reloading, so responses still in
     * flight for the old sort are dropped and the next page-1 response replaces the list. The four
     * branches differ only in which tab gets the selected background and the on color.
     */
    public void setSortLayoutBackground(SortType _type) {
        pageNo = 1;
        sortGen++;
        isEndData = false;
        mSortType = _type;
        if (_type == SortType.SalesCnt) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.gift_list_sort_button_bg));
            latestSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            popularSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_on_color));
            latestSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
        } else if (_type == SortType.RegDtm) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.gift_list_sort_button_bg));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            popularSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_on_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
        } else if (_type == SortType.priceASC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.gift_list_sort_button_bg));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            popularSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_on_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
        } else if (_type == SortType.priceDESC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(GoodsSaleList.this, R.drawable.gift_list_sort_button_bg));
            popularSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(GoodsSaleList.this, R.color.gift_sub_tab_select_on_color));
        }

        // Fetches page 1 under the new sort.
        setGoodsListData();
    }

    /**
     * Constant names go to the server unchanged through name(), so renaming one changes the value
     * sent.
     */
    public enum SortType {
        SalesCnt,// 인기순
        RegDtm,// 신상품순
        priceASC,
        priceDESC
    }

    /**
     * Child views of one grid cell, kept in the cell's tag so a recycled cell skips the
     * findViewById lookups.
     */
    private class Holder{
        ImageView productImg;
        ImageView recomImg;
        ImageView hotImg;

        TextView companyNm; // 브랜드명
        TextView productNm; // 제품명
        TextView price;     // 가격

        LinearLayout discountLy;    // 할인부문
        TextView discountTxt;   // 할인율
    }

    /**
     * Count and items come from arrGoods, not from ArrayAdapter's own list, so changing arrGoods
     * and then calling notifyDataSetChanged refreshes the grid.
     */
    private class GoodsSaleAdapter extends ArrayAdapter<GoodsInfo> {
        public GoodsSaleAdapter() {
            super(GoodsSaleList.this, R.layout.tab_gift_fragment_grid_item);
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
            // A null convertView means a new cell, which is inflated and gets its holder cached;
            // otherwise the recycled cell's holder is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.tab_gift_fragment_grid_item, null);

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
            }
            else {
                holder = (Holder) convertView.getTag();
            }

            ImageView productImg = holder.productImg;
            ImageView recomImg = holder.recomImg;
            ImageView hotImg = holder.hotImg;

            TextView companyNm = holder.companyNm;
            TextView productNm = holder.productNm;
            TextView price = holder.price;

            LinearLayout discontLy = holder.discountLy;
            TextView discountTxt = holder.discountTxt;

            // Glide shows gift_listno until the thumbnail arrives, replacing whatever image a
            // recycled cell still showed.
            Glide.with(GoodsSaleList.this)
                    .load(arrGoods.get(position).thumbNail)
                    .placeholder(R.drawable.gift_listno)
                    .into(productImg);

            companyNm.setText(arrGoods.get(position).name);
            productNm.requestFocus();
            productNm.setSelected(true);
            productNm.setText(arrGoods.get(position).goodsNm);
            // price must be a decimal integer string, because parseInt throws otherwise; for
            // example, "12000" is shown as "12,000원".
            price.setText(String.format("%,d", Integer.parseInt(arrGoods.get(position).price)) + "원");

            // The discount box appears only for a non-empty discount above zero, so "" and "0"
            // hide it; the else branch hides it again in recycled cells.
            if (!TextUtils.isEmpty(arrGoods.get(position).disCount) && Integer.parseInt(arrGoods.get(position).disCount) > 0) {
                discontLy.setVisibility(View.VISIBLE);
                discountTxt.setText(arrGoods.get(position).disCount);
            }
            else {
                discontLy.setVisibility(View.GONE);
            }

            String recomYn = arrGoods.get(position).recomYn;
            String popularYn = arrGoods.get(position).popularYn;

            // At most one badge is shown: the recommendation badge wins when both flags are "Y"
            // (in any case). Both are hidden otherwise, so recycled cells lose stale badges.
            if (recomYn != null && !recomYn.isEmpty() && recomYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.VISIBLE);
                hotImg.setVisibility(View.GONE);
            }
            else if (popularYn != null && !popularYn.isEmpty() && popularYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.VISIBLE);
            }
            else {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
