/*
 * Shows a gift box with three sub-tabs: received gifts in two expanded grids inside a scroll view,
 * a list of sent gifts, and a grid of saved goods (zzim). Each resume, tab switch or
 * setGoodsReceivedData call fetches the whole box through getPresentBoxList. The reply refills
 * four lists that the adapters read directly. currentMode decides which panel settingSubTab shows,
 * and whether ReceiveAdapter and SendGoodsAdapter bind row data at all. isCommunication stays set
 * while a request is pending, so tab clicks cannot start another one. The optional
 * onActivityCreated sets RECEIVE before the first onResume fetch.
 */
package com.caldero.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.GoodsInfo;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.CustomGridView;
import com.caldero.library.GiftControl;
import com.caldero.library.HeaderGridView;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 선물함
public class GiftStorageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Selects the visible panel in settingSubTab and gates row binding in the received and sent
	 * adapters; the saved-goods adapter binds in every mode.
	 */
	public enum SUB_MODE {
		RECEIVE,
		SEND,
		ZZIM
	}

	/**
	 * The caller sets it before each fetch, but setGoodsReceivedDataList overrides it to SEND
	 * while the tab activity's isPayMentBack flag is set.
	 */
	private SUB_MODE currentMode;
	private TextView receivedTabTxt,
					 sendTabTxt,
					 zzimTabTxt;
	
	private LinearLayout normalTitleLy,
						 useTitleLy,
						 noReceivedItemLy,
						 noSenderItemLy,
						 noZzimItemLy;
	
	private TextView receivedCnt,
					 normalCntTxt,
					 useCntTxt,
					 sendCnt,
					 zzimCnt;
	
	private CustomGridView normalListView,
						   useListView;
	
	private HeaderGridView zzimListView;

	private ReceiveAdapter normalAdapter,
						   useAdapter;

	private ZzimAdapter zzimAdapter;
	
	private ListView sendListView;
	
	private ScrollView receivedScroll;
	
	private SendGoodsAdapter sendAdapter;
	
	/**
	 * arrNormal, arrUse, arrSend and arrZzim are filled from the reply keys "normalList",
	 * "useList", "sendList" and "zzimList". Tab counts and empty messages are computed from their
	 * sizes.
	 */
	private ArrayList<GoodsReceiveInfo> arrUse = new ArrayList<>();
	private ArrayList<GoodsReceiveInfo> arrNormal = new ArrayList<>();
	private ArrayList<GoodsReceiveInfo> arrSend = new ArrayList<>();
	private ArrayList<GoodsInfo> arrZzim = new ArrayList<>();
	private Boolean isCommunication = false;
	/**
	 * Only the first onResume passes true, so the received panel scrolls to the top when first
	 * shown and keeps its position on later resumes.
	 */
	private Boolean isFirstVisible = true;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_gift_storage_layout, container, false);
		
		// 받은목록
		LinearLayout receivedTabLy = (LinearLayout) view.findViewById(R.id.receivedTab);
		receivedTabTxt = (TextView) view.findViewById(R.id.receivedTabTxt);
		receivedCnt = (TextView) view.findViewById(R.id.receivedCnt);
		receivedScroll = (ScrollView) view.findViewById(R.id.receivedScroll);
		normalTitleLy = (LinearLayout) view.findViewById(R.id.normalTitleLy);
		normalCntTxt = (TextView) view.findViewById(R.id.normalCntTxt);
		normalListView = (CustomGridView) view.findViewById(R.id.normalList);
		useTitleLy = (LinearLayout) view.findViewById(R.id.useTitleLy);
		useCntTxt = (TextView) view.findViewById(R.id.useCntTxt);

		useListView = (CustomGridView) view.findViewById(R.id.useList);

		normalAdapter = new ReceiveAdapter(arrNormal, false);
		normalListView.setAdapter(normalAdapter);
		useAdapter = new ReceiveAdapter(arrUse, true);
		useListView.setAdapter(useAdapter);
		
		// How to display the entire GridView in ScrollView
		// ScrollView 안에 GridView 전체 표현하기
		normalListView.setExpanded(true);
		useListView.setExpanded(true);

		normalListView.setOnItemClickListener(this);
		useListView.setOnItemClickListener(this);
		
		noReceivedItemLy = (LinearLayout) view.findViewById(R.id.noReceivedItemLy);
		
		// 보낸 목록
		LinearLayout sendTabLy = (LinearLayout) view.findViewById(R.id.sendTab);
		sendTabTxt = (TextView) view.findViewById(R.id.sendTabTxt);
		sendCnt = (TextView) view.findViewById(R.id.sendCnt);
		
		sendListView = (ListView) view.findViewById(R.id.sendListView);

		sendAdapter = new SendGoodsAdapter();
		sendListView.setAdapter(sendAdapter);
		
		sendListView.setOnItemClickListener(this);
		
		noSenderItemLy = (LinearLayout) view.findViewById(R.id.noSenderItemLy);
		
		// zzim
		LinearLayout zzimTabLy = (LinearLayout) view.findViewById(R.id.zzimTab);
		zzimTabTxt = (TextView) view.findViewById(R.id.zzimTabTxt);
		zzimCnt = (TextView) view.findViewById(R.id.zzimCnt);
		
		zzimListView = (HeaderGridView) view.findViewById(R.id.zzimListView);
		zzimAdapter = new ZzimAdapter();

		View zzimHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_gift_zzim_header, null);
		zzimListView.addHeaderView(zzimHeaderView);
		zzimListView.setAdapter(zzimAdapter);
		
		zzimListView.setOnItemClickListener(this);
		
		noZzimItemLy = (LinearLayout) view.findViewById(R.id.noZzimItemLy);
		
		receivedTabLy.setOnClickListener(this);
		sendTabLy.setOnClickListener(this);
		zzimTabLy.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// RECEIVE is set here, before onResume issues the first fetch, so settingSubTab highlights
		// the received tab unless the payment-return flag switches it to SEND.
		currentMode = SUB_MODE.RECEIVE;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the whole box, so changes made while another screen was on top
		// show up when the user comes back.
		setGoodsReceivedDataList(isFirstVisible);
		isFirstVisible = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Compares parent with the stored views, so each branch indexes the list behind the tapped
		// view. Received and sent rows pass their item under "goodsInfo" to their own detail
		// screens, while a saved item goes to the goods screen under "goods".
		if (parent.equals(normalListView)) {
			Intent intent = new Intent(getActivity(), GiftReceiveDetailView.class);
			intent.putExtra("goodsInfo", arrNormal.get(position));
			startActivity(intent);
		} else if (parent.equals(useListView)) {
			Intent intent = new Intent(getActivity(), GiftReceiveDetailView.class);
			intent.putExtra("goodsInfo", arrUse.get(position));
			startActivity(intent);
		} else if (parent.equals(sendListView)) {
			Intent intent = new Intent(getActivity(), GiftSendDetailView.class);
			intent.putExtra("goodsInfo", arrSend.get(position));
			startActivity(intent);
		} else if (parent.equals(zzimListView)) {
			Intent intent = new Intent(getActivity(), GoodsDetailView.class);
			// The position is shifted by two before indexing arrZzim, so grid position 2 reads
			// index 0, since the grid carries the header view added in onCreateView.
			intent.putExtra("goods", arrZzim.get(position - 2));
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each branch acts only when its tab is not already current, so tapping the active tab
		// does nothing. While isCommunication is true, a toast asks the user to wait instead of
		// switching.
		if (v.getId() == R.id.receivedTab) {
			if (currentMode != SUB_MODE.RECEIVE) {
				if (isCommunication) {
					Toast.makeText(getActivity(), "통신 중입니다.\n잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
				} else {
					currentMode = SUB_MODE.RECEIVE;
					// Only the received tab requests scroll-to-top, because its grids sit inside
					// receivedScroll; the sent list and saved grid scroll by themselves.
					setGoodsReceivedDataList(true);
				}
			}
		} else if (v.getId() == R.id.sendTab) {
			if (currentMode != SUB_MODE.SEND) {
				if (isCommunication) {
					Toast.makeText(getActivity(), "통신 중입니다.\n잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
				} else {
					currentMode = SUB_MODE.SEND;
					setGoodsReceivedDataList(false);
				}
			}
		} else if (v.getId() == R.id.zzimTab) {
			if (currentMode != SUB_MODE.ZZIM) {
				if (isCommunication) {
					Toast.makeText(getActivity(), "통신 중입니다.\n잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
				} else {
					currentMode = SUB_MODE.ZZIM;
					setGoodsReceivedDataList(false);
				}
			}
		}
	}
	
	/**
	 * Starts one fetch of the whole gift box for the current mode. isTopPosMove only has effect in
	 * RECEIVE mode, where it scrolls receivedScroll back to the top after the grids are refreshed.
	 */
	public void setGoodsReceivedDataList(final Boolean isTopPosMove) {
		// The flag is cleared only at the end of onSuccess. After a failed or errored request, the
		// next fetch still forces SEND.
		if(((GiftTabActivity)GiftTabActivity.giftActivity).isPayMentBack) currentMode = SUB_MODE.SEND;
		// This stays true until the reply or its failure arrives, and while it is true the tab
		// clicks in onClick only show a wait message instead of switching mode.
		isCommunication = true;
		// The tab highlight and visible panel switch before the request goes out, so the old rows
		// stay on screen until onSuccess clears them.
		settingSubTab();
		RetrofitController.INSTANCE.getPresentBoxList(new RetrofitController.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {
				// All four lists are cleared and refilled from a single response, so every tab
				// count reflects the same server state. The adapters hold these same list objects,
				// so the lists must be cleared, not replaced, and the adapters are told at once, so
				// no list shows rows that are gone when the reply cannot be read.
				isCommunication = false;
				arrNormal.clear();
				arrUse.clear();
				arrSend.clear();
				arrZzim.clear();
				normalAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();
				sendAdapter.notifyDataSetChanged();
				zzimAdapter.notifyDataSetChanged();

				// An empty body skips parsing and leaves all four lists cleared and empty on screen.
				if(!TextUtils.isEmpty(data)){
					try {
						JSONObject jsonObject = new JSONObject(data);

						// 받은 일반, 사용완료
						if (jsonObject.has("normalList")) {
							// An entry is added only when toGoodsJSONParsing returns non-null, so
							// the counts shown are entries kept, not array length. For example,
							// four entries with one rejected show 3.
							JSONArray jArray = jsonObject.getJSONArray("normalList");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								GoodsReceiveInfo tempInfo = GiftControl.ShareInstance().toGoodsJSONParsing(jObj);
								if (tempInfo != null) arrNormal.add(tempInfo);
							}
						}

						if (jsonObject.has("useList")) {
							JSONArray jArray =  jsonObject.getJSONArray("useList");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								GoodsReceiveInfo tempInfo = GiftControl.ShareInstance().toGoodsJSONParsing(jObj);
								if (tempInfo != null) arrUse.add(tempInfo);
							}
						}
						
						// The received panel's section headers and empty message are set only in
						// RECEIVE mode. In other modes the received lists still fill so the tab
						// counts stay right, and switching back triggers a new fetch that
						// recomputes them.
						if(currentMode == SUB_MODE.RECEIVE) {
							// 받은 상품 없는 경우 처리
							if (arrNormal.size() == 0 && arrUse.size() == 0) {
								normalTitleLy.setVisibility(View.GONE);
								useTitleLy.setVisibility(View.GONE);
								noReceivedItemLy.setVisibility(View.VISIBLE);
							} else {
								noReceivedItemLy.setVisibility(View.GONE);

								if (arrNormal.size() == 0) {
									normalTitleLy.setVisibility(View.GONE);
								} else {
									normalTitleLy.setVisibility(View.VISIBLE);
									normalCntTxt.setText(String.valueOf(arrNormal.size()));
								}

								if (arrUse.size() == 0) {
									useTitleLy.setVisibility(View.GONE);
								} else {
									useTitleLy.setVisibility(View.VISIBLE);
									useCntTxt.setText(String.valueOf(arrUse.size()));
								}
							}

							// Redraws both received grids, refreshes the tab counts and repeats
							// the empty-message check on the combined size.
							receviedDataSetChange();
							
							if(isTopPosMove) {
								// The scroll runs 500 ms later rather than inside this callback,
								// after the refreshed grids have had time to lay out. fullScroll
								// and scrollTo(0, 0) both target the top.
								receivedScroll.postDelayed(new Runnable() {
									@Override
									public void run() {
										receivedScroll.fullScroll(ScrollView.FOCUS_UP);
										receivedScroll.scrollTo(0, 0);
									}
								}, 500);

							}
						}
						
						// 보낸 상품
						if (jsonObject.has("sendList")) {
							// The sent and saved lists are redrawn only when their key is present
							// and their tab is current. If the key is missing, the list stays as
							// cleared at the top of onSuccess and its empty message is left as it
							// was.
							JSONArray jArray =  jsonObject.getJSONArray("sendList");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								GoodsReceiveInfo tempInfo = GiftControl.ShareInstance().toGoodsJSONParsing(jObj);
								if (tempInfo != null) arrSend.add(tempInfo);
							}
							
							if (currentMode == SUB_MODE.SEND)
								sendDataSetChange();
						}
						
						if (jsonObject.has("zzimList")) {
							JSONArray jArray = jsonObject.getJSONArray("zzimList");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								GoodsInfo goodsInfo = GiftControl.ShareInstance().toGoodsInfoJSONParsing(jObj);
								
								if(goodsInfo != null) {
									arrZzim.add(goodsInfo);
								}
							}
							
							if (currentMode == SUB_MODE.ZZIM)
								zzimDataSetChange();
						}
						
						// All three badges are refreshed from the list sizes in every mode, so a
						// tab not on screen also shows this reply's count.
						setTitleCountChange();
					} catch (Exception e) {
						// A JSON failure is only logged. Entries parsed before it stay in the
						// lists, and the steps after it, including the badge refresh, are skipped.
						Log.e("getPresentBoxList_data_error", e.toString());
					}
				}else{ // 정상적으로 가지고 오지 못함
					Toast.makeText(getActivity(), getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
				}

				((GiftTabActivity)GiftTabActivity.giftActivity).isPayMentBack = false;
			}
			
			@Override
			public void onFailure(int code) {
				isCommunication = false;
				// getString needs an attached fragment, and the reply can arrive after the
				// fragment has left, hence the isAdded check. This path leaves the lists and
				// isPayMentBack unchanged.
				if (isAdded()) Toast.makeText(getActivity(), getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(Throwable t) {
				isCommunication = false;
				if (isAdded()) Toast.makeText(getActivity(), getString(R.string.unknown_error_has_occurred), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The received badge sums both received lists; for example, 3 normal and 2 used gifts show
	 * "5".
	 */
	private void setTitleCountChange() {
		receivedCnt.setText(String.valueOf(arrNormal.size() + arrUse.size()));
		sendCnt.setText(String.valueOf(arrSend.size()));
		zzimCnt.setText(String.valueOf(arrZzim.size()));
	}
	
	/**
	 * Switches to the received tab and refetches with scroll-to-top. Unlike onClick, it does not
	 * check isCommunication first.
	 */
	public void setGoodsReceivedData() {
		this.currentMode = SUB_MODE.RECEIVE;
		setGoodsReceivedDataList(true);
	}
	
	/**
	 * The adapters are notified before the counts and empty message change, so the grids and badge
	 * reflect the same list contents.
	 */
	private void receviedDataSetChange() {
		normalAdapter.notifyDataSetChanged();
		useAdapter.notifyDataSetChanged();
		setTitleCountChange();
		
		if ((arrNormal.size() + arrUse.size()) == 0) noReceivedItemLy.setVisibility(View.VISIBLE);			// 목록이 없을때
		else noReceivedItemLy.setVisibility(View.GONE);
	}
	
	private void sendDataSetChange() {
		sendAdapter.notifyDataSetChanged();
		setTitleCountChange();
		
		// The empty message follows arrSend's size; with no sent gifts the list view stays visible
		// but has no rows.
		if (arrSend.size() == 0) noSenderItemLy.setVisibility(View.VISIBLE);
		else noSenderItemLy.setVisibility(View.GONE);
	}
	
	private void zzimDataSetChange() {
		zzimAdapter.notifyDataSetChanged();
		setTitleCountChange();
		
		// Called after each fetch in ZZIM mode and after a local removal, so deleting the last
		// saved item shows the empty message.
		if (arrZzim.size() == 0) noZzimItemLy.setVisibility(View.VISIBLE);
		else noZzimItemLy.setVisibility(View.GONE);
	}
	
	/**
	 * Applies currentMode to the tab strip. The active label gets the "on" color and the fake-bold
	 * paint flag; the others get the "off" color and have the flag cleared by bit mask, keeping
	 * their other paint flags. It then shows the active panel and hides the other panels and their
	 * empty messages. The active panel's own empty message is left for the data callbacks.
	 */
	private void settingSubTab() {
		if (currentMode == SUB_MODE.RECEIVE) {
			receivedTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_on_color));
			receivedTabTxt.setPaintFlags(receivedTabTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			sendTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			sendTabTxt.setPaintFlags(sendTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			zzimTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			zzimTabTxt.setPaintFlags(zzimTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			
			receivedScroll.setVisibility(View.VISIBLE);
			sendListView.setVisibility(View.GONE);
			noSenderItemLy.setVisibility(View.GONE);
			zzimListView.setVisibility(View.GONE);
			noZzimItemLy.setVisibility(View.GONE);
		} else if (currentMode == SUB_MODE.SEND) {
			receivedTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			receivedTabTxt.setPaintFlags(receivedTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			sendTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_on_color));
			sendTabTxt.setPaintFlags(sendTabTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			zzimTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			zzimTabTxt.setPaintFlags(zzimTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			
			receivedScroll.setVisibility(View.GONE);
			noReceivedItemLy.setVisibility(View.GONE);
			sendListView.setVisibility(View.VISIBLE);
			zzimListView.setVisibility(View.GONE);
			noZzimItemLy.setVisibility(View.GONE);
		} else if (currentMode == SUB_MODE.ZZIM) {
			receivedTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			receivedTabTxt.setPaintFlags(receivedTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			sendTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_off_color));
			sendTabTxt.setPaintFlags(sendTabTxt.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			zzimTabTxt.setTextColor(Library.getAPIColor(getActivity(), R.color.gift_storage_sub_tab_select_on_color));
			zzimTabTxt.setPaintFlags(zzimTabTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			
			receivedScroll.setVisibility(View.GONE);
			noReceivedItemLy.setVisibility(View.GONE);
			sendListView.setVisibility(View.GONE);
			noSenderItemLy.setVisibility(View.GONE);
			zzimListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	private class ReceivedHolder {
		ImageView itemThumb;
		TextView itemValid,
				 itemFromUserNm;
		
		ImageView useGoodsIcon;
		
		View itemHideView;
	}
	
	/**
	 * Serves one received grid from the list passed in. getCount and getItem read that list
	 * directly, so ArrayAdapter's own storage stays empty. isHideItem marks the grid whose rows
	 * always get the overlay and a status icon.
	 */
	private class ReceiveAdapter extends ArrayAdapter<GoodsReceiveInfo> {
		private ArrayList<GoodsReceiveInfo> arrReceive;
		private Boolean isHideItem;
		
		public ReceiveAdapter(ArrayList<GoodsReceiveInfo> _arrReceive, Boolean _isHideItem) {
			super(getActivity(), R.layout.tab_gift_receive_list_item_layout);
			arrReceive = _arrReceive;
			isHideItem = _isHideItem;
		}
		
		@Override
		public int getCount() {
			return arrReceive.size();
		}
		
		@Override
		public GoodsReceiveInfo getItem(int position) {
			return arrReceive.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReceivedHolder holder;
			
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_gift_receive_list_item_layout, null);

				holder = new ReceivedHolder();
				holder.itemThumb = (ImageView) convertView.findViewById(R.id.itemThumb);
				holder.itemValid = (TextView) convertView.findViewById(R.id.itemValid);
				holder.itemFromUserNm = (TextView) convertView.findViewById(R.id.itemFromUserNm);
				holder.useGoodsIcon = (ImageView) convertView.findViewById(R.id.useGoodsIcon);
				holder.itemHideView = convertView.findViewById(R.id.itemHideView);
				
				convertView.setTag(holder);
			} else {
				holder = (ReceivedHolder) convertView.getTag();
			}
			
			ImageView itemThumb = holder.itemThumb;
			TextView itemValid = holder.itemValid,
					itemFromUserNm = holder.itemFromUserNm;
			
			ImageView useGoodsIcon = holder.useGoodsIcon;
			
			View itemHideView = holder.itemHideView;
			
			// Rows are bound only in RECEIVE mode; in other modes the inflated or recycled view is
			// returned as it is.
			if (currentMode == SUB_MODE.RECEIVE) {
				Glide.with(requireActivity()).load(arrReceive.get(position).thumbnail).placeholder(R.drawable.gift_listno).into(itemThumb);

				itemValid.setText(arrReceive.get(position).expireDtm + "까지");
				itemFromUserNm.setText(arrReceive.get(position).nickNm);

				if (isHideItem) {
					itemHideView.setVisibility(View.VISIBLE);
					useGoodsIcon.setVisibility(View.VISIBLE);
					
					// Status is matched ignoring case. "use" shows the completion icon, while
					// "refund" and "refunding" show the refund icon.
					if (arrReceive.get(position).Status.equalsIgnoreCase("use")) {
						useGoodsIcon.setImageResource(R.drawable.icon_completion01);
					} else if (arrReceive.get(position).Status.equalsIgnoreCase("refund") || arrReceive.get(position).Status.equalsIgnoreCase("refunding")) {
						useGoodsIcon.setImageResource(R.drawable.icon_refund01);
					}
				} else {
					// In the normal grid, the overlay and termination icon appear only when
					// isExpire is "Y". Otherwise both are hidden explicitly, because a recycled
					// row may still show them from an expired item.
					if (arrReceive.get(position).isExpire.equalsIgnoreCase("Y")) {
						itemHideView.setVisibility(View.VISIBLE);
						useGoodsIcon.setVisibility(View.VISIBLE);
						useGoodsIcon.setImageResource(R.drawable.icon_termination01);
					} else {
						itemHideView.setVisibility(View.GONE);
						useGoodsIcon.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
	}
	
	private class ZzimHolder {
		ImageView productImg,
				  recomImg,
				  hotImg,
				  closeImg;
		
		TextView companyNm,
				 productNm,
				 price,
				 discountTxt;
		
		LinearLayout discountLy;
	}
	
	/**
	 * Reads arrZzim directly in getCount and getItem and binds rows in every mode.
	 */
	private class ZzimAdapter extends ArrayAdapter<GoodsInfo> {
		public ZzimAdapter() {
			super(getActivity(), R.layout.tab_gift_zzim_grid_item);
		}
		
		@Override
		public int getCount() {
			return arrZzim.size();
		}
		
		@Override
		public GoodsInfo getItem(int position) {
			return arrZzim.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ZzimHolder holder;
			
			if (convertView == null) {
				convertView = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_gift_zzim_grid_item, null);
				
				holder = new ZzimHolder();
				holder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
				holder.companyNm = (TextView) convertView.findViewById(R.id.companyNm);
				holder.productNm = (TextView) convertView.findViewById(R.id.productNm);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				
				holder.discountLy = (LinearLayout) convertView.findViewById(R.id.discountLy);
				holder.discountTxt = (TextView) convertView.findViewById(R.id.discountTxt);
				holder.recomImg = (ImageView) convertView.findViewById(R.id.recomImg);
				holder.hotImg = (ImageView) convertView.findViewById(R.id.hotImg);
				holder.closeImg = (ImageView) convertView.findViewById(R.id.closeImg);

				convertView.setTag(holder);
			} else {
				holder = (ZzimHolder) convertView.getTag();
			}
			
			ImageView productImg = holder.productImg,
					recomImg = holder.recomImg,
					hotImg = holder.hotImg;
			
			TextView companyNm = holder.companyNm,
					productNm = holder.productNm,
					price = holder.price;
			
			LinearLayout discountLy = holder.discountLy;
			TextView discountTxt = holder.discountTxt;
			ImageView closeImg = holder.closeImg;

			Glide.with(requireActivity()).load(arrZzim.get(position).thumbNail).placeholder(R.drawable.gift_listno).into(productImg);

			companyNm.setText(arrZzim.get(position).name);
			// setSelected(true) is what lets a TextView with marquee ellipsizing scroll its text.
			productNm.requestFocus();
			productNm.setSelected(true);
			productNm.setText(arrZzim.get(position).goodsNm);

			// The price string is parsed and grouped by the default locale, e.g. "15000" becomes
			// "15,000원" where the comma is the grouping mark. A non-numeric price makes parseInt
			// throw.
			price.setText(String.format("%,d", Integer.parseInt(arrZzim.get(position).price)) + "원");

			// The discount badge shows only for a non-empty value that parses above zero, so "0"
			// or "" hides it.
			if (!TextUtils.isEmpty(arrZzim.get(position).disCount) && Integer.parseInt(arrZzim.get(position).disCount) > 0) {
				discountLy.setVisibility(View.VISIBLE);
				discountTxt.setText(arrZzim.get(position).disCount);
			} else {
				discountLy.setVisibility(View.GONE);
			}

			// The recommended flag wins: a product with both flags "Y" shows only the recommended
			// badge, never both.
			if (!TextUtils.isEmpty(arrZzim.get(position).recomYn) && arrZzim.get(position).recomYn.equalsIgnoreCase("Y")) {
				recomImg.setVisibility(View.VISIBLE);
				hotImg.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(arrZzim.get(position).popularYn) && arrZzim.get(position).popularYn.equalsIgnoreCase("Y")) {
				recomImg.setVisibility(View.GONE);
				hotImg.setVisibility(View.VISIBLE);
			} else {
				recomImg.setVisibility(View.GONE);
				hotImg.setVisibility(View.GONE);
			}
			
			// The listener is set again on every bind so it captures this row's position and goods
			// code. Confirming the dialog calls changeZZimDataStatus; cancelling only dismisses
			// it.
			closeImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Library.showAlertDialog(getActivity(), "해당 상품을 목록에서 삭제 하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 동일하게 API호출
							changeZZimDataStatus(arrZzim.get(position).goodsCd, position);
						}
					}, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			
			return convertView;
		}
	}
	
	private class SendHolder {
		ImageView itemThumb;
		
		TextView itemApprovalDtm,
				 itemStatus,
				 itemCompanyNm,
				 itemGoodsNm,
				 itemPrice,
				 itemReceivedUserNm;
	}
	
	/**
	 * Reads arrSend directly and binds rows only in SEND mode, so in other modes the view is
	 * returned as it is.
	 */
	private class SendGoodsAdapter extends ArrayAdapter<GoodsReceiveInfo> {
		public SendGoodsAdapter() {
			super(getActivity(), R.layout.tab_gift_send_list_item_layout);
		}
		
		@Override
		public int getCount() {
			return arrSend.size();
		}
		
		@Override
		public GoodsReceiveInfo getItem(int position) {
			return arrSend.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SendHolder holder;
			
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_gift_send_list_item_layout, null);
				
				holder = new SendHolder();
				holder.itemThumb = (ImageView) convertView.findViewById(R.id.itemThumb);
				holder.itemApprovalDtm = (TextView) convertView.findViewById(R.id.itemApprovalDtm);
				holder.itemStatus = (TextView) convertView.findViewById(R.id.itemStatus);
				holder.itemCompanyNm = (TextView) convertView.findViewById(R.id.itemCompanyNm);
				holder.itemGoodsNm = (TextView) convertView.findViewById(R.id.itemGoodsNm);
				holder.itemPrice = (TextView) convertView.findViewById(R.id.itemPrice);
				holder.itemReceivedUserNm = (TextView) convertView.findViewById(R.id.itemReceivedUserNm);
				
				convertView.setTag(holder);
			} else {
				holder = (SendHolder) convertView.getTag();
			}

			ImageView itemThumb = holder.itemThumb;
			TextView itemApprovalDtm = holder.itemApprovalDtm,
					itemStatus = holder.itemStatus,
					itemCompanyNm = holder.itemCompanyNm,
					itemGoodsNm = holder.itemGoodsNm,
					itemPrice = holder.itemPrice,
					itemReceivedUserNm = holder.itemReceivedUserNm;

			if (currentMode == SUB_MODE.SEND) {
				Glide.with(requireActivity()).load(arrSend.get(position).thumbnail).placeholder(R.drawable.gift_listno).into(itemThumb);
				itemApprovalDtm.setText(arrSend.get(position).ApprovalDtm);
				
				// Expiry is checked first, but only for status "normal": an expired unused gift
				// shows the expired label, and a used or refunded one keeps its own label.
				if (arrSend.get(position).isExpire.equalsIgnoreCase("Y") && arrSend.get(position).Status.equalsIgnoreCase("normal")) {
					itemStatus.setText(" 기간만료 ");
					itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_expired_bg));
				} else if (arrSend.get(position).Status.equalsIgnoreCase("normal")) {
					itemStatus.setText(" 미사용 ");
					itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_unused_bg));
				} else if (arrSend.get(position).Status.equalsIgnoreCase("use")) {
					itemStatus.setText(" 사용완료 ");
					itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_complete_bg));
				} else if (arrSend.get(position).Status.equalsIgnoreCase("refund") || arrSend.get(position).Status.equalsIgnoreCase("refunding")) {
					// A refund of type "receiver" shows the refund label only when the receiving
					// user is the logged-in user. For any other viewer it shows the used label,
					// while other refund types always show the refund label.
					if (arrSend.get(position).RefundType.equalsIgnoreCase("receiver")) {
						if (arrSend.get(position).ReceiveUserId.equalsIgnoreCase(LoginControl.ShareInstance().getUserId())) {
							itemStatus.setText(" 취소환불 ");
							itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_refund_bg));
						} else {
							itemStatus.setText(" 사용완료 ");
							itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_complete_bg));
						}
					} else {
						itemStatus.setText(" 취소환불 ");
						itemStatus.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.gift_default_refund_bg));
					}
				}
				
				// Padding is set after setBackground, because a background drawable that carries
				// its own padding replaces the view's padding.
				itemStatus.setPadding(10, 7, 10, 7);
				itemCompanyNm.setText(arrSend.get(position).name);
				itemGoodsNm.setText(arrSend.get(position).goodsNm);

				// Same grouping as the saved grid, e.g. "30000" shows "30,000원"; this row reads
				// the capitalized Price field.
				itemPrice.setText(String.format("%,d", Integer.parseInt(arrSend.get(position).Price)) + "원");
				itemReceivedUserNm.setText(arrSend.get(position).ReceiverNick);
			}
			return convertView;
		}
	}
	
	/**
	 * Sends the goods code to setZZimDataStatus. The row at the captured position is removed
	 * locally, and the grid and counts redrawn, only when the reply equals "fail" ignoring case.
	 * Other replies change nothing on screen, and failures and errors are only logged.
	 */
	private void changeZZimDataStatus(final String _goodsCd, final int _position) {
		RetrofitController.INSTANCE.setZZimDataStatus(_goodsCd, new RetrofitController.RetrofitCallback<String>() {

			@Override
			public void onSuccess(String data) {
				if (data.equalsIgnoreCase("fail")) {
					arrZzim.remove(_position);
					zzimDataSetChange();
				}
			}

			@Override
			public void onFailure(int code) {
				Log.e("setZZimDataStatus", "fail code:" + code);
			}

			@Override
			public void onError(Throwable t) {
				Log.e("setZZimDataStatus" , "error:" + t);
			}
		});
	}
}
