package com.caldero.library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.ConstKey;
import com.caldero.comm.util.Preferences;
import com.caldero.friends.FriendsManagement;

import java.util.LinkedHashSet;

/**
 * 주소록 친구: 연락처의 전화번호를 서버에 보내(UserAddrBookInsert) 주소록 친구로 등록한다.
 */
public class AddrBookControl {

    /**
     * doForceLoad 가 false 이면 처음 등록 이후 번호 수가 지난번과 같을 때 보내지 않는다.
     * doLoadFriendListAfterSend 가 true 이면 보낸 뒤 친구 목록을 다시 받는다.
     */
    public void getUserContactData(final Activity activity, final Boolean doLoadFriendListAfterSend, final Boolean doForceLoad) {
        new Thread(() -> {
            final LinkedHashSet<String> numbers = readPhoneNumbers(activity);
            activity.runOnUiThread(() -> {
                int savedCnt = Preferences.INSTANCE.getAppPreferencesInt(ConstKey.ADDRESS_SAVE_COUNT);
                boolean isFirstDone = Preferences.INSTANCE.getAppPreferencesBoolean(ConstKey.AUTO_FRIENDS_ADD);
                if (numbers.isEmpty() || (!doForceLoad && isFirstDone && numbers.size() == savedCnt)) {
                    stopSyncAnimation();
                    return;
                }
                RetrofitController.INSTANCE.saveUserAddressInfo(TextUtils.join(",", numbers), new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull String data) {
                        Preferences.INSTANCE.setAppPreferencesPrimiteve(ConstKey.ADDRESS_SAVE_COUNT, numbers.size());
                        Preferences.INSTANCE.setAppPreferencesPrimiteve(ConstKey.AUTO_FRIENDS_ADD, true);
                        if (doLoadFriendListAfterSend) {
                            FriendsController.ShareInstance().beginLoadFriendsList(LoginControl.ShareInstance().getUserId(), true);
                        }
                        stopSyncAnimation();
                    }

                    @Override
                    public void onFailure(int code) {
                        stopSyncAnimation();
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        stopSyncAnimation();
                    }
                });
            });
        }).start();
    }

    // 연락처의 휴대폰 번호 (숫자만, +82 는 0 으로, 중복 제외)
    private LinkedHashSet<String> readPhoneNumbers(Activity activity) {
        LinkedHashSet<String> numbers = new LinkedHashSet<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return numbers;
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) return numbers;
        try {
            while (cursor.moveToNext()) {
                String raw = cursor.getString(0);
                if (raw == null) continue;
                String num = raw.replaceAll("[^0-9]", "");
                if (raw.trim().startsWith("+82")) num = "0" + num.substring(2);
                if (num.length() > 0) numbers.add(num);
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }

    // 친구 관리 화면의 동기화 아이콘을 멈춘다
    private void stopSyncAnimation() {
        if (FriendsManagement.friendsManageActivity instanceof FriendsManagement) {
            ((FriendsManagement) FriendsManagement.friendsManageActivity).setStopAnimation();
        }
    }
}
