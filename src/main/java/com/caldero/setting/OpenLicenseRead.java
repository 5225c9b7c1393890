/*
 * Shows the license texts of the bundled libraries, reading each from an asset file into its own
 * TextView during onCreate. Each of the seven reads has its own try block, so if one file is
 * missing or unreadable only that view stays unfilled and the others still load. The Volley block
 * also sets a long-press on its title that starts Library.ProcessFileUploadTask.
 */
package com.caldero.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.library.Library;

import java.io.InputStream;

public class OpenLicenseRead extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_openlicense_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Open Source License");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));


		// These locals are shared by all seven blocks, and each block reassigns them before using
		// them.
		String str;
		InputStream is;
        byte[] buffer;


		try {

            is = this.getAssets().open("volley_license.txt");
            // The buffer is sized from available() and filled by a single read. new String then
            // decodes the bytes with the platform default charset, which is UTF-8 on Android.
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            str = new String(buffer);

            TextView latestVersionTitle = (TextView)findViewById(R.id.volleyLicenseTitle);
            latestVersionTitle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v){
					// A long press starts Library.ProcessFileUploadTask with an empty string,
					// false, and a completion callback that does nothing, so its result is never
					// used here. The task is executed with three null Void parameters.
					new Library.ProcessFileUploadTask(OpenLicenseRead.this, "", false, new Library.FinishedCallback() {
						@Override
						public void resultCompleted(Boolean result) {
						}
					}).execute((Void)null, (Void)null, (Void)null);

					// Returning false leaves the long press unconsumed, so the view's normal
					// handling continues after the task has started.
					return false;
				}
			});

            // The text is set only after the file has been read completely, so if opening or
            // reading throws, the view keeps the text from its layout.
            TextView notifyTxt = (TextView)findViewById(R.id.volleyLicenseTxt);

			notifyTxt.setText(str);

		} catch (Exception e) {
			// This block only prints the failure; the later blocks also log it under the asset's
			// name.
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("universal_image_loader_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.universalLicenseTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			// Each log tag is the asset file name without its extension, which shows which license
			// failed to load.
			Log.e("universal_image_loader_license", e.toString());
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("drag_sort_listview_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.draglistLicenseTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			Log.e("drag_sort_listview_license", e.toString());
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("viewpager_indicator_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.indicatorLicenseTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			Log.e("viewpager_indicator_license", e.toString());
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("kakao_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.kakaoLicenseTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			Log.e("kakao_license", e.toString());
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("pagertabstrip_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.pagertabstripLicenseTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			Log.e("pagertabstrip_license", e.toString());
			e.printStackTrace();
		}

		try {

			is = this.getAssets().open("twemoji_license.txt");
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			str = new String(buffer);

			TextView notifyTxt = (TextView)findViewById(R.id.twemojiTxt);
			notifyTxt.setText(str);

		} catch (Exception e) {
			Log.e("twemoji_license", e.toString());
			e.printStackTrace();
		}
		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the event also reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
	    }
	    return super.onOptionsItemSelected(item);

	}

}
