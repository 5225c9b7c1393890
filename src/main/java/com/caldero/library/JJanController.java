/*
 * Gathers the client side of the memo-member feature. It builds web page addresses on the domain
 * returned by ECTKApplication, fetches banner data and membership status through
 * RetrofitController, and keeps login credentials in Preferences. A lazily created shared instance
 * holds the banner list and the isJJanCheckFinished flag, while the static isJJanUser keeps the
 * last membership result. A MAIN check in checkJJanUser must succeed once before later MAIN calls
 * ask only for the unread count. The stored id, the encrypted passwords, the registration time and
 * the representative id are read back by getJJanLoginInitUrl to form the post body for the login
 * page.
 */
package com.caldero.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.jjan.JJanCertActivity;
import com.caldero.jjan.JJanView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 쪽지(jjan) 관련 컨트롤러
 */
public class JJanController {

    /**
     * Chooses the request checkJJanUser sends: MAIN for the main screen check, PROFILE for
     * checking the user id passed in for a profile.
     */
    public enum JJANUSER_DIVISTION {
        MAIN, // 메인
        PROFILE, // 프로필
    }

    /**
     * setJJanTextSize maps LARGE to "zoom_plus", MEDIUM to an empty string and SMALL to
     * "zoom_minus".
     */
    public enum TEXTSIZE {
        SMALL, MEDIUM, LARGE,
    }

    /**
     * getJJanMailUrl turns each value into the lowercase schBoxType query value, e.g. INBOX
     * becomes "inbox".
     */
    public enum MAIL_TYPE {
        INBOX, OUTBOX, IMPORTBOX, TEMPBOX,
    }

    public interface ResultStringCallback {
        void resultCompleted(String result);
    }

    /**
     * Receives the membership flag and unread count; checkJJanUser reports false and 0 for every
     * failure, error or skipped check.
     */
    public interface ResultBooleanCallback {
        void resultCompleted(Boolean result, int unreadMsgCount);
    }

    /**
     * Shared instance; deleteJJanUserData sets it back to null so the next ShareInstance call
     * builds a fresh one with an empty banner list and isJJanCheckFinished false.
     */
    private static JJanController jControl = null;
    public static JJanController ShareInstance() {
        if (jControl == null) {
            jControl = new JJanController();
        }
        return jControl;
    }


    /**
     * Static, so it outlives a rebuilt shared instance; only the first MAIN reply in checkJJanUser
     * sets it, and deleteJJanUserData clears it on a full reset.
     */
    public static Boolean isJJanUser = false; // 쪽지회원 여부 (최종판단)

    /**
     * These paths are relative; each getter below prefixes its path with the domain from
     * ECTKApplication.
     */
    public String homeUrl = "/m/MobileDefault.aspx";
    public String loginUrl = "/m/LoginInit.aspx";
    public String mailUrl = "/m/mail/maillist.aspx";
    private String settingUrl = "/m/setting/SettingView.aspx";
    private String goodNewsUrl = "/m/NormalBoard/NormalBoardList.aspx?menCd=2013110102";
    private String boardUrl = "/m/Community/BoardConfimList.aspx";
    private String hansegaeNoticeUrl = "/m/Community/NoticeHanList.aspx?MenuCd=100001001";
    private String userSearchUrl = "/m/Member/UserSearch.aspx";
    public String receivedMemoUrl = "/m/memo/list.aspx";
    public String sendMemoUrl = "/m/memo/write.aspx";

    /**
     * Each entry holds locCd, imgUrl, linkUrl and adIdx strings; sendJJanADInfo replaces the whole
     * contents on a successful response.
     */
    public final ArrayList<HashMap<String, String>> arrJJanBanner = new ArrayList<>(); // 광고 배너 데이터
    /**
     * Turns true after the first successful MAIN reply; from then on MAIN calls request only the
     * unread mail count.
     */
    public Boolean isJJanCheckFinished = false;



