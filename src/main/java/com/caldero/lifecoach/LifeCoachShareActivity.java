/*
 * Lets the user share a life-coach item either by KakaoTalk or by SMS, chosen through the "type"
 * extra. In Kakao mode the user edits the message and the on-screen confirm button sends a feed
 * template; on success the share count is reported and the screen closes. In SMS mode the passed
 * user list is matched by name against phone contacts, matched users are listed with toggles, and
 * the selected numbers collect in arrSelected. The toolbar confirm item then joins them into one
 * recipient list, opens the messaging app and reports the count. Any other type closes the screen
 * at once.
 */
package com.caldero.lifecoach;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.info.LifeCoachInfo;
import com.caldero.library.Library;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.ArrayList;

public class LifeCoachShareActivity extends BasicActivity implements View.OnClickListener{
	
	/**
	 * Chosen by the caller through the "type" extra; a missing extra leaves currentTYPE null,
	 * which matches no branch in onCreate and finishes the activity.
	 */
	public enum SHARETYPE { KAKAO, SMS, EMPTY };
	
	private ListView shareList;

	private String idx, content, linkStr, imgUrl;
	private EditText shareTxt;
	
	private LinearLayout progressLy;
	
	/**
	 * True while the list is touch-scrolling or flinging; toggle changes are then ignored, because
	 * rows being bound call setChecked during scrolling.
	 */
	private Boolean isScroll = false;
	
	/**
	 * Selected phone numbers stored as numbers, so leading zeros are lost; the recipient list
	 * takes each number from the matching contact again.
	 */
	private ArrayList<Long> arrSelected = new ArrayList<Long>();
	
