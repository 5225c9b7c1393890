/*
 * 내 이모티콘 설정: 사용 중인 이모티콘 (eControl.arrEmoIdx, 보이는 순서) 을 썸네일과 이름으로 보여준다.
 * "위로" 는 한 칸 올리고 그 순서를 "emoOrder" 에 저장하며 (setOrderEmoticon 이 읽는다), "삭제" 는 받은 이모티콘만
 * 서버에서 지운 뒤 목록을 다시 받는다 (기본 이모티콘은 지울 수 없다). 위의 다운로드 줄은 이모티콘 마켓을 연다.
 */
package com.caldero.emoticon;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.ConstKey;
import com.caldero.comm.util.Preferences;
import com.caldero.library.EmoticonController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.util.ArrayList;
import java.util.Collections;

public class EmoticonInfoList extends BasicActivity {

    private final ArrayList<ArrayList<String>> arrEmo = ECTKApplication.eControl.arrEmoIdx;
    /**
     * arrEmo 와 같은 순서의 썸네일 (없으면 null); 순서를 바꿀 때 함께 바꾼다.
     */
    private Bitmap[] thumbs;
    private EmoInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoticon_info_list_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("이모티콘 설정");
        }

        adapter = new EmoInfoAdapter();
        ((ListView) findViewById(R.id.emo_info_list)).setAdapter(adapter);

        findViewById(R.id.emoMarketBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmoticonInfoList.this, EmoticonDownLoadList.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 목록을 먼저 보여주고 썸네일은 받아지는 대로 채운다.
     */
    private void loadList(boolean forceLoad) {
        ECTKApplication.eControl.loadUserEmoticonList(new EmoticonController.LoadEmoIdxCallback() {
            @Override
            public void resultCompleted(boolean arrValid, boolean newYn) {
                thumbs = null;
                adapter.notifyDataSetChanged();
                int size = (int) (40 * Library.getDensity(EmoticonInfoList.this));
                ECTKApplication.eControl.getEmoticonThumnails(EmoticonInfoList.this, size, size, new EmoticonController.ResultBitmapArray() {
                    @Override
                    public void resultCompleted(Bitmap[] bitmapArray) {
                        thumbs = bitmapArray;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, this, forceLoad);
    }

    private void moveUp(int position) {
        Collections.swap(arrEmo, position, position - 1);
        if (thumbs != null && thumbs.length == arrEmo.size()) {
            Bitmap bm = thumbs[position];
            thumbs[position] = thumbs[position - 1];
            thumbs[position - 1] = bm;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrEmo.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(arrEmo.get(i).get(0));
        }
        Preferences.INSTANCE.setAppPreferencesPrimiteve(ConstKey.EMO_SORT, sb.toString());
        adapter.notifyDataSetChanged();
    }

    private void delete(final String emoIdx) {
        Library.showAlertDialog(this, "이모티콘을 삭제하시겠습니까?", "삭제", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ECTKApplication.eControl.userEmoticonDelete(LoginControl.ShareInstance().getUserId(), emoIdx, new EmoticonController.ResultBooleanCallback() {
                    @Override
                    public void resultCompleted(Boolean success) {
                        if (success) loadList(true);
                        else Toast.makeText(EmoticonInfoList.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private boolean isBasic(String emoIdx) {
        for (ArrayList<String> basic : ECTKApplication.eControl.arrBasicEmoIdx) {
            if (basic.get(0).equals(emoIdx)) return true;
        }
        return false;
    }

    private class EmoInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrEmo.size();
        }

        @Override
        public ArrayList<String> getItem(int position) {
            return arrEmo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(EmoticonInfoList.this).inflate(R.layout.emoticon_info_list_item, parent, false);
            }
            final ArrayList<String> emo = getItem(position);

            ((ImageView) view.findViewById(R.id.emoImg)).setImageBitmap(thumbs != null && position < thumbs.length ? thumbs[position] : null);
            ((TextView) view.findViewById(R.id.emoTitle)).setText(emo.size() > 1 ? emo.get(1) : emo.get(0));

            Button upBtn = view.findViewById(R.id.emoUpBtn);
            upBtn.setEnabled(position > 0);
            upBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveUp(position);
                }
            });

            Button delBtn = view.findViewById(R.id.emoDelBtn);
            delBtn.setVisibility(isBasic(emo.get(0)) ? View.INVISIBLE : View.VISIBLE);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(emo.get(0));
                }
            });
            return view;
        }
    }
}
