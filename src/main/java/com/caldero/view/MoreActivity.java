/*
 * Builds the "more" screen: it shows the signed-in user's profile, status badges, optional menu
 * rows and banners, and sends each tapped row to a screen, an external link, an app check or a
 * share sheet. onCreate binds every view once and attaches the shared touch feedback listener and
 * this activity as click handler. onResume then refreshes the parts that can change while the
 * screen is away, such as the avatar, the new-item badges, the conditional rows and the banner
 * list. onClick switches on the view id, and a settings screen closed with RESULT_OK restarts the
 * app through SplashActivity.
 */
package com.caldero.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.caldero.R;
import com.caldero.SplashActivity;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.benjamin.BenJaMinRecord;
import com.caldero.comm.util.Preferences;
import com.caldero.library.IntentBannerController;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.profile.SelfProfileView;
import com.caldero.setting.CustomerCenter;
import com.caldero.setting.SettingMain;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, so every clickable row shares the single onClick dispatcher
 * below and is told apart only by its view id.
 */
public class MoreActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Request code used by startActivityForResult for the settings screen; onActivityResult
     * compares against it to decide whether to restart.
     */
    private final int                   SETTING_ACTIVITY  = 1003;
    /**
     * Kept as a field because onClick and onResume recolour it through setBackgroundColor after
     * the layout is bound.
     */
    private View profileLy;
    private LinearLayout   kangChunLy;
    private LinearLayout jjanLy;

    /**
     * These views are refreshed on every onResume from LoginControl and Preferences, so they are
     * fields rather than onCreate locals.
     */
    private TextView       userName,userId;
    private ImageView      moreUserImg,newNoticeImg,newHelpImg,newJjanImg;

    /**
     * Container that setNewIconVisiable refills with one ImageView per banner entry.
     */
    private LinearLayout moreBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_layout);

        // The toolbar must be installed as the action bar before getSupportActionBar is called on
        // the following lines, otherwise those calls have no bar to configure.
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("더보기");
        // Uses a color resource as a drawable, giving the action bar a flat colour background.
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.tab_select_bg));



        profileLy       = findViewById(R.id.profileLy);
        userName       = (TextView) findViewById(R.id.moreUserNm);
        userId       = (TextView) findViewById(R.id.moreUserId);
        moreUserImg       = (ImageView) findViewById(R.id.moreUserImg);
        final LinearLayout customerCenterLy = (LinearLayout) findViewById(R.id.customerCenterLy);
        final LinearLayout settingLy       = (LinearLayout) findViewById(R.id.settingLy);
        LinearLayout noticeLy = (LinearLayout) findViewById(R.id.noticeLy);
        LinearLayout helpLy        = (LinearLayout) findViewById(R.id.helpLy);
        final LinearLayout inviteLy   = (LinearLayout) findViewById(R.id.inviteLy);
        LinearLayout inquiryLy = (LinearLayout) findViewById(R.id.inquiryLy);

        kangChunLy = (LinearLayout) findViewById(R.id.kangChunLy);
        jjanLy = (LinearLayout) findViewById(R.id.jjanLy);

        moreBanner        = (LinearLayout) findViewById(R.id.moreBannerLy);

        LinearLayout app_earthLy = (LinearLayout) findViewById(R.id.app_earth);
        LinearLayout app_ctvLy = (LinearLayout) findViewById(R.id.app_ctv);
        RelativeLayout oneMinGymLy = (RelativeLayout) findViewById(R.id.oneMinGymLy);
        RelativeLayout benJaMinLy = (RelativeLayout) findViewById(R.id.benJaMinLy);
        LinearLayout app_letterLy = (LinearLayout) findViewById(R.id.app_letter);
        LinearLayout app_meditationLy = (LinearLayout) findViewById(R.id.app_meditation);
        LinearLayout app_kookhakLy = (LinearLayout) findViewById(R.id.app_kookhak);
        LinearLayout app_HspmallLy = (LinearLayout) findViewById(R.id.app_Hspmall);
        LinearLayout app_happymallLy = (LinearLayout) findViewById(R.id.app_happy_mall);
        LinearLayout app_spiritLy = (LinearLayout) findViewById(R.id.app_spirit);


        newNoticeImg = (ImageView) findViewById(R.id.newNoticeImg);
        newHelpImg = (ImageView) findViewById(R.id.newHelpImg);
        newJjanImg = (ImageView) findViewById(R.id.newJJanImg);

        // Only these nine rows get the press-colour feedback; the app and link rows further down
        // get click handling alone.
        profileLy.setOnTouchListener(viewListener);
        customerCenterLy.setOnTouchListener(viewListener);
        settingLy.setOnTouchListener(viewListener);
        noticeLy.setOnTouchListener(viewListener);
        helpLy.setOnTouchListener(viewListener);
        inviteLy.setOnTouchListener(viewListener);
        inquiryLy.setOnTouchListener(viewListener);
        jjanLy.setOnTouchListener(viewListener);
        kangChunLy.setOnTouchListener(viewListener);


        // The touch listener returns false, so the same views still receive these click callbacks
        // after the colour change.
        profileLy.setOnClickListener(this);
        customerCenterLy.setOnClickListener(this);
        settingLy.setOnClickListener(this);
        noticeLy.setOnClickListener(this);
        helpLy.setOnClickListener(this);
        inquiryLy.setOnClickListener(this);
        kangChunLy.setOnClickListener(this);
        jjanLy.setOnClickListener(this);

        // The invite row and the app or link rows from here down get click handling without the
        // touch colour feedback.
        inviteLy.setOnClickListener(this);
        app_earthLy.setOnClickListener(this);
        app_spiritLy.setOnClickListener(this);

        oneMinGymLy.setOnClickListener(this);
        benJaMinLy.setOnClickListener(this);

        app_kookhakLy.setOnClickListener(this);
        app_ctvLy.setOnClickListener(this);
        app_letterLy.setOnClickListener(this);
        app_meditationLy.setOnClickListener(this);

        app_happymallLy.setOnClickListener(this);
        app_HspmallLy.setOnClickListener(this);

    }

    /**
     * Everything here reruns each time the screen returns to the foreground, so changes made in
     * profile, settings or notice screens show up without recreating the activity.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Falls back to the btn_pro_01 drawable both while loading and when the thumbnail URL
        // fails, and crops the result to a circle.
        Glide.with(this).load(LoginControl.ShareInstance().getUserThumbUrl()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.btn_pro_01).error(R.drawable.btn_pro_01).into(moreUserImg);

        setNewIconVisiable();
        setUserProfile();
        checkJJanUser();
        setBackgroundColor();
    }



    /**
     * Resets the profile row to grey6, overriding the white that the touch listener leaves behind
     * when a touch ends.
     */
    private void setBackgroundColor() {
        profileLy.setBackgroundColor(getResources().getColor(R.color.grey6));
    }

    /**
     * Asks JJanController asynchronously whether the current user qualifies, and the callback
     * shows or hides the row and its badge.
     */
    private void checkJJanUser(){
        JJanController.ShareInstance().checkJJanUser(JJanController.JJANUSER_DIVISTION.MAIN, LoginControl.ShareInstance().getUserId(), new JJanController.ResultBooleanCallback(){
            @Override
            public void resultCompleted(Boolean result, int cnt) {
                // When result is false the whole row is hidden and the badge is left untouched,
                // since it is not visible anyway. When result is true, a count of 2 shows the
                // badge and a count of 0 hides it.
                if(result){
                    jjanLy.setVisibility(View.VISIBLE);
                    if(cnt>0){
                        newJjanImg.setVisibility(View.VISIBLE);
                    }else
                        newJjanImg.setVisibility(View.GONE);
                }else{
                    jjanLy.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Copies the nickname and user id from the LoginControl singleton into the header text views.
     */
    private void setUserProfile(){
        userName.setText(LoginControl.ShareInstance().getNickNm());
        userId.setText(LoginControl.ShareInstance().getUserId());
    }

    /**
     * Drives three optional UI pieces: the notice and help badges, the KangChun row, and the
     * banner list.
     */
    private void setNewIconVisiable(){
        // Preference keys are the user id with a suffix appended, so each account keeps its own
        // badge counts. Any stored count above zero shows the badge.
        if(Preferences.INSTANCE.getAppPreferencesInt(LoginControl.ShareInstance().getUserId()+"noticeNewBtn")>0)
            newNoticeImg.setVisibility(View.VISIBLE);
        else
            newNoticeImg.setVisibility(View.GONE);

        if(Preferences.INSTANCE.getAppPreferencesInt(LoginControl.ShareInstance().getUserId()+"helpNewBtn")>0)
            newHelpImg.setVisibility(View.VISIBLE);
        else
            newHelpImg.setVisibility(View.GONE);

        // The KangChun row is shown only when KangChunControl reports the user as eligible.
        if(KangChunControl.getKangChunUser()){
            kangChunLy.setVisibility(View.VISIBLE);
        }else{
            kangChunLy.setVisibility(View.GONE);
        }

        // When the cached banner list is empty nothing is removed, so the container keeps whatever
        // views it already holds.
        if(ECTKApplication.INSTANCE.getMoreBanner().size()>0) {
            // Clears the banners built on the previous resume before rebuilding, otherwise each
            // onResume would append a duplicate set.
            moreBanner.removeAllViews();
            final ArrayList<HashMap<String, String>> moreBannerList = (ArrayList<HashMap<String, String>>) ECTKApplication.INSTANCE.getMoreBanner();
            // Converts 10dp to pixels for the bottom margin under each banner; at density 3.0 that
            // is 30px, and the int cast truncates any fraction.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            for(int a=0;a < moreBannerList.size();a++) {
                ImageView imgView = new ImageView(this);
                imgView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, margin);
                imgView.setLayoutParams(params);
                // Each entry's "imgUrl" value is loaded into a full-width image that scales to fit
                // and has rounded corners of 10px.
                Glide.with(this).load(moreBannerList.get(a).get("imgUrl")).transform(new CenterInside(), new RoundedCorners(10)).into(imgView);
                moreBanner.addView(imgView);
                // Copies the loop index into a final local so each click listener keeps its own
                // banner position.
                final int position = a;
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String linkUrl = moreBannerList.get(position).get("linkUrl");
                        HashMap<String, String> data = moreBannerList.get(position);
                        // Passes the tapped entry's "linkUrl" and its whole map to
                        // IntentBannerController, which decides how to open it.
                        new IntentBannerController().dataKindsClassify(MoreActivity.this, linkUrl, data, 1);
                    }
                });
            }
        }

    }

    /**
     * Compares the view id against each known row in turn. A view with an unmatched id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.profileLy){
            // Recolours the profile row before leaving, so it is already grey6 when this screen
            // comes back.
            setBackgroundColor();
            Intent intent = new Intent(this, SelfProfileView.class);
            startActivity(intent);
        }else if(v.getId() == R.id.customerCenterLy){
            Intent intent = new Intent(this, CustomerCenter.class);
            startActivity(intent);
        }else if(v.getId() == R.id.settingLy){
            Intent intent = new Intent(this, SettingMain.class);
            // Started for a result so that onActivityResult can restart the app after the settings
            // screen returns RESULT_OK.
            startActivityForResult(intent, SETTING_ACTIVITY);
        }else if(v.getId() == R.id.inviteLy){
            // Builds a plain-text share intent and removes this app's own activities from the
            // chooser before showing it.
            ArrayList<ComponentName> excludeList = new ArrayList<>();
            Intent sIntent = new Intent();
            sIntent.setAction(Intent.ACTION_SEND);
            sIntent.setType("text/plain");
            // 보낼 텍스트
            sIntent.putExtra(Intent.EXTRA_TEXT, "안녕하세요?\n지구시민들의 행복한 대화 앱 \"지구시민톡\"으로 초대합니다.\n아래 링크를 눌러 들어오세요.\nhttp://www.app.example");
            // 보내기 창에 표시되는 문구
            sIntent.putExtra(Intent.EXTRA_TITLE, "지구시민톡앱 추천하기");
            // 이 앱 자신은 공유 대상에서 제외
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(sIntent, 0);
            // Collects every resolved activity whose package name contains the app's own package
            // prefix, so the app cannot share to itself.
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                String className = info.activityInfo.name;
                if (packageName.contains("com.caldero")) {
                    excludeList.add(new ComponentName(packageName, className));
                }
            }
            // The toast appears when every match was excluded. That includes the case where no app
            // matches at all, since 0 equals 0.
            if (excludeList.size() == list.size()) {
                Toast.makeText(this, "공유할 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                Intent shareIntent = Intent.createChooser(sIntent, "Share via");
                // The chooser reads the exclusions as a Parcelable array of ComponentName values.
                shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeList.toArray(new Parcelable[] {}));
                startActivity(shareIntent);
            }
        }else if(v.getId() == R.id.noticeLy){
            Intent intent = new Intent(this, EtcView.class);
            // The three EtcView rows open the same screen, and the "mode" extra selects which
            // content it shows.
            intent.putExtra("mode", EtcView.ETC_MODE.NOTICE);
            startActivity(intent);

        }else if(v.getId() == R.id.helpLy){
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.HELP);
            startActivity(intent);

        }else if(v.getId() == R.id.inquiryLy){
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
            startActivity(intent);
        }else if(v.getId() == R.id.kangChunLy){
            // 강촌 부분
            KangChunControl.ShareInstance().checkMoveKangChun(this, "", "");
        }else if(v.getId() == R.id.jjanLy){
            // 짠 부분
            JJanController.ShareInstance().checkMoveJJan(this, true, "", "", "", "", "", "");
        }else if(v.getId() == R.id.app_spirit){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.ikoreanspirit.com/"));
            startActivity(intent);
        }else if(v.getId() == R.id.app_earth){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://earthact.org"));
            startActivity(intent);
        }else if(v.getId() == R.id.app_kookhak){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.kookhakwon.org/M"));
            startActivity(intent);
        }else if(v.getId() == R.id.oneMinGymLy){
            // The app rows below hand a package identifier to Library.isInstallApp, which is given
            // this activity as context.
            new Library().isInstallApp(this, "com.omte_20060101");
        }else if(v.getId() == R.id.benJaMinLy){
            Intent intent = new Intent(this, BenJaMinRecord.class);
            startActivity(intent);
        }else if(v.getId() == R.id.app_ctv){
            new Library().isInstallApp(this, "com.lptv_12110101");
        }else if(v.getId() == R.id.app_letter){
            new Library().isInstallApp(this, "com.ilch_11100601");
        }else if(v.getId() == R.id.app_meditation){
            new Library().isInstallApp(this, "com.dwh_19050101");
        }else if(v.getId() == R.id.app_happy_mall){
            new Library().isInstallApp(this, "com.hpml_19102301");
        }else if(v.getId() == R.id.app_Hspmall){
            new Library().isInstallApp(this, "com.hspm_16070401");
        }
    }


    /**
     * Handles the action bar up arrow enabled in onCreate by closing this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // With no break, control falls out of the switch and the item is still passed to
                // the superclass.
                finish();
        } // end switch
        return super.onOptionsItemSelected(item);
    }



    /**
     * Shared press feedback for the rows registered in onCreate: a move paints the row #F7F7F7,
     * and any other action, such as down, up or cancel, paints it #FFFFFF.
     */
    private final View.OnTouchListener viewListener  = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE :
                    v.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    break;
                default :
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling and
            // the onClick dispatch still run.
            return false;
        }
    };




    /**
     * Only a settings result with RESULT_OK causes action. Cancelled results and other request
     * codes return without effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) return;
        if(requestCode == SETTING_ACTIVITY) {
            // Restarts through SplashActivity and finishes this screen, so the app reloads its
            // state after settings change.
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }


}
