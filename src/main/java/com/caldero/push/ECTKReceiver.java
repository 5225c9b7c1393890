/*
 * Reacts to boot completion, Wi-Fi state changes and connectivity changes by checking the stored
 * login token and user id, possibly setting the app code to 1, and then starting the push service.
 */
package com.caldero.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.rentalor.opentalkon.OTOApp;

/**
 * 발생하는 시스템 이벤트에 따라 필요한 기능 처리
 *
 */

public class ECTKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that carry no action are ignored entirely, so the push service is not started
        // for them.
        if( intent.getAction() != null ) {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                    || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
            ) {

                // An empty token or a user id of 0 leaves the app code unchanged, but the push
                // service below still starts.
                if (     OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals("")
                        || OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals("")
                        || OTOApp.Companion.getInstance().getGetPref().getUser_id().getValue() == 0
                ) {
                    //토큰 또는 사용자 정보 없음
                } else {
                    // The app code is set to 1 only when both the current token and the user id
                    // match the values saved under "otoToken" and "otoUserId" in the app
                    // preferences; a mismatch leaves the app code as it was.
                    if(
                            OTOApp.Companion.getInstance().getGetPref().getToken().getValue().equals( Preferences.INSTANCE.getAppPreferencesString( "otoToken") )
                                    && OTOApp.Companion.getInstance().getGetPref().getUser_id().getValue() == Preferences.INSTANCE.getAppPreferencesLong("otoUserId")
                    ) {
                        OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
                    }
                }

                // Runs for each of the three accepted actions, whether or not the login checks
                // above passed.
                ECTKApplication.INSTANCE.pushServiceStart();
            }
        }
    }
}
