package com.caldero.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.LoginControl;
import com.caldero.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileSubViewTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	@Test
	public void savesTheEditedName() {
		LoginControl.ShareInstance().setUserId("bob");
		Store.User bob = StandIn.server().store().user("bob");
		MemberProfileSubView v = Robolectric.buildActivity(MemberProfileSubView.class, new Intent().putExtra("userId", "bob")
				.putExtra("gbn", "nicknm").putExtra("content", "Bob").putExtra("otoId", 1002L)).setup().get();
		EditText name = v.findViewById(R.id.nickNmEdit);
		assertEquals("Bob", name.getText().toString());
		name.setText("밥 & Bob");
		shadowOf(v).clickMenuItem(0);
		StandIn.await(v::isFinishing);
		assertEquals("밥 & Bob", bob.nickNm);
		assertEquals("밥 & Bob", LoginControl.ShareInstance().getNickNm());
		bob.nickNm = "Bob";
	}
}
