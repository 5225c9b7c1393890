/*
 * Shows the customer-center menu: a set of rows that each open another screen, plus two badge
 * icons whose visibility comes from per-user counters stored in preferences. onCreate builds the
 * toolbar and wires every row to the single onClick handler, which tells the rows apart by view
 * id. onResume reads the counters again each time the screen comes to the front, so the badges
 * follow values that changed while another screen was open. Six rows open EtcView with a different
 * mode extra, and the license row opens OpenLicenseRead instead.
 */
package com.caldero.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.library.LoginControl;
import com.caldero.view.web.EtcView;

public class CustomerCenter extends BasicActivity implements View.OnClickListener {

    /**
     * Badge icons are kept as fields because onResume updates them, long after onCreate has looked
     * them up.
     */
    private ImageView noticeNewImg;
    private ImageView helpNewImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_center_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These calls depend on setSupportActionBar having just installed the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("고객센터");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        RelativeLayout noticeLy = (RelativeLayout)findViewById(R.id.noticeLy);
        noticeNewImg= (ImageView)findViewById(R.id.noticeNewImg);
        RelativeLayout helpLy = (RelativeLayout)findViewById(R.id.helpLy);
        helpNewImg= (ImageView)findViewById(R.id.helpNewImg);
        RelativeLayout inquiryLy = (RelativeLayout)findViewById(R.id.inquiryLy);
        RelativeLayout integrateMemberLy = (RelativeLayout) findViewById(R.id.integrateMemberLy);
        RelativeLayout useTermsLy = (RelativeLayout) findViewById(R.id.useTermsLy);
        RelativeLayout privacyStatementLy = (RelativeLayout) findViewById(R.id.privacyStatementLy);
        RelativeLayout openLicenseLy = (RelativeLayout) findViewById(R.id.openLicenseLy);

        // Every row shares this activity as its listener, and onClick branches on the id of the
        // clicked view.
        noticeLy.setOnClickListener(this);
        helpLy.setOnClickListener(this);
        inquiryLy.setOnClickListener(this);
        integrateMemberLy.setOnClickListener(this);
        useTermsLy.setOnClickListener(this);
        privacyStatementLy.setOnClickListener(this);
        openLicenseLy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badges are refreshed here rather than in onCreate, so they are correct on every
        // return to this screen, not only on the first display.
        setCustomerListMenuSetting();
    }

    private void setCustomerListMenuSetting(){

        // The key is the logged-in user's id with "noticeNewBtn" appended, so each user has a
        // separate counter; for user id "u1" the key is "u1noticeNewBtn". A value above 0 shows
        // the badge, and 0 or less hides it.
        int noticeNewBtn = Preferences.INSTANCE.getAppPreferencesInt(LoginControl.ShareInstance().getUserId()+"noticeNewBtn");
        if(noticeNewBtn > 0) {
            noticeNewImg.setVisibility(View.VISIBLE);
        } else {
            noticeNewImg.setVisibility(View.GONE);
        }

        // The help badge follows the same rule, with the key made from the user id plus
        // "helpNewBtn".
        int helpNewBtn = Preferences.INSTANCE.getAppPreferencesInt(LoginControl.ShareInstance().getUserId()+"helpNewBtn");
        if(helpNewBtn > 0) {
            helpNewImg.setVisibility(View.VISIBLE);
        } else {
        	helpNewImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All six EtcView launches are the same except for the ETC_MODE value passed under the
        // "mode" extra.
        if (v.getId() == R.id.noticeLy) {
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.NOTICE);
            startActivity(intent);
        }
        else if(v.getId() == R.id.helpLy) {
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.HELP);
            startActivity(intent);
        }
        else if(v.getId() == R.id.inquiryLy) {
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.INQUIRE);
            startActivity(intent);
        }
        else if(v.getId() == R.id.integrateMemberLy) {
            Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.INTEGRATION_TERMS);
            startActivity(intent);
        }
        else if(v.getId() == R.id.useTermsLy) {
        	Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.USETERMS);
            startActivity(intent);
        }
        else if(v.getId() == R.id.privacyStatementLy) {
        	Intent intent = new Intent(this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.INFORMATIONPOLICY);
            startActivity(intent);
        }
        else if(v.getId() == R.id.openLicenseLy) {
            // The license row opens OpenLicenseRead directly and passes no mode extra.
            Intent intent = new Intent(this, OpenLicenseRead.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the event is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
