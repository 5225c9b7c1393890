/*
 * Shows the Friends web page inside a WebView and turns links with the app's own scheme into
 * native screens. After onViewCreated wires the WebView, initEctkFriendsPage POSTs the current
 * user id to the Friends page. CustomerWebClient shows progressLy while a page loads and hides it
 * when the page finishes or fails, and it sends every navigation through checkUrlLoading. A chrome
 * client turns JavaScript alerts into native dialogs. The options menu offers a share action and a
 * "more" screen. mWebView and progressLy are set in onViewCreated and shared with the inner
 * client, so initEctkFriendsPage must not run before the view exists.
 */
package com.caldero.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.caldero.R;
import com.caldero.application.ECTKApplication;
import com.caldero.ectkFriends.A_List_Type_Activity;
import com.caldero.ectkFriends.A_View_Type_Activity;
import com.caldero.ectkFriends.BType_Activity;
import com.caldero.ectkFriends.CType_Activity;
import com.caldero.ectkFriends.MySnsView;
import com.caldero.friends.PlusFriendsHome;
import com.caldero.library.AppControl;
import com.caldero.library.IntentBannerController;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.library.MyWebView;
import com.caldero.library.SocialShareControl;
import com.caldero.view.MoreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EctkFriendsFragment extends Fragment {

    /**
     * Assigned in onViewCreated and used by initEctkFriendsPage and by the retry path in
     * CustomerWebClient, so both rely on the view having been created first.
     */
    private MyWebView mWebView;
    /**
     * Loading overlay: made visible in onPageStarted and hidden in onPageFinished or
     * onReceivedError.
     */
    private LinearLayout progressLy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // never be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.tab_ectkfriends_layout, container, false);
        return  view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.mWebView);
        progressLy = view.findViewById(R.id.progressLy);

        mWebView.setInitialType(true);
        // Fixes the page text zoom at 100 percent.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new CustomerWebClient());


        // The alert dialog cannot be cancelled and result.confirm() runs only from OK, so the
        // page's alert() call stays blocked until the user taps OK. Returning true tells the
        // WebView that the alert has been handled, so it shows no default dialog.
        mWebView.setWebChromeClient(new WebChromeClient(){
            //Alert메세지 처리
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void initEctkFriendsPage(){
        // The retry branch in onReceivedError compares a failed URL against this exact string, so
        // both must change together.
        String url = ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Friends/Default.aspx";
        StringBuilder postData = new StringBuilder();
        try {
            // The body has the form userId=<url-encoded id>, so an id "a b" becomes "userId=a+b".
            // If encoding throws, the body stays empty and the page is still posted.
            postData.append("userId=").append(URLEncoder.encode((LoginControl.ShareInstance().getUserId()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // After URL encoding the body is plain ASCII, so the default charset used by getBytes
        // leaves the bytes as they are.
        mWebView.postUrl(url, postData.toString().getBytes());
    }


    public class CustomerWebClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressLy.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String loadUrl) {
            super.onReceivedError(view, errorCode, description, loadUrl);

            // Hides the spinner before the dialog so it does not keep spinning behind it; retry
            // posts the Friends page again, or reloads the exact URL that failed for other pages.
            progressLy.setVisibility(View.GONE);

            // The match is exact, so a Friends URL with an added query string does not match and
            // is reloaded with a GET instead of being posted again. Cancel only dismisses the
            // dialog and leaves the failed page in place.
            Library.showAlertDialog(EctkFriendsFragment.this.getContext(), "네트워크에 접속 할 수 없습니다.\n연결상태를 확인해주세요.", "재 시도", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    if((ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Friends/Default.aspx").equals(loadUrl)){
                        initEctkFriendsPage();
                    }else{
                        mWebView.loadUrl(loadUrl);
                    }
                }
            }, null, null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressLy.setVisibility(View.GONE);
        }

        /**
         * Each shouldOverrideUrlLoading overload passes the URL to checkUrlLoading. A true result
         * means the link was handled natively and the WebView stays on the current page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(checkUrlLoading(Uri.parse(url))){
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
            if(checkUrlLoading(request.getUrl())){
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Only links with the app's custom scheme are intercepted. A host other than ectkfriends
         * goes to IntentBannerController, and a link with no host is left to the WebView. Links
         * with the ectkfriends host are dispatched on their cmd query parameter.
         */
        private boolean checkUrlLoading(Uri uri){

            Log.e("*****#####EctkFriendsMain_checkUrlLoading#####*******", "uri : " + uri);
            if(uri != null){
                String scheme = uri.getScheme();
                if(scheme.equalsIgnoreCase("com.ectk.14051501")) {
                    if(uri.getHost() != null && !uri.getHost().isEmpty()) {
                        String host = uri.getHost();
                        // The share link built in onOptionsItemSelected has the host Share, so a
                        // link like it ends up in IntentBannerController here.
                        if(!host.equalsIgnoreCase("ectkfriends")){
                            new IntentBannerController().dataKindsClassify(EctkFriendsFragment.this.getActivity(), uri.toString(), null, 0);
                            return true;
                        }
                    }else{
                        return false;
                    }

                    String cmd = uri.getQueryParameter("cmd");
                    // Commands are compared without regard to case. A missing cmd, an empty cmd or
                    // an unknown cmd falls through to return false, and the WebView then loads the
                    // link itself.
                    if(cmd != null && !cmd.isEmpty()){
                        if(cmd.equalsIgnoreCase("plusfriend")){
                            String otoId = uri.getQueryParameter("otoId");
                            // If otoId is missing, the link is still consumed but no screen opens.
                            // Otherwise PlusFriendsHome opens in profile mode with the id passed
                            // as a long.
                            if(otoId != null && !otoId.isEmpty()){
                                Intent intent = new Intent(EctkFriendsFragment.this.getActivity(), PlusFriendsHome.class);
                                intent.putExtra("type", PlusFriendsHome.STATUSMODE.PROFILE);
                                intent.putExtra("otoId", Long.parseLong(otoId));
                                EctkFriendsFragment.this.startActivity(intent);
                            }

                            return true;
                        }else if(cmd.equalsIgnoreCase("newbrowser")){
                            String urlStr = uri.getQueryParameter("url");
                            // The url parameter is rewritten by getReplaceUrl and handed to
                            // ACTION_VIEW, so it opens outside this WebView. A missing url is
                            // still consumed.
                            if(urlStr != null && !urlStr.isEmpty()){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(AppControl.INSTANCE.getReplaceUrl(urlStr)));
                                EctkFriendsFragment.this.startActivity(intent);
                            }

                            return true;
                        }else if(cmd.equalsIgnoreCase("plusfriendadd")){
                            String result = uri.getQueryParameter("result");
                            // Only result=success refreshes the friend info in the tab activity;
                            // the link is consumed whatever the result.
                            if(result != null && !result.isEmpty() && result.equalsIgnoreCase("success")){
                                ((TabMainActivity) TabMainActivity.tabActivity).getUserFriendsInfoDataCommunication();
                            }
                            return true;
                        }else if(cmd.equalsIgnoreCase("snsregister")){
                            // Opens MySnsView with no extras.
                            Intent intent = new Intent(EctkFriendsFragment.this.getActivity(), MySnsView.class);
                            EctkFriendsFragment.this.startActivity(intent);
                            return true;
                        }else if(cmd.equalsIgnoreCase("aview") || cmd.equalsIgnoreCase("alist") || cmd.equalsIgnoreCase("b") || cmd.equalsIgnoreCase("c")){
                            // The four content commands read the same three parameters, and each
                            // command maps to one activity. For example, cmd=b&contIdx=7 opens
                            // BType_Activity with the String extra contIdx "7".
                            Intent intent = null;
                            String contIdx = uri.getQueryParameter("contIdx");
                            String contentType = uri.getQueryParameter("contentType");
                            String contentUrl = uri.getQueryParameter("contentUrl");

                            if(cmd.equalsIgnoreCase("aview")){
                                intent = new Intent(EctkFriendsFragment.this.getActivity(), A_View_Type_Activity.class);
                            }else if(cmd.equalsIgnoreCase("alist")){
                                intent = new Intent(EctkFriendsFragment.this.getActivity(), A_List_Type_Activity.class);
                            }else if(cmd.equalsIgnoreCase("b")){
                                intent = new Intent(EctkFriendsFragment.this.getActivity(), BType_Activity.class);
                            }else if(cmd.equalsIgnoreCase("c")){
                                intent = new Intent(EctkFriendsFragment.this.getActivity(), CType_Activity.class);
                            }

                            // The outer condition already matched one of the four commands, so
                            // intent is set by this point.
                            if(intent != null){
                                if(contIdx != null && !contIdx.isEmpty()){
                                    intent.putExtra("contIdx", contIdx);
                                }

                                if(contentType != null && !contentType.isEmpty()){
                                    intent.putExtra("contentType", contentType);
                                }

                                // contentUrl goes through getReplaceUrl in the same way as the
                                // newbrowser url before it is passed on.
                                if(contentUrl != null && !contentUrl.isEmpty()){
                                    contentUrl = AppControl.INSTANCE.getReplaceUrl(contentUrl);
                                    intent.putExtra("contentUrl", contentUrl);
                                }

                                EctkFriendsFragment.this.startActivity(intent);
                                return true;
                            }

                        }
                    }

                }
            }

            // Reached for other schemes, for a cmd that is missing, empty or unknown, and for a
            // null uri; the WebView then navigates normally.
            return false;
        }



    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host activity or other fragments first, so only the Friends
        // menu is shown while this tab is active.
        menu.clear();
        requireActivity().getMenuInflater().inflate(R.menu.ectkfriends_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ectkfriends_share_menu){
            // Builds the payload of the share action: the app link with
            // cmd=ectkFriends&viewType=main, a JSON title block, and the FriendsShare page used as
            // both the app URL and the link URL, plus an image URL passed with the sizes 452 and
            // 249.
            String jsforwebTitle = Library.toJSON("지구시민 프렌즈에서 밝고 환한 굿뉴스, 건강한 지구시민들의 소식을 만나보세요!", "ectkfriends", "ectkfriends", "지톡 프렌즈 보기", "com.ectk.14051501://Share/?cmd=ectkFriends&viewType=main");
            String appUrlString = ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Friends/FriendsShare.aspx?viewType=main";
            String LinkUrl = ECTKApplication.INSTANCE.getHttpAppDomain() + "/M/Friends/FriendsShare.aspx?viewType=main";
            SocialShareControl.ShareInstance().shareContentInfo(requireActivity(), "지구시민 프렌즈", "지구시민 프렌즈에서 밝고 환한 굿뉴스, 건강한 지구시민들의 소식을 만나보세요!", ECTKApplication.INSTANCE.getHttpAppDomain() + "/image/Mobile/Friends/friendsShare02.png", 452, 249, "", appUrlString, LinkUrl, jsforwebTitle, "지톡 프렌즈 보기", false);
        }else if(item.getItemId() == R.id.more_view){
            startActivity(new Intent(getActivity(), MoreActivity.class));
        }
        // Both menu items also fall through to the superclass, and its return value is what the
        // method returns.
        return super.onOptionsItemSelected(item);
    }
}
