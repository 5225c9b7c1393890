package com.caldero.view;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.caldero.application.BasicActivity;
import com.caldero.audio.AudioPlay;
import com.caldero.benjamin.BenJaMinRecord;
import com.caldero.comm.data.RetrofitController;
import com.caldero.ectkFriends.A_List_Type_Activity;
import com.caldero.ectkFriends.A_View_Type_Activity;
import com.caldero.ectkFriends.BType_Activity;
import com.caldero.ectkFriends.CType_Activity;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.emoticon.EmoticonDownLoadList;
import com.caldero.encryption.AES256Cipher;
import com.caldero.friends.PlusFriendsHome;
import com.caldero.gift.GiftReceiveDetailView;
import com.caldero.gift.GiftSearchActivity;
import com.caldero.gift.GiftSendDetailView;
import com.caldero.gift.GiftTabActivity;
import com.caldero.gift.GoodsDetailView;
import com.caldero.gift.RecomProducts;
import com.caldero.gift.StoreGoodsList;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.AppControl;
import com.caldero.library.AudioJavaControl;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.caldero.profile.MemberProfileView;
import com.caldero.storage.FileUtil;
import com.caldero.tab.TabMainActivity;
import com.caldero.view.imgview.MultImageView;
import com.caldero.view.web.EtcView;
import com.rentalor.opentalkon.satelite.TASateliteHandler;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler{

    private long roomId;
    private String groupNm = "";
    ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();


    private Boolean isFileDownLoad;

    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    private class ContentAdapter extends ArrayAdapter<EctkDbMsgInfo> {

        void moveShareMsg(final long msgId, String linkUrlStr, final int Pos, final String btnMsgIdx) {
            if (isHttpURL(linkUrlStr)) {

                AES256Cipher aes = new AES256Cipher();
                String userIdLinkStr = AppControl.INSTANCE.getSecurityEncryptedVal(aes ,linkUrlStr ,"{userId}" ,LoginControl.ShareInstance().getUserId());
                String linkStr = AppControl.INSTANCE.getSecurityEncryptedVal(aes ,userIdLinkStr ,"{roomId}" ,String.valueOf(roomId));


                if(linkStr.contains("http://download.ucloudbiz.olleh.com/v1/AUTH_YOUR_ACCOUNT_ID")){
                    String[] arrFileNm = linkStr.split("/");
                    String savePath = FileUtil.INSTANCE.getInternalPath() + "/" + arrFileNm[arrFileNm.length -1];
                    File file = new File(savePath);
                    if(file.exists()){

                        boolean isSongKey = false;
                        Iterator it = AudioJavaControl.musicFileName.keySet().iterator();
                        while (it.hasNext()) {
                            String itNm = it.next().toString();
                            if (AudioJavaControl.musicFileName.get(itNm).toString().equals(arrFileNm[arrFileNm.length -1])) {
                                AudioJavaControl.SONG_NUMBER = Integer.parseInt(itNm);
                                isSongKey = true;
                                break;
                            }
                        }

                        if (!isSongKey) {
                            AudioJavaControl.insertMusicData(file);
                            AudioJavaControl.SONG_NUMBER = 0;
                        }
                        if (TabMainActivity.tabActivity != null) {
                            TabMainActivity tabActivity = (TabMainActivity) TabMainActivity.tabActivity;
                            tabActivity.pager.setCurrentItem(3);
                        }
                        Intent mainTabIntent = new Intent(GroupView.this, AudioPlay.class);
                        mainTabIntent.putExtra("isTempDownLoad", true);
                        startActivity(mainTabIntent);
                        finish();

                    }else {
                        int conStatus = Library.getConnectionStatus(GroupView.this);
                        if (conStatus == 1) {
                            Library.showAlertDialog(GroupView.this, "3G, LTE 연결을 하시겠습니까?\n3G, LTE 환경에서는 데이터 요금이 발생할 수 있습니다.", GroupView.this.getString(com.caldero.R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadJTAFile(linkStr, savePath);
                                }
                            }, null, null, GroupView.this.getString(com.caldero.R.string.cancel), null);
                        } else if (conStatus == 2) {
                            downloadJTAFile(linkStr, savePath);
                        } else {

                            Library.showAlertDialog(GroupView.this, "네트워크 상태가 좋지 않습니다.\n네트워크 상태를 확인해 주세요.", GroupView.this.getString(com.caldero.R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);

                        }

                    }

                }else {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
                    startActivity(intent);
                }


            } else {
                Uri data = Uri.parse(linkUrlStr);
                String share_type = data.getHost();
                if (share_type != null && !share_type.isEmpty()) {
                    if (share_type.equalsIgnoreCase("jta")) {
                        if (TabMainActivity.tabActivity != null) {
                            TabMainActivity tabActivity = (TabMainActivity) TabMainActivity.tabActivity;
                            tabActivity.pager.setCurrentItem(3);
                        }
                        finish();

                    } else if (share_type.equalsIgnoreCase("gift")) {
                        String cmd = data.getQueryParameter("cmd");
                        final String goodsCd = data.getQueryParameter("goodsCd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("ask") || cmd.equalsIgnoreCase("view")) {
                                Intent mainIntent = new Intent(GroupView.this, GoodsDetailView.class);
                                mainIntent.putExtra("goodsCD", goodsCd);
                                startActivity(mainIntent);
                            } else if (cmd.equalsIgnoreCase("giftsent")) {
                                final String appCd = data.getQueryParameter("appCd");
                                String receiverUserId = data.getQueryParameter("receiverUserId");
                                if (LoginControl.ShareInstance().getUserId().equalsIgnoreCase(receiverUserId)) {
                                    Intent mainIntent = new Intent(GroupView.this, GiftReceiveDetailView.class);
                                    mainIntent.putExtra("AppCd", appCd);
                                    startActivity(mainIntent);
                                } else {
                                    Intent mainIntent = new Intent(GroupView.this, GiftSendDetailView.class);
                                    mainIntent.putExtra("AppCd", appCd);
                                    startActivity(mainIntent);
                                }
                            } else if (cmd.equalsIgnoreCase("main")) {
                                Intent mainIntent = new Intent(GroupView.this, GiftTabActivity.class);
                                startActivity(mainIntent);

                            } else if (cmd.equalsIgnoreCase("recomlist")) {
                                final String recomIdx = data.getQueryParameter("recomIdx");
                                if (recomIdx != null && !recomIdx.isEmpty()) {

                                    Intent mainIntent = new Intent(GroupView.this, RecomProducts.class);
                                    mainIntent.putExtra("idx", recomIdx);
                                    startActivity(mainIntent);

                                }
                            } else if (cmd.equalsIgnoreCase("themelist")) {
                                final String themeIdx = data.getQueryParameter("themeIdx");
                                if (themeIdx != null && !themeIdx.isEmpty()) {

                                    Intent mainIntent = new Intent(GroupView.this, GiftTabActivity.class);
                                    mainIntent.putExtra("intentGbn", "ThemeList");
                                    mainIntent.putExtra("themeIdx", themeIdx);
                                    startActivity(mainIntent);

                                }
                            } else if (cmd.equalsIgnoreCase("list")) {
                                Intent mainIntent = new Intent(GroupView.this, GiftTabActivity.class);
                                mainIntent.putExtra("intentGbn", "GoodsList");
                                startActivity(mainIntent);
                            } else if (cmd.equalsIgnoreCase("search")) {
                                final String schTxt = data.getQueryParameter("schTxt");
                                if (schTxt != null && !schTxt.isEmpty()) {

                                    Intent mainIntent = new Intent(GroupView.this, GiftSearchActivity.class);
                                    mainIntent.putExtra("schTxt", schTxt);
                                    startActivity(mainIntent);

                                }
                            } else if (cmd.equalsIgnoreCase("companylist")) {

                                Intent mainIntent = new Intent(GroupView.this, GiftTabActivity.class);
                                mainIntent.putExtra("intentGbn", "BrandList");
                                startActivity(mainIntent);
                            } else if (cmd.equalsIgnoreCase("companygoodslist")) {
                                final String companyId = data.getQueryParameter("companyId");
                                if (companyId != null && !companyId.isEmpty()) {

                                    Intent mainIntent = new Intent(GroupView.this, StoreGoodsList.class);
                                    mainIntent.putExtra("companyId", companyId);
                                    startActivity(mainIntent);

                                }
                            }

                        }
                    } else if (share_type.equalsIgnoreCase("slideimg")) {
                        String imgArrUrl = data.getQueryParameter("imgArrUrl");

                        if (!TextUtils.isEmpty(imgArrUrl)) {

                            RetrofitController.INSTANCE.getSlideImgList(imgArrUrl, new RetrofitController.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    try {

                                        if (!TextUtils.isEmpty(data)) {
                                            JSONObject object = new JSONObject(data);
                                            String result = URLDecoder.decode(object.getString("result"), "UTF-8");
                                            if (result.equalsIgnoreCase("success")) {
                                                ArrayList<String> arr = new ArrayList<>();
                                                JSONArray jArrImg = object.getJSONArray("list");
                                                for (int i = 0; i < jArrImg.length(); i++) {
                                                    String strValue = jArrImg.get(i).toString();
                                                    arr.add(strValue);
                                                }

                                                if (arr.size() > 0) {

                                                    ArrayList<EctkDbMsgInfo> arrPfImg = new ArrayList<EctkDbMsgInfo>();

                                                    for (int i = 0; i < arr.size(); i++) {

                                                        arrPfImg.add(new EctkDbMsgInfo(arrMsg.get(Pos).msgId, "", arrMsg.get(Pos).senderId, arrMsg.get(Pos).time_milliseconds, roomId, "Y", 0, arrMsg.get(Pos).msgType, arr.get(i), arrMsg.get(Pos).nickNm, arr.get(i), arrMsg.get(Pos).userId, arrMsg.get(Pos).timeStr, arrMsg.get(Pos).contentType, "", "","N", arrMsg.get(Pos).expireDtm, arrMsg.get(Pos).parentMsgId, arrMsg.get(Pos).originalRoomId, arrMsg.get(Pos).previewUrl));
                                                    }

                                                    Intent mainIntent = new Intent(GroupView.this, MultImageView.class);
                                                    mainIntent.putExtra("arrPfImg", arrPfImg);
                                                    mainIntent.putExtra("groupNm", groupNm);
                                                    startActivity(mainIntent);

                                                }


                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.e("getSlideImgList_Json_Error", e.toString());
                                    }

                                }

                                @Override
                                public void onFailure(int code) {
                                    Log.e("getSlideImgList", "fail code:" + code);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    Log.e("getSlideImgList", "error:" + t);
                                }
                            });


                        }


                    } else if (share_type.equalsIgnoreCase("jjan")) {
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            String sndMemberRel = "";
                            String rcvMemberRel = "";
                            String memoMemberRel = "";
                            String multiMemberRel = "";
                            String boardRel = "";
                            String menuCdRel = "";
                            if (cmd.equalsIgnoreCase("mailview")) {
                                sndMemberRel = data.getQueryParameter("sndIdx");
                                rcvMemberRel = data.getQueryParameter("rcvIdx");
                            } else if (cmd.equalsIgnoreCase("memoview")) {
                                memoMemberRel = data.getQueryParameter("noteIdx");
                            } else if (cmd.equalsIgnoreCase("boardview")) {
                                boardRel = data.getQueryParameter("idx");
                                menuCdRel = data.getQueryParameter("menuCd");
                            }

                            JJanController.ShareInstance().checkMoveJJan(GroupView.this, false, sndMemberRel, rcvMemberRel, memoMemberRel, multiMemberRel, boardRel, menuCdRel);
                        }

                    } else if (share_type.equalsIgnoreCase("benjamin")) { // benjamin
                        String extData = data.getQueryParameter("extData");
                        Intent benjaminIntent = new Intent(GroupView.this, BenJaMinRecord.class);
                        if (extData != null && !extData.isEmpty())
                            benjaminIntent.putExtra("extData", extData);
                        startActivity(benjaminIntent);
                    } else if (share_type.equalsIgnoreCase("dotong")) {
                        String cmd = data.getQueryParameter("cmd");
                        String menu = "";
                        String idx = "";
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("view")) {
                                idx = data.getQueryParameter("idx");
                                menu = data.getQueryParameter("menu");
                            }
                            KangChunControl.ShareInstance().checkMoveKangChun(GroupView.this, menu, idx);
                        }
                    } else if (share_type.equalsIgnoreCase("file")) { // File Down & play
                        String cmd = data.getQueryParameter("cmd");
                        String url = data.getQueryParameter("url");
                        if (cmd != null && !cmd.isEmpty() && url != null && !url.isEmpty()) {
                            if (cmd.equalsIgnoreCase("filedown")) {
                                if (!isFileDownLoad) {
                                    String fileNm = fileNameOf(data.getQueryParameter("fileNm"));
                                    fileDownLoadAndShow(msgId, url, fileNm, "", 0, FileUtil.MIME_TYPE.FILE);
                                } else {
                                    Toast.makeText(GroupView.this, GroupView.this.getString(com.caldero.R.string.file_downloading_msg), Toast.LENGTH_SHORT).show();
                                }
                            } else if (cmd.equalsIgnoreCase("audio") || cmd.equalsIgnoreCase("video")) {
                                runningMediaFile(url);
                            }
                        }
                    } else if (share_type.equalsIgnoreCase("msg")) { // 1:1 Chat Profile View
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("profile")) {
                                String otoId = data.getQueryParameter("otoId");
                                if (otoId != null && !otoId.isEmpty()) {
                                    Intent chatIntent = new Intent(GroupView.this, MemberProfileView.class);
                                    chatIntent.putExtra("otoId", Long.parseLong(otoId));
                                    startActivity(chatIntent);
                                }
                            } else if (cmd.equalsIgnoreCase("gift")) {
                                Intent mainIntent = new Intent(GroupView.this, GiftTabActivity.class);
                                startActivity(mainIntent);
                            } else if (cmd.equalsIgnoreCase("plusfriendprofile")) { // 플러스 친구 프로필 && 공지사항
                                String otoId = data.getQueryParameter("otoId");
                                String type = data.getQueryParameter("type");
                                if (otoId != null && !otoId.isEmpty()) {
                                    if (type == null || type.isEmpty())
                                        type = "profile";
                                    Intent pfIntent = new Intent(GroupView.this, PlusFriendsHome.class);
                                    pfIntent.putExtra("otoId", Long.parseLong(otoId));
                                    pfIntent.putExtra("type", type.equalsIgnoreCase("notice") ? PlusFriendsHome.STATUSMODE.NOTICE : PlusFriendsHome.STATUSMODE.PROFILE);
                                    startActivity(pfIntent);
                                }
                            }

                        }
                    } else if (share_type.equalsIgnoreCase("share")) {
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("onemin")) {
                                Library library = new Library();
                                library.isInstallApp(GroupView.this, "com.omte_20060101");
                            } else if (cmd.equalsIgnoreCase("ectkfriends")) {
                                String viewType = data.getQueryParameter("viewType");
                                String contentType = data.getQueryParameter("contentType");
                                String contIdx = data.getQueryParameter("contIdx");
                                String contentUrl = data.getQueryParameter("contentUrl");

                                Intent intent = null;
                                if (viewType != null && !viewType.isEmpty()) {
                                    if (viewType.equalsIgnoreCase("aview")) {
                                        intent = new Intent(GroupView.this, A_View_Type_Activity.class);
                                    } else if (viewType.equalsIgnoreCase("b")) {
                                        intent = new Intent(GroupView.this, BType_Activity.class);
                                    } else if (viewType.equalsIgnoreCase("alist")) {
                                        intent = new Intent(GroupView.this, A_List_Type_Activity.class);
                                    } else if (viewType.equalsIgnoreCase("c")) {
                                        intent = new Intent(GroupView.this, CType_Activity.class);
                                    } else if (viewType.equalsIgnoreCase("main")) {
                                        TabMainActivity tabActivity = (TabMainActivity) TabMainActivity.tabActivity;
                                        tabActivity.pager.setCurrentItem(2);
                                        finish();
                                    }

                                    if (intent != null) {
                                        if (contentType != null && !contentType.isEmpty())
                                            intent.putExtra("contentType", contentType);

                                        if (contIdx != null && !contIdx.isEmpty())
                                            intent.putExtra("contIdx", contIdx);

                                        if (contentUrl != null && !contentUrl.isEmpty())
                                            intent.putExtra("contentUrl", AppControl.INSTANCE.getReplaceUrl(contentUrl));
                                        startActivity(intent);
                                    }
                                }


                            }

                        }

                    } else if (share_type.equalsIgnoreCase("emoticon")) { // 이모티콘
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("down")) {
                                Intent egIntent = new Intent(GroupView.this, EmoticonDownLoadList.class);
                                startActivity(egIntent);
                            }
                        }
                    } else if (share_type.equalsIgnoreCase("notice")) {
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("list")) {
                                Intent etcIntent = new Intent(GroupView.this, EtcView.class);
                                etcIntent.putExtra("mode", EtcView.ETC_MODE.NOTICE);
                                startActivity(etcIntent);
                            }
                        }
                    } else if (share_type.equalsIgnoreCase("help")) {
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("list")) {
                                Intent etcIntent = new Intent(GroupView.this, EtcView.class);
                                etcIntent.putExtra("mode", EtcView.ETC_MODE.HELP);
                                startActivity(etcIntent);
                            }
                        }
                    } else if (share_type.equalsIgnoreCase("event")) {
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("addid")) {
                                String link = data.getQueryParameter("link");
                                if (link != null && !link.isEmpty()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                    String uri = link + "?userId=" + LoginControl.ShareInstance().getUserId();
                                    intent.setData(Uri.parse(uri));
                                    startActivity(intent);
                                }

                            }
                        }
                    } else if (share_type.equalsIgnoreCase("common")) { // common webview

                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("native")) {
                                String url = data.getQueryParameter("url");
                                String title = data.getQueryParameter("title");
                                String notitlebar = data.getQueryParameter("notitlebar");

                                if (!TextUtils.isEmpty(url)) {
                                    AES256Cipher aes = new AES256Cipher();
                                    String linkStr = AppControl.INSTANCE.getSecurityEncryptedVal(aes ,url ,"{userId}" ,LoginControl.ShareInstance().getUserId());
                                    Intent intent = new Intent( GroupView.this, EtcView.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", linkStr);
                                    intent.putExtra("mode", EtcView.ETC_MODE.NATIVE);
                                    intent.putExtra("notitleBar", !TextUtils.isEmpty(notitlebar) && notitlebar.equalsIgnoreCase("Y") ? true : false);

                                    startActivity(intent);
                                }

                            }
                        }
                    }
                    else if (share_type.equalsIgnoreCase("etc")) { // 방송 현황
                        String cmd = data.getQueryParameter("cmd");
                        if (cmd != null && !cmd.isEmpty()) {
                            if (cmd.equalsIgnoreCase("onair")) {

                                String endDtm = data.getQueryParameter("endDtm");
                                if ( endDtm != null && !endDtm.isEmpty()) {
                                    try {
                                        long lTime = Long.parseLong(endDtm);
                                        if (System.currentTimeMillis() > lTime) {

                                            Library.showAlertDialog(GroupView.this, "시청 시간이 지난 방송 입니다.", GroupView.this.getString(com.caldero.R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, null, null, null, null);

                                        } else {
                                            Intent lsVIew = new Intent(GroupView.this, LandScapeView.class);
                                            startActivity(lsVIew);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
