/*
 * Provides the settings screen for automatic address-book sync: a toggle stores the
 * isAutoSyncAddrBook preference, and a sync row starts a sync through the main tab activity while
 * an icon spins. The isAnimation flag marks a sync started from the sync row, and while it is set
 * the toggle is locked on. Only setStopAnimation clears that flag, and nothing in this class calls
 * it. The live instance is exposed in the static field friendsManageActivity.
 */
package com.caldero.friends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.util.Preferences;
import com.caldero.library.Library;
import com.caldero.tab.TabMainActivity;

public class FriendsManagement extends BasicActivity implements View.OnClickListener {

	private ToggleButton autoChkBtn;
	private ImageView synchronizImg;
	/**
	 * Set in onCreate. onDestroy clears it only while it still points to this instance, so
	 * destroying an older instance does not wipe a newer one's reference.
	 */
	public static Activity friendsManageActivity;
	private RotateAnimation anim;
	/**
	 * True while a sync started from the sync row is in progress; it stays true until
	 * setStopAnimation resets it.
	 */
	private Boolean isAnimation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_friends_management_layout);
		friendsManageActivity = FriendsManagement.this;
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_management_friend));
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        
		RelativeLayout autoFriendsLy=(RelativeLayout) findViewById(R.id.autoFriendsLy);
		RelativeLayout hideFriendsLy=(RelativeLayout) findViewById(R.id.hideFriendsLy);
		RelativeLayout synchronizLy=(RelativeLayout) findViewById(R.id.synchronizLy);
		
		autoChkBtn=(ToggleButton) findViewById(R.id.autoChkBtn);
		
		synchronizImg=(ImageView) findViewById(R.id.synchronizImg);
		
		
		// The toggle's initial state mirrors the saved preference.
		if(Preferences.INSTANCE.getAppPreferencesBoolean("isAutoSyncAddrBook")){
			autoChkBtn.setChecked(true);
		}else{
			autoChkBtn.setChecked(false);
		}
		
		autoFriendsLy.setOnClickListener(this);
		hideFriendsLy.setOnClickListener(this);
		synchronizLy.setOnClickListener(this);
		autoChkBtn.setOnClickListener(this);
		
		// Spins about the icon's own centre (0.5, 0.5 relative to itself), one full turn every
		// 1000 ms, and repeats until the animation is removed.
		anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
	        finish();
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(friendsManageActivity == this)
		{
			friendsManageActivity = null;
		}
		
		Library.dismissAlertDialog();
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.autoFriendsLy)
		{
			// Flips the toggle, then reuses the toggle's branch by calling onClick with the
			// button, so the row and the button share the same preference and sync logic.
			autoChkBtn.setChecked(!autoChkBtn.isChecked());
			onClick(findViewById(R.id.autoChkBtn));
		}
		else if(v.getId() == R.id.hideFriendsLy)
		{
			startActivity(new Intent(FriendsManagement.this, HideFriendsManagement.class));
		}
		else if(v.getId() == R.id.autoChkBtn)
		{
			// A ToggleButton has already flipped its checked state before onClick runs, so during
			// a sync a tap that turned it off is reverted here.
			if(isAnimation)
			{
				// a sync is running, the toggle stays on
				if(!autoChkBtn.isChecked())
				{
					autoChkBtn.setChecked(true);
				}
				Toast.makeText(FriendsManagement.this, "동기화 진행중입니다....\n잠시 후 다시 사용해 주세요.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Turning the toggle on saves the preference and starts a sync. Unlike the sync
				// row, it does not start the spinner or set isAnimation.
				if(autoChkBtn.isChecked())
				{
					Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoSyncAddrBook", true);
					((TabMainActivity) TabMainActivity.tabActivity).addressBookSynch(true, true);
				}
				else
				{
					Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoSyncAddrBook", false);
					synchronizImg.setAnimation(null);
				}
			}
		}
		else if(v.getId() == R.id.synchronizLy)
		{
			// When auto-sync is off, a dialog asks to enable it first. Confirming stores true,
			// starts the sync, checks the toggle and starts the spinner. The negative choice only
			// stores false.
			if(!Preferences.INSTANCE.getAppPreferencesBoolean("isAutoSyncAddrBook"))
			{
				Library.showAlertDialog(FriendsManagement.this, "현재 자동동기화를 사용하지 않고 있습니다.\n주소록 동기화를 하시려면 자동동기화도 사용하도록 설정을 바꾸셔야 합니다.\n지금 설정을 바꾸고 동기화를 진행하시겠습니까?", getString(R.string.dialog_positive_msg), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoSyncAddrBook", true);
						((TabMainActivity) TabMainActivity.tabActivity).addressBookSynch(true, true);
						autoChkBtn.setChecked(true);
						synchronizImg.startAnimation(anim);
						isAnimation = true;
					}
				}, null, null, getString(R.string.dialog_negative_msg), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoSyncAddrBook", false);
					}
				});
			}
			else
			{
				((TabMainActivity) TabMainActivity.tabActivity).addressBookSynch(true, true);
				synchronizImg.startAnimation(anim);
				isAnimation = true;
			}
		}
	}
	
	/**
	 * Clears the running flag and removes the spinner. Until this runs, a sync started from the
	 * sync row keeps the icon spinning and the toggle locked on.
	 */
	public void setStopAnimation()
	{
		isAnimation = false;
		synchronizImg.setAnimation(null);
	}

}
