package com.caldero.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldero.Contacts;
import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.stubserver.Store;
import com.caldero.view.GroupView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileViewTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	/** alice opens a member's profile (the member is in her local store, as the friends list leaves him) and waits for its buttons. */
	private static MemberProfileView open(long otoId, String userId, String nickNm) {
		return open("alice", otoId, userId, nickNm);
	}

	private static MemberProfileView open(String viewer, long otoId, String userId, String nickNm) {
		StandIn.login(viewer);
		ECTKTableDBbase.ShareInstance().userInsert(otoId, nickNm, "", "", userId);
		MemberProfileView v = Robolectric.buildActivity(MemberProfileView.class, new Intent().putExtra("otoId", otoId)).setup().get();
		ViewGroup buttons = v.findViewById(R.id.bottomItemLy);
		StandIn.await(() -> buttons.getChildCount() > 0);
		return v;
	}

	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addsAMemberAsFriendAndGivesHimAPrivateName() {
		Store.Friend f = StandIn.server().store().friend("alice", "dave");
		try {
			MemberProfileView v = open(1004, "dave", "Dave");
			((ViewGroup) v.findViewById(R.id.bottomItemLy)).getChildAt(0).performClick();
			confirm(ShadowAlertDialog.getLatestAlertDialog());
			StandIn.await(() -> "S".equals(f.status));

			v.findViewById(R.id.headerEditNameLy).performClick();
			AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ((LinearLayout) shadowOf(rename).getView()).getChildAt(0)).setText("Davey");
			confirm(rename);
			StandIn.await(() -> "Davey".equals(f.userFriendNm));
		} finally {
			f.status = "R";
			f.userFriendNm = "";
		}
	}

	@Test
	public void aFriendsChatOpensANewRoomWithBoth() {
		MemberProfileView v = open(1002, "bob", "Bob");
		while (shadowOf(v).getNextStartedActivity() != null) ;
		((ViewGroup) v.findViewById(R.id.bottomItemLy)).getChildAt(0).performClick();
		Intent room = shadowOf(v).getNextStartedActivity();
		assertEquals(GroupView.class.getName(), room.getComponent().getClassName());
		assertEquals(GroupView.MODE.CREATEROOM, room.getSerializableExtra("MODE"));
		assertEquals(Arrays.asList(1001L, 1002L), room.getSerializableExtra("arrInviteOtoId"));
	}

	/** The phone's contacts: alice's number, as the address book writes it. */
	@Test
	public void aFriendWithAnOpenNumberInTheContactsIsDialled() {
		Contacts.install("010-1234-5678", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // what the call button checks
		MemberProfileView v = open("bob", 1001, "alice", "Alice");
		assertEquals(View.VISIBLE, v.findViewById(R.id.headerPhoneLy).getVisibility());
		while (shadowOf(v).getNextStartedActivity() != null) ;
		((ViewGroup) v.findViewById(R.id.bottomItemLy)).getChildAt(1).performClick();
		Intent dial = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:01012345678"), dial.getData());
	}

	/** The dialler needs no permission: the call button works without the camera's. */
	@Test
	public void theCallButtonDialsWithoutTheCameraPermission() {
		Contacts.install("010-1234-5678", null);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		MemberProfileView v = open("bob", 1001, "alice", "Alice");
		while (shadowOf(v).getNextStartedActivity() != null) ;
		((ViewGroup) v.findViewById(R.id.bottomItemLy)).getChildAt(1).performClick();
		Intent dial = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
	}
}