    /**
     * 쪽지회원 로그인 웹뷰 (Init) URL 리턴
     * sndIdx + rcvIdx : 보낸사람, 받는사람 IDX
     * noteIdx : 쪽지IDX
     * receiverBcLogId : 받는사람 아이디
     * boardIdx + boardMenuCd : 게시물 IDX, 게시물 MenuCd
     */
    public String getJJanLoginInitUrl(Context mContext, String _sndIdx, String _rcvIdx, String _noteIdx, String _receiverBcLogId, String _boardIdx, String _boardMenuCd) {
        // Builds a form-style body of name=value pairs joined by "&", each value URL-encoded as
        // UTF-8, rather than a full address; the six credential fields come from Preferences and
        // LoginControl.
        StringBuilder bPostParams = new StringBuilder();
        try {
            bPostParams.append("userId=").append(URLEncoder.encode(getJJanUserId(), "UTF-8"));
            bPostParams.append("&userPwd=").append(URLEncoder.encode(getJJanUserPwd(mContext), "UTF-8"));
            bPostParams.append("&bcUserId=").append(URLEncoder.encode(LoginControl.ShareInstance().getUserId(), "UTF-8"));
            bPostParams.append("&regDtm=").append(URLEncoder.encode(getJJanRegDtm(), "UTF-8"));
            bPostParams.append("&simplePwd=").append(URLEncoder.encode(getJJanSimplePwd(mContext), "UTF-8"));
            bPostParams.append("&rpUserId=").append(URLEncoder.encode(getJJanRpUserId(), "UTF-8"));

            // Only the first filled group is sent, in this order: sender and receiver pair, note
            // index, receiver id, then board index with menu code. For example, with _sndIdx "10",
            // _rcvIdx empty and _noteIdx "7", the pair check fails and only "&noteIdx=7" is
            // appended.
            if (!TextUtils.isEmpty(_sndIdx) && !TextUtils.isEmpty(_rcvIdx)) {
                bPostParams.append("&sndIdx=").append(URLEncoder.encode(_sndIdx, "UTF-8"));
                bPostParams.append("&rcvIdx=").append(URLEncoder.encode(_rcvIdx, "UTF-8"));

            } else if (!TextUtils.isEmpty(_noteIdx)) {
                bPostParams.append("&noteIdx=").append(URLEncoder.encode(_noteIdx, "UTF-8"));

            } else if (!TextUtils.isEmpty(_receiverBcLogId)) {
                bPostParams.append("&receiverBcLogId=").append(URLEncoder.encode(_receiverBcLogId, "UTF-8"));

            } else if (!TextUtils.isEmpty(_boardIdx) && !TextUtils.isEmpty(_boardMenuCd)) {
                bPostParams.append("&boardIdx=").append(URLEncoder.encode(_boardIdx, "UTF-8"));
                bPostParams.append("&boardMenuCd=").append(URLEncoder.encode(_boardMenuCd, "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the exception is printed and whatever was appended up to that
            // point is returned.
            e.printStackTrace();
        }
        return bPostParams.toString();
    }

    /**
     * 쪽지회원 쪽지함 web url을 반환한다.
     */
    public String getJJanMailUrl(MAIL_TYPE _type) {
        StringBuilder sb = new StringBuilder();
        sb.append(ECTKApplication.INSTANCE.getJJanDomain() + mailUrl);
        sb.append("?schBoxType=");
        // A null _type matches no branch, so the address ends with an empty "?schBoxType=" value.
        if (_type == MAIL_TYPE.INBOX) {
            sb.append("inbox");

        } else if (_type == MAIL_TYPE.OUTBOX) {
            sb.append("outbox");

        } else if (_type == MAIL_TYPE.IMPORTBOX) {
            sb.append("importbox");

        } else if (_type == MAIL_TYPE.TEMPBOX) {
            sb.append("tempbox");
        }

        return sb.toString();
    }

    /**
     * 쪽지회원 메인이동 web url을 반환한다.
     */
    public String getJJanHomeUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + homeUrl;
    }

    /**
     * 쪽지회원 설정이동 web url을 반환한다.
     */
    public String getJJanSettingUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + settingUrl;
    }

    /**
     * 쪽지회원 자랑합시다 이동 url 반환
     */
    public String getJJanGoodNewsUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + goodNewsUrl;
    }

