package com.caldero.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 배너 ViewFlipper. onDetachedFromWindow 를 화면 종료 때 직접 불러 넘기기를 멈출 수 있고(두 번 불려도 안전),
 * isIndicator 가 true 이면 아래쪽에 현재 배너 위치 점을 그린다.
 */
public class CustomViewFlipper extends ViewFlipper {

    public boolean isIndicator = false;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // 이미 떼어진 뒤 다시 불리면 수신기 해제가 실패한다: 넘기기만 멈춘다
            stopFlipping();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (!isIndicator || count < 2) return;
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == getDisplayedChild() ? Color.WHITE : 0x80000000);
            canvas.drawCircle(x + gap * i, y, radius, dotPaint);
        }
    }
}
