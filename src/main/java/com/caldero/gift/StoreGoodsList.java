/*
 * Shows one company's gift goods in a grid under a header with the company name and four sort
 * buttons, loading them from the server one page at a time. onCreate gets the company either from
 * a serialized "companyInfo" map extra or, when that is absent, by finding the "companyId" extra
 * in the brand list that getGiftMainInfo fetches; both paths end in giftListDataInit.
 * giftListDataInit asks for the page given by companyId, currentType, pageNo and rowCnt, then
 * replaces or extends arrGoods, which GiftAdapter reads directly. An idle scroll at the bottom
 * advances pageNo and loads again, and a sort button resets paging before reloading. While the
 * progress view is visible, scrolling starts no new page request.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import java.util.HashMap;

public class StoreGoodsList extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Page number, starting at 1: raised before a scroll-triggered load, lowered again if that
     * load fails, and set back to 1 by a sort change.
     */
    private int pageNo = 1;
    /**
     * Page size sent with each request; a non-empty page shorter than this marks the end of the
     * data.
     */
    private int rowCnt = 20;
    /**
     * Replaced in onCreate by the "companyId" extra, then by the map's value or by the matching
     * brand entry's own id.
     */
    private String companyId = "";
    private TextView companyNmTxt;
    /**
     * Set when a non-empty page returns fewer than rowCnt items; only setSortLayoutBackground
     * clears it.
     */
    private Boolean isEndData = false;
    /**
     * Recomputed on every scroll callback and read when scrolling comes to rest.
     */
    private Boolean isBottomPos = false;
    /**
     * The single backing list for the adapter, the bottom check and item clicks; the
     * ArrayAdapter's own storage stays empty because getCount and getItem are overridden.
     */
    private final ArrayList<GoodsInfo> arrGoods = new ArrayList<>();
    private GiftAdapter adapter;
    private LinearLayout progressLy;
    private TextView popularSortTxt, latestSortTxt, lowPriceSrotTxt, highPriceSortTxt;
    /**
     * Its name() is sent as the sort argument of every goods request.
     */
    private SortType currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView saleImg;
        setContentView(R.layout.tab_gift_store_goods_list_layout);

        // When present, this map's "companyId", "name" and "cnt" values fill the header directly
        // and the main-info request is skipped.
        HashMap<String, String> companyInfoMap = (HashMap<String, String>) getIntent().getSerializableExtra("companyInfo");
        companyId = getIntent().getStringExtra("companyId");

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.gift_title));
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.bg_gift_actionbar));


        HeaderGridView giftListView =  findViewById(R.id.giftList);
        progressLy =  findViewById(R.id.progressLy);

        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.tab_gift_store_goods_list_header, null);

        companyNmTxt =  headerView.findViewById(R.id.companyNmTxt);
        // Putting the view in the selected state lets its text run as a marquee if its layout asks
        // for one.
        companyNmTxt.setSelected(true);

        popularSortTxt =  headerView.findViewById(R.id.popularSortTxt);
        latestSortTxt =  headerView.findViewById(R.id.latestSortTxt);
        lowPriceSrotTxt =  headerView.findViewById(R.id.lowPriceSrotTxt);
        highPriceSortTxt =  headerView.findViewById(R.id.highPriceSortTxt);

        saleImg = headerView.findViewById(R.id.saleImg);
        saleImg.setVisibility(View.VISIBLE);

        // The header takes the first adapter positions, which is why onScroll and onItemClick both
        // shift goods positions by 2.
        giftListView.addHeaderView(headerView);

        adapter = new GiftAdapter();

        giftListView.setAdapter(adapter);

        // SalesCnt is the sort used for the first load, before any sort button is pressed.
        currentType = SortType.SalesCnt;
        giftListView.setOnItemClickListener(this);

        popularSortTxt.setOnClickListener(this);
        latestSortTxt.setOnClickListener(this);
        lowPriceSrotTxt.setOnClickListener(this);
        highPriceSortTxt.setOnClickListener(this);
        saleImg.setOnClickListener(this);

        // Without the map, the header and first page have to wait for getGiftMainInfo to find the
        // company.
        if(companyInfoMap == null){
            getGiftMainInfo();
        }else{
            companyId = companyInfoMap.get("companyId");
            String companyNm = companyInfoMap.get("name");
            String companyCnt = companyInfoMap.get("cnt");
            // Builds the header as name plus " (cnt)" when a count is present, for example name
            // "Shop" and cnt "12" give "Shop (12)", while an empty cnt leaves just "Shop".
            StringBuilder sb = new StringBuilder();
            sb.append(companyNm);
            if(!TextUtils.isEmpty(companyCnt)){
                sb.append(" ");
                sb.append("(");
                sb.append(companyCnt);
                sb.append(")");
            }
            companyNmTxt.setText(sb.toString());
            //데이타 호출
            giftListDataInit();
        }


        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A page is requested only when more data may exist, the last item is in view
                    // and no request is showing progress.
                    if(!isEndData && isBottomPos && progressLy.getVisibility() != View.VISIBLE){
                        // pageNo is advanced before the request; while a request is in flight the
                        // progress view is shown, so a second idle event asks for no further page.
                        pageNo++;
                        giftListDataInit();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The 2 offsets the header positions: with 20 goods, firstVisibleItem 10 and
                // visibleItemCount 12 give 10 + 12 - 2 = 20, so the bottom is reached.
                isBottomPos = ( firstVisibleItem + visibleItemCount - 2 ) == arrGoods.size();
            }
        });
    }

    /**
     * Binds arrGoods items to grid cells; the layout passed to super is not used, because getView
     * inflates its own.
     */
    private class GiftAdapter extends ArrayAdapter<GoodsInfo>{
        public GiftAdapter(){
            super(StoreGoodsList.this, R.layout.tab_gift_fragment_grid_item);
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
            // ArrayAdapter's getItemId returns the position itself.
            return super.getItemId(position);
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v = convertView;
            Holder holder;
            // A new cell gets its child views looked up once and stored in a Holder tag; a
            // recycled cell reuses that tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.tab_gift_fragment_grid_item, null);

                holder = new Holder();

                holder.productImg = v.findViewById(R.id.productImg);
                holder.companyNm = v.findViewById(R.id.companyNm);
                holder.productNm = v.findViewById(R.id.productNm);
                holder.price = v.findViewById(R.id.price);
                holder.discountLy =  v.findViewById(R.id.discountLy);
                holder.discountTxt = v.findViewById(R.id.discountTxt);
                holder.recomImg = v.findViewById(R.id.recomImg);
                holder.hotImg = v.findViewById(R.id.hotImg);

                v.setTag(holder);
            }else{
                holder = (Holder)v.getTag();
            }

            final ImageView productImg = holder.productImg;
            final ImageView recomImg = holder.recomImg;
            final ImageView hotImg = holder.hotImg;
            final TextView	companyNm= holder.companyNm;
            final TextView productNm = holder.productNm;
            final TextView price = holder.price;
            final LinearLayout discountLy = holder.discountLy;
            final TextView discountTxt = holder.discountTxt;


            // Glide shows the placeholder drawable until the thumbnail loads into the recycled
            // image view.
            Glide.with(StoreGoodsList.this).load(arrGoods.get(position).thumbNail).placeholder(R.drawable.gift_listno).into(productImg);
            companyNm.setText(arrGoods.get(position).name);
            productNm.requestFocus();
            productNm.setSelected(true);
            productNm.setText(arrGoods.get(position).goodsNm);
            // The price string is parsed to an int for the gift_pay format, so a null or
            // non-numeric price throws NumberFormatException out of getView.
            price.setText(getString(R.string.gift_pay, Integer.parseInt(arrGoods.get(position).price)));


            String discount = arrGoods.get(position).disCount;
            // The discount badge shows only for a non-empty value above zero, such as "15"; "0" or
            // an empty value hides it, and the explicit GONE clears a badge left on a recycled
            // cell.
            if(!TextUtils.isEmpty(discount) && Integer.parseInt(arrGoods.get(position).disCount) > 0){
                discountLy.setVisibility(View.VISIBLE);
                discountTxt.setText(arrGoods.get(position).disCount);
            }else{
                discountLy.setVisibility(View.GONE);
            }

            String recomYn = arrGoods.get(position).recomYn;
            String popularYn = arrGoods.get(position).popularYn;
            // Recommended wins over popular, so an item flagged "Y" for both shows only the
            // recommend badge; each branch sets both images so recycled cells lose old badges.
            if(recomYn != null && !recomYn.isEmpty() && recomYn.equalsIgnoreCase("Y")){
                recomImg.setVisibility(View.VISIBLE);
                hotImg.setVisibility(View.GONE);
            }else if(popularYn != null && !popularYn.isEmpty() && popularYn.equalsIgnoreCase("Y")){
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.VISIBLE);
            }else {
                recomImg.setVisibility(View.GONE);
                hotImg.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * Caches a cell's child views so getView skips findViewById on recycled cells.
     */
    private class Holder{
        ImageView productImg,recomImg, hotImg;
        TextView companyNm,productNm, price, discountTxt;
        LinearLayout discountLy;
    }

    /**
     * Fetches the main gift data, has GiftControl parse it, and looks up companyId in the brand
     * list to fill the header before the first goods load.
     */
    public void getGiftMainInfo(){
        progressLy.setVisibility(View.VISIBLE);
        RetrofitController.INSTANCE.getMainBannerAndOtherInfomation(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                GiftControl.ShareInstance().setJsonGiftMainData(response, new GiftControl.ResultGiftMainInfoCallback() {
                    @Override
                    public void resultCompleted(boolean _isSuccess, ArrayList<HashMap<String, String>> _tBMap, ArrayList<HashMap<String, String>> _mBMap, ArrayList<HashMap<String, String>> _pBMap, String _customerCenter, ArrayList<HashMap<String, String>> _arrBrandInfo, ArrayList<GoodsInfo> _arrPopular, ArrayList<HashMap<String, String>> _arrTheme, ArrayList<HashMap<String, String>> _arrRecom, ArrayList<HashMap<String, String>> _arrBrand) {
                        progressLy.setVisibility(View.GONE);
                        // If the brand list is null, only the progress view is hidden: no header,
                        // no list and no dialog follow.
                        if (_arrBrandInfo != null) {
                            StringBuilder sb = new StringBuilder();
                            String companyNm = "";
                            String companyCnt = "";
                            for (int i = 0; i < _arrBrandInfo.size(); i++) {
                                String _id = _arrBrandInfo.get(i).get("companyId");
                                // The match ignores case, and companyId then takes the entry's own
                                // spelling for later goods requests.
                                if (_id.equalsIgnoreCase(companyId)) {
                                    companyId = _arrBrandInfo.get(i).get("companyId");
                                    companyNm = _arrBrandInfo.get(i).get("name");
                                    companyCnt = _arrBrandInfo.get(i).get("cnt");
                                    break;
                                }
                            }

                            // No matching company, or one without a name, shows an alert whose
                            // confirm button closes this screen.
                            if (TextUtils.isEmpty(companyNm)) {
                                Library.showAlertDialog(StoreGoodsList.this, getString(R.string.gift_cannot_company_infomation), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, null, null, null, null);
                            } else {
                                sb.append(companyNm);
                                if (!TextUtils.isEmpty(companyCnt)) {
                                    sb.append(" ");
                                    sb.append("(");
                                    sb.append(companyCnt);
                                    sb.append(")");
                                }
                                companyNmTxt.setText(sb.toString());

                                giftListDataInit();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getGiftMainInfo", "fail code:"+code);
                // A failed request or a thrown error both end in the same alert that closes the
                // screen.
                onGiftMainInfoFailed();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getGiftMainInfo", "error:"+t);
                onGiftMainInfoFailed();
            }
        });
    }

    /**
     * Hides the progress view first so it does not stay under the alert.
     */
    private void onGiftMainInfoFailed() {
        progressLy.setVisibility(View.GONE);
        Library.showAlertDialog(StoreGoodsList.this, getString(R.string.gift_cannot_company_infomation), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null, null, null, null);
    }

    /**
     * Undoes the pageNo increment made before a scroll load, so the next idle scroll at the bottom
     * asks for the same page again; page 1 stays at 1.
     */
    private void onGoodsListFailed() {
        progressLy.setVisibility(View.GONE);
        if (pageNo > 1) {
            pageNo--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks Library to dismiss its alert dialog as the activity is torn down.
        Library.dismissAlertDialog();
    }

    /**
     * Requests the current page and shows progress until the parsed result arrives or the call
     * fails.
     */
    private void giftListDataInit() {
        progressLy.setVisibility(View.VISIBLE);
        RetrofitController.INSTANCE.getGoodsList(companyId, null, currentType.name(), pageNo, rowCnt, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                GiftControl.ShareInstance().setJsonGoodsInfos(response, new GiftControl.ResultGoodsInfosCallback() {
                    @Override
                    public void resultCompleted(ArrayList<GoodsInfo> _arrInfos, int _totalCnt) {
                        // An empty page changes neither arrGoods nor isEndData, so after a sort
                        // change with no results the previous items stay on screen.
                        if(_arrInfos.size() > 0){
                            // Page 1 replaces the list, which a sort change needs; later pages are
                            // appended.
                            if(pageNo == 1){
                                arrGoods.clear();
                                arrGoods.addAll(_arrInfos);
                            }else{
                                arrGoods.addAll(_arrInfos);
                            }
                            // With rowCnt 20, a page of 7 items sets isEndData, and a full page of
                            // 20 leaves it false so the next scroll may load more.
                            if(_arrInfos.size() < rowCnt){
                                isEndData = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        progressLy.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                Log.e("getGoodsList", "fail code:"+code);
                onGoodsListFailed();
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getGoodsList", "error:"+t);
                onGoodsListFailed();
            }
        });
    }

    /**
     * Each sort button maps to one SortType; the sale image opens GoodsSaleList instead of
     * sorting.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.popularSortTxt){
            setSortLayoutBackground(SortType.SalesCnt);
        }else if(v.getId() == R.id.latestSortTxt){
            setSortLayoutBackground(SortType.RegDtm);
        }else if(v.getId() == R.id.lowPriceSrotTxt){
            setSortLayoutBackground(SortType.priceASC);
        }else if(v.getId() == R.id.highPriceSortTxt){
            setSortLayoutBackground(SortType.priceDESC);
        }else if(v.getId() == R.id.saleImg){
            startActivity(new Intent(this, GoodsSaleList.class));
        }
    }

    /**
     * Highlights the chosen sort button, dims the other three, resets paging and reloads from page
     * 1, even when the same sort is chosen again.
     */
    public void setSortLayoutBackground(SortType _type){
        pageNo = 1;
        isEndData = false;
        currentType = _type;
        if(_type == SortType.SalesCnt){
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            popularSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_on_color));
            latestSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
        }else if(_type == SortType.RegDtm){
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            popularSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_on_color));
            lowPriceSrotTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
        }else if(_type == SortType.priceASC){
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            popularSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_on_color));
            highPriceSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
        }else if(_type == SortType.priceDESC){
            popularSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            latestSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            lowPriceSrotTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.transparent));
            highPriceSortTxt.setBackground(ContextCompat.getDrawable(this,R.drawable.gift_list_sort_button_bg));
            popularSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            latestSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            lowPriceSrotTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_off_color));
            highPriceSortTxt.setTextColor(getResources().getColor(R.color.gift_sub_tab_select_on_color));
        }

        giftListDataInit();
    }

    /**
     * The constant names are sent verbatim as the sort argument, so renaming one changes the
     * request.
     */
    private enum SortType{
        SalesCnt, RegDtm, priceASC, priceDESC
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(StoreGoodsList.this, GoodsDetailView.class);
        // Position 2 is the first goods item here, so it maps to arrGoods index 0.
        intent.putExtra("goods", arrGoods.get(position - 2));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.gift_home_menu){
            if(StoreList.storeListActivity != null){
                StoreList.storeListActivity.finish();
            }
            if(GiftTabActivity.giftActivity != null){
                GiftTabActivity.giftActivity.finish();
            }
            Intent intent = new Intent(this, GiftTabActivity.class);
            startActivity(intent);
            finish();
        }

        // The superclass still gets the item after either branch has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gift_back_home_menu, menu);
        MenuItem item = menu.findItem(R.id.gift_home_menu);
        // The home item is always shown in the action bar rather than in the overflow menu.
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setVisible(true);
        return true;
    }
}
