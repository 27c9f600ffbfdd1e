/*
 * Checks the third-party login flow, from the dialog click to the stored account, and checks that
 * logout clears it, against the logins the backend recorded. The login test finds the backend
 * record by the QQ token that ShareSDK holds, and that record supplies the token and id the app
 * should have kept. A second test round-trips AccountInfo through a Parcel.
 */
package com.lenovo.vcs.magicshow.logic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.MoreActivity;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.model.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginLogicTest {
	/**
	 * Copy-on-write, so the callback may append from another thread while the poll reads the list.
	 */
	private final List<Integer> responses = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void qqLoginGetsBackendAccountThatLogoutClears() {
		Activity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		LoginLogic.getInstance().authorizeDlg(activity, new ThirdLoginCallback() {
			@Override
			public void onLoginClicked(int platform) {
			}

			@Override
			public void onLoginResponse(int response) {
				responses.add(response);
			}
		});
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The dialog that authorizeDlg just showed is the latest one, and clicking its QQ button
		// starts the login.
		dlg.findViewById(R.id.qq_login).performClick();
		Poll.waitFor("login answer", new Callable<Boolean>() {
			public Boolean call() {
				return responses.contains(ThirdLoginCallback.LOGIN_ONSUCCESS);
			}
		});
		// The first callback must be the press notice, before any success.
		assertEquals(ThirdLoginCallback.LOGIN_ONPRESS, (int) responses.get(0));

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// The backend record whose thirdToken equals QQ's token holds the issued token and user
		// id, which are checked below against the logic and the preferences.
		Map<String, Object> login = loginOf(qq.getDb().getToken());
		assertEquals("4", login.get("tokenOrigin"));
		LoginLogic logic = LoginLogic.getInstance();
		assertEquals(7, logic.getUserSource());
		assertEquals(login.get("token"), logic.getYouyueToken());
		assertEquals(login.get("userId"), logic.getYouyueId());
		assertEquals(qq.getDb().getUserName(), logic.getAccount().getName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(login.get("token"), prefs.getString(LoginLogic.PREFS_YOUYUE_TOKEN, null));
		assertEquals(qq.getDb().getUserId(), prefs.getString(LoginLogic.PREFS_THIRD_UID, null));

		logic.logout();
		// Logout must also drop the platform's stored authorisation in ShareSDK.
		assertFalse(qq.isValid());
		assertNull(logic.getAccount().getYouyueToken());
		assertNull(prefs.getString(LoginLogic.PREFS_YOUYUE_TOKEN, null));
		// The default 0 differs from -1, so this proves that logout wrote the value rather than
		// removing it.
		assertEquals(-1, prefs.getInt(LoginLogic.PREFS_USER_SOURCE, 0));
	}

	@Test
	public void accountReadBackFromAParcelKeepsItsTokens() {
		AccountInfo account = new AccountInfo();
		account.setThirdToken("third-token");
		account.setUserSource(7);
		account.setName("name");
		account.setYouyueToken("youyue-token");
		account.setYouyueId("youyue-id");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(account, 0);
		// Rewinds, so reading starts at the written parcelable instead of at the end.
		parcel.setDataPosition(0);
		AccountInfo copy = parcel.readParcelable(AccountInfo.class.getClassLoader());
		parcel.recycle();
		assertEquals("third-token", copy.getThirdToken());
		assertEquals(7, copy.getUserSource());
		assertEquals("name", copy.getName());
		assertEquals("youyue-token", copy.getYouyueToken());
		assertEquals("youyue-id", copy.getYouyueId());
	}

	private static Map<String, Object> loginOf(String thirdToken) {
		for (Map<String, Object> login : BackendStub.logins()) {
			if (thirdToken.equals(login.get("thirdToken"))) {
				return login;
			}
		}
		// An assertion on null always fails, so a missing login ends the test with this message
		// and the return is never reached.
		assertNotNull("backend got no login for " + thirdToken, null);
		return null;
	}
}
