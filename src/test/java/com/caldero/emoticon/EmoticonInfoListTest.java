package com.caldero.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmoticonInfoListTest {
	static {
		StandIn.server();
	}

	@Test
	public void myEmoticonsMoveUpAndADownloadedPackIsDeleted() {
		StandIn.loggedIn("carol");
		EmoticonInfoList mine = Robolectric.buildActivity(EmoticonInfoList.class).setup().get();
		ListView list = mine.findViewById(R.id.emo_info_list);
		StandIn.await(() -> list.getAdapter().getCount() == 5); // the four basic sets and carol's 000102
		View last = list.getAdapter().getView(4, null, list);
		assertEquals("Busy Dog", ((TextView) last.findViewById(R.id.emoTitle)).getText().toString());
		assertEquals(View.VISIBLE, last.findViewById(R.id.emoDelBtn).getVisibility());

		last.findViewById(R.id.emoUpBtn).performClick();
		assertEquals("999901,999902,999903,000102,999904", Preferences.INSTANCE.getAppPreferencesString("emoOrder"));

		list.getAdapter().getView(3, null, list).findViewById(R.id.emoDelBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> list.getAdapter().getCount() == 4);
		assertFalse(ECTKApplication.eControl.arrEmoIdx.stream().anyMatch(s -> s.get(0).equals("000102")));
		// a basic set cannot be deleted
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.emoDelBtn).getVisibility());
	}
}
