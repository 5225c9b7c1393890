/*
 * Builds the long-press action menu for one chat message and carries out the chosen action; it
 * also runs a guarded emoticon image load. getSelectMenu picks a label array from the message
 * type, the room's one-to-one flag and, for other types, the link inside the message's JSON. The
 * dialog listener then branches on the clicked index together with the type and the shared isKakao
 * flag, so the same index means a different action in each menu. Actions open the delivery screen,
 * copy to the clipboard, send a KakaoLink feed, show a custom plain-text share chooser, or ask the
 * server to set the room notice.
 */
package com.caldero.view;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.DownloadJTATask;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.library.EmoticonController;
import com.caldero.library.Library;
import com.caldero.library.OTOControl;
import com.caldero.library.StoryLink;
import com.caldero.share.ShareListAdapter;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener,
                        EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler,
						OTOControl.OTOControlNotiHandler {
	/**
	 * Room key sent with a notice request; one particular value also switches the Kakao feed
	 * thumbnail to a suffixed file name.
	 */
	private long roomId;

    /**
     * Notified after an emoticon download finishes so the rows redraw with the new images.
     */
    private ContentAdapter adapter = null;

	/**
	 * A value that is non-empty and not "Y" (case ignored) adds the notice item to a text
	 * message's menu; an empty or null value is treated like "Y".
	 */
	private String oneToOneRoomYn;

	/**
	 * Set by every getSelectMenu call and read later by the dialog listener, so it always reflects
	 * the last menu built; true means the menu starts with Kakao share.
	 */
	private Boolean isKakao;

	/**
	 * Adapter of message rows whose helpers act on the enclosing activity's fields and dialogs.
	 */
	private class ContentAdapter extends ArrayAdapter<EctkDbMsgInfo> {
		/**
		 * Lets only one emoticon fetch run at a time; the fetch callback clears it.
		 */
		Boolean 				isLoadingEmoItem = false;

        private void downloadJTAFile(String _linkStr, String _filePath) {
            // Each call creates a new task with the activity, link, target path and a true flag.
            new DownloadJTATask().execute(
                    GroupView.this,
                    _linkStr,
                    _filePath,
                    true
            );
        }

		/**
		 * The label arrays are positional: index 0 is share for text, forward for media, and Kakao
		 * share or copy for other types, and the listener below reads each index with that layout
		 * in mind.
		 */
		void getSelectMenu(final EctkDbMsgInfo msgInfo) {
			// Reset first so a previous message's link cannot leave Kakao sharing switched on.
			isKakao = false;

			// These defaults stay empty when the message is not JSON or lacks a key.
			String thumb = "", title = "", msg = "", link = "";
			String[] menu = null;
			if (msgInfo.msgType.equals("MSG")) {
				// Group rooms get the extra notice item at index 3; other menus are shorter and
				// never produce idx 3.
				if(!TextUtils.isEmpty(oneToOneRoomYn) && !oneToOneRoomYn.equalsIgnoreCase("Y")){
					menu = new String[]{	"공유",
										"전달",
										"복사",
										"공지",
										"취소"
									};
				}else{
					menu = new String[]{	"공유",
										"전달",
										"복사",
										"취소"
									};
				}
            } else if(msgInfo.msgType.equalsIgnoreCase("IMG") || msgInfo.msgType.equalsIgnoreCase("VIDEO") || msgInfo.msgType.equalsIgnoreCase("FILE")){
                // Media messages only offer forwarding, which the listener sends with appendType
                // set.
                menu = new String[]{"전달", "취소"};
            } else {
				// Other types carry JSON in msg; a parse failure is logged and leaves all four
				// values empty, so the plain copy menu is shown.
				try {
					JSONObject json = new JSONObject(msgInfo.msg);

					thumb = (json.has("thumb_url") ? json.getString("thumb_url") : "");
					link = (json.has("btn_link") ? json.getString("btn_link") : "");
					title = (json.has("btn_title") ? json.getString("btn_title") : "");
					msg = (json.has("msg") ? json.getString("msg") : "");

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Upper-casing makes the host match ignore case; a link containing any of the
				// three hosts turns on Kakao sharing.
				if(link.toUpperCase().indexOf("WWW.PORTAL-A.EXAMPLE") != -1 || link.toUpperCase().indexOf("WWW.PORTAL-B.EXAMPLE") != -1 || link.toUpperCase().indexOf("WWW.PORTAL-C.EXAMPLE") != -1){
					isKakao = true;

					menu = new String[]{
							"카카오톡 공유",	"복사", "취소"
					};
				} else {
					menu = new String[]{
							"복사", "취소"
					};
				}
			}

			if (menu != null) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(GroupView.this);

				// Final copies let the anonymous listener capture the parsed values.
				final String fmsg = msg, ftitle = title, flink = link, fthumb = thumb;

				dlg.setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idx) {
						if (idx == 0) {
							// Media menus put forward at index 0, so this branch forwards rather
							// than shares.
							if (msgInfo.msgType.equalsIgnoreCase("IMG") || msgInfo.msgType.equalsIgnoreCase("VIDEO") || msgInfo.msgType.equalsIgnoreCase("FILE")) {
								Intent deliveryIntent = new Intent(GroupView.this, DeliveryTabActivity.class);
								deliveryIntent.putExtra("msgInfo", msgInfo);
								deliveryIntent.putExtra("appendType", true);
								startActivity(deliveryIntent);
							} else if (isKakao) {
								// A feed needs at least one of text, title or link; otherwise a
								// generic error toast appears.
								if (!TextUtils.isEmpty(fmsg) || !TextUtils.isEmpty(ftitle) || !TextUtils.isEmpty(flink)) {

									StringBuilder sb = new StringBuilder();

									// For this room only, the thumbnail gets _k before its last
									// extension. For example, "img/a.jpg" splits into "img/a" and
									// "jpg" and becomes "img/a_k.jpg"; a name with no dot is kept
									// as it is.
									if(roomId == -26528) {
										String[] cut = fthumb.split("\\.");

										try {
											for (int i = 0; i < cut.length; i++) {
												if (sb.length() > 0) {
													if (i == (cut.length - 1))
														sb.append("_k.");
													else
														sb.append(".");
												}
												sb.append(cut[i]);
											}
										} catch (Exception e) {
											e.printStackTrace();
											// On any error the builder falls back to the
											// unmodified thumbnail.
											sb.setLength(0);
											sb.append(fthumb);
										}
									}else{
										sb.append(fthumb);
									}

									// The title is the app name, the image is the thumbnail and
									// the description is the message text; both the content and
									// the single button open the same link on web and mobile web.
									FeedTemplate params = FeedTemplate
											.newBuilder(ContentObject.newBuilder(GroupView.this.getString(R.string.app_name),
													sb.toString(),
													LinkObject.newBuilder().setWebUrl(flink)
															.setMobileWebUrl(flink).build())
													.setDescrption(fmsg)
													.build())
											.addButton(new ButtonObject(ftitle, LinkObject.newBuilder().setWebUrl(flink)
													.setMobileWebUrl(flink)
													.build()))
											.build();

									// Success is silent; a failure is logged and shown as a short
									// toast.
									KakaoLinkService.getInstance().sendDefault(GroupView.this, params, new ResponseCallback<KakaoLinkResponse>() {
										@Override
										public void onFailure(ErrorResult errorResult) {
											Log.e("KakaoLinkService_error", "ErrorResult:" + errorResult.toString());
											Toast.makeText(getContext(),errorResult.toString(),Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(KakaoLinkResponse result) {
										}
									});
								} else {
									Toast.makeText(GroupView.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_LONG).show();
								}
							} else {
								// In the two-item copy menu index 0 is copy, so button messages
								// copy their JSON msg field, or an empty string if it is absent.
								if (msgInfo.msgType.equals("BTN") || msgInfo.msgType.equals("BTN2")) {
									try {
										JSONObject json = new JSONObject(msgInfo.msg);

										Library.copyToClipboard(json.has("msg") ? json.getString("msg") : "", false, GroupView.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// Lists every activity that accepts a plain-text ACTION_SEND,
									// to fill a custom chooser.
									final Intent intent = new Intent();
									intent.setAction(Intent.ACTION_SEND);
									intent.setType("text/plain");
									final PackageManager pm = getPackageManager();
									final List<ResolveInfo> resInfoList =
											pm.queryIntentActivities(intent, 0);

									// With no receivers, no chooser is shown.
									if (!resInfoList.isEmpty()) {
										for (int i = 0; i < resInfoList.size(); i++) {
											// Removes this app's own entry; the break stops at the
											// first match, which also keeps the loop index valid
											// after the removal.
											if (resInfoList.get(i).activityInfo.packageName.equalsIgnoreCase("com.caldero")) {
												resInfoList.remove(i);
												break;
											}
										}

										// The shared link is the app download page on the
										// configured domain, not the message itself; the message
										// text goes into the description.
										String webUrl = ECTKApplication.INSTANCE.getDevDomain()+"/AppDown/?app_Idx=11";
										final String title = GroupView.this.getString(R.string.app_name), descrption = msgInfo.msg;

										ShareListAdapter objShareListAdapter = new ShareListAdapter(GroupView.this, resInfoList.toArray());
										AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GroupView.this);

										dialogBuilder.setTitle("공유하기");
										dialogBuilder.setAdapter(objShareListAdapter, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int index) {
												ResolveInfo info = (ResolveInfo) objShareListAdapter.getItem(index);

												// Package names are compared in lower case to route
												// to the Kakao SDK, the story link helper, or a
												// direct send intent.
												if (info.activityInfo.packageName.toLowerCase().equals("com.kakao.talk")) {
													// Same feed layout as above, but with no image and
													// an empty button title.
													FeedTemplate params = FeedTemplate
															.newBuilder(ContentObject.newBuilder(title,
																	"",
																	LinkObject.newBuilder().setWebUrl(webUrl)
																			.setMobileWebUrl(webUrl).build())
																	.setDescrption(descrption)
																	.build())
															.addButton(new ButtonObject("", LinkObject.newBuilder().setWebUrl(webUrl)
																	.setMobileWebUrl(webUrl)
																	.build()))
															.build();

													KakaoLinkService.getInstance().sendDefault(GroupView.this, params, new ResponseCallback<KakaoLinkResponse>() {
														@Override
														public void onFailure(ErrorResult errorResult) {
															Log.e("KakaoLinkService_error", "ErrorResult:" + errorResult.toString());
															Toast.makeText(getContext(), errorResult.toString(), Toast.LENGTH_SHORT).show();
														}

														@Override
														public void onSuccess(KakaoLinkResponse result) {
														}
													});
												} else if (info.activityInfo.packageName.toLowerCase().equals("com.kakao.story")) {
													String url = "";
													String text = "";

													try {
														// The download URL's host and the combined text go
														// to the story link; on a parse error both stay
														// empty.
														url = Uri.parse(webUrl).getHost();
														text = descrption+"\n"+webUrl;
													} catch (Exception e) {
														e.printStackTrace();
													}

													Map<String, Object> map = new Hashtable<String, Object>(1);
													map.put("title", title);
													map.put("desc", descrption);

													StoryLink storyLink = StoryLink.getLink(getApplicationContext());
													// 카카오스토리 설치여부 확인
													if (!storyLink.isAvailableIntent()) {
														Toast.makeText(GroupView.this, "카카오 스토리가 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
														return;
													}
													// Opens the story post with the text, this package
													// name, a fixed version string, the host and the
													// title/desc map.
													storyLink.openKakaoLink(GroupView.this, text, getPackageName(), "1.0", url, "UTF-8", map);
												} else {
													Intent intentUrl = new Intent(android.content.Intent.ACTION_SEND);
													// The explicit class name sends straight to the
													// picked app instead of the system chooser.
													intentUrl.setClassName(info.activityInfo.packageName, info.activityInfo.name);
													intentUrl.setType("text/plain");

													try {
														// Packages whose name contains that word receive
														// only the URL; all others get the message text, a
														// newline and the URL.
														if (info.activityInfo.packageName.toLowerCase().contains("facebook")) {
															intentUrl.putExtra(android.content.Intent.EXTRA_TEXT, webUrl);

														} else if(info.activityInfo.packageName.toLowerCase().equals("com.nhn.android.band")) {
															intentUrl.putExtra(android.content.Intent.EXTRA_TEXT, descrption+"\n"+webUrl);
														} else {
															intentUrl.putExtra(android.content.Intent.EXTRA_TEXT, descrption+"\n"+webUrl);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

													startActivity(intentUrl);
												}
											}
										});

										dialogBuilder.create().show();
									}
								}
							}
						} else if (idx == 1) {
							// In the Kakao menu index 1 is copy; only the JSON msg field is
							// copied, and only when present.
							if (isKakao) {
								if (msgInfo.msgType.equals("BTN") || msgInfo.msgType.equals("BTN2")) {
									try {
										JSONObject json = new JSONObject(msgInfo.msg);

										if (json.has("msg")) {
											Library.copyToClipboard(json.getString("msg"), false, GroupView.this);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
                                // Index 1 is cancel in the media menu and, for button types, in
                                // the copy menu, so these types do nothing here; a text message is
                                // forwarded without appendType.
                                if(msgInfo.msgType.equals("IMG") || msgInfo.msgType.equals("VIDEO")
                                        || msgInfo.msgType.equals("FILE")
                                        || msgInfo.msgType.equals("BTN") || msgInfo.msgType.equals("BTN2")){
								} else {
                                    Intent deliveryIntent = new Intent(GroupView.this, DeliveryTabActivity.class);
                                    deliveryIntent.putExtra("msgInfo", msgInfo);
                                    startActivity(deliveryIntent);
                                }
							}
						} else if (idx == 2) {
							// Index 2 is cancel in the Kakao menu, so nothing happens.
							if (isKakao) {
							} else {
								// For text messages index 2 copies the raw message.
								if (msgInfo.msgType.equals("MSG"))
									Library.copyToClipboard(msgInfo.msg, false, GroupView.this);
							}
						} else if (idx == 3) {
							// Index 3 exists only in the group-room text menu; the same check is
							// repeated before asking for confirmation.
							if(msgInfo.msgType.equals("MSG")) {
								if(!TextUtils.isEmpty(oneToOneRoomYn) && !oneToOneRoomYn.equalsIgnoreCase("Y")){
									Library.showAlertDialog(GroupView.this, "채팅방 상단 공지는 1건만 노출 가능합니다. 공지를 등록 하시겠습니까?", "예",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Sends the raw message text as the room notice;
													// success is silent, and any error or failure code
													// is shown in an alert with a single confirm button.
													RetrofitController.INSTANCE.setRoomNoticeInfo(roomId,
															msgInfo.msg, new RetrofitController.RetrofitCallback<String>() {
														@Override
														public void onSuccess(String res) {
														}

														@Override
														public void onError(Throwable error) {
															Log.e("setRoomNoticeInfo", "error:" + error);

															String msg = "공지 등록이 실패하였습니다.\nError Message : "+error;

															Library.showAlertDialog(GroupView.this, msg,
																	GroupView.this.getString(R.string.confirm),
																	null,
																	null,
																	null,
																	null,
																	null
															);
														}

														@Override
														public void onFailure(int errorCode) {
															Log.e("setRoomNoticeInfo", "fail code:" + errorCode);

															String msg = "공지 등록이 실패하였습니다.\nError Code : "+errorCode;

															Library.showAlertDialog(GroupView.this, msg,
																	GroupView.this.getString(R.string.confirm),
																	null,
																	null,
																	null,
																	null,
																	null
															);
														}
													});
												}
											}, null, null, "아니오",
											null);
								}
							}
						}
					}
				});

				dlg.create().show();
			}
		}

		/**
		 * Fetches emoticon images for the given emoticon and index, then finishes the download and
		 * refreshes the list.
		 */
		private void loadViewEmoticon(final String _emoIdx, final String index) {
			// A call made while a fetch is pending is dropped, not queued.
			if(!isLoadingEmoItem) {
				isLoadingEmoItem = true;

				ECTKApplication.eControl.getEmoticonImgs(GroupView.this, _emoIdx, index, new EmoticonController.ResultBooleanCallback() {
					@Override
					public void resultCompleted(Boolean res) {
						// Cleared before the second step, so a new fetch may start while
						// downloadCompleted is still running; a false result also clears it.
						isLoadingEmoItem = false;
						if (res) {
							ECTKApplication.eControl.downloadCompleted(GroupView.this, _emoIdx, index, new EmoticonController.ResultBooleanEmoticonCallback() {

								@Override
								public void resultCompleted(Boolean res) {
									if (res) {
										// Rows redraw only when both steps report true.
										adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}
				});
			}
		}
	}
}
