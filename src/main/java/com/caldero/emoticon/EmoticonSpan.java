package com.caldero.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ReplacementSpan;

import com.caldero.application.ECTKApplication;
import com.caldero.info.Emoticon_Info;
import com.caldero.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * "(keyword)" 글자 자리에 그 키워드 이모티콘 그림을 size x size 로 그린다. 그림은 bm 이 주어지면 그것,
 * 아니면 이모티콘 폴더의 파일 (arrImage 의 마지막 파일, 목록 썸네일과 같은 그림) 을 읽어 Emoticon_Info.bm 에 둔다.
 * 그림이 없거나 해제(recycle)되었으면 글자를 그대로 그린다.
 */
public class EmoticonSpan extends ReplacementSpan {

    private final Bitmap bitmap;
    private final BitmapDrawable drawable;

    public EmoticonSpan(ArrayList<Emoticon_Info> emoticons, String keyWord, int size, Bitmap bm, Context context) {
        if (bm == null) {
            Emoticon_Info info = findInfo(emoticons, keyWord);
            if (info != null) {
                if (info.bm == null || info.bm.isRecycled()) info.bm = loadBitmap(info);
                bm = info.bm;
            }
        }
        bitmap = bm;
        if (bm != null) {
            drawable = new BitmapDrawable(context.getResources(), bm);
            drawable.setBounds(0, 0, size, size);
        } else {
            drawable = null;
        }
    }

    static Emoticon_Info findInfo(ArrayList<Emoticon_Info> emoticons, String keyWord) {
        if (emoticons != null) {
            for (Emoticon_Info info : emoticons) {
                if (keyWord.equals(info.keyWord)) return info;
            }
        }
        return null;
    }

    // 즐겨찾기에서 온 항목은 emoIdx 가 있고, 나머지는 기본 이모티콘 (999901) 폴더에서 읽는다.
    static Bitmap loadBitmap(Emoticon_Info info) {
        if (info.arrImage == null || info.arrImage.isEmpty()) return null;
        String emoIdx = info.emoIdx != null ? info.emoIdx : ECTKApplication.eControl.arrBasicEmoIdx.get(0).get(0);
        File folder = FileUtil.INSTANCE.getInternalFolder(ECTKApplication.eControl.getFileNm(emoIdx));
        return BitmapFactory.decodeFile(new File(folder, info.arrImage.get(info.arrImage.size() - 1)).getPath());
    }

    private boolean hasImage() {
        return drawable != null && !bitmap.isRecycled();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (!hasImage()) return Math.round(paint.measureText(text, start, end));

        int size = drawable.getBounds().bottom;
        if (fm != null) {
            fm.ascent = -size;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (!hasImage()) {
            canvas.drawText(text, start, end, x, y, paint);
            return;
        }
        canvas.save();
        canvas.translate(x, bottom - drawable.getBounds().bottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}
