/*
 * Keeps the signed-in user's profile and session values, mostly as Preferences entries, behind one
 * lazily created shared instance. Profile getters return the in-memory copy when it is non-empty
 * and otherwise read the matching preference, while setters write both and remove the preference
 * on empty input. checkVersionADCheck asks the server about the app version and maintenance state
 * and shows the matching dialog. logout wipes the stored session, stops related services and
 * notifications and records the event, and logoutByInvalidToken runs logout before restarting the
 * app at the splash screen.
 */
package com.caldero.library;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.MediaNotificationManager;
import com.caldero.audio.MusicService;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.hwadu.HwaduControl;
import com.caldero.pincode.AppLockImpl;
import com.caldero.push.ECTKService;
import com.caldero.push.NotificationUtils;
import com.caldero.tab.TabMainActivity;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.pushservice.appclient.PushTokenClient;

import java.net.URLDecoder;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class LoginControl {
    /**
     * Static, so the cached id is shared by every instance even though setUserId assigns it
     * through this; null or empty makes getUserId reload it from preferences.
     */
    private static String userId;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * lControl holds it.
     */
    public static LoginControl ShareInstance() {
        if (lControl == null) {
            lControl = new LoginControl();
        }
        return lControl;
    }

    private static LoginControl lControl;

    private String nickNm = "";
    private String thumbUrl = "";
    private String introDesc = "";
    private String phone = "";
    private String birthDay = "";

    /**
     * Held only in memory: it is never written to preferences and logout does not reset it, so it
     * starts as false whenever the instance is created.
     */
    private Boolean isPCUser = false;

    /**
     * Builds count characters, each picked at random from the 62 digits and letters; count 8 gives
     * an eight-character string such as one mixing digits and both cases, and count 0 gives an
     * empty string.
     */
    private String getRandomString(int count) {
        Random r = new Random();
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(count);

        for (int i = 0; i < count; i++) {
            sb.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }

        return sb.toString();
    }

    public String getSavedUserId() {
        Preferences preferences = Preferences.INSTANCE;
        return preferences.getAppPreferencesString("userId");
    }

    public String getUserId() {
        // Loads the saved id into the static cache on first use; after logout both the cache and
        // the "userId" entry are cleared, so this then returns whatever Preferences gives for a
        // missing key.
        if (userId == null || userId.length() == 0) {
            userId = getSavedUserId();
        }
        return userId;
    }

    // 저장된 비밀번호
    public String getSavedPwdEncryptedWithPK() {
        Preferences preferences = Preferences.INSTANCE;
        return preferences.getAppPreferencesString("d872feO");
    }

    public String getUserThumbUrl() {
        // Same pattern for each profile getter below: a non-empty field wins, otherwise the stored
        // preference is read, which covers a fresh process where the fields still hold their
        // initial empty strings.
        if (thumbUrl != null && thumbUrl.length() != 0) {
            return thumbUrl;
        } else {
            Preferences preferences = Preferences.INSTANCE;
            return preferences.getAppPreferencesString("thumbUrl");
        }
    }

    public void setUserThumbUrl(String thumbUrl) {
        Preferences preferences = Preferences.INSTANCE;
        // Null or empty removes the key instead of storing an empty value; the field still takes
        // the argument, so a later get falls back to preferences, which no longer has the key.
        if (TextUtils.isEmpty(thumbUrl)) {
            preferences.removeAppPreferences("thumbUrl");
        } else {
            preferences.setAppPreferencesPrimiteve("thumbUrl", thumbUrl);
        }
        this.thumbUrl = thumbUrl;
    }

    public void setNickNm(String nickNm) {
        Preferences preferences = Preferences.INSTANCE;
        if (TextUtils.isEmpty(nickNm)) {
            preferences.removeAppPreferences("nickNm");
        } else {
            preferences.setAppPreferencesPrimiteve("nickNm", nickNm);
        }
        this.nickNm = nickNm;
    }

    public String getNickNm() {
        if (nickNm != null && nickNm.length() != 0) {
            return nickNm;
        } else {
            Preferences preferences = Preferences.INSTANCE;
            return preferences.getAppPreferencesString("nickNm");
        }
    }

    public void setPhone(String phone) {
        Preferences preferences = Preferences.INSTANCE;
        if (TextUtils.isEmpty(phone)) {
            preferences.removeAppPreferences("phone");
        } else {
            preferences.setAppPreferencesPrimiteve("phone", phone);
        }
        this.phone = phone;
    }

    public String getPhone() {
        if (phone != null && phone.length() != 0) {
            return phone;
        } else {
            Preferences preferences = Preferences.INSTANCE;
            return preferences.getAppPreferencesString("phone");
        }
    }

    public void setBirthDay(String birthDayDate) {
        Preferences preferences = Preferences.INSTANCE;
        if (TextUtils.isEmpty(birthDayDate)) {
            preferences.removeAppPreferences("birthDay");
        } else {
            preferences.setAppPreferencesPrimiteve("birthDay", birthDayDate);
        }
        this.birthDay = birthDayDate;
    }

    public String getBirthDay() {
        if (birthDay != null && birthDay.length() != 0) {
            return birthDay;
        } else {
            Preferences preferences = Preferences.INSTANCE;
            return preferences.getAppPreferencesString("birthDay");
        }
    }

    public void setBirthDaySendPushYn(Boolean isSendPushYn) {
        Preferences preferences = Preferences.INSTANCE;
        // The flag is stored as given; logout writes false here and in the receive flag instead of
        // removing the keys, so after logout they read false.
        preferences.setAppPreferencesPrimiteve("sendPushYn", isSendPushYn);
    }

    public Boolean getBirthDaySendPushYn() {
        Preferences preferences = Preferences.INSTANCE;
        return preferences.getAppPreferencesBoolean("sendPushYn");
    }

    public void setBirthDayReceivePushYn(Boolean isReceivePushYn) {
        Preferences preferences = Preferences.INSTANCE;
        preferences.setAppPreferencesPrimiteve("receivePushYn", isReceivePushYn);
    }

    public Boolean getBirthDayReceivePushYn() {
        Preferences preferences = Preferences.INSTANCE;
        return preferences.getAppPreferencesBoolean("receivePushYn");
    }

    public void setIsPCUser(Boolean isPCUser) {
        // Only the field changes; nothing is persisted, unlike the other setters.
        this.isPCUser = isPCUser;
    }

    public Boolean getIsPCUser() {
        return isPCUser;
    }

    public void setIntroDesc(String intro) {
        Preferences preferences = Preferences.INSTANCE;
        if (TextUtils.isEmpty(intro)) {
            preferences.removeAppPreferences("intro");
        } else {
            preferences.setAppPreferencesPrimiteve("intro", intro);
        }
        this.introDesc = intro;
    }

    public String getIntroDesc() {
        if (introDesc != null && introDesc.length() != 0) {
            return introDesc;
        } else {
            Preferences preferences = Preferences.INSTANCE;
            return preferences.getAppPreferencesString("intro");
        }
    }

    public long getOTOId() {
        Preferences preferences = Preferences.INSTANCE;
        // logout removes "otoUserId", so after logout this returns what Preferences gives for a
        // missing long.
        return preferences.getAppPreferencesLong("otoUserId");
    }

    public void setSavePwd(String pwdEncryptedWithPK) {
        AES256Cipher cipher = new AES256Cipher();
        try {
            // Before the password is saved, ten entries go under random eight-character keys and
            // six more under fixed keys, each holding a random eight-character string encrypted
            // with the application's getPk(); none of them carries the argument.
            for (int i = 0; i < 10; i++) {
                String tmpString = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
                Preferences preferences = Preferences.INSTANCE;
                preferences.setAppPreferencesPrimiteve(getRandomString(8), tmpString);
            }

            String key1 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
            String key2 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
            String key3 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
            String key4 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
            String key5 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());
            String key6 = cipher.encrypt(getRandomString(8), ECTKApplication.INSTANCE.getPk());

            Preferences preferences = Preferences.INSTANCE;
            preferences.setAppPreferencesPrimiteve("pwd", key1);
            preferences.setAppPreferencesPrimiteve("e632FRd", key2);
            preferences.setAppPreferencesPrimiteve("y753Gtj", key3);
            preferences.setAppPreferencesPrimiteve("i721frD", key4);
            preferences.setAppPreferencesPrimiteve("9u5ds", key5);
            preferences.setAppPreferencesPrimiteve("gfr6785", key6);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the password is stored or removed even when an encryption
        // call throws and the remaining random entries are skipped. Null or empty removes
        // "d872feO", the key getSavedPwdEncryptedWithPK reads, which is how logout clears it.
        Preferences preferences = Preferences.INSTANCE;
        if (TextUtils.isEmpty(pwdEncryptedWithPK)) {
            preferences.removeAppPreferences("d872feO");
        } else {
            preferences.setAppPreferencesPrimiteve("d872feO", pwdEncryptedWithPK);
        }
    }

    // 아이디 저장
    public void setSaveUserId(String userId) {
        Preferences preferences = Preferences.INSTANCE;

        // Only the persisted copy changes; the static cache read by getUserId is changed
        // separately through setUserId, and logout calls both.
        if (TextUtils.isEmpty(userId)) {
            preferences.removeAppPreferences("userId");
        } else {
            preferences.setAppPreferencesPrimiteve("userId", userId);
        }
    }

    // 아이디 저장
    public void setUserId(String userId) {
        // Writes the static field shared by all instances rather than a per-instance value.
        this.userId = userId;
    }

    // 관리자 방 ID
    public void setAdminRoomId(long roomid) {
        Preferences preferences = Preferences.INSTANCE;
        preferences.setAppPreferencesPrimiteve("aminRoomId", roomid);
    }

    public long getAdminRoomId() {
        Preferences preferences = Preferences.INSTANCE;
        return preferences.getAppPreferencesLong("aminRoomId");
    }

    public void setSelfRoomId(long roomid) {
        Preferences preferences = Preferences.INSTANCE;
        preferences.setAppPreferencesPrimiteve("selfRoomId", roomid);
    }

    public long getSelfRoomId() {
        Preferences preferences = Preferences.INSTANCE;
        long temp = preferences.getAppPreferencesLong("selfRoomId");
        // A stored 0 is reported as -1, so callers never see 0; a stored 57 returns 57.
        return temp == 0 ? -1 : temp;
    }

    // 버전, 광고 체크
    public void checkVersionADCheck(final Context context) {
        // Sends the current app version and the fixed code "11"; the reply arrives asynchronously
        // through the callback below, whose failure and error paths only log.
        RetrofitController.INSTANCE.checkApplicationVersionAndAdvertisement(ECTKApplication.INSTANCE.getVersion(), "11", new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // success
                String msg = "";
                // Defaults apply when a field is missing or unparsable: optString gives "" for an
                // absent key, parseInt throws on it, and the catch leaves every later field at its
                // default, so a reply without "result" keeps resultInt at 1, isServerCheck at 0,
                // and shows no dialog.
                int resultInt = 1;
                int isServerCheck = 0;
                String latestVer = "";
                int doShowPopup = 0;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    resultInt = Integer.parseInt(resultObj.optString("result"));
                    latestVer = resultObj.optString("latestVer");
                    isServerCheck = Integer.parseInt(resultObj.optString("isServerCheck"));
                    if (resultObj.has("doShowPopup")) {
                        doShowPopup = Integer.parseInt(resultObj.optString("doShowPopup"));
                    }
                    if (resultObj.has("msg")) {
                        msg = URLDecoder.decode(resultObj.optString("msg"), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The application-level pass flag overrides the server's maintenance state, so the
                // version branch runs instead of the maintenance message.
                if (ECTKApplication.INSTANCE.getIsServerPass()) {
                    isServerCheck = 0;
                }

                // A null context skips every dialog; the reply is then parsed and discarded.
                if (context != null) {
                    if (isServerCheck == 0) {
                        // 버전 체크
                        Preferences preferences = Preferences.INSTANCE;
                        // The refusal flag is keyed by version, so refusing latestVer "2.1" stores
                        // "checkVerRefused2.1" and a later "2.2" can prompt again.
                        boolean checkVerRefused = preferences.getAppPreferencesBoolean("checkVerRefused" + latestVer);

                        // 0 means an optional update shown only when doShowPopup is 1 and this
                        // version was not refused; -1 means a required upgrade with a single
                        // button; any other value, including the default 1, shows nothing.
                        if (resultInt == 0) { // 업데이트 가능
                            if (!checkVerRefused) { // 업데이트 한번 거절한 버전이 아닐때
                                if (doShowPopup == 1) {
                                    final String finalLatestVer = latestVer;
                                    Library.showAlertDialog(context, "새로운 버전이 준비되었습니다.\n업그레이드하시겠습니까?\n(3G 또는 LTE망 사용 시 데이터 요금이 발생됩니다.)", "업데이트", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // Dismisses first, then opens the store page and
                                                        // clears the COMMON activities; an exception from
                                                        // either is printed and the dialog stays closed.
                                                        dialog.dismiss();
                                                        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caldero"));
                                                        context.startActivity(goMarket);
                                                        ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, "다시보지않기", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                        Preferences preferences = Preferences.INSTANCE;
                                                        // Marks this exact latestVer as refused so the
                                                        // lookup above skips it on later checks; the third
                                                        // button has no listener and stores nothing, so that
                                                        // choice lets the prompt return next time.
                                                        preferences.setAppPreferencesPrimiteve("checkVerRefused" + finalLatestVer, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, "나중에하기", null
                                    );
                                }
                            }
                        } else if (resultInt == -1) { // 업그레이드 필요
                            // Unlike the optional update, this dialog offers no refusal or later
                            // button, and it is shown on every check while the server returns -1.
                            Library.showAlertDialog(context, "새로운 버전이 준비되었습니다.\n업그레이드하시겠습니까?\n(3G 또는 LTE망 사용 시 데이터 요금이 발생됩니다.)", "업그레이드", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caldero"));
                                        context.startActivity(goMarket);
                                        ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, null, null, null);
                        }
                    } else {
                        // 작업중처리
                        Library.showAlert(context, msg, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            // Reached for any nonzero isServerCheck; the dialog shows the
                            // URL-decoded server message, or an empty one if "msg" was absent, and
                            // confirming clears the COMMON activities.
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // failure
                Log.e("checkApplicationVersionAndAdvertisement", "fail code:" + code);
            }

            @Override
            public void onError(Throwable error) {
                // error
                Log.e("checkApplicationVersionAndAdvertisement", "error:" + error);
            }
        });
    }

    // 다른 곳에서 로그인. (푸쉬토큰 무효)
    public void logoutByInvalidToken() {
        // logout runs first with a null context, so it falls back to the application context and
        // clears everything before the screen changes.
        logout(null, "Signed in from another device");

        boolean appInBackground = Library.isApplicationInBackground(OTOApp.Companion.getInstance().getContext());
        // The toast appears only while the tab screen exists and the app is in the foreground.
        if (TabMainActivity.tabActivity != null && !appInBackground) {
            if (ECTKApplication.INSTANCE != null) {
                Toast.makeText(ECTKApplication.INSTANCE.getApplicationContext(), "다른기기에서 로그인 되었습니다.", Toast.LENGTH_LONG).show();
            }
        }

        try {
            // Clear-task plus new-task restarts at SplashActivity in a fresh task; if tabActivity
            // is null the call throws, the catch prints it, and no restart happens.
            Intent i = new Intent(ECTKApplication.INSTANCE.getApplicationContext(), SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TabMainActivity.tabActivity.startActivity(i);
            TabMainActivity.tabActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 로그아웃
    public void logout(Context context, String logoutRecord) {
        // Clears the cached and stored id first, then the password, profile fields and birthday
        // flags through their own setters so each key is removed the same way.
        setUserId(null);
        setSaveUserId(null);
        setSavePwd(null);
        setNickNm(null);
        setPhone(null);
        setIntroDesc(null);
        setUserThumbUrl(null);
        setBirthDay(null);
        setBirthDayReceivePushYn(false);
        setBirthDaySendPushYn(false);
        Preferences preferences = Preferences.INSTANCE;
        preferences.removeAppPreferences("isAutoLogin");
        preferences.removeAppPreferences("txtSize");
        preferences.removeAppPreferences("realNickNm");
        preferences.removeAppPreferences("firstCheckAutoFriendAdd");
        preferences.removeAppPreferences("otoToken");
        preferences.removeAppPreferences("otoUserId");
        preferences.removeAppPreferences("chkADGift");
        preferences.removeAppPreferences("EctkUserDeviceID");
        preferences.removeAppPreferences("isNotNoticeOpenMsg");
        // playType is reset to 1 rather than removed, so it keeps a value after logout.
        preferences.setAppPreferencesPrimiteve("playType", 1);
        HwaduControl.INSTANCE.setHwaDuRoomDisplay(false);

        // Resets the shared token to "" and user id to 0L alongside the removed otoToken and
        // otoUserId preferences.
        OTOApp.Companion.getInstance().getGetPref().getToken().setValue("");
        OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(0L);

        // A null context is replaced by the application context; if that is also null, the
        // notification, service and partner-data steps are skipped, while the token client,
        // history and passcode steps below still run.
        if (context == null) {
            context = ECTKApplication.INSTANCE.getApplicationContext();
        }
        if (context != null) {
            // 로그아웃 메세지 표시
            NotificationUtils.INSTANCE.etcMessage(context, R.mipmap.app_icon, context.getString(R.string.app_name), context.getString(R.string.logout_message),
                    new Intent(context, SplashActivity.class)
            );

            // 미디어 알림 취소
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the media playback notification by its fixed id after the logout message has
            // been posted.
            notificationManager.cancel(MediaNotificationManager.NOTIFICATION_ID);

            // 뱃지카운트 삭제
            ShortcutBadger.removeCount(context);

            NotificationUtils.INSTANCE.cancelChatingMessage(context);

            context.stopService(new Intent(context, ECTKService.class));
            // The music service is stopped and SONG_STOP set only when mediaProcess is not PLAY.
            if (AudioJavaControl.PLAY_TYPE.PLAY != AudioJavaControl.mediaProcess) {
                AudioJavaControl.SONG_STOP = true;
                context.stopService(new Intent(context, MusicService.class));
            }

            // JJan 로그아웃
            JJanController.ShareInstance().deleteJJanUserData(context, true);

            // 벤자민 로그아웃
            BenjaminController.ShareInstance().setBenJaminUserId(null);
            BenjaminController.ShareInstance().setBenJaminUserPwd(context, "");

            // KangChun 로그아웃
            KangChunControl.ShareInstance().deleteKangChunUserData(context, true);
        }

        // Runs whether or not a context was available.
        PushTokenClient.getInstance().stopTokenClient();

        // The history row, flagged false with the given record text and the current time, is
        // written before closeDatabase is called.
        ECTKTableDBbase.ShareInstance().insert_tbLoginHis(false, System.currentTimeMillis(), logoutRecord);
        ECTKTableDBbase.ShareInstance().closeDatabase();

        // Resets the app-lock passcode to an empty string as the last step.
        AppLockImpl.getInstance().setPasscode("");

    }

    /**
     * Single-method callback that hands a result string back to its caller.
     */
    public interface ILoginCallback {
        void loginCompleted(String result);
    }

    public interface IBeLoginCallback {
        void resultCompleted(String result);
    }
}
