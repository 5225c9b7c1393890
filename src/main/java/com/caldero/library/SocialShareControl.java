/*
 * Shows a chooser dialog of the activities that accept a plain-text ACTION_SEND, then routes the
 * picked one by package name. This app's own package opens a delivery screen with the raw data
 * string. KakaoTalk gets a feed template through the KakaoLink SDK, and KakaoStory gets a story
 * link with title, description and image. Other apps get a text intent whose text depends on the
 * target. Each branch except an unavailable KakaoStory then finishes the calling activity when
 * asked to.
 */
package com.caldero.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.caldero.application.ECTKApplication;
import com.caldero.delivery.DeliveryTabActivity;
import com.caldero.share.ShareListAdapter;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SocialShareControl {
	
	/**
	 * Created lazily by ShareInstance; the class keeps no other state, so the one instance is only
	 * an access point shared by all callers.
	 */
	private static SocialShareControl _ShareControl = null;
	
	/**
	 * Creates the instance only while the field is still null, then returns that same instance on
	 * every later call.
	 */
	public static SocialShareControl ShareInstance() {
		if(_ShareControl == null) {
			_ShareControl = new SocialShareControl();
		}	
		
		return _ShareControl;
	}
	
	/**
	 * Builds and shows the dialog; nothing is shared until the user picks a row. A non-empty
	 * _webUrl takes priority over _shortUrl and _fullUrl in the KakaoTalk, KakaoStory, Facebook
	 * and Band branches. _imgWidth and _imgHeight matter only to KakaoTalk, and _isFinish decides
	 * whether context is finished after the pick.
	 */
	public void shareContentInfo(final Activity context, final String _title, final String _descrption, final String _imageUrl, final int _imgWidth, final int _imgHeight, 
			 					 final String _webUrl, final String _shortUrl, final String _fullUrl, final String _ectkData, final String _kakaoBtnTitle, final Boolean _isFinish) {
		
	    // Used only as a query: its action and MIME type select the listed apps, and each branch
	    // below builds its own intent.
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	
	    PackageManager pm = context.getPackageManager();
	    // Flags 0 add no filtering; an empty result gives a dialog with no rows.
	    List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
	    
	    // The adapter rows are the ResolveInfo objects in query order, so the clicked position
	    // maps back to the same entry through getItem.
	    final ShareListAdapter objShareListAdapter = new ShareListAdapter(context, appsList.toArray());
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("공유하기");
	    builder.setAdapter(objShareListAdapter , new DialogInterface.OnClickListener() {
	
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	        	
	        	String _sourceUrl= "";
	        	
	            ResolveInfo info = (ResolveInfo) objShareListAdapter.getItem(item);
	            
	            // Any package whose name contains this text is handled in-app instead of through
	            // an intent: the data string goes as the "data" extra to DeliveryTabActivity.
	            if(info.activityInfo.packageName.contains("com.caldero")) {
	            	Intent intent = new Intent(context, DeliveryTabActivity.class);
	            	intent.putExtra("data", _ectkData);
	            	context.startActivity(intent);
	            	
	            } else if(info.activityInfo.packageName.toLowerCase().equals("com.kakao.talk")) {
	            	// Link target is _webUrl when set, else _shortUrl; both the content link and
	            	// the button open it.
	            	if(TextUtils.isEmpty(_webUrl)) {
	            		_sourceUrl  = _shortUrl;
	            	} else {
	            		_sourceUrl = _webUrl;
	            	}
	            	
	            	FeedTemplate params;
	            	// Only when both sizes are positive does the content carry image dimensions
	            	// and a mobile web link as well; e.g. 600x0 takes the else branch and sends no
	            	// size at all.
	            	if(_imgWidth > 0 && _imgHeight > 0) {
		            	params = FeedTemplate
		                        .newBuilder(ContentObject.newBuilder(_title, _imageUrl,
		                                LinkObject.newBuilder().setWebUrl(_sourceUrl)
		                                          .setMobileWebUrl(_sourceUrl)
		                                          .build())
		                                .setDescrption(_descrption)
		                                .setImageWidth(_imgWidth)
		                                .setImageHeight(_imgHeight)
		                                .build())
		                        .addButton(new ButtonObject(_kakaoBtnTitle, LinkObject.newBuilder()
		                        										.setWebUrl(_sourceUrl)
		                        										.setMobileWebUrl(_sourceUrl)
		                        										.build()))
		                        .build();	
	            	} else {
	            		params = FeedTemplate
		                        .newBuilder(ContentObject.newBuilder(_title, _imageUrl,
		                                LinkObject.newBuilder().setWebUrl(_sourceUrl)
		                                          .build())
		                                .setDescrption(_descrption)
		                                .build())
		                        .addButton(new ButtonObject(_kakaoBtnTitle, LinkObject.newBuilder()
		                        										.setWebUrl(_sourceUrl)
		                        										.setMobileWebUrl(_sourceUrl)
		                        										.build()))
		                        .build();		            		
	            	}

		            // Sent asynchronously; the callbacks only log, and the handler goes on to the
		            // finish step without waiting for them.
		            KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
			            		
	            	    @Override
	            	    public void onFailure(ErrorResult errorResult) {
	                    	Log.e("KakaoLinkService_error", "ErrorResult:" + errorResult.toString());
	            	    }
	
	            	    @Override
	            	    public void onSuccess(KakaoLinkResponse result) {
	                    	Log.e("KakaoLinkService_success", "KakaoLinkResponse:" + result.toString());
					    }
            	});	            	
	            	
	            } else if(info.activityInfo.packageName.toLowerCase().equals("com.kakao.story")) {
	            	// Both stay empty if parsing below throws, and the story link is then opened
	            	// with an empty key and empty text.
	            	String _kakaoKey_Received = "";
	            	String _url = "";
                    try {
		            	if(TextUtils.isEmpty(_webUrl)) {
                            // Without _webUrl, the host of the application domain becomes the key
                            // passed to the story link, and the posted text is the description
                            // plus _shortUrl on a new line.
                            _kakaoKey_Received = Uri.parse(ECTKApplication.INSTANCE.getAppDomain()).getHost();
		            		_url = _descrption + "\n" + _shortUrl;
		            	} else {
                            _kakaoKey_Received = Uri.parse(_webUrl).getHost();
		            		_url = _descrption + "\n" + _webUrl;
		            	}   
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	            	
	            	// Hashtable refuses null values, so a null title, description or image URL
	            	// makes these puts throw NullPointerException.
	            	Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
	            	urlInfoAndroid.put("title", _title);
	            	urlInfoAndroid.put("desc", _descrption);
	            	
	            	String imageUrl[] = {_imageUrl};
	            	urlInfoAndroid.put("imageurl", imageUrl);

	            	StoryLink storyLink = StoryLink.getLink(context.getApplicationContext());
	            	// If KakaoStory can't take the intent, a toast is shown and the handler
	            	// returns before the finish step, so the calling activity stays open even when
	            	// _isFinish is true.
	            	if(!storyLink.isAvailableIntent()) {
	            		Toast.makeText(context, "카카오 스토리가 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	storyLink.openKakaoLink(context, _url, context.getPackageName(), "1.0", _kakaoKey_Received, "UTF-8", urlInfoAndroid);
	            	
	            } else {
	            	// Targets the exact chosen activity by package and class name, so no second
	            	// chooser appears.
	            	Intent share = new Intent(Intent.ACTION_SEND);
		            share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		            share.setType("text/plain");
		
		            try {
		            	// Facebook-named packages get only a URL: _webUrl if set, else _fullUrl.
		            	// Band gets the description and _webUrl on two lines, or _fullUrl. Every
		            	// other app gets _fullUrl.
		            	if(info.activityInfo.packageName.toLowerCase().contains("facebook")) {
		            		if(TextUtils.isEmpty(_webUrl)) {
				            	
				            	share.putExtra(Intent.EXTRA_TEXT, _fullUrl);
		            		} else {
			                	share.putExtra(Intent.EXTRA_TEXT, _webUrl);
		            		}
	                	} else if(info.activityInfo.packageName.toLowerCase().equals("com.nhn.android.band")) {
		            		if(TextUtils.isEmpty(_webUrl)) {
				            	
				            	share.putExtra(Intent.EXTRA_TEXT, _fullUrl);
		            		} else {
		            			share.putExtra(Intent.EXTRA_TEXT, _descrption + "\n" + _webUrl);
		            		}
	                	} else {
		                	share.putExtra(Intent.EXTRA_TEXT, _fullUrl);
	                	}
	            	} catch(Exception e) {
	            		e.printStackTrace();
	            	}
		            
		            
		            context.startActivity(share);
	            }
	            
            	// Reached after every branch but the early return above; the started activity or
            	// Kakao request is already under way here.
            	if(_isFinish) {
            		context.finish();
            	}
	        }
	    });
	
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
