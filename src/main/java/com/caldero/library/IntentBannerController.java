/*
 * Routes a banner or deep-link string to an app screen, the external browser or an audio file
 * download. dataKindsClassify parses the link as a Uri and gets a cmd value. For the url host it
 * splits the query by hand; for every other host it uses getQueryParameter. It then branches first
 * on an http/https scheme and then on the host name. Links under the fixed download prefix either
 * open AudioPlay for a file already stored, after matching it in AudioJavaControl's static song
 * tables, or pass the download to downloadJTAFile after a network check. Some gift and jta
 * branches set a flag that finishes the calling activity once routing ends.
 */
package com.caldero.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caldero.R;
import com.caldero.audio.AudioPlay;
import com.caldero.comm.util.DownloadJTATask;
import com.caldero.emoticon.EmoticonDownLoadList;
import com.caldero.encryption.AES256Cipher;
import com.caldero.gift.GiftFragment;
import com.caldero.gift.GiftSearchActivity;
import com.caldero.gift.GiftTabActivity;
import com.caldero.gift.GoodsDetailView;
import com.caldero.gift.GoodsSaleList;
import com.caldero.gift.RecomProducts;
import com.caldero.gift.StoreGoodsList;
import com.caldero.setting.SettingMain;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.web.EtcView;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Stateless router. Every call works only from its arguments and from static state held elsewhere:
 * AudioJavaControl, GiftTabActivity.giftActivity and TabMainActivity.tabActivity.
 */
