/*
 * Singleton that builds form bodies for the service's login, password-change and notice pages. It
 * also stores the service's two passwords in app preferences, encrypted with AES256Cipher under a
 * key derived from the device id, and keeps the registration time in plain text. checkMoveKangChun
 * routes the user to the web view or to a certification screen depending on the "isKangChunUse"
 * preference. deleteKangChunUserData clears the stored values. deleteExpiredFile removes
 * downloaded .kca files by age.
 */
package com.caldero.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.caldero.R;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.info.KangChunMusicInfo;
import com.caldero.jjan.JJanCertActivity;
import com.caldero.kangchun.KangChunWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class KangChunControl {

    /**
     * Created lazily by ShareInstance and set back to null by deleteKangChunUserData, so the next
     * call builds a fresh instance.
     */
    private static KangChunControl kControl;
    public static boolean getKangChunUser(){ return isKangChunUser; }
    public static void setKangChunUser(boolean _isKangChunUser) { isKangChunUser = _isKangChunUser; }
    /**
     * Held only in memory; setKangChunUser writes it, and it is separate from the persisted
     * "isKangChunUse" preference.
     */
    public static boolean isKangChunUser;

    public static KangChunControl ShareInstance(){
        if (kControl == null){
            kControl = new KangChunControl();
        }
        return kControl;
    }

    /**
     * Relative paths with no host part.
     */
    public String loginUrl = "/m/KangChun/Login.aspx";
    public String changePwdUrl = "/m/KangChun/SetSimplePwd.aspx";
    public String noticeUrl = "/m/KangChun/SetAlert.aspx";
    public String guidingUrl = "/m/KangChun/Guide.aspx";

    public enum GBN_MENU{
        latest,
        theme,
        audio
    }

    /**
     * Builds a form body. Only userId and, when present, menu and idx are appended raw. The two
     * pwd fields are decrypted values; only %, & and + in them are escaped, so the form stays intact.
     */
    public String kangChunLoginInitUrl(Context mContext, String _menu, String _idx){
        StringBuilder postEntity = new StringBuilder();
        postEntity.append("userId=").append(LoginControl.ShareInstance().getUserId());
        postEntity.append("&userPwd=").append(formValue(getKangChunUserPwd(mContext)));
        postEntity.append("&regDtm=").append(getKangChunRegDtm());
        postEntity.append("&simplePwd=").append(formValue(getKangChunSimplePwd(mContext)));

        if (_menu != null && !_menu.isEmpty()) {
            postEntity.append("&menu=").append(_menu);
        }

        if (_idx != null && !_idx.isEmpty()){
            postEntity.append("&idx=").append(_idx);
        }

        return postEntity.toString();
    }

    /**
     * % must be escaped first; otherwise the %26 produced for & would become %2526. For example,
     * "a&b%" becomes "a%26b%25".
     */
    private static String formValue(String value) {
        return value.replace("%", "%25").replace("&", "%26").replace("+", "%2B");
    }

    /**
     * Encodes the value fully with URLEncoder, unlike the partial escaping used for the login
     * body.
     */
    public String kangChunChangePwdUrl(Context mContext){
        StringBuilder postEntity = new StringBuilder();
        try {
            postEntity.append("simplePwd=").append(URLEncoder.encode(getKangChunSimplePwd(mContext), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return postEntity.toString();
    }

    public String kangChunNoticeSettingUrl(){
        StringBuilder postEntity = new StringBuilder();
        try {
            postEntity.append("userId=").append(URLEncoder.encode(LoginControl.ShareInstance().getUserId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postEntity.toString();
    }

    /**
     * With a context, the value is encrypted and stored even when empty, so clearing with a
     * context stores an encrypted empty string. Without a context, only an empty value has an
     * effect, and it removes the key. If encryption fails, the previous stored value is kept.
     */
    public void setKangChunUserPwd(Context mContext, String _kcUserPwd){
        if(mContext != null){
            AES256Cipher aesCipher = new AES256Cipher();
            try{
                String encKcUserPwd = aesCipher.encrypt(_kcUserPwd, getKangChunUserEncryptKey(mContext));
                Preferences.INSTANCE.setAppPreferencesPrimiteve("kc_userPwd", encKcUserPwd);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            if(TextUtils.isEmpty(_kcUserPwd)) {
                Preferences.INSTANCE.removeAppPreferences("kc_userPwd");
            }
        }
    }

    /**
     * Returns "" on any failure, including a missing key or a key derived from a different device
     * id. Stored values therefore decrypt only while getDeviceId keeps returning the same value.
     */
    private String getKangChunUserPwd(Context mContext){
        String kcUserPwd = "";
        AES256Cipher aesCipher = new AES256Cipher();
        try{
            kcUserPwd = Preferences.INSTANCE.getAppPreferencesString("kc_userPwd");
            kcUserPwd = aesCipher.decrypt(kcUserPwd, getKangChunUserEncryptKey(mContext));
        }catch(Exception e){
            e.printStackTrace();
            kcUserPwd = "";
        }
        return kcUserPwd;
    }

    public void setKangChunSimplePwd(Context mContext, String _simplePwd){
        if(mContext != null){
            AES256Cipher aesCipher = new AES256Cipher();
            try{
                String encSimplePwd = aesCipher.encrypt(_simplePwd, getKangChunUserEncryptKey(mContext));
                Preferences.INSTANCE.setAppPreferencesPrimiteve("kc_simplePwd", encSimplePwd);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            if(TextUtils.isEmpty(_simplePwd)){
                Preferences.INSTANCE.removeAppPreferences("kc_simplePwd");
            }
        }
    }

    /**
     * Same storage rules as getKangChunUserPwd, under the "kc_simplePwd" key.
     */
    private String getKangChunSimplePwd(Context mContext){
        String kcSimplePwd = "";
        AES256Cipher aesCipher = new AES256Cipher();
        try{
            kcSimplePwd = Preferences.INSTANCE.getAppPreferencesString("kc_simplePwd");
            kcSimplePwd = aesCipher.decrypt(kcSimplePwd, getKangChunUserEncryptKey(mContext));
        }catch(Exception e){
            e.printStackTrace();
            kcSimplePwd = "";
        }
        return kcSimplePwd;
    }

    /*
     * Builds a 32-character key from the device id, padded with a fixed string when shorter.
     */
    private String getKangChunUserEncryptKey(Context mContext){
        DeviceInfoController devInfo = new DeviceInfoController();

        // Dashes are removed before the length check. An id that is 20 characters long afterwards
        // takes the first 12 characters of hardCodeKey.
        StringBuilder deviceId = new StringBuilder(devInfo.getDeviceId(mContext).replace("-", ""));
        String hardCodeKey = "KEY_PADDING_PLACEHOLDER_000000";

        if(deviceId.length() > 32){
            deviceId = deviceId.delete(32, deviceId.length());
        }else if(deviceId.length() < 32){
            deviceId.append(hardCodeKey.substring(0, 32 - deviceId.length()));
        }

        return deviceId.toString();
    }

    /**
     * Stored unencrypted and appended to the login body unescaped.
     */
    public void setKangChunRegDtm(String _regDtm){
        Preferences.INSTANCE.setAppPreferencesPrimiteve("kc_regDtm", _regDtm);
    }

    private String getKangChunRegDtm(){
        return Preferences.INSTANCE.getAppPreferencesString("kc_regDtm");
    }

    /**
     * When the preference is set, opens the web view in LOGIN mode. Otherwise it shows an alert
     * whose confirm button opens the certification activity in "KANGCHUN" mode; both paths pass
     * the same menu and content index extras, and cancel just closes the alert.
     */
    public void checkMoveKangChun(final Context context, final String _kcMenu, final String _kcContentIdx){

        if(Preferences.INSTANCE.getAppPreferencesBoolean("isKangChunUse")){
            Intent kcWebIntent = new Intent(context, KangChunWebView.class);
            kcWebIntent.putExtra("mode", KangChunWebView.WEB_MODE.LOGIN);
            kcWebIntent.putExtra("kcMenu", _kcMenu);
            kcWebIntent.putExtra("kcContentIdx", _kcContentIdx);
            context.startActivity(kcWebIntent);
        }else{
            Library.showAlert(context, context.getResources().getString(R.string.kangchun_cert_dialog_msg1), context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent jjanIntent = new Intent(context, JJanCertActivity.class);
                            jjanIntent.putExtra("mode", "KANGCHUN");
                            jjanIntent.putExtra("kcMenu", _kcMenu);
                            jjanIntent.putExtra("kcContentIdx", _kcContentIdx);
                            context.startActivity(jjanIntent);
                        }
                    }, context.getString(R.string.cancel), null);
        }
    }

    /**
     * Always clears both passwords and the registration time. Passing true also turns off the
     * preference flag, resets isKangChunUser and drops the singleton.
     */
    public void deleteKangChunUserData(Context mContext, Boolean _doDeleteKangChunInfo){
        setKangChunUserPwd(mContext,"");
        setKangChunSimplePwd(mContext,"");
        setKangChunRegDtm("");

        // Passing a null context to the setters above removes the password keys rather than
        // storing encrypted empty values.
        if(_doDeleteKangChunInfo){
            Preferences.INSTANCE.setAppPreferencesPrimiteve("isKangChunUse", false);
            setKangChunUser(false);
            kControl = null;
        }
    }

    /**
     * Only files whose metadata parses are checked; unreadable ones are left in place.
     */
    public void deleteExpiredFile() {
        ArrayList<File> fileList = KangChunAudioControl.getKcaFile(); // 강추 파일 리스트
        for (int i = 0; i < fileList.size(); i++) { // 파일 순차적으로 파일삭제 확인
            KangChunMusicInfo musicInfo = KangChunAudioControl.getMetadata(fileList.get(i));
            if (musicInfo != null) {
                // Age is in whole days from the last-modified time, truncated by integer division:
                // 21.9 days counts as 21 and is kept, while 22 days is deleted. A last-modified
                // time in the future gives a negative age, which is also deleted.
                long remaingDays = (System.currentTimeMillis() - fileList.get(i).lastModified()) / 1000 / (24 * 3600);
                if (remaingDays > 21 || remaingDays < 0) {
                    if (fileList.get(i).exists()) {
                        fileList.get(i).delete();
                    }
                }
            }
        }
    }
}
