package com.caldero.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.LoginControl;
import com.caldero.login.LoginMember;
import com.caldero.profile.LoginProfileView;
import com.caldero.stubserver.Store;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static RestoreAndBacupPwdActivity pwdScreen(Intent i, String pwd, String again) {
		RestoreAndBacupPwdActivity p = Robolectric.buildActivity(RestoreAndBacupPwdActivity.class, i).setup().get();
		((EditText) p.findViewById(R.id.pwdEdit)).setText(pwd);
		((EditText) p.findViewById(R.id.reConfirmEdit)).setText(again);
		p.findViewById(R.id.confirmBtn).performClick();
		return p;
	}

	@Test
	public void backsUpTheChatsAndDeletesTheBackup() {
		StandIn.login("bob");
		Store.User bob = StandIn.server().store().user("bob");
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		assertEquals(View.GONE, backup.findViewById(R.id.msgDataDeleteLy).getVisibility());
		backup.findViewById(R.id.msgBackUpBtn).performClick();
		RestoreAndBacupPwdActivity p = pwdScreen(shadowOf(backup).getNextStartedActivity(), "9876", "9876");
		StandIn.await(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals(BackUpComplete.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("SQLite format 3", new String(bob.backup.data, 0, 15));
		assertTrue(Preferences.INSTANCE.getAppPreferencesString("saveBackUpDatabob").contains(bob.backup.dtm));

		backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		assertEquals(View.VISIBLE, backup.findViewById(R.id.msgDataDeleteLy).getVisibility());
		backup.findViewById(R.id.msgBackUpDeleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		RestoreAndBacupPwdActivity d = pwdScreen(shadowOf(backup).getNextStartedActivity(), "9876", "");
		StandIn.await(d::isFinishing);
		assertNull(bob.backup);
		assertEquals("", Preferences.INSTANCE.getAppPreferencesString("saveBackUpDatabob"));
	}

	@Test
	public void restoresTheChatsAfterLogin() throws Exception {
		// carol's backup as the app uploads it: the local store's file, holding a friend
		LoginControl.ShareInstance().setUserId("carol");
		ECTKTableDBbase.ShareInstance().insert_tbFriendsInfo("alice", 1001, "Alice", "Hello", "", "S");
		ECTKTableDBbase.ShareInstance().closeDatabase();
		Store.Backup b = new Store.Backup();
		b.data = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath(ECTKTableDBbase.DB_NAME).toPath());
		b.pwd = "4321";
		b.os = "android";
		b.dtm = "2026-01-02 03:04:05";
		ECTKTableDBbase.ShareInstance().deleteTableInfo();
		LoginControl.ShareInstance().setUserId(null);
		StandIn.server().store().user("carol").backup = b;
		try {
			LoginMember m = Robolectric.buildActivity(LoginMember.class).setup().get();
			((EditText) m.findViewById(R.id.editId)).setText("carol");
			((EditText) m.findViewById(R.id.editPwd)).setText("carol1234");
			m.findViewById(R.id.loginBtn).performClick();
			StandIn.await(() -> shadowOf(m).peekNextStartedActivity() != null);
			Intent offer = shadowOf(m).getNextStartedActivity();
			assertEquals(RestoreActivity.class.getName(), offer.getComponent().getClassName());
			RestoreActivity r = Robolectric.buildActivity(RestoreActivity.class, offer).setup().get();
			r.findViewById(R.id.msgDataRestoreBtn).performClick();
			RestoreAndBacupPwdActivity p = pwdScreen(shadowOf(r).getNextStartedActivity(), "4321", "");
			StandIn.await(() -> shadowOf(p).peekNextStartedActivity() != null);
			assertEquals(LoginProfileView.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
			assertEquals("Alice", ECTKTableDBbase.ShareInstance().select_tbFriendsInfo("", "alice").get(0).nickNm);
		} finally {
			StandIn.server().store().user("carol").backup = null;
		}
	}

	@Test
	public void refusesShortMismatchedOrWrongPasswords() {
		LoginControl.ShareInstance().setUserId("alice");
		pwdScreen(new Intent().putExtra("pwdMode", "backup"), "123", "123");
		assertEquals("비밀번호 입력이 잘못 되었습니다.", ShadowToast.getTextOfLatestToast());
		pwdScreen(new Intent().putExtra("pwdMode", "backup"), "1234", "1235");
		assertEquals("비밀번호가 일치 하지 않습니다.\n다시 확인 해주세요.", ShadowToast.getTextOfLatestToast());
		RestoreAndBacupPwdActivity p = pwdScreen(new Intent().putExtra("pwdMode", "restore"), "1234", "");
		StandIn.await(() -> "비밀번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(p).peekNextStartedActivity() == null);
	}
}
