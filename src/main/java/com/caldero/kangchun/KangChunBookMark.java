/*
 * Shows the user's KangChun bookmarks as a list and lets the user open or remove each one. Each
 * resume calls setBookMarkListData, which requests data from RetrofitController with the arguments
 * 1, 10, "bookmark" and "latest". It parses the JSON reply into KangChunInfo objects and swaps
 * them into the shared arrInfo list, which BookmarkAdapter reads directly. Tapping a row opens
 * KangChunView for that item. The delete area in each row asks for confirmation, sends
 * setMyKangChunInfo and drops the row on success, while the isCommunication flag lets only one
 * delete request run at a time.
 */
package com.caldero.kangchun;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * Acts as its own ListView item click listener, so onItemClick below receives every row tap.
 */
public class KangChunBookMark extends KcBasicActivity implements AdapterView.OnItemClickListener {

    private ListView bookmarkList;
    private BookmarkAdapter bAdapter;
    private LinearLayout noItemDataLy;

    /**
     * Backing list for the adapter, whose getCount and getItem read it directly instead of
     * ArrayAdapter's own storage, so every change here needs notifyDataSetChanged or a new adapter
     * before the ListView sees it.
     */
    private final ArrayList<KangChunInfo> arrInfo = new ArrayList<KangChunInfo>();
    /**
     * True while a delete request is in flight. Every callback (onSuccess, onFailure, onError)
     * sets it back to false, and it starts as false, so unboxing it never meets null.
     */
    private Boolean isCommunication = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kangchun_bookmark_layout);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.kangchun_actionbar_title_bookmark));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_kangchun_actionbar));
        }

        this.bookmarkList = (ListView) findViewById(R.id.bookmarkList);
        // Row taps go to onItemClick, which reads arrInfo by position.
        this.bookmarkList.setOnItemClickListener(this);
        this.noItemDataLy = findViewById(R.id.noItemDataLy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the list each time the user comes back,
        // for example after returning from KangChunView.
        setBookMarkListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks Library to dismiss its alert dialog, since both confirm dialogs on this screen are
        // opened through it.
        Library.dismissAlertDialog();
    }

    private void setBookMarkListData() {
        RetrofitController.INSTANCE.getKangChunSubListDataInfo(1, 10, "bookmark", "latest", new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A null or empty reply does nothing, so the list and empty-state views keep
                // whatever they showed before.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String result = jsonObject.getString("result");
                        // Any result other than "success" (case ignored) is dropped silently with
                        // no change to the views.
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            // This local list shadows the field and is filled completely before
                            // the swap below, so a parse error partway through leaves the shown
                            // list untouched.
                            ArrayList<KangChunInfo> arrInfo = new ArrayList<KangChunInfo>();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                                String idx = tempJsonObject.getString("idx");
                                String title = tempJsonObject.getString("title");
                                // Adds a trailing dot to the number, so "3" becomes "3.".
                                String no = tempJsonObject.getString("no") + ".";
                                String type = tempJsonObject.getString("type");
                                String readCnt = tempJsonObject.getString("readCnt");
                                Boolean isAudio = tempJsonObject.getBoolean("isAudio");
                                Boolean isNew = tempJsonObject.getBoolean("isNew");
                                String readPercent = tempJsonObject.getString("readPercent");
                                // isOpen is true when the key is absent; when present, only "Y" in
                                // either case gives true and any other value gives false.
                                boolean isOpen = true;
                                if (tempJsonObject.has("isOpen")) {
                                    isOpen = tempJsonObject.getString("isOpen").equalsIgnoreCase("Y") ? true : false;
                                }
                                KangChunInfo info = new KangChunInfo(idx, title, no, type, readCnt, isAudio, isNew, readPercent, isOpen);
                                arrInfo.add(info);
                            }
                            // With zero items, the empty-state layout is shown instead of the
                            // list, and the field list is left as it was.
                            if (arrInfo.size() > 0) {
                                KangChunBookMark.this.arrInfo.clear();
                                KangChunBookMark.this.arrInfo.addAll(arrInfo);
                                KangChunBookMark.this.noItemDataLy.setVisibility(View.GONE);
                                KangChunBookMark.this.bookmarkList.setVisibility(View.VISIBLE);
                                // A fresh adapter is set on each successful load, so the list
                                // redraws from the newly filled arrInfo.
                                bAdapter = new BookmarkAdapter();
                                KangChunBookMark.this.bookmarkList.setAdapter(bAdapter);
                            } else {
                                KangChunBookMark.this.bookmarkList.setVisibility(View.GONE);
                                KangChunBookMark.this.noItemDataLy.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or a wrong value type in any item lands here, and the
                        // whole load is skipped with only a printed stack trace.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // Failures and errors are only logged, so the user sees no message and the screen
                // stays as it was.
                Log.e("getKangChunSubListDataInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getKangChunSubListDataInfo", "error:" + t);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.kangchun_menu, menu);
        MenuItem item_close = menu.findItem(R.id.kangchun_close_menu);
        // The close item comes from the shared kangchun_menu and is made visible on this screen.
        item_close.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.kangchun_close_menu){
            // Only the confirm button gets a listener, and it calls clearTimer. The cancel button
            // is passed no listener.
            Library.showAlertDialog(KangChunBookMark.this, getResources().getString(R.string.kangchun_close_ment),
                    getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearTimer();
                }
            },null,null, getString(R.string.cancel), null);
        }
        // Both handled cases still fall through to the superclass, and its return value is what
        // the framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent viewIntent = new Intent(KangChunBookMark.this, KangChunView.class);
        // The tap position indexes arrInfo directly, so the list and arrInfo must stay in the same
        // order.
        viewIntent.putExtra("contIdx", arrInfo.get(position).idx);
        viewIntent.putExtra("isNew", arrInfo.get(position).isNew);
        startActivity(viewIntent);
    }

    /**
     * The layout id passed to super is not used for rows, because getView is overridden and
     * inflates kangchun_bookmark_list_item itself.
     */
    private class BookmarkAdapter extends ArrayAdapter<KangChunInfo> {

        public BookmarkAdapter() {
            super(KangChunBookMark.this, R.layout.kangchun_bookmark_layout);
        }

        @Override
        public int getCount() {
            return arrInfo.size();
        }

        @Override
        public KangChunInfo getItem(int position) {
            return arrInfo.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView itemType, itemTitle;
            LinearLayout itemDelLy;
            View view = convertView;

            // View-holder pattern: a row is inflated and its children looked up only when there is
            // no recycled view, and the Holder in the tag is reused after that.
            if (null == view) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.kangchun_bookmark_list_item, null, false);
                Holder holder = new Holder();

                holder.itemType = (TextView) view.findViewById(R.id.type);
                holder.itemTitle = (TextView) view.findViewById(R.id.title);
                holder.itemDelLy = (LinearLayout) view.findViewById(R.id.itemDelLy);

                view.setTag(holder);
            }

            Holder holder = (Holder) view.getTag();

            itemType = holder.itemType;
            itemTitle = holder.itemTitle;
            itemDelLy = holder.itemDelLy;

            itemType.setText(arrInfo.get(position).type);
            // Rows whose type equals this exact string use the theme title color, and every other
            // type uses the latest title color.
            if (arrInfo.get(position).type.equals("주제강천")) {
                itemType.setTextColor(getResources().getColor(R.color.kangchun_list_theme_title_color));
            } else {
                itemType.setTextColor(getResources().getColor(R.color.kangchun_list_latest_title_color));
            }
            itemTitle.setText(arrInfo.get(position).title);

            // The listener is set again on every bind and captures this bind's position, so a
            // recycled row always acts on the item it currently shows.
            itemDelLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //북마크 삭제
                    Library.showAlertDialog(KangChunBookMark.this, getString(R.string.would_you_like_to_remove_favorite),
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A second confirm while a delete is pending shows the wait message
                            // below instead of sending another request.
                            if(!isCommunication) {
                                isCommunication = true;
                                // The row's idx is read when the request is sent, and the same
                                // position is used again when the reply arrives.
                                RetrofitController.INSTANCE.setMyKangChunInfo(arrInfo.get(position).idx, true, true,
                                        0, 0, new RetrofitController.RetrofitCallback<String>() {
                                            @Override
                                            public void onSuccess(String data) {
                                                // Stays false unless the body parses and its result
                                                // is "success", so an empty body or bad JSON counts
                                                // as a failure.
                                                boolean bookmarkResult = false;
                                                // Cleared before parsing, so the flag resets even
                                                // when the reply is empty or invalid.
                                                isCommunication = false;
                                                if (!TextUtils.isEmpty(data)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(data);
                                                        String result = jsonObject.getString("result");
                                                        if (result != null && !result.isEmpty() && result.equalsIgnoreCase("success")) {
                                                            bookmarkResult = true;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                String msgBookMark = "";
                                                if (bookmarkResult) {
                                                    msgBookMark = getString(R.string.delete_bookmark_kangchun);
                                                } else {
                                                    msgBookMark = getString(R.string.unknown_error_has_occurred);
                                                }
                                                // One toast covers both outcomes: the delete message
                                                // on success and the unknown-error message
                                                // otherwise.
                                                Toast.makeText(KangChunBookMark.this, msgBookMark, Toast.LENGTH_LONG).show();
                                                if (bookmarkResult) {
                                                    // Removing by position and notifying the adapter
                                                    // redraws the list without a refetch.
                                                    arrInfo.remove(position);
                                                    bAdapter.notifyDataSetChanged();
                                                    // When the last bookmark is removed, the empty-state
                                                    // layout takes the list's place.
                                                    if (arrInfo.isEmpty()) {
                                                        KangChunBookMark.this.bookmarkList.setVisibility(View.GONE);
                                                        KangChunBookMark.this.noItemDataLy.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code) {
                                                Log.e("setMyKangChunInfo", "fail code:" + code);
                                                // Resetting the flag here lets the user try the
                                                // delete again after a failed request.
                                                isCommunication = false;
                                                Toast.makeText(KangChunBookMark.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Log.e("setMyKangChunInfo", "error:" + t);
                                                isCommunication = false;
                                                Toast.makeText(KangChunBookMark.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
                                            }
                                        });
                            } else {
                                // Shown only when isCommunication is still true from an earlier
                                // confirm.
                                Toast.makeText(KangChunBookMark.this, "통신중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
                            }
                        }
                    },null,null, getString(R.string.cancel), null);
                }
            });

            return view;
        }
    }

    /**
     * Holds the three child views of one row, stored in the row's tag so getView skips
     * findViewById on recycled views.
     */
    private class Holder {
        TextView itemType, itemTitle;
        LinearLayout itemDelLy;
    }
}
