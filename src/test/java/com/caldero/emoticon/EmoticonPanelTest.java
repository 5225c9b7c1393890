package com.caldero.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.emoticon.util.EmoUtil;
import com.caldero.view.GroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {
	static {
		StandIn.server();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private void installBasicSets() {
		for (ArrayList<String> set : ECTKApplication.eControl.arrBasicEmoIdx) EmoUtil.INSTANCE.setCopyBasicEmoticonFile(app, set.get(0));
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 800);
	}

	@Test
	public void theRoomPanelShowsMySetsAndTypesTheBasicKeyword() {
		StandIn.loggedIn("alice");
		installBasicSets();
		GroupView room = Robolectric.buildActivity(GroupView.class, new Intent(app, GroupView.class).putExtra("roomId", 500L)).setup().get();
		room.findViewById(R.id.emoticonLy).performClick();
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		ViewGroup tabs = panel.getContentView().findViewById(R.id.emoticonTabLy);
		// the four basic sets and alice's pack 000102, whose missing thumbnail comes from the stand-in
		StandIn.await(() -> tabs.getChildCount() == 5);

		ViewGroup grid = panel.getContentView().findViewById(R.id.emoRecyclerView);
		layout(panel.getContentView());
		grid.getChildAt(0).findViewById(R.id.item).performClick();
		EditText input = room.findViewById(R.id.bottomTxt);
		assertEquals("(smile)", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), EmoticonSpan.class).length);

		// a downloaded pack not yet on this device: its tab fetches the set, and an item shows as a large preview
		tabs.getChildAt(4).performClick();
		androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) grid;
		StandIn.await(() -> rv.getAdapter().getItemCount() == 2);
		assertTrue(ECTKApplication.eControl.isValidEmoticon(app, "000102", -1));
		layout(panel.getContentView());
		grid.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.specialEmoLy).getVisibility());

		panel.getContentView().findViewById(R.id.emoticonSettingLy).performClick();
		assertEquals(EmoticonInfoList.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBasicSetIsInstalledOnceFromItsAssetAndShownInMessages() {
		installBasicSets();
		for (ArrayList<String> set : ECTKApplication.eControl.arrBasicEmoIdx)
			assertTrue(set.get(0), ECTKApplication.eControl.isValidEmoticon(app, set.get(0), -1));
		// a set without an asset stays uninstalled
		EmoUtil.INSTANCE.setCopyBasicEmoticonFile(app, "999909");
		assertFalse(ECTKApplication.eControl.isValidEmoticon(app, "999909", -1));

		EmoticonTextView text = new EmoticonTextView(app, null);
		text.setText("hi (smile) and (nothing)");
		Spanned shown = (Spanned) text.getText();
		EmoticonSpan[] spans = shown.getSpans(0, shown.length(), EmoticonSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, shown.getSpanStart(spans[0]));
	}
}
