package com.caldero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.caldero.comm.util.Preferences;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.JJanController;
import com.caldero.library.KangChunControl;
import com.caldero.library.LoginControl;
import com.caldero.stubserver.Store;
import com.rentalor.opentalkon.OTOApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;


/** The content-area tests' start: a member signed in as the app leaves it after login and token registration. */
public final class Member {
	private Member() {
	}

	/** As LoginMember (typed sign-in, keep signed in) and TabMainActivity.setOTOsetting leave the app, without their screens. */
	public static Store.User login(String userId) {
		try { // the app's singletons outlive each test's application under Robolectric
			for (String[] f : new String[][] {{"com.caldero.library.ECTKTableDBbase", "instance"}, {"com.caldero.library.LoginControl", "userId"},
					{"com.caldero.library.JJanController", "jControl"}}) {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		Store.User u = StandIn.server().store().user(userId);
		StandIn.server().store().register(u, "robolectric");
		LoginControl lc = LoginControl.ShareInstance();
		lc.setSaveUserId(u.userId);
		lc.setUserId(u.userId);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("isAutoLogin", true);
		ECTKTableDBbase.ShareInstance().userInsert(u.otoId, u.nickNm, u.thumb, u.introDesc, u.userId);
		OTOApp.Companion.getInstance().getGetPref().getToken().setValue(u.token);
		OTOApp.Companion.getInstance().getGetPref().getUser_id().setValue(u.otoId);
		OTOApp.Companion.getInstance().getGetPref().getAppCode().setValue(1);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoToken", u.token);
		Preferences.INSTANCE.setAppPreferencesPrimiteve("otoUserId", u.otoId);
		lc.setUserThumbUrl(u.thumb);
		lc.setNickNm(u.nickNm);
		lc.setIntroDesc(u.introDesc);
		lc.setAdminRoomId(u.adminRoomId);
		lc.setIsPCUser(u.isPCUser);
		lc.setSelfRoomId(u.selfRoomId);
		KangChunControl.setKangChunUser(u.isDongSchoolUser);
		JJanController.isJJanUser = false;
		OTOApp.Companion.getInstance().setupSateliteHost(); // the first test's application starts before the setting is made
		return u;
	}
}