    /**
     * 쪽지회원 게시판 이동 url 반환
     */
    public String getJJanBoardUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + boardUrl;
    }

    /**
     * 한세개 공지사항 이동 url 반환
     */
    public String getHansegaeNoticeUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + hansegaeNoticeUrl;
    }

    /**
     * 쪽지회원 멤버검색 이동 url 반환
     */
    public String getUserSearchUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + userSearchUrl;
    }

    /**
     * 수신 쪽지 목록 url 반환
     */
    public String getJJanReceivedMemoUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + receivedMemoUrl;
    }

    /**
     * 쪽지 작성 url 반환
     */
    public String getJJanSendMemoUrl() {
        return ECTKApplication.INSTANCE.getJJanDomain() + sendMemoUrl;
    }


    /**
     * 쪽지회원 광고 배너 데이터를 서버에서 내려받는다
     */
    public void sendJJanADInfo(String _memberYn) {
        // The result arrives through the callback, so arrJJanBanner is filled only after the
        // request completes, not when this method returns.
        RetrofitController.INSTANCE.sendJJanADInfo(_memberYn, new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data) == false) {
                    try {
                        JSONObject jObject = new JSONObject(data);

                        // The result value is URL-decoded and then compared with "success",
                        // ignoring case; any other value leaves the existing banners untouched.
                        String retVal = URLDecoder.decode(jObject.optString("result"), "UTF-8");
                        if (retVal.equalsIgnoreCase("success")) {
                            // Clearing only after a success keeps the previous banners when the
                            // server reports failure or the body is empty.
                            arrJJanBanner.clear();

                            // get throws when "ad" is missing, and the cast throws when it is not
                            // an array; the catch below prints the exception, leaving the list
                            // cleared.
                            JSONArray jArray = (JSONArray) jObject.get("ad");
                            for (int idx = 0; idx < jArray.length(); idx++) {
                                JSONObject eachObj = jArray.optJSONObject(idx);
                                // Entries that are not objects are skipped rather than stored as
                                // empty maps.
                                if (eachObj != null) {
                                    HashMap<String, String> addData = new HashMap<>();
                                    addData.put("locCd", URLDecoder.decode(eachObj.optString("locCd"), "UTF-8"));
                                    addData.put("imgUrl", URLDecoder.decode(eachObj.optString("imgUrl"), "UTF-8"));
                                    // linkUrl is stored as received, while the other three fields
                                    // are URL-decoded.
                                    addData.put("linkUrl", eachObj.optString("linkUrl"));
                                    addData.put("adIdx", URLDecoder.decode(eachObj.optString("adIdx"), "UTF-8"));
                                    arrJJanBanner.add(addData);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("sendJJanADInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("sendJJanADInfo", "error:" + t);
            }
        });
    }

    /**
     * 쪽지회원 회원 여부 및 안읽은 메일 수 확인
     * status : main, profile
     * _bcUserId : 개인프로필 확인시 사용자아이디
     */
    public void checkJJanUser(final JJANUSER_DIVISTION status, String _bcUserId, final ResultBooleanCallback callback) {
        // && binds tighter than ||, so the request is sent in three cases: the first MAIN check, a
        // later MAIN check once the user is known to be a member, or any PROFILE check after the
        // first MAIN check has finished. A PROFILE check before that, or a MAIN check for a known
        // non-member, skips the network and reports false and 0.
        if (isJJanCheckFinished == false && status == JJANUSER_DIVISTION.MAIN
                || isJJanCheckFinished == true && status == JJANUSER_DIVISTION.MAIN && isJJanUser == true
                || isJJanCheckFinished == true && status == JJANUSER_DIVISTION.PROFILE) {

            String urlStatus = "", urlMode = null;

            // The first MAIN call sends status "main" with mode "Y"; later MAIN calls send
            // "mailCnt" with no mode; PROFILE sends "profile" with no mode.
            if (status == JJANUSER_DIVISTION.MAIN) {
                if (isJJanCheckFinished == true) {
                    urlStatus = "mailCnt";
                } else {
                    urlStatus = "main";
                    urlMode = "Y";
                }
            } else {
                urlStatus = "profile";
            }

            RetrofitController.INSTANCE.checkJJanUserAndMailUnreadCnt(_bcUserId, urlStatus, urlMode, new RetrofitController.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The reply is comma-separated: for the first MAIN check, field 0 is a number
                    // whose value above zero marks membership and field 1 is the unread count; for
                    // a mailCnt reply, field 0 is the unread count.
                    String[] arrSet = data.split(",");
                    int unreadMailsCount = 0;
                    Boolean isJJanUserYn = false;

                    if (status == JJANUSER_DIVISTION.MAIN) {
                        if (isJJanCheckFinished == true) {
                            // 메일 안읽은 수추출 및 확인
                            isJJanUserYn = isJJanUser;
                            // The membership flag is not in this reply, so the stored value is
                            // passed back with the parsed count: reply "5" gives (isJJanUser, 5),
                            // and an unparsable value leaves the count at 0.
                            try {
                                unreadMailsCount = Integer.parseInt(arrSet[0]);
                            } catch (Exception e) {
                            }

                        } else {
                            // 쪽지회원 회원 여부 및 안읽은 메일 수 확인
                            for (int i = 0; i < arrSet.length; i++) {
                                // Example: reply "1,3" makes isJJanUserYn true and
                                // unreadMailsCount 3; reply ",2" turns the empty first field into
                                // "0", so not a member, with count 2. Every index above 0
                                // re-parses field 1, so any further fields are ignored.
                                if (i == 0) {
                                    if (TextUtils.isEmpty(arrSet[0])) {
                                        arrSet[0] = "0";
                                    }
                                    try {
                                        isJJanUserYn = (Integer.parseInt(arrSet[0]) > 0) ? true : false;
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        unreadMailsCount = Integer.parseInt(arrSet[1]);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // Saved only on this first MAIN reply; failures and errors never set
                            // isJJanCheckFinished, so the next MAIN call repeats the first check.
                            isJJanUser = isJJanUserYn;
                            isJJanCheckFinished = true;
                        }

                    } else if (status == JJANUSER_DIVISTION.PROFILE) {
                        // 개인프로필 회원 여부
                        try {
                            // A value above zero means member, and a bad value leaves false;
                            // profile results never change isJJanUser.
                            isJJanUserYn = (Integer.parseInt(arrSet[0]) > 0) ? true : false;
                        } catch (Exception e) {
                        }
                    }

                    callback.resultCompleted(isJJanUserYn, unreadMailsCount);
                }

                @Override
                public void onFailure(int code) {
                    Log.e("checkJJanUser", "fail code:" + code);
                    callback.resultCompleted(false, 0);
                }

                @Override
                public void onError(Throwable t) {
                    Log.e("checkJJanUser", "error:" + t);
                    callback.resultCompleted(false, 0);
                }
            });
        } else {
            callback.resultCompleted(false, 0);
        }
    }


    /*
     * 쪽지회원 인증 사용자 정보 저장
     */
    /**
     * 회원아이디 저장 (암호화하지 않는다.)
     */
    public void setJJanUserId(String _jjanUserId) {
        // Stored as plain text under "jjan_userId".
        Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_userId", _jjanUserId);
    }

    /**
     * 회원아이디 리턴
     */
    public String getJJanUserId() {
        return Preferences.INSTANCE.getAppPreferencesString("jjan_userId");
    }

    /**
     * 비밀번호 저장 (암호화하여 저장한다.)
     */
    public void setJJanUserPwd(Context mContext, String _jjanUserPwd) {
        // With a context, the value is encrypted and stored, even when it is empty; the key is
        // removed only when the context is null and the value empty. With a null context and a
        // non-empty value, nothing changes.
        if (mContext != null) {
            AES256Cipher cipher = new AES256Cipher();
            try {
                String encodeString = cipher.encrypt(_jjanUserPwd, getJJanUserEncryptKey(mContext));
                Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_userPwd", encodeString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (TextUtils.isEmpty(_jjanUserPwd)) {
            // 비밀번호 정보를 지운다.
            Preferences.INSTANCE.removeAppPreferences("jjan_userPwd");
        }
    }

    /**
     * 비밀번호 리턴 (해독하여 리턴)
     */
    private String getJJanUserPwd(Context mContext) {
        // Decrypts with the same device-derived key that setJJanUserPwd uses; any exception
        // returns the empty string.
        AES256Cipher cipher = new AES256Cipher();
        String pwdString = "";
        try {
            pwdString = cipher.decrypt(Preferences.INSTANCE.getAppPreferencesString("jjan_userPwd"), getJJanUserEncryptKey(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pwdString;
    }

    /**
     * 간편번호 저장 (암호화하여 저장한다.)
     */
    public void setJJanSimplePwd(Context mContext, String _simplePwd) {
        // Follows the same store and remove rules as setJJanUserPwd, under "jjan_simplePwd".
        if (mContext != null) {
            AES256Cipher cipher = new AES256Cipher();
            try {
                String encodeString = cipher.encrypt(_simplePwd, getJJanUserEncryptKey(mContext));
                Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_simplePwd", encodeString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (TextUtils.isEmpty(_simplePwd)) {
            // 간편번호 정보를 지운다.
            Preferences.INSTANCE.removeAppPreferences("jjan_simplePwd");
        }
    }

    /**
     * 간편번호 리턴 (해독하여 리턴)
     */
    public String getJJanSimplePwd(Context mContext) {
        // Works like getJJanUserPwd: it decrypts with the device key, or returns the empty string
        // on any exception.
        AES256Cipher cipher = new AES256Cipher();
        String simplePwd = "";
        try {
            simplePwd = cipher.decrypt(Preferences.INSTANCE.getAppPreferencesString("jjan_simplePwd"), getJJanUserEncryptKey(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simplePwd;
    }

    /**
     * 쪽지회원 비밀번호, 간편번호 암호화 키 리턴 (해당 디바이스 기반)
     */
    private String getJJanUserEncryptKey(Context mContext) {
        // The key is rebuilt from the device id on every call, so stored values decrypt only with
        // the same device id.
        DeviceInfoController deviceInfo = new DeviceInfoController();
        StringBuilder bKey = new StringBuilder();

        // 디바이스 아이디를 32자리 키로 맞추어 처리한다.
        bKey.append(deviceInfo.getDeviceId(mContext).replace("-", ""));
        // Dashes are removed, then the id is cut or padded to exactly 32 characters. For example,
        // a 36-character id with 4 dashes becomes 32 characters and is used as is; a 16-character
        // id gets the first 16 characters of the padding string appended.
        if (bKey.length() > 32) {
            bKey = bKey.delete(32, bKey.length());
        } else if (bKey.length() < 32) {
            bKey.append("PLACEHOLDER_KEY_PADDING_000000".substring(0, 32 - bKey.length()));
        }
        return bKey.toString();
    }


    /**
     * 쪽지회원 등록일시 저장
     */
    public void setJJanRegDtm(String _regDtm) {
        // Stored as plain text, like the user id.
        Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_regDtm", _regDtm);
    }

    /**
     * 쪽지회원 등록일시 리턴
     */
    private String getJJanRegDtm() {
        return Preferences.INSTANCE.getAppPreferencesString("jjan_regDtm");
    }

    /**
     * 쪽지회원 대표아이디 저장 (암호화처리를 안한다.)
     */
    public void setJJanRpUserId(String _rpUserId) {
        Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_rpUserId", _rpUserId);
    }

    /**
     * 쪽지회원 대표아이디 리턴
     */
    private String getJJanRpUserId() {
        return Preferences.INSTANCE.getAppPreferencesString("jjan_rpUserId");
    }

    /**
     * 쪽지회원 글자크기 값을 지정
     */
    public void setJJanTextSize(TEXTSIZE _textSize) {
        // Any value other than LARGE or MEDIUM, null included, is stored as "zoom_minus".
        String setString = "";
        if (_textSize == TEXTSIZE.LARGE) {
            setString = "zoom_plus";
        } else if (_textSize == TEXTSIZE.MEDIUM) {
            setString = "";
        } else {
            setString = "zoom_minus";
        }

        Preferences.INSTANCE.setAppPreferencesPrimiteve("jjan_textSize", setString);
    }

    /**
     * 쪽지회원 글자크기 값을 리턴
     */
    public String getJJanTextSize() {
        // Returns the stored marker string; the medium size reads back as an empty string.
        return Preferences.INSTANCE.getAppPreferencesString("jjan_textSize");
    }

    /**
     * 쪽지회원 인증패널 표기 처리
     */
    public void checkMoveJJan(final Context context, Boolean _isMain, final String _sndIdx, final String _rcvIdx,
                              final String _noteIdx, final String _receiverBcLogId, final String _boardIdx, final String _boardMenuCode) {
        // The "isEctkJJanUse" preference decides the route; the results of checkJJanUser are not
        // consulted here.
        if (Preferences.INSTANCE.getAppPreferencesBoolean("isEctkJJanUse") == true) {
            // 쪽지회원으로 인증된 유저
            JJanController.ShareInstance().sendJJanADInfo("Y"); // 쪽지회원 광고 정보 확인

            // The banner request above completes through its callback, so JJanView may open before
            // arrJJanBanner is refilled. All six ids are passed as extras, null or not.
            Intent intent = new Intent(context, JJanView.class);
            intent.putExtra("sndIdx", _sndIdx);
            intent.putExtra("rcvIdx", _rcvIdx);
            intent.putExtra("noteIdx", _noteIdx);
            intent.putExtra("receiverBcLogId", _receiverBcLogId);
            intent.putExtra("boardIdx", _boardIdx);
            intent.putExtra("boardMenuCd", _boardMenuCode);
            context.startActivity(intent);

        } else {
            String alertMsg = "";

            // From the main screen, confirming the dialog opens certification with the same ids
            // and mode "JJAN"; elsewhere only an informational dialog is shown.
            if (_isMain) {
                // 쪽지회원 미인증 유저
                alertMsg = context.getResources().getString(R.string.jjan_cert_dialog_msg1);
                Library.showAlert(context, alertMsg, "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // go jjan certify page
                        Intent intent = new Intent(context, JJanCertActivity.class);
                        intent.putExtra("mode", "JJAN");
                        intent.putExtra("sndIdx", _sndIdx);
                        intent.putExtra("rcvIdx", _rcvIdx);
                        intent.putExtra("noteIdx", _noteIdx);
                        intent.putExtra("receiverBcLogId", _receiverBcLogId);
                        intent.putExtra("boardIdx", _boardIdx);
                        intent.putExtra("boardMenuCd", _boardMenuCode);
                        context.startActivity(intent);
                    }
                }, "취소", null);

            } else {
                alertMsg = context.getResources().getString(R.string.jjan_cert_dialog_msg2);
                Library.showAlert(context, alertMsg, "확인", null);
            }
        }
    }

    /**
     * 쪽지회원 인증 정보중 사용자 개인정보에 대한 부분을 지운다.
     */
    public void deleteJJanUserData(Context mContext, Boolean _doDeleteJJanCertInfo) {
        // 회원 아이디, 사용자 비밀번호, 간편비밀번호, 등록일시, 쪽지회원 대표아이디 정보 모두 지운다.
        setJJanUserId("");
        // With a non-null context these calls store an encrypted empty value rather than removing
        // the key; with a null context the keys are removed.
        setJJanUserPwd(mContext, "");
        setJJanSimplePwd(mContext, "");
        setJJanRegDtm("");
        setJJanRpUserId("");

        // Only a full reset removes the certification preference and drops the shared instance, so
        // the next ShareInstance call starts with isJJanCheckFinished false and no banners;
        // isJJanUser is reset separately because it is static.
        if (_doDeleteJJanCertInfo) {
            Preferences.INSTANCE.removeAppPreferences("isEctkJJanUse");
            jControl = null;
            isJJanUser = false;
        }
    }

}
