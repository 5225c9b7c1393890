/*
 * Drops any click arriving within 600 ms of the previous one and forwards the rest to
 * onSingleClick.
 */
package com.caldero.library;

import android.os.SystemClock;
import android.view.View;

/**
 * onclick이벤트 중복 클릭방지를 위한 class
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long mLastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Updated even for dropped clicks, so taps every 500 ms pass only the first.
        mLastClickTime = currentClickTime;

        // 중복클릭 체크
        if (elapsedTime <= MIN_CLICK_INTERVAL) return;

        onSingleClick(v);
    }

}
