/*
 * Runs a paged product search screen: the search box, result count and sort labels sit in a header
 * row of a grid, and the matching goods fill the grid below it. A search from the button, the
 * keyboard's search action or a text passed in the launching intent resets the paging state and
 * asks RetrofitController.getGoodsList for page 1. GiftControl parses the returned JSON and passes
 * the goods back in a callback, which merges them into arrSearchGoods and refreshes the adapter.
 * When the grid stops scrolling at its bottom, the next page is requested. A generation counter
 * makes responses from superseded searches be ignored.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

/**
 * One instance handles clicks from the search button, the four sort labels and the grid items.
 */
public class GiftSearchActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText searchEdit;
    private GiftSearchAdapter adapter;
    private LinearLayout firstSearchLy, notItemLy, progressLy, resultLy, sortLy;
    private TextView searchResultTxt, searchResultCnt, latestSortTxt, popularSortTxt, lowPriceSrotTxt, highPriceSortTxt;

    /**
     * Its name() is sent as the sort parameter of every request. It starts as SalesCnt and only
     * searchGoodsSort changes it.
     */
    public SortPriceType currentPriceType;

    /**
     * The adapter reads this list directly, so it must be refreshed with notifyDataSetChanged
     * after every change. Page 1 replaces the list object and later pages append to it.
     */
    private ArrayList<GoodsInfo> arrSearchGoods = new ArrayList<>();

    /**
     * pageNo is 1-based and rowCnt is the page size; a page shorter than rowCnt means there is no
     * more data. totalListCnt holds the server's total, not the loaded count.
     */
    private int pageNo = 1, rowCnt = 20, totalListCnt = 0;
    /**
     * Incremented by each new search. Each request captures the value at send time, and callbacks
     * whose captured value no longer matches return without touching state.
     */
    private int searchGen = 0;
    /**
     * isEndData stops further paging once a short page arrives. isBottomPos is recomputed on every
     * scroll event and read when scrolling stops.
     */
    public Boolean isEndData = false, isBottomPos = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_search_layout);

        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);

        // A non-empty value here triggers an automatic search at the end of onCreate.
        String schText = getIntent().getStringExtra("schTxt");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(getString(R.string.gift_title));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.bg_gift_actionbar));
        }

        HeaderGridView searchListView = (HeaderGridView) findViewById(R.id.giftList);
        firstSearchLy = (LinearLayout)findViewById(R.id.firstSearchLy);
        notItemLy = (LinearLayout)findViewById(R.id.notItemLy);
        progressLy = (LinearLayout)findViewById(R.id.progressLy);

        // Inflated without a parent and added as a grid header, so the search controls scroll
        // together with the results.
        View header = LayoutInflater.from(this).inflate(R.layout.tab_gift_search_grid_header, null, false);
        searchEdit = (EditText)header.findViewById(R.id.searchEdit);
        ImageView searchBtn = (ImageView)header.findViewById(R.id.searchBtn);

        resultLy = (LinearLayout)header.findViewById(R.id.resultLy);
        searchResultTxt = (TextView)header.findViewById(R.id.searchResultTxt);
        searchResultCnt = (TextView)header.findViewById(R.id.searchResultCnt);

        popularSortTxt = (TextView)header.findViewById(R.id.popularSortTxt);
        latestSortTxt = (TextView)header.findViewById(R.id.latestSortTxt);
        lowPriceSrotTxt = (TextView)header.findViewById(R.id.lowPriceSrotTxt);
        highPriceSortTxt = (TextView)header.findViewById(R.id.highPriceSortTxt);

        sortLy = (LinearLayout)header.findViewById(R.id.sortLy);

        searchListView.addHeaderView(header);
        searchListView.setAdapter(adapter = new GiftSearchAdapter());

        // Matches the popular label. Its initial highlight comes from the layout, since
        // searchGoodsSort has not run yet.
        currentPriceType = SortPriceType.SalesCnt;

        searchListView.setOnItemClickListener(this);
        searchBtn.setOnClickListener(this);

        popularSortTxt.setOnClickListener(this);
        latestSortTxt.setOnClickListener(this);
        lowPriceSrotTxt.setOnClickListener(this);
        highPriceSortTxt.setOnClickListener(this);


        // The keyboard search action follows the same path as the search button: non-empty text
        // restarts from page 1, and empty text shows a toast. Returning false for other actions
        // leaves them to the default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                            initSearDataFlag();

                            searchGiftDataList(searchEdit.getText().toString());
                        } else {
                            Toast.makeText(GiftSearchActivity.this, getString(R.string.gift_enter_product_name_to_search), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });

        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is triggered only when scrolling comes to rest, not on each scroll event.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isEndData && isBottomPos) {
                        pageNo++;

                        searchGiftDataList(searchEdit.getText().toString());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The offset of 2 is the same one onItemClick subtracts for the positions ahead of
                // the goods. With 20 goods loaded, the bottom is reached when firstVisibleItem
                // plus visibleItemCount equals 22. The test is exact equality, so any other sum
                // counts as not at the bottom.
                if(firstVisibleItem + visibleItemCount - 2 == arrSearchGoods.size()){
                    isBottomPos = true;
                }else{
                    isBottomPos = false;
                }
            }
        });

        // The text is set first, because the button path reads it from the EditText.
        if (!TextUtils.isEmpty(schText)) {
            searchEdit.setText(schText);
            onClick(searchBtn);
        }

    }

    /**
     * Resets paging for a new query or sort. Bumping searchGen invalidates any request still in
     * flight. The old goods stay on screen until page 1 of the new search replaces them.
     */
    private void initSearDataFlag() {
        searchGen++;
        pageNo = 1;
        totalListCnt = 0;
        isEndData = false;
        isBottomPos = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchBtn){
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                initSearDataFlag();

                searchGiftDataList(searchEdit.getText().toString());
            } else {
                Toast.makeText(GiftSearchActivity.this, getString(R.string.gift_enter_product_name_to_search), Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId() == R.id.popularSortTxt) {
            searchGoodsSort(SortPriceType.SalesCnt);
        }else if (v.getId() == R.id.latestSortTxt) {
            searchGoodsSort(SortPriceType.RegDtm);
        }else if (v.getId() == R.id.lowPriceSrotTxt) {
            searchGoodsSort(SortPriceType.priceASC);
        }else if (v.getId() == R.id.highPriceSortTxt) {
            searchGoodsSort(SortPriceType.priceDESC);
        }
    }

    /**
     * The sort type is set before the fetch so the request carries the new name. Afterwards only
     * the chosen label gets the highlighted background and text colour, and the other three are
     * dimmed.
     */
    private void searchGoodsSort(SortPriceType _type) {
        currentPriceType = _type;

        initSearDataFlag();

        searchGiftDataList(searchEdit.getText().toString());

        if (_type == SortPriceType.SalesCnt) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_on_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
        }else if (_type == SortPriceType.RegDtm) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_on_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
        }else if (_type == SortPriceType.priceASC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));

            popularSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_on_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
        }else if (_type == SortPriceType.priceDESC) {
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));

            popularSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(Library.getAPIColor(this,R.color.gift_sub_tab_select_on_color));
        }
    }

    /**
     * Constant names are sent verbatim to the server through name(), so renaming a constant
     * changes the request.
     */
    public enum SortPriceType {
        SalesCnt, RegDtm, priceASC, priceDESC
    }

    private void searchGiftDataList(String _SearchText) {
        // The progress overlay is hidden again by the parsed-result or failure callbacks.
        progressLy.setVisibility(View.VISIBLE);
        // The generation is captured at send time. The comparison in the callbacks lets a slow
        // response from an earlier query or sort be dropped.
        final int reqGen = searchGen;

        // The first argument is passed as null. Query text, sort name, page number and page size
        // follow in that order.
        RetrofitController.INSTANCE.getGoodsList(null, _SearchText, currentPriceType.name(), pageNo, rowCnt, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {

                // Parsing is delegated to GiftControl. The result arrives as the page's goods plus
                // the server's total count.
                GiftControl.ShareInstance().setJsonGoodsInfos(data, new GiftControl.ResultGoodsInfosCallback() {
                    @Override
                    public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {
                        // A newer search has started since this request was sent. Its own response
                        // will update the screen, so this one is discarded.
                        if (reqGen != searchGen) {
                            return;
                        }

                        hideKeyboard();

                        if (pageNo == 1) {
                            // The old list is cleared and then replaced by a shallow clone of the
                            // parsed list. The adapter therefore never shares the list object that
                            // GiftControl returned.
                            arrSearchGoods.clear();
                            arrSearchGoods = (ArrayList<GoodsInfo>)_arrInfos.clone();
                        }else{
                            arrSearchGoods.addAll(_arrInfos);
                        }

                        // For example, a full 20-item page leaves paging open and a 13-item page
                        // ends it. If the total is an exact multiple of 20, one extra empty page
                        // is fetched before paging ends.
                        if (_arrInfos.size() < rowCnt) {
                            isEndData = true;
                        }

                        // When nothing is loaded, the result header and sort bar are hidden and
                        // the no-items layout is shown instead.
                        if (arrSearchGoods == null || arrSearchGoods.size() == 0) {
                            resultLy.setVisibility(View.GONE);
                            sortLy.setVisibility(View.GONE);

                            notItemLy.setVisibility(View.VISIBLE);
                        }else{
                            // The query is shown in double quotes, next to the server total in
                            // parentheses.
                            String txt = "";
                            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                                txt = "\""+ searchEdit.getText().toString() + "\"";
                            }

                            totalListCnt = _totalCnt;

                            searchResultTxt.setText(txt);
                            searchResultCnt.setText("(" + totalListCnt+"개)");

                            resultLy.setVisibility(View.VISIBLE);
                            sortLy.setVisibility(View.VISIBLE);
                            notItemLy.setVisibility(View.GONE);

                            adapter.notifyDataSetChanged();
                        }

                        // The initial prompt layout is hidden after the first response of any
                        // kind, and stays hidden for later searches.
                        firstSearchLy.setVisibility(View.GONE);
                        progressLy.setVisibility(View.GONE);

                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getGoodsList", "fail code:"+code);
                onGoodsListFailed(reqGen);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getGoodsList", "error:"+t);
                onGoodsListFailed(reqGen);
            }
        });
    }

    /**
     * Stale failures are ignored, like stale successes. A failed later page rolls pageNo back, so
     * the next idle-at-bottom retries the same page. For example, a failure on page 3 sets pageNo
     * to 2, and the next scroll stop raises it to 3 again. Page 1 is never decremented below 1.
     */
    private void onGoodsListFailed(int reqGen) {
        if (reqGen != searchGen) {
            return;
        }
        if (pageNo > 1) {
            pageNo--;
        }
        progressLy.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so the keyboard is dismissed whichever view caused
        // it to open.
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> view, View goodsView, int position, long id) {
        Intent giftDetailIntent = new Intent(this, GoodsDetailView.class);
        // Grid positions include the two ahead of the goods, so position 2 maps to the first item
        // of arrSearchGoods.
        giftDetailIntent.putExtra("goods", arrSearchGoods.get(position - 2));
        startActivity(giftDetailIntent);
    }

    /**
     * Built without a backing list. getCount and getItem are overridden to read arrSearchGoods,
     * which is what ties the grid to the activity's data.
     */
    private class GiftSearchAdapter extends ArrayAdapter<GoodsInfo> {

        public GiftSearchAdapter() {
            super(GiftSearchActivity.this, R.layout.tab_gift_fragment_grid_item);
        }

        @Override
        public int getCount() {
            return arrSearchGoods.size();
        }

        @Override
        public GoodsInfo getItem(int position) {
            return arrSearchGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter's default returns the position itself as the id.
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view;

            Holder viewHolder;

            // A new cell is inflated only when no recycled view is supplied. Its child views are
            // cached in a Holder stored as the tag, and recycled views reuse that tag instead of
            // repeated lookups.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.tab_gift_fragment_grid_item, null);

                viewHolder = new Holder();

                viewHolder.productImg = (ImageView)view.findViewById(R.id.productImg);
                viewHolder.companyNm = (TextView)view.findViewById(R.id.companyNm);
                viewHolder.productNm = (TextView)view.findViewById(R.id.productNm);
                viewHolder.price = (TextView)view.findViewById(R.id.price);
                viewHolder.discountTxt = (TextView)view.findViewById(R.id.discountTxt);
                viewHolder.discountLy = (LinearLayout)view.findViewById(R.id.discountLy);
                viewHolder.recomImg = (ImageView)view.findViewById(R.id.recomImg);
                viewHolder.hotImg = (ImageView)view.findViewById(R.id.hotImg);

                view.setTag(viewHolder);

            }else{
                view = v;
                viewHolder = (Holder)view.getTag();
            }

            ImageView productImg = viewHolder.productImg;
            ImageView recomImg = viewHolder.recomImg, hotImg = viewHolder.hotImg;
            TextView companyNm = viewHolder.companyNm, productNm = viewHolder.productNm;
            TextView price = viewHolder.price ;
            LinearLayout discountLy = viewHolder.discountLy;
            TextView discountTxt = viewHolder.discountTxt;

            String imgUrl = arrSearchGoods.get(position).thumbNail;

            // The placeholder is shown while the thumbnail loads, and also takes the slot in a
            // recycled cell so a previous item's image does not linger.
            Glide.with(GiftSearchActivity.this).load(imgUrl).placeholder(R.drawable.gift_listno).into(productImg);

            companyNm.setText(arrSearchGoods.get(position).name);

            productNm.requestFocus();
            // The selected state is what lets a TextView with marquee ellipsizing scroll its text.
            productNm.setSelected(true);
            productNm.setText(arrSearchGoods.get(position).goodsNm);

            // The price string must parse as a decimal integer; it is formatted into the gift_pay
            // resource.
            price.setText(getString(R.string.gift_pay, Integer.parseInt(arrSearchGoods.get(position).price)));

            // The discount block appears only for a non-empty value above zero. For example, "15"
            // shows it and "0" hides it; the raw string is displayed as is.
            if (!TextUtils.isEmpty(arrSearchGoods.get(position).disCount) && Integer.parseInt(arrSearchGoods.get(position).disCount) > 0) {
                discountLy.setVisibility(View.VISIBLE);

                discountTxt.setText(arrSearchGoods.get(position).disCount);
            }else{
                discountLy.setVisibility(View.GONE);
            }

            // The recommended badge takes priority. An item flagged Y for both shows only the
            // recommended badge, and each branch sets both images because cells are recycled.
            if (!TextUtils.isEmpty(arrSearchGoods.get(position).recomYn) && arrSearchGoods.get(position).recomYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.VISIBLE);
                hotImg.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(arrSearchGoods.get(position).popularYn) && arrSearchGoods.get(position).popularYn.equalsIgnoreCase("Y")) {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.VISIBLE);
            }else{
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Cached child views of one grid cell, attached to the cell as its tag.
     */
    private class Holder {
        ImageView productImg, recomImg, hotImg;
        TextView companyNm, productNm, price;
        LinearLayout discountLy;
        TextView discountTxt;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The toolbar's up arrow closes this screen, and the event is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