public class IntentBannerController {
    /**
     * Opens whatever the link points at. bannerInfo may be null; when present it supplies adIdx
     * and the native screen title. pos picks how gift and jta commands behave: 1 drives the
     * GiftTabActivity instance already running, 3 finishes the caller after a gift command, and
     * any non-zero pos finishes the caller after a jta list command or a jta play of a stored
     * file.
     */
    public void dataKindsClassify(final Activity activity, final String linkStr, HashMap<String, String> bannerInfo, int pos) {
        // A null or empty link returns before parsing, so nothing starts and the activity is not
        // finished.
        if (TextUtils.isEmpty(linkStr)) {
            return;
        }

        String scheme = "";

        // Set only by the gift and jta branches and read after the try block. The other hosts
        // return early, and the http branch never sets it.
        boolean isFinish = false;

        // Any exception in routing is printed and swallowed. Examples are a missing "=" value, a
        // non-numeric song key or a failed decode. Control then still reaches the finish check
        // below.
        try {
            StringBuilder sb = new StringBuilder();
            Uri uri = Uri.parse(linkStr);

            String cmd = "";
            String url = "";

            // For the url host, cmd and the target url come from a manual split of the raw link,
            // not from Uri query parsing.
            if (uri.getHost().equalsIgnoreCase("url")) {
                StringBuilder sbUrlEncodeCont = new StringBuilder();
                // Everything after the first "?" is rejoined with "?". This keeps a "?" that sits
                // inside a parameter value.
                String[] strsRam = linkStr.split("\\?");

                for (int i = 0; i < strsRam.length; i++) {
                    if (i > 0) {
                        if (sbUrlEncodeCont.length() > 0) {
                            sbUrlEncodeCont.append("?");
                        }
                        sbUrlEncodeCont.append(strsRam[i]);
                    }
                }

                // The rebuilt query is cut into name=value pairs. The buffer is then cleared and
                // reused to collect the middle pairs.
                String[] str = sbUrlEncodeCont.toString().split("\\&");

                sbUrlEncodeCont.setLength(0);

                for (int i = 0; i < str.length; i++) {
                    // The value of the first pair becomes cmd, whatever its key is.
                    if (i == 0) {
                        String[] tmpStr = str[i].split("=");
                        cmd = tmpStr[1];
                    }

                    if (i > 0) {
                        String[] tmpStr = str[i].split("=");
                        // The last pair's value is always recorded as adIdx. The pair is left out
                        // of the url text only when its key really is adIdx; otherwise it is kept
                        // as a middle pair.
                        if (i == str.length - 1) {
                            sb.append("adIdx:");
                            sb.append(tmpStr[1]);
                            if (tmpStr[0].equalsIgnoreCase("adIdx")) {
                                continue;
                            }
                        }
                        if (sbUrlEncodeCont.length() > 0) {
                            sbUrlEncodeCont.append("&");
                        }
                        sbUrlEncodeCont.append(str[i]);
                    }
                }

                url = URLDecoder.decode(sbUrlEncodeCont.toString().split("=")[1], "UTF-8");
            } else {
                // Other hosts read cmd by name. adIdx is taken from bannerInfo when it is given,
                // even if that map has no such key, and from the link only otherwise.
                cmd = uri.getQueryParameter("cmd");

                if (bannerInfo != null) {
                    sb.append("adIdx:");
                    sb.append(bannerInfo.get("adIdx"));
                } else {
                    String adIdx = uri.getQueryParameter("adIdx");
                    if (!TextUtils.isEmpty(adIdx)) {
                        sb.append("adIdx:");
                        sb.append(adIdx);
                    }
                }
            }

            scheme = uri.getScheme();

            // Web links either open in an outside app or trigger the audio path. Any other scheme
            // falls through to routing by host name.
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                // Only links containing this fixed server prefix are treated as downloadable
                // audio. Every other http(s) link goes to ACTION_VIEW below.
                if (linkStr.contains("http://download.ucloudbiz.olleh.com/v1/AUTH_YOUR_ACCOUNT_ID")) {
                    String[] checkArray = linkStr.split("/");
                    // The local name is the last "/" segment of the link, placed in the app's
                    // internal directory. For example, "…/a/song1" becomes "<internal>/song1".
                    final String filePath = FileUtil.INSTANCE.getInternalPath().getPath() + "/" + checkArray[checkArray.length - 1];

                    File file = new File(filePath);
                    if (file.exists()) {
                        // 파일이 이미 존재할때 곡번호 설정한다.
                        boolean isFind = false;
                        // Searches the song-name map by value. A matching key is parsed as the
                        // song number, so a non-numeric key throws into the outer catch.
                        for (Object key : AudioJavaControl.musicFileName.keySet()) {
                            if (AudioJavaControl.musicFileName.get(key.toString()).toString().equals(checkArray[checkArray.length - 1])) {
                                AudioJavaControl.SONG_NUMBER = Integer.parseInt(key.toString());
                                isFind = true;
                                break;
                            }
                        }

                        // DB에 등록되어 있지 않을 때 등록한다.
                        if (!isFind) {
                            // A stored file the tables don't know yet is registered first, and the
                            // song number is reset to 0. SONG_NUMBER is static shared state and is
                            // set before the player starts.
                            AudioJavaControl.insertMusicData(file);
                            AudioJavaControl.SONG_NUMBER = 0;
                        }

                        // Opens the player directly, flagged as a temporary download. This path
                        // does not finish the calling activity.
                        Intent intent = new Intent(activity, AudioPlay.class);
                        intent.putExtra("isTempDownLoad", true);
                        activity.startActivity(intent);
                    } else {
                        // 1 : 모바일 데이터(3G, LTE), 2 : 다운로드 바로 진행
                        if (Library.getConnectionStatus(activity) == 1) {
                            Library.showAlertDialog(activity, "3G, LTE 연결을 하시겠습니까?\n3G, LTE 환경에서는 데이터 요금이 발생할 수 있습니다.", activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On mobile data, the download starts only from the confirm
                                    // button. The cancel button has no listener.
                                    downloadJTAFile(activity, linkStr, filePath, false);
                                }
                            }, null, null, activity.getString(R.string.cancel), null);
                        } else if (Library.getConnectionStatus(activity) == 2) {
                            // Passes false as the finish flag given to the download task.
                            downloadJTAFile(activity, linkStr, filePath, false);
                        } else {
                            // Any other status only shows a dismissible notice. Nothing is
                            // downloaded.
                            Library.showAlertDialog(activity, "네트워크 상태가 좋지 않습니다.\n네트워크 상태를 확인해 주세요.", activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                        }
                    }
                } else {
                    // Plain web links hand the full original string to the system viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
                    activity.startActivity(intent);
                }
            } else {
                //선물하기 앱
                if (uri.getHost().equalsIgnoreCase("gift")) {
                    // For the main command, pos 1 switches the running GiftTabActivity pager to
                    // its first page through the static instance. Other pos values launch a new
                    // GiftTabActivity.
                    if (cmd.equalsIgnoreCase("main")) {
                        if (pos == 1) {
                            ((GiftTabActivity) GiftTabActivity.giftActivity).pager.setCurrentItem(0);
                        } else {
                            Intent intent = new Intent(activity, GiftTabActivity.class);
                            activity.startActivity(intent);
                        }


                    } else if (cmd.equalsIgnoreCase("recomlist")) {
                        // 추천상품 리스트
                        String recomIdx = uri.getQueryParameter("recomIdx");

                        // Commands that need an id do nothing when the parameter is missing or
                        // empty.
                        if (recomIdx != null && !recomIdx.isEmpty()) {
                            Intent intent = new Intent(activity, RecomProducts.class);
                            intent.putExtra("idx", recomIdx);
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("themelist")) {
                        // 주제별 상품 리스트
                        String themeIdx = uri.getQueryParameter("themeIdx");

                        if (themeIdx != null && !themeIdx.isEmpty()) {
                            // With pos 1 the existing gift activity pages to tab 1 and opens the
                            // theme sub-tab sorted by sales count. Otherwise the theme id travels
                            // as extras, with intentGbn "ThemeList".
                            if (pos == 1) {
                                ((GiftTabActivity) GiftTabActivity.giftActivity).giftTabPaging(1);
                                ((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.Theme, GiftFragment.SortType.SalesCnt, themeIdx);
                            } else {
                                Intent intent = new Intent(activity, GiftTabActivity.class);
                                intent.putExtra("intentGbn", "ThemeList");
                                intent.putExtra("themeIdx", themeIdx);
                                activity.startActivity(intent);
                            }
                        }
                    } else if (cmd.equalsIgnoreCase("list")) {
                        // 선물상품 리스트
                        if (pos == 1) {
                            ((GiftTabActivity) GiftTabActivity.giftActivity).giftTabPaging(1);
                            ((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.All, GiftFragment.SortType.SalesCnt, "");
                        } else {
                            // intentGbn tells the new GiftTabActivity which list to show, here
                            // "GoodsList". "BrandList" and "SaleList" follow the same pattern
                            // below.
                            Intent intent = new Intent(activity, GiftTabActivity.class);
                            intent.putExtra("intentGbn", "GoodsList");
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("search")) {
                        // 선물상품 검색
                        String keyWord = uri.getQueryParameter("schTxt");
                        // The search text is passed on unchanged under the same key, schTxt.
                        if (keyWord != null && !keyWord.isEmpty()) {
                            Intent intent = new Intent(activity, GiftSearchActivity.class);
                            intent.putExtra("schTxt", keyWord);
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("companylist")) {
                        // 브랜드 리스트
                        if (pos == 1) {
                            ((GiftTabActivity) GiftTabActivity.giftActivity).giftTabPaging(1);
                            ((GiftTabActivity) GiftTabActivity.giftActivity).movingGoodsTab(GiftFragment.SubTabType.Brand, GiftFragment.SortType.SalesCnt, "");
                        } else {
                            Intent intent = new Intent(activity, GiftTabActivity.class);
                            intent.putExtra("intentGbn", "BrandList");
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("companygoodslist")) {
                        // 브랜드 상품 리스트
                        String companyId = uri.getQueryParameter("companyId");

                        if (companyId != null && !companyId.isEmpty()) {
                            // A brand's goods open in StoreGoodsList, keyed by companyId.
                            Intent intent = new Intent(activity, StoreGoodsList.class);
                            intent.putExtra("companyId", companyId);
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("view")) {
                        String goodsCode = uri.getQueryParameter("goodsCd");

                        if (goodsCode != null && !goodsCode.isEmpty()) {
                            // The detail screen receives the code under the key "goodsCD", while
                            // the link names it "goodsCd".
                            Intent intent = new Intent(activity, GoodsDetailView.class);
                            intent.putExtra("goodsCD", goodsCode);
                            activity.startActivity(intent);
                        }
                    } else if (cmd.equalsIgnoreCase("companygoodslist")) {
                        //업체 관리 상품 리스트
                        Intent intent = new Intent(activity, StoreGoodsList.class);
                        String companyId = uri.getQueryParameter("companyId");
                        intent.putExtra("companyId", companyId);
                        activity.startActivity(intent);
                    } else if (cmd.equalsIgnoreCase("salelist")) {
                        // 특가상품 리스트
                        if (pos == 1) {
                            // For sale lists the cases are reversed from the others: pos 1 opens
                            // GoodsSaleList on its own, and other pos values go through
                            // GiftTabActivity.
                            Intent intent = new Intent(activity, GoodsSaleList.class);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, GiftTabActivity.class);
                            intent.putExtra("intentGbn", "SaleList");
                            activity.startActivity(intent);
                        }
                    }

                    // pos 가 3 일 때만 화면을 종료한다.
                    if (pos == 3) {
                        // Gift commands don't return early, so this flag reaches the finish check
                        // after the try block.
                        isFinish = true;
                    }
                }

                //JTA셀프CD
                if (uri.getHost().equalsIgnoreCase("jta")) {
                    // Switches the main tab activity's pager to page 3 through its static
                    // instance, without starting a new activity.
                    if (cmd.equalsIgnoreCase("list")) {
                        ((TabMainActivity) TabMainActivity.tabActivity).pager.setCurrentItem(3);

                        // pos 가 0 이 아닐 때만 화면을 종료한다.
                        if (pos != 0) {
                            isFinish = true;
                        }
                    } else if (cmd.equalsIgnoreCase("down")) {
                        // Here the download address comes URL-encoded in the cdnUrl parameter and
                        // is decoded before the prefix check. The http branch instead uses the
                        // link itself.
                        String str = uri.getQueryParameter("cdnUrl");
                        if (!TextUtils.isEmpty(str)) {
                            final String strUrl = URLDecoder.decode(str, "UTF-8");
                            if (strUrl.contains("http://download.ucloudbiz.olleh.com/v1/AUTH_YOUR_ACCOUNT_ID")) {
                                String[] checkArray = strUrl.split("/");
                                final String filePath = FileUtil.INSTANCE.getInternalPath().getPath() + "/" + checkArray[checkArray.length - 1];

                                File file = new File(filePath);
                                if (file.exists()) {
                                    // 파일이 이미 존재할때 곡번호 설정한다.
                                    boolean isFind = false;
                                    // Same song-number lookup as the http branch, keyed by the
                                    // file name taken from the decoded address.
                                    for (Object key : AudioJavaControl.musicFileName.keySet()) {
                                        if (AudioJavaControl.musicFileName.get(key.toString()).toString().equals(checkArray[checkArray.length - 1])) {
                                            AudioJavaControl.SONG_NUMBER = Integer.parseInt(key.toString());
                                            isFind = true;
                                            break;
                                        }
                                    }

                                    // DB에 등록되어 있지 않을 때 등록한다.
                                    if (!isFind) {
                                        AudioJavaControl.insertMusicData(file);
                                        AudioJavaControl.SONG_NUMBER = 0;
                                    }

                                    ((TabMainActivity) TabMainActivity.tabActivity).pager.setCurrentItem(3);
                                    ((TabMainActivity) TabMainActivity.tabActivity).showAudioPlayActivity();

                                    Intent intent = new Intent(activity, AudioPlay.class);
                                    activity.startActivity(intent);

                                    if (pos != 0) {
                                        isFinish = true;
                                    }
                                } else {
                                    // 1 : 모바일 데이터(3G, LTE), 2 : 다운로드 바로 진행
                                    if (Library.getConnectionStatus(activity) == 1) {
                                        // This branch uses the shorter showAlert form, with a
                                        // fixed confirm label and a cancel button that has no
                                        // listener.
                                        Library.showAlert(activity, "3G, LTE 연결을 하시겠습니까?\n3G, LTE 환경에서는 데이터 요금이 발생할 수 있습니다.", "승인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Passes true as the finish flag to the download
                                                // task, where the http branch passes false.
                                                downloadJTAFile(activity, strUrl, filePath, true);
                                            }
                                        }, activity.getString(R.string.cancel), null);
                                    } else if (Library.getConnectionStatus(activity) == 2) {
                                        downloadJTAFile(activity, strUrl, filePath, true);
                                    } else {
                                        Library.showAlert(activity, "네트워크 상태가 좋지 않습니다.\n네트워크 상태를 확인해 주세요.");
                                    }
                                }
                            }
                        }
                    }
                }

                //이모티콘 다운로드 리스트
                if (uri.getHost().equalsIgnoreCase("emoticon")) {
                    if (cmd.equalsIgnoreCase("down")) {
                        Intent intent = new Intent(activity, EmoticonDownLoadList.class);
                        activity.startActivity(intent);
                    }

                    // The emoticon host returns whatever cmd is, which skips the finish check. The
                    // other host blocks below do the same.
                    return;
                }

                //공지사항 리스트
                if (uri.getHost().equalsIgnoreCase("notice")) {
                    if (cmd.equalsIgnoreCase("list")) {
                        Intent intent = new Intent(activity, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.NOTICE);
                        activity.startActivity(intent);
                    } else if (cmd.equalsIgnoreCase("view")) {
                        // Without contIdx the view command starts nothing. The list command needs
                        // no id.
                        String str = uri.getQueryParameter("contIdx");
                        if (!TextUtils.isEmpty(str)) {
                            Intent intent = new Intent(activity, EtcView.class);
                            intent.putExtra("mode", EtcView.ETC_MODE.NOTICE);
                            intent.putExtra("contIdx", str);
                            activity.startActivity(intent);
                        }
                    }

                    return;
                }

                //도움말 리스트
                if (uri.getHost().equalsIgnoreCase("help")) {
                    if (cmd.equalsIgnoreCase("list")) {
                        Intent intent = new Intent(activity, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.HELP);
                        activity.startActivity(intent);
                    } else if (cmd.equalsIgnoreCase("view")) {
                        String str = uri.getQueryParameter("contIdx");
                        if (!TextUtils.isEmpty(str)) {
                            Intent intent = new Intent(activity, EtcView.class);
                            intent.putExtra("mode", EtcView.ETC_MODE.HELP);
                            intent.putExtra("contIdx", str);
                            activity.startActivity(intent);
                        }
                    }

                    return;
                }

                //고객의 소리
                if (uri.getHost().equalsIgnoreCase("inquiry")) {
                    // The inquiry host ignores cmd and always opens the INQUIRE mode of EtcView.
                    Intent intent = new Intent(activity, EtcView.class);
                    intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
                    activity.startActivity(intent);

                    return;
                }

                if (uri.getHost().equalsIgnoreCase("profile")) {
                    if (cmd.equalsIgnoreCase("snsemperor")) {
                        Intent intent = new Intent(activity, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.SNSEMPEROR);
                        activity.startActivity(intent);
                    } else if (cmd.equalsIgnoreCase("baeggob")) {
                        Intent intent = new Intent(activity, EtcView.class);
                        intent.putExtra("mode", EtcView.ETC_MODE.HEALINGLIFE);
                        activity.startActivity(intent);
                    }

                    return;
                }

                //일반URL
                if (uri.getHost().equalsIgnoreCase("url")) {
                    if (cmd.equalsIgnoreCase("move")) {
                        if (url.toUpperCase().contains("HTTP:") || url.toUpperCase().contains("HTTPS:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        }
                    }

                    return;
                }

                //안드로이드 네이티브앱 관련 컨트롤
                if (uri.getHost().equalsIgnoreCase("banner")) {
                    if (cmd.equalsIgnoreCase("native")) {
                        // The native banner reads its target page and optional user and device
                        // values from the link's query.
                        String nativeUrl = uri.getQueryParameter("url");
                        String device = uri.getQueryParameter("device");
                        String mixNumber = uri.getQueryParameter("userId");
                        String noTitleBar = uri.getQueryParameter("notitlebar");

                        StringBuilder urlBuilder = new StringBuilder();

                        // When the page address holds the {userId} placeholder, AppControl builds
                        // the address from a new AES256Cipher and the logged-in user id. The
                        // link's own userId and device values are not added in that case.
                        if (nativeUrl.contains("{userId}")) {
                            urlBuilder.append(AppControl.INSTANCE.getSecurityEncryptedVal(new AES256Cipher(), nativeUrl, "{userId}", LoginControl.ShareInstance().getUserId()));
                        } else {
                            urlBuilder.append(nativeUrl);

                            // Extra values are appended with "&", so nativeUrl is expected to
                            // carry a query already. For example, "h/p?x=1" becomes
                            // "h/p?x=1&userId=5&device=A".
                            if (!TextUtils.isEmpty(mixNumber)) {
                                urlBuilder.append("&userId=");
                                urlBuilder.append(mixNumber);
                            }

                            if (!TextUtils.isEmpty(device)) {
                                urlBuilder.append("&device=");
                                urlBuilder.append(device);
                            }
                        }

                        Intent intent = new Intent(activity, EtcView.class);
                        // The title comes only from bannerInfo. It is null when the link was
                        // opened without banner data.
                        intent.putExtra("title", bannerInfo != null ? bannerInfo.get("title") : null);
                        intent.putExtra("url", urlBuilder.toString());
                        intent.putExtra("mode", EtcView.ETC_MODE.NATIVE);
                        // The title bar is hidden only when notitlebar is "Y", in any case. An
                        // empty or missing value keeps it shown.
                        intent.putExtra("notitleBar", !TextUtils.isEmpty(noTitleBar) && noTitleBar.equalsIgnoreCase("Y") ? true : false);
                        activity.startActivity(intent);
                    }

                    return;
                }

                //환경설정
                if (uri.getHost().equalsIgnoreCase("setting")) {
                    if (cmd.equalsIgnoreCase("list")) {
                        // The settings screen opens only for the list command.
                        Intent intent = new Intent(activity, SettingMain.class);
                        activity.startActivity(intent);
                    }

                    return;
                }

                if (uri.getHost().equalsIgnoreCase("onemin")) {
                    if (cmd.equalsIgnoreCase("main")) {
                        // The package-name constant is handed, with the current activity, to a
                        // fresh Library instance's isInstallApp.
                        final String TMAP_APP_NAME = "com.omte_20060101";
                        new Library().isInstallApp(activity, TMAP_APP_NAME);
                    }

                    return;
                }
            }
        } catch (Exception e) {
            // Only the stack trace is recorded. The caller gets no sign that routing failed.
            e.printStackTrace();
        }

        // Finishing happens after any activity has started. A return inside the try block skips
        // it.
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * Starts the download on a new DownloadJTATask each time, because an AsyncTask instance can
     * run execute only once.
     */
    private void downloadJTAFile(final Activity activity, final String _linkStr, final String _filePath, Boolean isFinished) {
        DownloadJTATask task = new DownloadJTATask();
        // Arguments are passed positionally as activity, source link, local file path and finish
        // flag, so their order must match what the task reads.
        task.execute(activity, _linkStr, _filePath, isFinished);
    }
}
