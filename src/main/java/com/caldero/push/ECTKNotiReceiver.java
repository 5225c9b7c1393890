package com.caldero.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldero.SplashActivity;

/**
 * 서비스 실행 알림을 누르면 앱을 연다.
 */
public class ECTKNotiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
