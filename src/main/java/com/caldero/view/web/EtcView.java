/*
 * Hosts a single WebView screen whose start URL and toolbar title come from the ETC_MODE passed in
 * the launching intent: fixed pages built from the application's domains, or any url/title pair
 * for NATIVE. CustomerWebClient tracks loading and errors, retitles the toolbar as pages finish,
 * and routes special URLs through checkUrlLoading. Special URLs are applink, intent and the app's
 * custom scheme; they become native actions such as closing, sharing, picking a contact,
 * withdrawing membership or saving a changed password. Results from the file chooser and the
 * contact picker return through onActivityResult to the pending WebView callback or to a
 * JavaScript function on the page. A WebChromeClient supplies native alert dialogs and a
 * fullscreen holder for HTML5 custom views such as video.
 */
package com.caldero.view.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.audio.MusicService;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.info.LifeCoachInfo;
import com.caldero.library.AppControl;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;
import com.caldero.lifecoach.LifeCoachShareActivity;
import com.caldero.view.web.data.UrlManagement;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtcView extends BasicActivity{
	
	/**
	 * Overlay shown from onPageStarted and hidden in onPageFinished or onReceivedError.
	 */
	private LinearLayout progressLy;
	/**
	 * Start page of the screen; goBackPageEvent reloads it or compares against it, so it must stay
	 * the URL first loaded in onCreate.
	 */
	private String defaultUrl = "";
	/**
	 * Title restored whenever goBackPageEvent returns to the start page.
	 */
	private String defaultTitle = "";
	/**
	 * Pending WebView file-chooser callback, stored until onActivityResult answers it and then
	 * cleared so a later chooser can store its own.
	 */
	private ValueCallback<Uri[]> mFilePathCallback = null;
    public static final int REQUEST_SELECT_FILE = 100;
    public static final int CONTACTSCONTRACT = 1001;
	private MyWebView webview;
	/**
	 * Last NATIVE page whose path set the toolbar title; a new query title is read only when the
	 * path differs from this one.
	 */
	private Uri beforeUrl = null;
	private Uri mCapturedImageURI;
	/**
	 * Chosen once in onCreate from the "mode" extra and read later to pick titles, colours and
	 * back behaviour.
	 */
	public ETC_MODE currentMode;
	/**
	 * True only when a NATIVE caller asks for no toolbar; setActionBarTitle then hides the bar
	 * instead of titling it.
	 */
	private boolean notitleBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before findViewById below, and the toolbar has to be installed
		// before setActionBarTitle uses getSupportActionBar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ect_view_layout);
				
		Intent intent = getIntent();
		// If the extra is missing, currentMode is null, no branch below matches, and the empty
		// defaultUrl is the one loaded.
		currentMode = (ETC_MODE)intent.getSerializableExtra("mode");
		String contIdx = intent.getStringExtra("contIdx");
		String cd = intent.getStringExtra("cd");

		if (currentMode == ETC_MODE.NOTICE) {
			defaultTitle = "공지사항";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/HelpNotice/Notice.aspx?contGbn=0&os=android&contIdx=" + contIdx;
			// Opening notices resets a per-user counter stored under the user id followed by
			// "noticeNewBtn"; for user u1 the key is "u1noticeNewBtn".
			Preferences.INSTANCE.setAppPreferencesPrimiteve(LoginControl.ShareInstance().getUserId() + "noticeNewBtn", 0);
		} else if (currentMode == ETC_MODE.HELP) {
			defaultTitle = "도움말";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/HelpNotice/Notice.aspx?contGbn=1&os=android&contIdx=" + contIdx;
			Preferences.INSTANCE.setAppPreferencesPrimiteve(LoginControl.ShareInstance().getUserId() + "helpNewBtn", 0);
		} else if (currentMode == ETC_MODE.INQUIRE) {
			if( TextUtils.isEmpty(cd) ) {
				// An empty or missing cd falls back to this inquiry code before it goes into the
				// query string.
				cd = "03001";
			}
			defaultTitle = "문의하기";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/HelpNotice/Inquiry.aspx?userId=" + LoginControl.ShareInstance().getUserId() + "&cd=" + cd;
		} else if (currentMode == ETC_MODE.INTEGRATION_TERMS) {
			defaultTitle = "지구시민 통합 회원 약관";
			defaultUrl = ECTKApplication.INSTANCE.getMemPersonInfoDomain() + "/M/Member/popup_coterms.htm?ref=app";
		} else if (currentMode == ETC_MODE.USETERMS) {
			defaultTitle = "이용약관";
			defaultUrl = ECTKApplication.INSTANCE.getMemPersonInfoDomain() + "/M/Member/popup_MemAgreement.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember";
		} else if (currentMode == ETC_MODE.INFORMATIONPOLICY) {
			defaultTitle = "개인정보 처리방침";
			defaultUrl = ECTKApplication.INSTANCE.getMemPersonInfoDomain() + "/M/Member/popup_MemPersonInfo.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember";
		} else if (currentMode == ETC_MODE.PASSWORDCHANGE) {
			defaultTitle = "비밀번호 변경";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/PwdChange1.aspx?ref=app&UserId=" + LoginControl.ShareInstance().getUserId();
		} else if (currentMode == ETC_MODE.GIFT_TERMSOF) {
			defaultTitle = "지톡 구매하기 이용약관";
			defaultUrl = ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Mall/agree.htm?gbn=useterm";
		} else if (currentMode == ETC_MODE.COMPANYINFO) {
			defaultTitle = "사업자 정보";
			defaultUrl = ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Mall/agree.htm?gbn=company";
		} else if (currentMode == ETC_MODE.USERINFOMATION) {
			defaultTitle = "개인정보 수집 및 이용안내";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/Mall/agree.htm?gbn=cancelagree";
		} else if (currentMode == ETC_MODE.SNSEMPEROR) {
			defaultTitle = "굿 뉴스 SNS 랭킹";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/SNSEmperor/SNSEmperorInsert.aspx?userId=" + LoginControl.ShareInstance().getUserId();
		} else if (currentMode == ETC_MODE.HEALINGLIFE) {
			defaultTitle = "나의 배꼽힐링 보급현황";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/SNSEmperor/SNSNavelHealingInsert.aspx?userId=" + LoginControl.ShareInstance().getUserId();
		} else if (currentMode == ETC_MODE.MEMBERWITHDRAWRLY) {
			defaultTitle = "지구시민톡 탈퇴";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/Member/MemberLeave.aspx";
		} else if (currentMode == ETC_MODE.BIRTHDAY) 	{
			defaultTitle = "생년월일";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/User/UserbirthDayUpdate.aspx?userId=" + LoginControl.ShareInstance().getUserId();
		} else if (currentMode == ETC_MODE.NODECD) 	{
			defaultTitle = "추천코드 변경";
			defaultUrl = ECTKApplication.INSTANCE.getAppDomain() + "/M/SNSEmperor/RecomCdInsert.aspx?userId=" + LoginControl.ShareInstance().getUserId();
		} else if(currentMode == ETC_MODE.NATIVE) {
			// 모드에 맞춰 타이틀 Set
			defaultTitle = intent.getStringExtra("title");
			// NATIVE takes its title and URL straight from the caller; both may be null if the
			// extras are absent.
			defaultUrl = intent.getStringExtra("url");
			notitleBar = intent.getBooleanExtra("notitleBar", false);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setActionBarTitle(defaultTitle);

		progressLy = (LinearLayout)findViewById(R.id.progressLy);

		webview = (MyWebView) findViewById(R.id.webView);
		// setInitialType and the web client must be in place before the first loadUrl or postUrl
		// at the end of onCreate.
		webview.setInitialType(true);

		webview.setWebViewClient(new CustomerWebClient());
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Shared by onShowCustomView for both the holder and the video view, so each fills its
		// parent.
		COVER_SCREEN_PARAMS = frameParam;
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The page's alert is replaced by a non-cancelable native dialog; result.confirm
				// runs only on OK, so the page's script stays blocked until the user taps it.
				new AlertDialog.Builder(EtcView.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();

				// Returning true tells WebView the alert was handled here and it must not show its
				// own.
				return true;
			}

			public boolean onShowFileChooser(WebView mWebView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				try{
					// The callback is kept so onActivityResult can answer it; WebView expects
					// every chooser callback to receive exactly one value.
					mFilePathCallback = filePathCallback;
					Intent intent = fileChooserParams.createIntent();
					// The page's own chooser intent is reused but forced to GET_CONTENT for images
					// with multiple selection allowed, whatever types the page asked for.
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					EtcView.this.startActivityForResult(Intent.createChooser(intent, "Image Browser"), REQUEST_SELECT_FILE);
				}catch (Exception e){
					e.printStackTrace();
				}
				// Returns true even when starting the chooser throws, so WebView treats the
				// request as owned by this activity.
				return true;
			}

			@Override 
			public Bitmap getDefaultVideoPoster() {
				// A poster bitmap is supplied only while a custom view is showing; otherwise null
				// lets WebView use its default.
				if (mCustomView == null) {
					return null;
				}
				return BitmapFactory.decodeResource(getResources(), 2130837573);
			}

			@Override 
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view at a time: a second request is rejected at once by telling
				// its callback the view is already hidden.
				if (mCustomView != null) {
					if (callback != null) {
						callback.onCustomViewHidden();
					}
					return;
				}
				// The current orientation is saved so onHideCustomView can restore it after the
				// forced landscape.
				mOriginalOrientation = getRequestedOrientation();
				FrameLayout decor = (FrameLayout) getWindow().getDecorView();
				decor.setPadding(0, 0, 0, 0) ;
				mFullscreenContainer = new FullscreenHolder(EtcView.this);
				// Right padding equal to the navigation bar height keeps the video clear of the
				// bar once the screen turns to landscape.
				mFullscreenContainer.setPadding(0, 0, AppControl.INSTANCE.getNavigationHeight(EtcView.this), 0);
				mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
				decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
				mCustomView = view;
				// mCustomView is set before setFullscreen so the fullscreen state and the view
				// stay in step.
				setFullscreen(true);
				mCustomViewCallback = callback;
				// Landscape is forced first, then sensor landscape lets the device flip between
				// both landscape directions.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				super.onShowCustomView(view, callback);
			}

			@Override 
			public void onHideCustomView() {
				// Nothing to undo when no custom view is showing, which keeps repeated hide calls
				// harmless.
				if (mCustomView == null) {
					return;
				}
				setFullscreen(false);
				FrameLayout decor = (FrameLayout) getWindow().getDecorView();
				decor.removeView(mFullscreenContainer);
				mFullscreenContainer = null;
				mCustomView = null;
				if (mCustomViewCallback != null) {
					mCustomViewCallback.onCustomViewHidden();
				}
				setRequestedOrientation(mOriginalOrientation);
				// Below API 30 a portrait screen gets bottom padding equal to the navigation bar
				// height, so page content is not drawn under the bar.
				if (Build.VERSION.SDK_INT < 30 && mOriginalOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				{
					decor.setPadding(0, 0, 0, AppControl.INSTANCE.getNavigationHeight(EtcView.this)) ;
				}
			}
		});

		//회원탈퇴 : WebView를 POST 로 호출하여야 할 경우, postUrl을 이용 해야함.
		if(currentMode == ETC_MODE.MEMBERWITHDRAWRLY){
			StringBuilder sb = new StringBuilder();
			try{
				// The user id is form-encoded into the POST body; for user "a b" the body is
				// "userId=a+b".
				sb.append("userId=").append(URLEncoder.encode(LoginControl.ShareInstance().getUserId(), "UTF-8"));
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			webview.postUrl(defaultUrl, sb.toString().getBytes());
		} else {
			webview.loadUrl(defaultUrl);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Clears the flag that the lifecoach address command sets before opening the contact
		// picker, once this screen is visible again.
		ECTKApplication.INSTANCE.setExceptCase(false);
	}

	/**
	 * Called from onCreate and again from page and back handling; every call reapplies the
	 * background as well as the title, based on currentMode.
	 */
	private void setActionBarTitle(String title) {
		if(notitleBar){
			getSupportActionBar().hide();
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(title);
				// The three gift-store modes use their own toolbar background; every other mode
				// uses the tab selection colour.
				if (currentMode == ETC_MODE.GIFT_TERMSOF || currentMode == ETC_MODE.COMPANYINFO || currentMode == ETC_MODE.USERINFOMATION) {
					getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(EtcView.this, R.drawable.bg_gift_actionbar));
				} else {
					getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(EtcView.this, R.color.tab_select_bg));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.etc_view_menu, menu);
		MenuItem kakalinkMenu = menu.findItem(R.id.kakaoTalkMenu);
		// Both items are set to always sit in the bar, then hidden just below; this method never
		// shows them.
		kakalinkMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItem closeMenu = menu.findItem(R.id.closeMenu);
		closeMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		//기본적으로는 상단 메뉴를 비활성화 시킴.
		kakalinkMenu.setVisible(false);
		closeMenu.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}
	//이전의 alertDialog를 죽이기 위해서 사용.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppControl.INSTANCE.dismissAlaertDialog();
	}
	
	/**백버튼 클릭시**/
	@Override
	public void onBackPressed() {
		// After a load error the history is not used, and back leaves the screen directly.
		if( isWebViewError ) {
			super.onBackPressed();
		} else {
			// Back walks the page history first; only on the first page does it ask before
			// closing.
			if( webview.canGoBack() ) {
				goBackPageEvent();
			} else {
				AppControl.INSTANCE.showAlertDialog(EtcView.this, "종료하시겠습니까?", getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						EtcView.this.finish();
					}
				}, null, null, getString(R.string.cancel), null);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { //뒤로가기 버튼 클릭시
			// Only these three modes let the toolbar home button walk page history; every other
			// mode closes at once.
			if( currentMode == ETC_MODE.SNSEMPEROR || currentMode == ETC_MODE.HEALINGLIFE || currentMode == ETC_MODE.NATIVE ) {
				if( webview.canGoBack() ) {
					goBackPageEvent();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (item.getItemId() == R.id.kakaoTalkMenu) {
			final String applink = ECTKApplication.INSTANCE.getAppDomain() + "/M/SNSEmperor/lifecoach.htm?gbn=app";
			// A fixed Kakao feed message: a 453 by 216 image from the app domain, one description
			// and one button, all linking to applink.
			FeedTemplate params = FeedTemplate
					.newBuilder(ContentObject.newBuilder("생명전자 전달친구",
							ECTKApplication.INSTANCE.getAppDomain() + "/Image/App/kakao_BHPdiarybanner.png",
							LinkObject.newBuilder().setWebUrl(applink)
									.build())
							.setDescrption("생명전자 전달친구를 입력해 주세요.\n" + "https://goo.gl/I0UKat")
							.setImageWidth(453)
							.setImageHeight(216)
							.build())
					.addButton(new ButtonObject("생명전자 전달친구", LinkObject.newBuilder().setWebUrl(applink).setMobileWebUrl(applink).build()))
					.build();

			KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
				@Override
				public void onFailure(ErrorResult errorResult) {
					Log.e("Kakao_EtcView_error22", "ErrorResult:" + errorResult.toString());
				}

				@Override
				public void onSuccess(KakaoLinkResponse result) {
				}
			});
		} else if (item.getItemId() == R.id.closeMenu) {
			finish();
		}
		// Menu clicks are handled above and then still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps isWebViewError and progressLy in step with page loading and hands special URLs to
	 * checkUrlLoading.
	 */
	public class CustomerWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new load clears the error state so back navigation uses history again.
			isWebViewError = false;
			progressLy.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, final String description, final String loadUrl) {
			super.onReceivedError(view, errorCode, description, loadUrl);
			isWebViewError = true;
			progressLy.setVisibility(View.GONE);
			
			Library.showAlertDialog(EtcView.this, "오류가 발생하였습니다.\nerrorMsg : " + description + 
					"\nerrorCode :" + errorCode,
					"재 시도", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry reloads the URL that failed rather than the start page.
					webview.loadUrl(loadUrl);
				}
			}, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					EtcView.this.finish();
				}
			});
		}
		
		@Override 
		public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);
			
			// Reaching page finish counts as success, so back navigation uses history again.
			isWebViewError = false;
			if( currentMode == ETC_MODE.SNSEMPEROR ) {
				// Matching is done on the upper-cased URL, so path and query case do not matter;
				// the first matching substring wins.
				if( url.toUpperCase().contains("SNSEMPERORMYSTATUS.ASPX") ) {
					setActionBarTitle("내 현황 자세히 보기");
				} else {
					if( url.toUpperCase().contains("SNSEMPERORRANKING.ASPX?TYPE=FACEBOOK") ) {
						setActionBarTitle("페이스북 친구 상위 100위 랭킹 보기");
					} else if( url.toUpperCase().contains("SNSEMPERORRANKING.ASPX?TYPE=SNS") ) {
						setActionBarTitle("SNS 전달 상위 100위 랭킹 보기");
					} else if( url.toUpperCase().contains("SNSEMPERORRANKING.ASPX?TYPE=CONTENT") ) {
						setActionBarTitle("SNS 컨텐츠 상위 100위 랭킹 보기");
					} else if( url.toUpperCase().contains("SNSEMPERORINSERT.ASPX") ) {
						setActionBarTitle("굿 뉴스 SNS 랭킹");
					} else if( url.toUpperCase().contains("SNSEMPERORMYGOODNEWS.ASPX") ) {
						setActionBarTitle("내 굿뉴스 보기");
					} else if( url.toUpperCase().contains("SNSEMPEROR/RECOMCDINSERT.ASPX") ) {
						setActionBarTitle("추천코드 관리");
					}
				} 
			} else if( currentMode == ETC_MODE.HEALINGLIFE ) {
				if( url.toUpperCase().contains("SNSNAVELHEALINGRANKING.ASPX") ) {
					setActionBarTitle("상위 100위 랭킹 보기");
				} else if( url.toUpperCase().contains("SNSNAVELHEALINGMYSTATUS.ASPX") ) {
					setActionBarTitle("내 현황 자세히 보기"); 
				} else if( url.toUpperCase().contains("SNSNAVELHEALINGINSERT.ASPX") ) {
					setActionBarTitle("나의 배꼽힐링 보급현황");
				} else if( url.toUpperCase().contains("SNSEMPEROR/RECOMCDINSERT.ASPX") ) {
					setActionBarTitle("추천코드 관리");
				}
			} else if( currentMode == ETC_MODE.NATIVE ) { 
				try {
					Uri uri = Uri.parse(url);
					// A title is read only when the path changes; two pages with the same path but
					// different query titles keep the first one's title.
					if(beforeUrl == null || !beforeUrl.getPath().equals(uri.getPath())) {
						beforeUrl = uri;
						String etcViewTitle = uri.getQueryParameter("title");
						// Pages without a title query parameter leave the current toolbar title
						// unchanged.
						if(!TextUtils.isEmpty(etcViewTitle)) {
							setActionBarTitle(etcViewTitle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("EtcView ActionBar Title error", e.toString());
				}
			}

			if(url.contains("/M/LifeFriend/LifeFriendList.aspx?userId=")) {
				// The friend list page is told through its isFileUpload function that uploads are
				// available.
				view.loadUrl("javascript:isFileUpload('true');");
			}
			progressLy.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr)
		{
			Uri uri = Uri.parse(urlStr);
			if(checkUrlLoading(uri)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view,urlStr);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			if(checkUrlLoading(uri)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request); //API 24 이상부터 적용
		}

		/**
		 * Returns true when the URL was consumed by a native action; false lets WebView load it
		 * normally, including unknown custom-scheme hosts and missing commands.
		 */
		private boolean checkUrlLoading(Uri uri) {
			// 경로에 비밀번호가 포함될 수 있으므로 scheme과 host만 기록
			Log.e("*****#####EctView_checkUrlLoading#####*******", "uri : " + (uri != null ? uri.getScheme() + "://" + uri.getHost() : null));
			if(uri != null){
				String urlStr = uri.toString();
				String scheme = uri.getScheme();
				if(scheme.equalsIgnoreCase("applink")){ //호출 앱
					if (urlStr.toUpperCase().contains("GOURL")) {
						try {
							// Everything after the first 16 characters is treated as a URL-encoded
							// target and opened outside the WebView.
							String targetUri = URLDecoder.decode(urlStr.substring(16), "UTF-8");

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri));
							startActivity(intent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return true;
					} else if(urlStr.toUpperCase().contains("PWDCHANGED")){ //비밀번호 변경
						// The new password is taken as the last slash-separated segment of the URL
						// and handed to processPwdChange.
						String[] splitd = urlStr.split("/");
						String pwd = splitd[splitd.length-1];

						processPwdChange(pwd);
						return true;
					}
				} else if(scheme.equalsIgnoreCase("intent")){
					try {
						Intent onDeviceIntent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME);
						// The BROWSABLE category with a cleared component and selector means the
						// page cannot name a specific activity; the intent resolves only by
						// action, data and package.
						onDeviceIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						onDeviceIntent.setComponent(null);
						onDeviceIntent.setSelector(null);
						// If the package has a launchable activity the intent is started;
						// otherwise its store listing is opened by package name.
						if (getPackageManager().getLaunchIntentForPackage(onDeviceIntent.getPackage()) != null) {
							startActivity(onDeviceIntent);
						} else {
							Intent storeIntent = new Intent(Intent.ACTION_VIEW);
							storeIntent.setData(Uri.parse("market://details?id=" + onDeviceIntent.getPackage()));
							startActivity(storeIntent);
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						// Parse or launch failures are swallowed but still return true, so WebView
						// never tries to load the intent URL itself.
						return true;
					}
				} else if(scheme.equalsIgnoreCase("com.ectk.14051501")) {
					String host = uri.getHost();
					String command = uri.getQueryParameter("cmd");
					// Custom-scheme URLs are dispatched by host, then by the cmd query parameter;
					// a missing host or cmd falls back to normal loading.
					if(host == null || host.isEmpty()) return false;
					if(host.equalsIgnoreCase("common")) {
						if(command == null || command.isEmpty()) return false;
						if(command.equalsIgnoreCase("close")) {
							finish();
							return true;
						} else if(command.equalsIgnoreCase("goback")) {
							// goback mirrors the back key: page history first, otherwise the
							// screen closes.
							if(webview.canGoBack()) {
								webview.goBack();
							} else {
								finish();
							}
							return true;
						} else if(command.equalsIgnoreCase("newbrowser")) {
							String urlString = uri.getQueryParameter("url");
							// newbrowser hands the url parameter to an external viewer; an empty
							// url is still consumed with no action.
							if(!TextUtils.isEmpty(urlString)) {
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(urlString));
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return true;
						}
					} else if(host.equalsIgnoreCase("member")) {
						if(command == null || command.isEmpty()) return false;
						if(command.equalsIgnoreCase("withdraw")) {
							//회원탈퇴시 정보 삭제 및 로그아웃 처리
							ECTKTableDBbase.ShareInstance().deleteTableInfo();
							LoginControl.ShareInstance().logout(EtcView.this, "User membership withdrawal");
							try {
								Intent audioService = new Intent(EtcView.this, MusicService.class);
								stopService(audioService);
							} catch(Exception e) {
								Log.e("EctView_withdraw", "AudioService Stop Error");
							}
							ECTKApplication.INSTANCE.clearActivity(ECTKApplication.ACTVITY_TYPE.COMMON);

							// NEW_TASK is needed because the activity stack was just cleared by
							// clearActivity.
							Intent intent = new Intent(EtcView.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							return true;
						}
					} else if(host.equalsIgnoreCase("kakao")) {
						// 카카오 공유하기
						if(command == null || command.isEmpty()) return false;
						if(command.equalsIgnoreCase("share")) {
							String url = uri.getQueryParameter("url");
							String msg = uri.getQueryParameter("msg");
							String img = uri.getQueryParameter("img");
							String width = uri.getQueryParameter("width");
							String height = uri.getQueryParameter("height");
							String btnTitle = uri.getQueryParameter("btnTitle");
							// The share card uses the page's url, msg, img and btnTitle; width and
							// height go through Integer.parseInt, so both must be present numeric
							// strings.
							FeedTemplate params = FeedTemplate
									.newBuilder(ContentObject.newBuilder("",
											img,
											LinkObject.newBuilder().setWebUrl(url)
													.build())
											.setDescrption(msg)
											.setImageWidth(Integer.parseInt(width))
											.setImageHeight(Integer.parseInt(height))
											.build())
									.addButton(new ButtonObject(btnTitle, LinkObject.newBuilder().setWebUrl(url).setMobileWebUrl(url).build()))
									.build();
							KakaoLinkService.getInstance().sendDefault(EtcView.this, params, new ResponseCallback<KakaoLinkResponse>() {
								@Override
								public void onFailure(ErrorResult errorResult) {
									Log.e("Kakao_EtcView_Error11", "ErrorResult:" + errorResult.toString());
								}

								@Override
								public void onSuccess(KakaoLinkResponse result) {
									Log.e("Kakao_EtcView_success11", "KakaoLinkResponse:" + result.toString());
								}
							});
							return true;
						}
					} else if(host.equalsIgnoreCase("lifecoach")) {
						if(command == null || command.isEmpty()) return false;

						//전달친구 연락처 연동
						if(command.equalsIgnoreCase("address")) {
							// Sets the application's except-case flag before leaving for the
							// contact picker; onResume clears it when this screen returns.
							ECTKApplication.INSTANCE.setExceptCase(true);
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
							// The picked contact comes back through onActivityResult under
							// CONTACTSCONTRACT.
							startActivityForResult(intent, CONTACTSCONTRACT);
						}
						//생명전자 전달친구 공유하기
						else if(command.equalsIgnoreCase("share")) {
							String idx = uri.getQueryParameter("idx");
							String type = uri.getQueryParameter("type");
							// The server returns JSON describing what to share; type selects
							// Kakao, SMS or clipboard.
							RetrofitController.INSTANCE.shareLifeCoach(idx, type,
									new RetrofitController.RetrofitCallback<String>() {
										@Override
										public void onSuccess(String data) {
											StringBuilder sbShare = new StringBuilder();
											StringBuilder sbLink = new StringBuilder();
											String lifeCoachImgUrl = "";

											ArrayList<LifeCoachInfo> list = new ArrayList<>();
											boolean isSuccess = false;
											String title = "";
											String content = "";
											String linkUrl = "";
											String parameterIdYn = "";

											if (!TextUtils.isEmpty(data)) {
												try {
													JSONObject jsonObject = new JSONObject(data);
													String result = jsonObject.getString("result");
													isSuccess = result.equalsIgnoreCase("success");
													if (isSuccess) {
														title = jsonObject.getString("title");
														content = jsonObject.getString("content");
														linkUrl = jsonObject.getString("linkUrl");
														lifeCoachImgUrl = jsonObject.getString("imgUrl");
														if(jsonObject.has("parameterIdYn")) parameterIdYn = jsonObject.getString("parameterIdYn");

														// Share text is title, content and link joined by
														// blank lines, skipping empty parts; title T,
														// content C and link L give "T\r\n\r\nC\r\n\r\nL".
														if (!TextUtils.isEmpty(title)) sbShare.append(title);
														if (!TextUtils.isEmpty(content)) {
															if (sbShare.length() > 0) sbShare.append("\r\n\r\n");
															sbShare.append(content);
														}
														if (!TextUtils.isEmpty(linkUrl)) {
															sbLink.append(linkUrl);
															// With parameterIdYn Y the user id is appended to
															// the link; link "L?id=" for user u1 becomes
															// "L?id=u1".
															if (!TextUtils.isEmpty(parameterIdYn) && parameterIdYn.equalsIgnoreCase("Y")) {
																sbLink.append(LoginControl.ShareInstance().getUserId());
															}
														}
														if (sbLink.toString().length() > 0) {
															if (sbShare.length() > 0) sbShare.append("\r\n\r\n");
															sbShare.append(sbLink.toString());
														}

														// Only SMS shares read Userlist; each missing field
														// becomes an empty string in its LifeCoachInfo.
														if (type.equalsIgnoreCase("sms") && jsonObject.has("Userlist")) {
															JSONArray jsonArray = jsonObject.getJSONArray("Userlist");
															for (int i = 0; i < jsonArray.length(); i++) {
																JSONObject coachObject = jsonArray.getJSONObject(i);
																String userNm = "";
																if (coachObject.has("userNm"))
																	userNm = coachObject.getString("userNm");
																String lifeCnt = "";
																if (coachObject.has("lifeCnt"))
																	lifeCnt = coachObject.getString("lifeCnt");
																String category = "";
																if (coachObject.has("category"))
																	category = coachObject.getString("category");
																String areaNm = "";
																if (coachObject.has("area"))
																	areaNm = coachObject.getString("area");
																String regDt = "";
																if (coachObject.has("regDtm"))
																	regDt = coachObject.getString("regDtm");
																String conditionLst = "";
																if (coachObject.has("relation"))
																	conditionLst = coachObject.getString("relation");

																LifeCoachInfo lifeCoachInfo = new LifeCoachInfo(userNm, lifeCnt, category, areaNm, regDt, conditionLst);
																list.add(lifeCoachInfo);
															}
														}
													} else {
														Toast.makeText(EtcView.this, "알 수 없는 오류가 발생하였습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_LONG).show();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

												// Nothing is shared unless the response said success
												// and produced text; a JSON error after success
												// still lets whatever was built so far be shared.
												if (isSuccess && !TextUtils.isEmpty(sbShare.toString())) {
													if (type.equalsIgnoreCase("kakao") || type.equalsIgnoreCase("sms")) {
														Intent intent = new Intent(EtcView.this, LifeCoachShareActivity.class);
														intent.putExtra("idx", idx);
														intent.putExtra("linkStr", sbLink.toString());
														intent.putExtra("imgUrl", lifeCoachImgUrl);
														if (type.equalsIgnoreCase("kakao")) {
															intent.putExtra("type", LifeCoachShareActivity.SHARETYPE.KAKAO);
														} else {
															intent.putExtra("type", LifeCoachShareActivity.SHARETYPE.SMS);
														}
														intent.putExtra("userlist", list);
														intent.putExtra("content", sbShare.toString());
														startActivity(intent);
													} else if (type.equals("copy")) {
														Library.copyToClipboard(sbShare.toString(), true, EtcView.this);
													}
												}
											}
										}

										@Override
										public void onFailure(int code) {
											Log.e("shareLifeCoach", "fail code:"+code);
										}

										@Override
										public void onError(Throwable t) {
											Log.e("shareLifeCoach", "error:"+t);
										}
									});
						}
						//생명전자 전달친구 webview link
						else if(command.equalsIgnoreCase("copy")) {
							String text = uri.getQueryParameter("text");
							String url = uri.getQueryParameter("url");
							if(!TextUtils.isEmpty(text)) Library.copyToClipboard(text, false, EtcView.this);
							if(url != null && !url.isEmpty()) {
								// The url parameter is rewritten by getReplaceUrl before it loads
								// into this WebView.
								String loadUrl = AppControl.INSTANCE.getReplaceUrl(url);
								webview.loadUrl(loadUrl);
							}
						}

						// Any non-empty lifecoach command is consumed here, including commands
						// that match none of the branches above.
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Called when a page reports a password change: a fresh key is fetched for the user, the new
	 * password is encrypted with it and saved, and the key is cleared again.
	 */
	public void processPwdChange(final String pwd) {
		RetrofitController.INSTANCE
				.beginLogin(LoginControl.ShareInstance().getUserId(),
						new RetrofitController.RetrofitCallback<String>() {
							@Override
							public void onSuccess(String data) {
								if (!TextUtils.isEmpty(data)) {
									// Only a 32-character response is accepted as the key; any
									// other non-empty reply is failure 200, and an empty reply is
									// failure 300.
									if (data.length() == 32) {
										boolean enc = true;

										ECTKApplication.INSTANCE.setPk(data);
										AES256Cipher cipher = new AES256Cipher();
										// 비밀 번호를 pk로 암호화 한다.
										try {
											LoginControl.ShareInstance().setSavePwd(cipher.encrypt(pwd, ECTKApplication.INSTANCE.getPk()));
										} catch (Exception e) {
											enc = false;
											e.printStackTrace();
											// If encryption fails the saved user id is cleared and
											// failure 100 logs the user out.
											LoginControl.ShareInstance().setSaveUserId("");
											LoginFailed("100");
										}

										if (ECTKApplication.INSTANCE.getPk() != null) {
											// The key is cleared after use whether or not
											// encryption succeeded.
											ECTKApplication.INSTANCE.setPk(null);
										}

										if (enc) {
											AlertDialog.Builder oDialog = new AlertDialog.Builder(
													EtcView.this);
											oDialog.setMessage("비밀 번호가 변경되었습니다.");
											oDialog.setCancelable(false);
											oDialog.setPositiveButton("확인",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															mPopupDig.dismiss();
															finish();
														}
													});
											oDialog.create();
											// The shown dialog is kept in mPopupDig so its OK
											// button can dismiss it before the screen closes.
											mPopupDig = oDialog.show();
										}
									} else {
										LoginFailed("200");
									}
								} else {
									LoginFailed("300");
								}
							}

							@Override
							public void onFailure(int code) {
								// Network failures and errors are only logged; the user stays
								// logged in and sees no message.
								Log.e("processPwdChange", "fail code:" + code);
							}

							@Override
							public void onError(Throwable t) {
								Log.e("processPwdChange", "error:" + t);
							}
						});
	}
	
	/**
	 * Logs the user out with the code in the reason, then shows the message for codes 100, 200 or
	 * 300; any other code logs out silently.
	 */
	private void LoginFailed( String result ) {
		LoginControl.ShareInstance().logout(EtcView.this, "User Password change fail Result Code:"+result);
		switch (result) {
		case "100":
			Library
					.showAlert(
							EtcView.this,
							"알 수 없는 오류가 발생하여 암호와 작업에 실패하였습니다.");
			break;
		case "200":
			Library
					.showAlert(
							EtcView.this,
							"알 수 없는 이유로 실패하였습니다.\n잠시 후 다시 이용해 주세요.");
			break;
		case "300":
			Library
					.showAlert(
							EtcView.this,
							"접속이 원할하지 않습니다.\n잠시 후 다시 이용해주세요.");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick must still answer the file-chooser callback with null; otherwise
		// WebView keeps waiting on it.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_SELECT_FILE && mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
				mFilePathCallback = null;
			}
			return;
		}
		switch (requestCode) {
			case REQUEST_SELECT_FILE:
				// parseResult turns the returned intent into the Uri array WebView expects, then
				// the callback is cleared.
				mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				mFilePathCallback = null;
				break;

			case CONTACTSCONTRACT:
				Uri addressUri;
				Cursor cursor;

				addressUri = intent.getData();
				// Only the display name and number of the picked phone entry are read, at column
				// indexes 0 and 1.
				cursor = getContentResolver().query(addressUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
				String name = "";
				String number = "";
				if (null != cursor) {
					cursor.moveToFirst();
					name = cursor.getString(0);
					number = cursor.getString(1);
					cursor.close();
				}

				// JSONObject.quote escapes both values into JavaScript string literals, so a name
				// such as O"Neil cannot break the userNameHp call.
				webview.loadUrl("javascript:userNameHp(" + JSONObject.quote(name) + ", " + JSONObject.quote(number) + ")");
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Fullscreen state used by the chrome client: the video view, the holder that wraps it, its
	 * hide callback and the orientation to restore.
	 */
	private FrameLayout.LayoutParams COVER_SCREEN_PARAMS;
	private View mCustomView = null;
	private int mOriginalOrientation = 0;
	private FullscreenHolder mFullscreenContainer = null;
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;

	/**
	 * Black full-screen container for custom views; it consumes every touch so nothing reaches the
	 * page underneath.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(AppControl.INSTANCE.getAPIColor(ctx, android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Toggles FLAG_FULLSCREEN on the window; leaving fullscreen also resets the custom view's
	 * system UI flags before the attributes are reapplied.
	 */
	private void setFullscreen(boolean enabled) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (winParams != null) {
			if (enabled) {
				winParams.flags |=  WindowManager.LayoutParams.FLAG_FULLSCREEN;
				win.setAttributes(winParams);
			} else {
				winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				if (mCustomView != null) {
					mCustomView.setSystemUiVisibility(0);
				}
				win.setAttributes(winParams);
			}
		}
	}

	/**
	 * For NATIVE, chkHistoryBack decides whether history may be used; if not, the start page is
	 * reloaded with its title instead of going back.
	 */
	private void goBackPageEvent() {
		if( currentMode == ETC_MODE.NATIVE ) {
			if(UrlManagement.INSTANCE.chkHistoryBack(webview.getUrl())) {
				int index = webview.copyBackForwardList().getCurrentIndex();
				// At history index 1 going back lands on the first entry, so the start title is
				// restored ahead of time.
				if(index == 1) setActionBarTitle(defaultTitle);
				// On the start page itself the screen finishes, although goBack below is still
				// called.
				if(webview.getUrl().equalsIgnoreCase(defaultUrl)) {
					EtcView.this.finish();
				}
				webview.goBack();
			} else {
				webview.loadUrl(defaultUrl);
				setActionBarTitle(defaultTitle);
			}
		} else {
			// Every other mode relies on plain WebView history; callers check canGoBack first.
			webview.goBack();
		}
	}

	/**
	 * Set on a load error and cleared on every page start or finish; onBackPressed reads it to
	 * skip history.
	 */
	private boolean isWebViewError = false;
	
	/**
	 * Serialized as the "mode" extra; onCreate maps each value to a title and URL, and a few
	 * values also change the back behaviour and toolbar colour.
	 */
	public enum ETC_MODE {
		NOTICE,
		HELP,
		INQUIRE,
		INTEGRATION_TERMS, 		//지구시민 통합 회원 약관 보기
		USETERMS,				//이용 약관 보기
		INFORMATIONPOLICY,		//개인정보 처리방침
		MEMBERWITHDRAWRLY,		//회원탈퇴
		PASSWORDCHANGE,			//비밀번호 변경
		GIFT_TERMSOF , 			//지톡 > 결제
		COMPANYINFO,			//지톡 > 사업자정보
		USERINFOMATION,			//지톡 > 개인정보수집 및 이용내역
		SNSEMPEROR,				//굿 뉴스  SNS RANKING
		HEALINGLIFE,			//배꼽힐링 보급
		NATIVE,
		BIRTHDAY,				// 생년월일
		NODECD,					// 추천코드
	}
	
	/**
	 * Dialog shown after a successful password change, kept so its OK handler can dismiss it.
	 */
	private DialogInterface mPopupDig = null;

}
