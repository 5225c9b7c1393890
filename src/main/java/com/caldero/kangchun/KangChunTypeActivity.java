/*
 * Shows a paged list of KangChun entries in one of three modes picked from the "mode" intent
 * extra: currently reading, already opened, or search. onCreate builds the toolbar, the list
 * header and footer, and the adapter. setListDataInit requests one page through
 * RetrofitController, and jsonParsingContentInfo turns the JSON reply into KangChunInfo objects.
 * settingDataList then refills the shared arrInfo list, switches between the list and the empty
 * message, and calls pagingBtnSetting. The fields pageNo, isEndData, currentOrder and currentMode
 * are shared by every request and decide which footer paging buttons appear.
 */
package com.caldero.kangchun;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.KcBasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.KangChunInfo;
import com.caldero.library.Library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click handler covers the search, clear, previous and next views, and one item handler covers
 * list rows.
 */
public class KangChunTypeActivity extends KcBasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout parentSearchLy;
    private EditText searchTxt;

    private ImageView preBtnImg, nextBtnImg;
    private TextView cCntTxt, totalCntTxt;

    private KangChunAdapter kAdapter;

    /**
     * The page number starts at 1. A new search sets it back to 1, the footer buttons move it, and
     * a reload from onResume keeps the current page.
     */
    private int pageNo = 1;
    /**
     * Page size sent with each request. A reply with fewer rows than this marks the last page.
     */
    private final int rowCnt = 10;

    /**
     * Set true when a page comes back short or empty, which hides the next button. A search and
     * the previous button set it back to false.
     */
    private Boolean isEndData = false;

    private InputMethodManager inputManager;

    private LinearLayout noItemLy;
    private TextView noItemTxt;
    private LinearLayout progressLy;
    private ListView kangChunList;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<KangChunInfo> arrInfo = new ArrayList<>();

    /**
     * The name() of the current value is sent as the order parameter of both list requests.
     */
    private enum ORDER_MODE {
        latest, readCnt
    } // order_mode
    private ORDER_MODE currentOrder = ORDER_MODE.latest;

    private LinearLayout searchResultLy;
    private TextView searchResultCnt;


    /**
     * For reading and hadRead, name() is sent as the type parameter of the sub-list request.
     * Search uses a different request.
     */
    private enum CONTENTTYPE_MODE {
        reading, hadRead, search
    }
    private CONTENTTYPE_MODE currentMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kangchun_type_layout);

        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");

        String titleTxt = "";   // 툴바적용

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // "reading" and "open" pick the two browse modes. Any other mode string selects
            // search.
            if (mode.equals("reading")) {
                currentMode = CONTENTTYPE_MODE.reading;
                titleTxt = getString(R.string.kangchun_actionbar_title_opening_view);
            } else if (mode.equals("open")) {
                currentMode = CONTENTTYPE_MODE.hadRead;
                titleTxt = getString(R.string.kangchun_actionbar_title_opened_view);
            } else {
                currentMode = CONTENTTYPE_MODE.search;
                titleTxt = getString(R.string.kangchun_actionbar_title_search);
            } // end if

            getSupportActionBar().setTitle(titleTxt);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        } // end if

        parentSearchLy = (RelativeLayout) findViewById(R.id.parentSearchLy);

        LinearLayout searchBtnLy = (LinearLayout) findViewById(R.id.searchBtnLy);
        searchTxt = (EditText) findViewById(R.id.searchTxt);
        LinearLayout searchClearLy = (LinearLayout) findViewById(R.id.searchClearLy);

        kangChunList = (ListView) findViewById(R.id.kangChunList);
        noItemLy = (LinearLayout) findViewById(R.id.noItemLy);
        noItemTxt = (TextView) findViewById(R.id.noItemTxt);
        progressLy = (LinearLayout) findViewById(R.id.progressLy);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The search box is shown only in search mode.
        if (currentMode == CONTENTTYPE_MODE.search) {
            parentSearchLy.setVisibility(View.VISIBLE);
        } else {
            parentSearchLy.setVisibility(View.GONE);
        } // end if

        // list header
        View headerView = getLayoutInflater().inflate(R.layout.kangchun_main_list_header, null, false);
        searchResultLy = (LinearLayout) headerView.findViewById(R.id.searchResultLy);
        searchResultCnt = (TextView) headerView.findViewById(R.id.searchResultCnt);

        kangChunList.addHeaderView(headerView);

        searchBtnLy.setOnClickListener(this);
        searchClearLy.setOnClickListener(this);

        // footer view setting
        View footerView = getLayoutInflater().inflate(R.layout.kangchun_main_list_footer, null, false);

        preBtnImg = (ImageView) footerView.findViewById(R.id.preBtnImg);
        nextBtnImg = (ImageView) footerView.findViewById(R.id.nextBtnImg);
        cCntTxt = (TextView) footerView.findViewById(R.id.cCntTxt);
        totalCntTxt = (TextView) footerView.findViewById(R.id.totalCntTxt);

        kangChunList.addFooterView(footerView);

        kAdapter = new KangChunAdapter(this, R.layout.kangchun_main_list_item, arrInfo);
        kangChunList.setAdapter(kAdapter);
        // The list stays hidden until a page with at least one item is shown.
        kangChunList.setVisibility(View.GONE);
        kangChunList.setOnItemClickListener(this);

        preBtnImg.setOnClickListener(this);
        nextBtnImg.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Browse modes reload the current page on each resume, which includes the first start
        // right after onCreate. Search mode loads only when the search button is pressed.
        if (currentMode != CONTENTTYPE_MODE.search) {
            setListDataInit();
        } // end if
    }


    // 강의목록뷰 리스트 설정 init
    private void setListDataInit() {
        // The progress view is hidden again either by a failure callback or at the end of
        // settingDataList.
        progressLy.setVisibility(View.VISIBLE);

        if (currentMode == CONTENTTYPE_MODE.search) {   // search mode Y
            // The request sends the typed query, null for one argument, and the order name.
            RetrofitController.INSTANCE.getKangChunListDataInfo(pageNo, rowCnt, searchTxt.getText().toString(), null, currentOrder.name(), new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    jsonParsingContentInfo(data);
                }

                // On failure or error a log is written and the progress view is hidden; the list
                // is left as it was.
                @Override
                public void onFailure(int code) {
                    Log.e("getKangChunListDataInfo", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getKangChunListDataInfo", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                }
            });
        } else {    // search mode N
            // The request sends the mode name, either "reading" or "hadRead".
            RetrofitController.INSTANCE.getKangChunSubListDataInfo(pageNo, rowCnt, currentMode.name(), currentOrder.name(), new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    jsonParsingContentInfo(data);
                }

                @Override
                public void onFailure(int code) {
                    Log.e("getKangChunSubListDataInfo", "fail code:" + code);
                    progressLy.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("getKangChunSubListDataInfo", "error:" + t);
                    progressLy.setVisibility(View.GONE);
                }
            });
        } // end if
    }

    /**
     * The reply is expected to carry result, totalCnt, cCnt and a list array. The counts stay "0"
     * unless result equals "success" (case ignored). An empty reply, a non-success result or a
     * parse error all lead to an empty or partial list.
     */
    private void jsonParsingContentInfo(String responseValue) {
        Exception ex = null;
        String totalCnt = "0", cCnt = "0";
        ArrayList<KangChunInfo> _arrInfo = new ArrayList<>();

        if (!TextUtils.isEmpty(responseValue)) {
            try {
                JSONObject jsonParser = new JSONObject(responseValue);
                String resultStr = jsonParser.getString("result");

                if (resultStr != null && !resultStr.isEmpty() && resultStr.equalsIgnoreCase("success")) {
                    totalCnt = jsonParser.getString("totalCnt");
                    cCnt = jsonParser.getString("cCnt");

                    JSONArray jArray = jsonParser.getJSONArray("list");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        String idx = jo.getString("idx");
                        String title = jo.getString("title");
                        // The number gets a trailing period, so "12" is shown as "12.".
                        String no = jo.getString("no") + ".";
                        String type = jo.getString("type");
                        String readCnt = jo.getString("readCnt");

                        Boolean isAudio = jo.getBoolean("isAudio");
                        Boolean isNew = jo.getBoolean("isNew");

                        String readPercent = jo.getString("readPercent");

                        // Without an isOpen key the entry counts as open. With the key, only "Y"
                        // (any case) is open, so "N" or "" gives closed.
                        Boolean isOpen = true;
                        if (jo.has("isOpen")) {
                            if (jo.getString("isOpen").equalsIgnoreCase("Y")) {
                                isOpen = true;
                            } else {
                                isOpen = false;
                            } // end if
                        } // end if


                        KangChunInfo info = new KangChunInfo(idx, title, no, type, readCnt, isAudio, isNew, readPercent, isOpen);
                        _arrInfo.add(info);
                    } // end for
                } // end if
            } catch (Exception e) {
                ex = e;
            } // try end
        } // end if

        if (ex != null) {
            ex.printStackTrace();
            Log.e("jsonParsingContentInfo", "json parsing error:"+ex.getMessage());
        } // end if

        // This runs even after an error, so the progress view is still hidden and the empty state
        // can appear.
        settingDataList(totalCnt, cCnt, _arrInfo);
    }

    private void settingDataList(String _totalCnt, String _cCnt, ArrayList<KangChunInfo> _arrInfo) {
        searchResultLy.setVisibility(View.GONE);

        // Each call replaces the whole list with one page; pages are never appended.
        arrInfo.clear();
        if (_arrInfo.size() > 0) {
            arrInfo.addAll(_arrInfo);
            // With rowCnt 10, a page of 7 items sets the end flag, which hides the next button.
            if (_arrInfo.size() < rowCnt) isEndData = true;

            cCntTxt.setText(_cCnt);
            totalCntTxt.setText(_totalCnt);

            // Only search mode shows the header result count, filled from totalCnt.
            if (currentMode == CONTENTTYPE_MODE.search) {
                // 리스트헤더 검색건수
                searchResultLy.setVisibility(View.VISIBLE);
                searchResultCnt.setText(_totalCnt);
            } // end if

            kangChunList.setVisibility(View.VISIBLE);
            kAdapter.notifyDataSetChanged();

            noItemLy.setVisibility(View.GONE);
        } else {    // empty list
            // An empty page also ends paging. notifyDataSetChanged makes the cleared list show as
            // empty.
            isEndData = true;
            kAdapter.notifyDataSetChanged();

            String msg = "해당 강천 정보가 없습니다.";
            if (currentMode == CONTENTTYPE_MODE.search) {
                msg = "검색 내용이 없습니다.";
            } // end if

            int arrCnt = _arrInfo.size();

            // An empty first page shows the no-item message. An empty later page keeps the list,
            // with only its header and footer, so the previous button stays reachable.
            if (pageNo == 1) {
                kangChunList.setVisibility(View.GONE);
                noItemLy.setVisibility(View.VISIBLE);
                noItemTxt.setText(msg);
            } else {
                kangChunList.setVisibility(View.VISIBLE);
                noItemLy.setVisibility(View.GONE);
            } // end if
        } // end if

        pagingBtnSetting();

        progressLy.setVisibility(View.GONE);
    }

    /**
     * The previous button appears only past page 1, and the next button only while isEndData is
     * false. For example, page 2 with 10 items and the flag false shows both.
     */
    private void pagingBtnSetting() {
        if (pageNo == 1) {
            preBtnImg.setVisibility(View.GONE);
            if (isEndData) {
                nextBtnImg.setVisibility(View.GONE);
            } else {
                nextBtnImg.setVisibility(View.VISIBLE);
            } // end if
        } else if (pageNo > 1) {
            preBtnImg.setVisibility(View.VISIBLE);
            if (isEndData) {
                nextBtnImg.setVisibility(View.GONE);
            } else {
                nextBtnImg.setVisibility(View.VISIBLE);
            } // end if
        } // end if
    }


    @Override
    public void onClick(View view) {

        // search_btn click event
        if (view.getId() == R.id.searchBtnLy) {
            if (!TextUtils.isEmpty(searchTxt.getText().toString())) {
                inputManager.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);

                // A new search starts again from page 1 with paging re-enabled.
                pageNo = 1;
                isEndData = false;
                setListDataInit();
            } else {
                Toast.makeText(this, "검색 내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            } // end if
        } else if (view.getId() == R.id.searchClearLy) {    // search_cancel click event
            // Clearing only empties the text box; the list is not reloaded.
            searchTxt.setText("");
        } else if (view.getId() == R.id.preBtnImg) {    // 이전 페이지
            // This clears the end flag the later page set, so the next button comes back after the
            // earlier page loads.
            pageNo -= 1;
            isEndData = false;
            setListDataInit();
        } else if (view.getId() == R.id.nextBtnImg) {   // 다음 페이지
            // isEndData is left unchanged here, since this button is shown only while it is false.
            pageNo += 1;
            setListDataInit();
        } // end if
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Library.dismissAlertDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kangchun_menu, menu);
        // The close item is forced visible on this screen.
        menu.findItem(R.id.kangchun_close_menu).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.kangchun_close_menu) {    // menu close btn click event
            // The keyboard is hidden before the confirm dialog. Confirming calls clearTimer;
            // cancel has no listener.
            inputManager.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
            Library.showAlertDialog(this, getResources().getString(R.string.kangchun_close_ment), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearTimer();
                }
            }, null, null, getString(R.string.cancel), null);
        } // end if

        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // Position 0 is the header, and the footer sits at getCount()+1. With 10 items, only
        // positions 1 to 10 map to arrInfo indexes 0 to 9.
        if (position > 0 && position <= kAdapter.getCount()) {
            // An open entry opens KangChunView with its idx. A closed entry shows a notice dialog
            // instead.
            if (arrInfo.get(position-1).isOpen) {
                Intent intent = new Intent(this, KangChunView.class);
                intent.putExtra("contIdx", arrInfo.get(position - 1).idx);
                startActivity(intent);
            } else {
                Library.showAlertDialog(KangChunTypeActivity.this, "해당 글은 모바일에서 열람기간이 지난 강천입니다.", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "", null, "", null);
            }
        }
    }


}
