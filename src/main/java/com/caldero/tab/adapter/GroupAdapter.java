package com.caldero.tab.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.info.EctkDbRoomInfo;
import com.caldero.info.EctkDbRoomMember;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.IntentBannerController;
import com.caldero.library.LoginControl;
import com.rentalor.opentalkon.satelite.TASatelite;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 대화방 목록 어댑터. 프래그먼트의 리스트를 참조로 들고 있어 notify... 만으로 갱신된다.
 * 행 종류: 배너 헤더(isHeaderItem, roomId -1), 검색 결과 없음 푸터(isFooterItem, roomId -2), 대화방.
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_FOOTER = 1;
	private static final int TYPE_ROOM = 2;

	public interface OnItemClickRoomInfo {
		void onClickRoomInfoItemClick(long roomId);
	}

	public interface OnItemLongClickRoomInfo {
		boolean onClickRoomInfoItemLongClick(EctkDbRoomInfo roomInfo, int position);
	}

	private final Activity activity;
	private List<EctkDbRoomInfo> items = new ArrayList<>();
	private OnItemClickRoomInfo clickListener;
	private OnItemLongClickRoomInfo longClickListener;

	public GroupAdapter(Activity context) {
		this.activity = context;
	}

	public void setOnItemClickListener(OnItemClickRoomInfo listener) {
		clickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickRoomInfo listener) {
		longClickListener = listener;
	}

	public void submitList(List<EctkDbRoomInfo> list) {
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).roomId;
	}

	@Override
	public int getItemViewType(int position) {
		EctkDbRoomInfo info = items.get(position);
		return info.isHeaderItem ? TYPE_HEADER : info.isFooterItem ? TYPE_FOOTER : TYPE_ROOM;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == TYPE_HEADER)
			return new HeaderHolder(inflater.inflate(R.layout.tab_group_list_item_header, parent, false));
		if (viewType == TYPE_FOOTER)
			return new RecyclerView.ViewHolder(inflater.inflate(R.layout.tab_group_list_item_footer, parent, false)) {};
		return new RoomHolder(inflater.inflate(R.layout.tab_group_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderHolder) ((HeaderHolder) holder).bind(items.get(position));
		else if (holder instanceof RoomHolder) ((RoomHolder) holder).bind(items.get(position));
	}

	/* 상단 배너: 배너가 여럿이면 돌려 보여주고, 누르면 배너 링크로 이동 */
	class HeaderHolder extends RecyclerView.ViewHolder {
		private final ViewFlipper bannerFlipper;

		HeaderHolder(View v) {
			super(v);
			bannerFlipper = v.findViewById(R.id.bannerFlipper);
		}

		void bind(EctkDbRoomInfo info) {
			bannerFlipper.stopFlipping();
			bannerFlipper.removeAllViews();
			if (info.bannerMap == null) return;
			for (final HashMap<String, String> map : info.bannerMap) {
				ImageView img = new ImageView(activity);
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bannerFlipper.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Glide.with(activity).load(map.get("imgUrl")).placeholder(R.drawable.transparent).into(img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new IntentBannerController().dataKindsClassify(activity, map.get("linkUrl"), map, 0);
					}
				});
			}
			if (info.bannerMap.size() > 1) {
				bannerFlipper.setFlipInterval(4000);
				bannerFlipper.startFlipping();
			}
		}
	}

	class RoomHolder extends RecyclerView.ViewHolder {
		private final ImageView thumb, fixImg, muteImg;
		private final View memThumbLy;
		private final ImageView[] memThumbs = new ImageView[4];
		private final TextView name, memCnt, msg, time, unreadCnt;

		RoomHolder(View v) {
			super(v);
			thumb = v.findViewById(R.id.thumb);
			memThumbLy = v.findViewById(R.id.memThumbLy);
			memThumbs[0] = v.findViewById(R.id.memThumb1);
			memThumbs[1] = v.findViewById(R.id.memThumb2);
			memThumbs[2] = v.findViewById(R.id.memThumb3);
			memThumbs[3] = v.findViewById(R.id.memThumb4);
			fixImg = v.findViewById(R.id.fixImg);
			muteImg = v.findViewById(R.id.muteImg);
			name = v.findViewById(R.id.name);
			memCnt = v.findViewById(R.id.memCnt);
			msg = v.findViewById(R.id.msg);
			time = v.findViewById(R.id.time);
			unreadCnt = v.findViewById(R.id.unreadCnt);
		}

		void bind(final EctkDbRoomInfo info) {
			// 방이름: 내가 정한 이름 > 방이름 > 멤버 이름(내방은 닉네임)
			name.setText(!TextUtils.isEmpty(info.userRoomNm) ? info.userRoomNm : !TextUtils.isEmpty(info.roomNm) ? info.roomNm : info.memberRoomNm);

			boolean oneToOne = "Y".equalsIgnoreCase(info.isOneToOneRoomYn);
			memCnt.setVisibility(oneToOne ? View.GONE : View.VISIBLE);
			memCnt.setText(String.valueOf(info.memCnt));

			// BTN 메시지는 JSON 의 msg 만 보여줌
			String strMsg = info.msg;
			if ("BTN".equalsIgnoreCase(info.msgType)) {
				try {
					strMsg = new JSONObject(info.msg).optString("msg");
				} catch (Exception e) {
					strMsg = "";
				}
			}
			msg.setText(strMsg);

			time.setText(timeText(info.time));
			unreadCnt.setVisibility(info.unreadCnt > 0 ? View.VISIBLE : View.GONE);
			unreadCnt.setText(String.valueOf(info.unreadCnt));
			fixImg.setVisibility(info.fixOrder > 0 ? View.VISIBLE : View.GONE);
			muteImg.setVisibility(info.isPushNotice ? View.GONE : View.VISIBLE);

			bindThumb(info, oneToOne);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) clickListener.onClickRoomInfoItemClick(info.roomId);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return longClickListener != null && longClickListener.onClickRoomInfoItemLongClick(info, getAdapterPosition());
				}
			});
		}

		// 방 썸네일 > 내방이면 내 썸네일 > 1:1 이면 상대 썸네일 > 그룹이면 멤버 썸네일 4개까지
		private void bindThumb(EctkDbRoomInfo info, boolean oneToOne) {
			LoginControl login = LoginControl.ShareInstance();
			String url = null;
			List<String> memUrls = new ArrayList<>();
			if (!TextUtils.isEmpty(info.roomThumb)) {
				url = TASatelite.Companion.getValidResourceUrl(info.roomThumb);
			} else if (info.roomId == login.getSelfRoomId()) {
				url = login.getUserThumbUrl();
			} else {
				List<EctkDbRoomMember> members = info.arrMember != null ? info.arrMember : ECTKTableDBbase.ShareInstance().roomMemberList(info.roomId);
				for (EctkDbRoomMember m : members) {
					if (m.otoId != login.getOTOId() && memUrls.size() < 4) memUrls.add(TASatelite.Companion.getValidResourceUrl(m.thumb));
				}
				if (oneToOne || memUrls.size() <= 1) {
					url = memUrls.isEmpty() ? null : memUrls.get(0);
					memUrls.clear();
				}
			}

			boolean grid = !memUrls.isEmpty();
			thumb.setVisibility(grid ? View.GONE : View.VISIBLE);
			memThumbLy.setVisibility(grid ? View.VISIBLE : View.GONE);
			if (!grid) {
				int def = oneToOne || info.roomId == login.getSelfRoomId() ? R.drawable.btn_pro_01 : R.drawable.ic_group_01;
				Glide.with(activity).load(url).apply(RequestOptions.circleCropTransform()).placeholder(def).error(def).into(thumb);
				return;
			}
			for (int i = 0; i < memThumbs.length; i++) {
				if (i < memUrls.size()) {
					memThumbs[i].setVisibility(View.VISIBLE);
					Glide.with(activity).load(memUrls.get(i)).apply(RequestOptions.circleCropTransform())
							.placeholder(R.drawable.btn_pro_01).error(R.drawable.btn_pro_01).into(memThumbs[i]);
				} else {
					memThumbs[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	// 오늘이면 "오후 3:05", 아니면 "03.12"; 시간이 없으면(삭제된 방 -1 등) 빈칸
	private static String timeText(long millis) {
		if (millis <= 0) return "";
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		boolean today = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "a h:mm" : "MM.dd", Locale.KOREAN).format(cal.getTime());
	}
}