	private SHARETYPE currentTYPE = SHARETYPE.EMPTY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lifecoach_share_activity_layout);
		
		Intent passedIntent = getIntent();
		// Each extra is null when absent; content seeds the edit box in Kakao mode and is the SMS
		// body in SMS mode.
		idx = passedIntent.getStringExtra("idx");
		content = passedIntent.getStringExtra("content");
		linkStr = passedIntent.getStringExtra("linkStr");
		imgUrl = passedIntent.getStringExtra("imgUrl");
		
		// Must be present in SMS mode, since getContactsContractInfo iterates it and fills in
		// phone numbers on these same objects.
		@SuppressWarnings("unchecked")
		ArrayList<LifeCoachInfo> arrPhoneBooInfo = (ArrayList<LifeCoachInfo>) passedIntent.getSerializableExtra("userlist");
		
		currentTYPE = (SHARETYPE) getIntent().getSerializableExtra("type");
		
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    
	    String title = "공유하기";
	    if(currentTYPE == SHARETYPE.KAKAO) {
	    	title = "카톡 공유";	    	
	    } else if(currentTYPE == SHARETYPE.SMS){
	    	title = "문자 공유";
	    }
	    
	    getSupportActionBar().setTitle(title);
	    getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
	    
	    RelativeLayout shareTxtLy = (RelativeLayout) findViewById(R.id.txtShareLy);
		shareTxt = (EditText) findViewById(R.id.shareTxt);
		shareList = (ListView) findViewById(R.id.shareList);
		
	    Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
	    Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		
	    progressLy = (LinearLayout) findViewById(R.id.progressLy);
	    
	    confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		shareList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					isScroll = false;
	            } else {
	            	isScroll = true;
	            }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// Kakao mode hides the progress panel at once; SMS mode keeps it visible until the contact
		// lookup ends.
		if(currentTYPE == SHARETYPE.KAKAO) {
			shareTxtLy.setVisibility(View.VISIBLE);
			shareTxt.setText(content);
            progressLy.setVisibility(View.GONE);
		} else if(currentTYPE == SHARETYPE.SMS) {
			shareList.setVisibility(View.VISIBLE);
			getContactsContractInfo(arrPhoneBooInfo);
			
		} else {
            progressLy.setVisibility(View.GONE);
			finish();
		}
		
	}
	
	/**
	 * Fills in phone numbers from the device contacts by exact name match, then lists only the
	 * users that ended up with a number, or shows an alert and closes when none did.
	 */
	private void getContactsContractInfo(ArrayList<LifeCoachInfo> arrInfo) {
    	String[] projection = new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
    	// Rows arrive sorted by display name, and this cursor order decides which contact a
    	// same-named user receives.
    	String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    	Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
    	
    	if (contactCursor != null) {
			if (contactCursor.moveToFirst()) {
				do {
					// Only hyphens are removed, e.g. 010-1234-5678 becomes 01012345678; spaces and
					// other separators stay.
					String phoneNumber = contactCursor.getString(0).replaceAll("-", "");
					String name = contactCursor.getString(1);
					
					// Each contact number goes to the first user with the same name and no number
					// yet, so two users named alike get the first two matching contacts; a number
					// already set is never overwritten.
					for(int i=0; i<arrInfo.size(); i++) {
						if(arrInfo.get(i).userNm.equals(name) && TextUtils.isEmpty(arrInfo.get(i).phoneNumber)) {
							arrInfo.get(i).phoneNumber = phoneNumber;
							break;
						}
					}
				} while(contactCursor.moveToNext());
			}
			
			contactCursor.close();
		}
		
    	ArrayList<LifeCoachInfo> arrFinal = new ArrayList<LifeCoachInfo>();
    	for(int i=0; i<arrInfo.size(); i++) {
    		if(!TextUtils.isEmpty(arrInfo.get(i).phoneNumber)) {
    			arrFinal.add(arrInfo.get(i));
    		}
    	}
    	
    	// With no match the progress panel stays up until the alert is confirmed, and confirming
    	// closes the activity.
    	if(arrFinal.size() == 0) {
    		Library.showAlertDialog(this, "휴대폰 주소록과 일치하는 관리회원 이름이 없습니다.", getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    progressLy.setVisibility(View.GONE);
					dialog.dismiss();
					finish();
				}
			}, null, null, null, null);
    	} else {
        	ShareAdapter shareAdapter = new ShareAdapter(arrFinal);
            shareList.setAdapter(shareAdapter);
            progressLy.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onClick(View button) {
    	if(button.getId() == R.id.confirmBtn) {
    		if(shareTxt.getText().toString().length() == 0) {
    			Toast.makeText(LifeCoachShareActivity.this, "공유 메시지를 입력해 주세요.", Toast.LENGTH_LONG ).show();
    		} else {
    			
    			// Title and image size are fixed; the edited text becomes the description, and
    			// linkStr is both the content link and the button target.
    			FeedTemplate params = FeedTemplate
                        .newBuilder(ContentObject.newBuilder("라이프코치", imgUrl,
                                LinkObject.newBuilder().setWebUrl(linkStr)
                                        .build())
                                .setDescrption(shareTxt.getText().toString())
                                .setImageWidth(452)
                                .setImageHeight(217)
                                .build())
                        .addButton(new ButtonObject("내용 보기", LinkObject.newBuilder()
                        										.setWebUrl(linkStr)
                        										.setMobileWebUrl(linkStr)
                        										.build()))
                        .build();			
    			
	            // On success the share count goes up by one and the screen closes; a failure is
	            // only logged, so the screen stays open for another try.
	            KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
	            		
		            	    @Override
		            	    public void onFailure(ErrorResult errorResult) {
		            	    	Log.e("KakaoLinkService_error", "ErrorResult:" + errorResult.toString());
		            	    }

		            	    @Override
		            	    public void onSuccess(KakaoLinkResponse result) {
		            	    	RetrofitController.INSTANCE.shareCntUpdateLifeCoach(idx, 1);
		            	    	
		            	    	finish();
						    }
	            	});	            		

    		}    		
    	} else if(button.getId() == R.id.cancelBtn) {
    		finish();
    	}
	}
	
	@Override
	protected void onDestroy() {
		// Asks Library to dismiss its alert, such as the no-match alert, before the activity is
		// torn down.
		Library.dismissAlertDialog();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lifecoach_share_confirm, menu);
		
		MenuItem confirm = menu.findItem(R.id.confirm);
		// The toolbar confirm sends SMS, so it is hidden in Kakao mode, which uses the on-screen
		// button.
		if(currentTYPE == SHARETYPE.KAKAO) {
			confirm.setVisible(false);
		} else {
			confirm.setVisible(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// finish() does not end this method; it still falls through to the checks below and to
		// super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		if(item.getItemId() == R.id.confirm) {
			if(arrSelected.size() == 0) {
				Toast.makeText(LifeCoachShareActivity.this, "공유할 대상을 선택하여주세요.", Toast.LENGTH_SHORT).show();
			} else {				
				String sendStr = "";
				
				// Builds a comma-separated recipient list, e.g. 1012345678 and 1098765432 give
				// "01012345678,01098765432".
				for(int i=0; i<arrSelected.size(); i++) {
					if(sendStr.length() > 0) {
						sendStr += ",";
					}
					
					sendStr += recipientOf(arrSelected.get(i));
				}
			
				// sendSMS already calls finish(), but the count update below still runs and
				// reports one share per selected number, whether or not the message is then sent.
				sendSMS(sendStr, content);
				
				RetrofitController.INSTANCE.shareCntUpdateLifeCoach(idx, arrSelected.size());
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps only digits and parses them, e.g. "010-1234-5678" gives 1012345678 and "+82
	 * 10-1234-5678" gives 821012345678; no digits at all, or more than a long can hold, throws
	 * NumberFormatException.
	 */
	private static long toNumber(String phoneNumber) {
		return Long.parseLong(phoneNumber.replaceAll("[^0-9]", ""));
	}
	
	/**
	 * Restores the written form of a stored number: the first row whose digits parse to the same
	 * value is used, keeping its digits and '+'. With no adapter or no match it falls back to the
	 * bare value, which drops leading zeros.
	 */
	private String recipientOf(long number) {
		ShareAdapter adapter = (ShareAdapter) shareList.getAdapter();
		for(int i=0; adapter != null && i<adapter.getCount(); i++) {
			String phoneNumber = adapter.getItem(i).phoneNumber;
			if(toNumber(phoneNumber) == number) {
				return phoneNumber.replaceAll("[^0-9+]", "");
			}
		}
		return String.valueOf(number);
	}
	
	/**
	 * 문자 전송하는 함수
	 */

	private void sendSMS(String phonenumber, String content) {
        // An smsto: URI with comma-separated recipients addresses all of them in one message; the
        // body goes in the sms_body extra, and the activity closes right after launching.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phonenumber));
        sendIntent.putExtra("sms_body", content);
        startActivity(sendIntent);
        
        finish();	    
	}	
	
	/**
	 * Keeps its own list and overrides getCount and getItem, since the superclass is given no
	 * items.
	 */
	private class ShareAdapter extends ArrayAdapter<LifeCoachInfo> {
		private ArrayList<LifeCoachInfo> arrLifeCoachInfo;
	
		public ShareAdapter(ArrayList<LifeCoachInfo> _arrLifeCoachInfo) {
			super(LifeCoachShareActivity.this, R.layout.lifecoach_share_list_item);
			
			arrLifeCoachInfo = _arrLifeCoachInfo;				
		}
		
		@Override
		public int getCount() {
			return arrLifeCoachInfo.size();
		}
		
	    @Override
	    public LifeCoachInfo getItem(int position) {
	    	return arrLifeCoachInfo.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // Inherited ArrayAdapter behaviour, so the id equals the position.
	        return super.getItemId(position);
	    }

	    @Override
		public View getView(final int position, View convertView, ViewGroup parent){
	    	final Holder objHolder;
	    	// Holder pattern: child views are looked up once per inflated view and reused from its
	    	// tag when the list recycles it.
	    	if(convertView == null) {
	        	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	convertView = inflater.inflate(R.layout.lifecoach_share_list_item, null);
	        	objHolder = new Holder();
	        	objHolder.relationImg = (ImageView) convertView.findViewById(R.id.relationImg);
	        	objHolder.userNm = (TextView) convertView.findViewById(R.id.userNm);
	        	objHolder.lifeCnt = (TextView) convertView.findViewById(R.id.lifeCnt);
	        	objHolder.category = (TextView) convertView.findViewById(R.id.category);
	        	objHolder.area = (TextView) convertView.findViewById(R.id.area);
	        	objHolder.regDtm = (TextView) convertView.findViewById(R.id.regDtm);
	        	objHolder.chkBtn = (ToggleButton) convertView.findViewById(R.id.chkBtn);
	        	
	        	convertView.setTag(objHolder);
	        } else {
	        	objHolder = (Holder) convertView.getTag();
	        }

	    	ImageView _relationImg = objHolder.relationImg;
	    	TextView _userNm = objHolder.userNm;
	    	TextView _lifeCnt = objHolder.lifeCnt;
	    	TextView _category = objHolder.category;
	    	TextView _area = objHolder.area;
	    	TextView _regDtm = objHolder.regDtm;
	    	ToggleButton _chkBtn = objHolder.chkBtn;
	    	
	        // The relation field is loaded as the image source, with a transparent placeholder
	        // shown until it arrives.
	        Glide.with(LifeCoachShareActivity.this).load(arrLifeCoachInfo.get(position).relation).placeholder(R.drawable.transparent)
	             .into(_relationImg);
	        
	        _userNm.setText(arrLifeCoachInfo.get(position).userNm);
	        _lifeCnt.setText(arrLifeCoachInfo.get(position).lifeCnt);
	        _category.setText(arrLifeCoachInfo.get(position).category);
	        _area.setText(arrLifeCoachInfo.get(position).area);
	        _regDtm.setText(arrLifeCoachInfo.get(position).regDtm);

	        
	        // A fresh listener is attached on every bind, before setChecked below, so a recycled
	        // view's previous row can no longer change the selection and the bind's own setChecked
	        // goes through this row's listener.
	        _chkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {

	            	// When idle, the bind's setChecked already matches arrSelected, so the
	            	// duplicate check or the failed search leaves the list unchanged.
	            	if(!isScroll) {
	            		if(isChecked) {
	            			for(int i=0; i<arrSelected.size(); i++) {
	            				// Each stored number is compared by value with this row's number, so
	            				// a number is not added twice.
	            				if(arrSelected.get(i) == toNumber(arrLifeCoachInfo.get(position).phoneNumber)) {
	            					return;
	            				}
	            			}
	            			
	            			arrSelected.add(toNumber(arrLifeCoachInfo.get(position).phoneNumber));
	            			
	            		} else {
	            			// Removes only the first entry equal to this row's number; if there is
	            			// none, nothing changes.
	            			for(int i=0; i<arrSelected.size(); i++) {
	            				if(arrSelected.get(i) == toNumber(arrLifeCoachInfo.get(position).phoneNumber)) {
	            					arrSelected.remove(i);
	            					
	            					return;
	            				}
	            			}
	            			
	            		}
	            	}
	            }
	        });
	        
	        
	        // The toggle is reset from arrSelected on every bind, because a recycled view still
	        // shows the state of the row it held before.
	        boolean isCurrent = false ;
	        
	    	for(int i=0; i<arrSelected.size(); i++) {
	    		if(arrSelected.get(i) == toNumber(arrLifeCoachInfo.get(position).phoneNumber)) {
	    			_chkBtn.setChecked(true);
	    			isCurrent = true;
	    			break;
	    		}
	    	}
	    	
	    	if(!isCurrent) {
	    		_chkBtn.setChecked(false);
	    	}

	        return convertView;
		}
	}
	
	/**
	 * Cached child views of one list row, stored in the row view's tag.
	 */
	private class Holder {
		ImageView relationImg;
		TextView userNm;
		TextView lifeCnt;
		TextView category;
		TextView area;
		TextView regDtm;
		ToggleButton chkBtn;
	}
}
