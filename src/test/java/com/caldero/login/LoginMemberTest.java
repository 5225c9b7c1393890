package com.caldero.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.util.Preferences;
import com.caldero.encryption.AES256Cipher;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.profile.LoginProfileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginMemberTest {
	static {
		StandIn.server();
	}

	@Before
	public void newProcess() {
		StandIn.newProcess();
	}

	private static LoginMember login(String id, String pwd) {
		LoginMember m = Robolectric.buildActivity(LoginMember.class).setup().get();
		((EditText) m.findViewById(R.id.editId)).setText(id);
		((EditText) m.findViewById(R.id.editPwd)).setText(pwd);
		m.findViewById(R.id.loginBtn).performClick();
		return m;
	}

	/** The reaction to a refused login: the alert's message, or the web page opened. */
	private static String refusal(String id, String pwd) {
		LoginMember m = login(id, pwd);
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				|| shadowOf(m).peekNextStartedActivity() != null);
		Intent web = shadowOf(m).getNextStartedActivity();
		String r = web != null ? web.getAction() + " " + web.getDataString() : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
		return r;
	}

	@Test
	public void logsInSavesTheLoginAndOpensProfileSetup() throws Exception {
		LoginMember m = login("alice", "alice1234");
		StandIn.await(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(LoginProfileView.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals("alice", Preferences.INSTANCE.getAppPreferencesString("userId"));
		assertTrue(Preferences.INSTANCE.getAppPreferencesBoolean("isAutoLogin"));
		String pk = StandIn.server().store().user("alice").loginPk;
		assertEquals("alice1234", new AES256Cipher().decrypt(Preferences.INSTANCE.getAppPreferencesString("d872feO"), pk));
		assertNull(ECTKApplication.INSTANCE.getPk());
		ECTKTableDBbase.ShareInstance();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(ECTKTableDBbase.DB_NAME).getPath(), null, 0);
				Cursor c = db.rawQuery("SELECT isLogin, memo FROM tbLoginHis", null)) {
			assertTrue(c.moveToLast());
			assertEquals(1, c.getInt(0));
			assertEquals("User login", c.getString(1));
		}
	}

	@Test
	public void refusalsShowTheirAlertOrMemberPage() {
		String domain = ECTKApplication.INSTANCE.getAppDomain();
		assertEquals("아이디 또는 비밀번호가 맞지 않습니다.", refusal("alice", "wrong"));
		assertEquals("탈퇴한 회원입니다.", refusal("withdrawn1", "pass1234"));
		assertEquals(Intent.ACTION_VIEW + " " + domain + "/M/HSPMember/HSPMember.aspx?ref=app&SiteType=EarthCitizenPassPort&frameNm=ifHspMember"
				+ "&func=GoLocation&flag=ValidateMamber&UserId=identity1", refusal("identity1", "pass1234"));
		assertEquals(Intent.ACTION_VIEW + " " + domain + "/M/HSPMember/MemAgreementView.aspx?ref=app&userId=terms1", refusal("terms1", "pass1234"));
		assertEquals(Intent.ACTION_VIEW + " " + domain + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember"
				+ "&func=GoLocation&flag=Dormancy&ref=App&host=Dormancy&DormancyId=dormant1", refusal("dormant1", "pass1234"));
		assertTrue(Preferences.INSTANCE.getAppPreferencesString("d872feO").isEmpty());
	}

	@Test
	public void findIdFindPasswordAndJoinOpenMemberPages() {
		LoginMember m = Robolectric.buildActivity(LoginMember.class).setup().get();
		String page = ECTKApplication.INSTANCE.getAppDomain() + "/M/hspMember/hspmember.aspx?SiteType=EarthCitizenPassPort&frameNm=ifHspMember&func=GoLocation&flag=";
		String param = "&host=Login&param=%3Fgbn%3DNormal";
		m.findViewById(R.id.search_Id_btn).performClick();
		assertEquals(page + "findID&ref=App" + param, shadowOf(m).getNextStartedActivity().getDataString());
		m.findViewById(R.id.search_Pwd_btn).performClick();
		assertEquals(page + "findPWD&ref=App" + param, shadowOf(m).getNextStartedActivity().getDataString());
		m.findViewById(R.id.member_join_btn).performClick();
		Intent join = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		assertEquals(ECTKApplication.INSTANCE.getAppDomain() + "/M/HSPMember/HSPMember.aspx?ref=app" + param, join.getDataString());
	}

	/** With the server out of reach, the login does not hang: it asks whether to try again. */
	@Test
	public void anUnreachableServerOffersARetry() {
		String server = System.getProperty("caldero.server");
		System.setProperty("caldero.server", "http://127.0.0.1:1");
		try {
			assertTrue(refusal("alice", "alice1234").startsWith("오류가 발생하였습니다.\nError Message : beginLogin error"));
		} finally {
			System.setProperty("caldero.server", server);
		}
	}
}
