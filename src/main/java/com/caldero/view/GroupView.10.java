package com.caldero.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.emoticon.EmoListAdpater;
import com.caldero.info.EctkDbMsgInfo;
import com.caldero.info.GroupMemberInfo;
import com.caldero.info.UserInfo;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.FriendsController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.OTOControl;
import com.rentalor.opentalkon.data.TAMultiData;
import com.rentalor.opentalkon.satelite.TASatelite;
import com.rentalor.opentalkon.satelite.TASateliteHandler;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class GroupView extends BasicActivity implements TASateliteHandler, View.OnClickListener, EmoListAdpater.EmoKeyClickListener, OTOControl.OTOControlMsgHandler, OTOControl.OTOControlNotiHandler {

	private LinearLayout progressLy, noFriendMsgLy;
	private TASatelite satelite;
	private long roomId;
	private ArrayList<GroupMemberInfo> arrRightMenu = new ArrayList<GroupMemberInfo>();
	private int dWidth;
	ArrayList<EctkDbMsgInfo> arrMsg = new ArrayList<EctkDbMsgInfo>();
	private HashMap<String, Object> tmpReadMsgInfo = new HashMap<String, Object>();
	private String replyEmoticonInfo;

	/**
	 * Records that the room has been read up to currMsgId. It clears any earlier pending entry
	 * first, so at most one pending read position is kept at a time. In the background it only
	 * stores currMsgId and currMsgArr in tmpReadMsgInfo under "maxMsgId" and "readMsgs". In the
	 * foreground it updates the local database and the server at once.
	 */
	private void setMsgToRead(long currMsgId, ArrayList<Long> currMsgArr) {
		tmpReadMsgInfo.clear();

		if(Library.isApplicationInBackground(getApplicationContext())) {
			tmpReadMsgInfo.put("maxMsgId", currMsgId);
			tmpReadMsgInfo.put("readMsgs", currMsgArr);
		} else {
			try {
				// The local read flag is updated up to currMsgId before the room's unread count is
				// recalculated, so the count reflects the new read position.
				ECTKTableDBbase.ShareInstance().messageReadYnUpdate(roomId, currMsgId);
				ECTKTableDBbase.ShareInstance().roomUpdateUnreadCnt(roomId);


				// A null list skips the server unread-count request, but the database update and
				// the PC badge sync still run.
				if (currMsgArr != null)
					satelite.doGetMsgUnReadCount(OTOControl.getSharedInstance().getToken(false), currMsgArr);

				// PC users get the read position through the admin room so their badge stays in sync
				if(LoginControl.ShareInstance().getIsPCUser()) {
					JSONObject jData = new JSONObject();
					// If building the payload fails, the method returns and sends nothing, while
					// the database changes made above stay applied.
					try {
						jData.put("type", "badgeSync");
						jData.put("roomId", roomId);
						jData.put("lastReadMsgId", currMsgId);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The sync message goes to the admin room from LoginControl, not to roomId,
					// with an empty text and jData as appended data.
					satelite.doSendMessageWithAppendData(OTOControl.getSharedInstance().getToken(false), LoginControl.ShareInstance().getAdminRoomId(), "", 2L, jData, "", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These are boxed and start as null until a send path assigns them; every send-failure branch
	 * below resets both to false.
	 */
	private Boolean isTransmit, isCreateRoomCommunication;

	private class ContentAdapter extends ArrayAdapter<EctkDbMsgInfo> {

		/**
		 * The width is computed when the adapter is constructed, so dWidth must already be set.
		 * dWidth / 10 is integer division, so 1080 gives 108 * 7.2 = 777.6, truncated to 777, and
		 * 1085 also gives 777.
		 */
		int widthMsgLy = (int)(dWidth / 10 * 7.2);
		boolean isLongClick = false;

		Boolean isLoadingEmoItem = false;

		public ContentAdapter(Context context, int resourceId) {
			super(context, resourceId);
		}

		@Override
		public int getCount() {
			// The count and items come straight from the activity's arrMsg, not from
			// ArrayAdapter's own storage, so changes to arrMsg appear only after the list is
			// refreshed.
			return arrMsg.size();
		}

		@Override
		public EctkDbMsgInfo getItem(int position) {
			return arrMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

	}

	@Override
	public void onTokenIsNotValid(JSONObject err) {
		Log.e("### GroupView satelite comm err1### ", err.toString());
	}

	@Override
	public void onHttpException(Exception e, JSONObject err, String url, Object aTag) {
		Log.e("### GroupView satelite comm err2### ", e.toString());
		Log.e("### GroupView satelite comm err22### ", url.toString());
		Log.e("### GroupView satelite comm err222### ", err.toString() + ", " + aTag);

		if(url.contains("sendmessage")) {
			isTransmit = isCreateRoomCommunication = false;
			replyEmoticonInfo = "";
			progressLy.setVisibility(View.GONE);
			// This expects arrMsg to hold at least one message. A last entry with msgId 0 has no
			// server id yet, so it is stored in the database as a failed message, with all its
			// fields copied.
			if(arrMsg.get(arrMsg.size() - 1).msgId == 0L) {
				EctkDbMsgInfo item = arrMsg.get(arrMsg.size() - 1);
				ECTKTableDBbase.ShareInstance().failMessageInsert(item.msgId, item.msg, item.senderId, item.time_milliseconds, item.roomId, item.readYn, item.unreadCnt, item.msgType, item.fileUrl, item.emoticon, item.fileNm, item.adminMsgYn, item.expireDtm, item.parentMsgId, item.originalRoomId, item.previewUrl);
			}
		} else if(url.contains("sendimgmsg")) {
			isTransmit = isCreateRoomCommunication = false;
			replyEmoticonInfo = "";
			progressLy.setVisibility(View.GONE);
		} else if(url.contains("sendfilemsg")) {
			isTransmit = isCreateRoomCommunication = false;
			replyEmoticonInfo = "";
			progressLy.setVisibility(View.GONE);
		} else if(url.contains("deleteroommsg")) {
			// A failed delete only shows a short toast; local data is left as it was.
			Toast.makeText(GroupView.this, "데이터 삭제가 실패하였습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onHttpException(Exception e, TAMultiData err, String url, Object aTag) {
		Log.e("### GroupView satelite comm err3### ", e.toString());
		Log.e("### GroupView satelite comm err33### ", url.toString());
		Log.e("### GroupView satelite comm err333### ", err.toString() + ", " + aTag);

		if(url.contains("sendmessage")) {
			isTransmit = isCreateRoomCommunication = false;
			replyEmoticonInfo = "";
			progressLy.setVisibility(View.GONE);
		} else if(url.contains("sendimgmsg")) {
			isTransmit = isCreateRoomCommunication = false;
			replyEmoticonInfo = "";
			progressLy.setVisibility(View.GONE);
			if(arrMsg.get(arrMsg.size() - 1).msgId == 0L) {
				EctkDbMsgInfo item = arrMsg.get(arrMsg.size() - 1);
				ECTKTableDBbase.ShareInstance().failMessageInsert(item.msgId, item.msg, item.senderId, item.time_milliseconds, item.roomId, item.readYn, item.unreadCnt, item.msgType, item.fileUrl, item.emoticon, item.fileNm, item.adminMsgYn, item.expireDtm, item.parentMsgId, item.originalRoomId, item.previewUrl);
			}
		}
	}

	private ArrayList<UserInfo> friendsInfo;

	/**
	 * Lists the room members from arrRightMenu, showing each member's thumbnail, name, a marker
	 * for the current user, an owner or sub-admin badge, and an add-friend button.
	 */
	private class RigthMenuAdapter extends ArrayAdapter<GroupMemberInfo> {

		public RigthMenuAdapter(Context cont) {
			super(cont, R.layout.group_right_menu_list_item);
		}

		@Override
		public int getCount() {
			return arrRightMenu.size();
		}

		@Override
		public GroupMemberInfo getItem(int position) {
			return arrRightMenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled. Every visibility below is therefore set on each branch, or a
			// recycled row would keep the previous member's state.
			if (convertView == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) GroupView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.group_right_menu_list_item, null);
			}

			ImageView rightUserThumb = (ImageView) convertView.findViewById(R.id.right_UserThumb);
			ImageView imgMe = (ImageView) convertView.findViewById(R.id.img_me);
			ImageView imgIdentity = (ImageView) convertView.findViewById(R.id.img_identity);
			TextView rightUserNm = (TextView) convertView.findViewById(R.id.right_UserNm);
			ImageView rightAddFriendLy = (ImageView) convertView.findViewById(R.id.right_AddFriendLy);
			ImageView notFriendImg = (ImageView) convertView.findViewById(R.id.notFriendImg);

			final String friendId = arrRightMenu.get(position).userId;
			final String friendNm = arrRightMenu.get(position).userNm;
			final String friendIntroDesc = arrRightMenu.get(position).userIntroduction;
			final String friendThumb = arrRightMenu.get(position).userThumb;
			final String friendOtoId = arrRightMenu.get(position).otoId;
			// No add-friend button for oneself, existing friends and reserved accounts
			if(friendId.equals(LoginControl.ShareInstance().getUserId()) || arrRightMenu.get(position).status.equals("S") || friendId.equals("sampleuser1") || friendId.equals("sampleuser2")) {
				notFriendImg.setVisibility(View.GONE);
				rightAddFriendLy.setVisibility(View.GONE);
			} else {
				// friendOtoId must be a decimal int string here, or parseInt throws out of
				// getView. Matching ids, including the current user's own otoId, hide the
				// add-friend controls.
				int nOtoId = Integer.parseInt(friendOtoId);
				if(nOtoId == LoginControl.ShareInstance().getOTOId() || nOtoId == 28033 || nOtoId == 33209 || nOtoId == 27052 || nOtoId == 45302 || nOtoId == 42799 || nOtoId == 42010 || nOtoId == 63) {
					notFriendImg.setVisibility(View.GONE);
					rightAddFriendLy.setVisibility(View.GONE);
				} else {
					// In a room with a negative roomId, no member gets the add-friend controls.
					if(roomId < 0) {
						notFriendImg.setVisibility(View.GONE);
						rightAddFriendLy.setVisibility(View.GONE);
					} else {
						notFriendImg.setVisibility(View.VISIBLE);
						rightAddFriendLy.setVisibility(View.VISIBLE);
					}
				}
			}

			rightUserNm.setText(friendNm);
			String myId = LoginControl.ShareInstance().getUserId();
			if (myId.equalsIgnoreCase(friendId)) {
				imgMe.setVisibility(View.VISIBLE);
			} else {
				imgMe.setVisibility(View.GONE);
			}

			String ownerYn = Library.getStrReplaceAll(arrRightMenu.get(position).ownerYn);
			String adminYn = Library.getStrReplaceAll(arrRightMenu.get(position).adminYn);
			// When both flags are "Y", the owner badge wins over the sub-admin badge.
			if (ownerYn.equalsIgnoreCase("Y")) {
				imgIdentity.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(R.drawable.ic_leader_01).into(imgIdentity);
			} else if (adminYn.equalsIgnoreCase("Y")) {
				imgIdentity.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(R.drawable.ic_subadmin_01).into(imgIdentity);
			} else {
				imgIdentity.setVisibility(View.GONE);
			}

			// The thumbnail is cropped to a circle, stays transparent while loading, and falls
			// back to the default profile drawable on error or after a 10000 ms timeout.
			Glide.with(getContext()).load(friendThumb).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.transparent).error(R.drawable.btn_pro_01).timeout(10000).into(rightUserThumb);

			rightAddFriendLy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request is sent only after the user confirms the dialog; cancel does
					// nothing.
					Library.showAlertDialog(GroupView.this, friendNm + "님을 친구로 등록하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// friendId and the other values were captured when this row was bound,
							// so the request uses the member shown at that time.
							RetrofitController.INSTANCE.setRegisterFriend(friendId, new RetrofitController.RetrofitCallback<String>() {

								@Override
								public void onSuccess(String result) {
									progressLy.setVisibility(View.GONE);
									try {
										JSONObject jData = new JSONObject(result);
										// The result field is URL-decoded with UTF-8 before it is
										// compared. Any other value leaves the UI and the stored
										// status unchanged.
										String ret = URLDecoder.decode(jData.optString("result"), "UTF-8");
										if (ret.equalsIgnoreCase("success")) {
											// When the controller has no entry to change, a new
											// UserInfo with status "S" is added to both the shared
											// list and friendsInfo.
											boolean isChange = FriendsController.ShareInstance().changeFriendStatus(friendId, "S");
											if (!isChange) {
												UserInfo UList = new UserInfo(friendId, friendNm, friendIntroDesc, friendThumb, "S", friendOtoId);
												FriendsController.ShareInstance().arrUserInfo.add(UList);
												friendsInfo.add(UList);
												long otoId = Long.parseLong(UList.otoId);
												// Only a positive otoId is written to the friends
												// table. Zero or a negative id stays in memory only.
												if (otoId>0) {
													ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo(UList.userId, otoId, UList.nickNm, UList.introDesc, UList.thumbUrl, UList.status);
												}
											}
											notFriendImg.setVisibility(View.GONE);
											rightAddFriendLy.setVisibility(View.GONE);
											noFriendMsgLy.setVisibility(View.GONE);
											// Updating the backing item keeps the button hidden
											// when getView runs again for this position.
											arrRightMenu.get(position).status = "S";
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("setRegisterFriend_data_error", e.toString());
									}
								}

								@Override
								public void onFailure(int code) {
									// A failed or errored request hides the progress overlay and
									// shows the generic error toast, and leaves the member's
									// status as it was.
									Log.e("setRegisterFriend", "fail code:" + code);
									progressLy.setVisibility(View.GONE);
									Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(Throwable t) {
									Log.e("setRegisterFriend", "error:" + t);
									progressLy.setVisibility(View.GONE);
									Toast.makeText(GroupView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
								}
							});

						}
					}, null, null, getString(R.string.cancel), null);
				}
			});

			return convertView;
		}

	}
}
