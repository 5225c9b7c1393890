package com.caldero.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.caldero.application.ECTKApplication;
import com.caldero.info.Emoticon_Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 메시지 글의 "(keyword)" 중 기본 이모티콘 (999901) 키워드를 그림 (EmoticonSpan, 글자 크기의 1.4 배) 으로 보여준다.
 * 호출 쪽 span (검색 강조 등) 은 그대로 둔다. 읽은 그림은 키워드별로 들고 있다가 recycleBitmaps() 에서 해제한다.
 */
public class EmoticonTextView extends AppCompatTextView {

    private static final Pattern KEYWORD = Pattern.compile("\\(([^)]+)\\)");

    // 부모 생성자가 setText 를 부르므로 필드 초기화 없이 처음 쓸 때 만든다.
    private ArrayList<Emoticon_Info> emoticons;
    private HashMap<String, Bitmap> bitmaps;

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0) {
            Matcher m = KEYWORD.matcher(text);
            SpannableString ss = null;
            while (m.find()) {
                Bitmap bm = getEmoticonBitmap(m.group(1));
                if (bm == null) continue;
                if (ss == null) ss = new SpannableString(text);
                ss.setSpan(new EmoticonSpan(emoticons, m.group(1), (int) (getTextSize() * 1.4), bm, getContext()),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (ss != null) text = ss;
        }
        super.setText(text, type);
    }

    private Bitmap getEmoticonBitmap(String keyWord) {
        if (emoticons == null) {
            String basicIdx = ECTKApplication.eControl.arrBasicEmoIdx.get(0).get(0);
            emoticons = ECTKApplication.eControl.getDefaultEmoticonInfo(getContext(), basicIdx).get(basicIdx);
            if (emoticons == null) return null;    // 기본 이모티콘이 아직 설치되지 않음: 다음에 다시 읽는다
        }
        if (bitmaps == null) bitmaps = new HashMap<>();

        Bitmap bm = bitmaps.get(keyWord);
        if (bm == null || bm.isRecycled()) {
            Emoticon_Info info = EmoticonSpan.findInfo(emoticons, keyWord);
            if (info == null) return null;
            bm = EmoticonSpan.loadBitmap(info);
            if (bm != null) bitmaps.put(keyWord, bm);
        }
        return bm;
    }

    // 목록 행이 재사용될 때 들고 있던 이모티콘 그림을 해제한다 (그 뒤 남은 span 은 글자로 그려진다).
    public void recycleBitmaps() {
        if (bitmaps == null) return;
        for (Bitmap bm : bitmaps.values()) {
            if (!bm.isRecycled()) bm.recycle();
        }
        bitmaps.clear();
    }
}
