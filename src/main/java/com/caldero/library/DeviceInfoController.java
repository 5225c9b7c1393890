/*
 * Returns a device id made as a random UUID on first call and kept in app preferences under
 * "EctkUserDeviceID", so later calls return the same value until that preference is cleared.
 */
package com.caldero.library;

import android.content.Context;
import android.text.TextUtils;

import com.caldero.comm.util.Preferences;

import java.util.UUID;

public class DeviceInfoController {
    public String getDeviceId(Context context) {
        String deviceId = Preferences.INSTANCE.getAppPreferencesString("EctkUserDeviceID");

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            Preferences.INSTANCE.setAppPreferencesPrimiteve("EctkUserDeviceID", deviceId);
        }

        return deviceId;
    }
}
