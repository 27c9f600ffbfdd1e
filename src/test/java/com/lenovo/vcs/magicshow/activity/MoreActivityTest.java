/*
 * Tests for the More screen. The first logs in through the dialog's QQ button and waits until the
 * logout button shows. It checks the user name, that the backend received the QQ token as
 * thirdToken, and that the avatar replaced the default logo. It then checks that cancel in the
 * logout dialog keeps the account and that OK brings back the logged-out state. The second checks
 * that the new-version dot follows the version saved through CheckVersionHelper.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.CheckVersionHelper;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void loginThroughDialogShowsUserAndLogoutAfterConfirmShowsLoggedOut() {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final View login = more.findViewById(R.id.more_btn_login);
		final View logout = more.findViewById(R.id.more_btn_logout);
		final TextView name = (TextView) more.findViewById(R.id.more_tv_user_name);
		final ImageView pic = (ImageView) more.findViewById(R.id.more_iv_user);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
		// Logged out at start: login shown, logout gone and the name empty.
		assertEquals("", name.getText().toString());

		login.performClick();
		Dialog loginDialog = ShadowDialog.getLatestDialog();
		loginDialog.findViewById(R.id.qq_login).performClick();
		ScreenTestSupport.until("logged in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return logout.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, login.getVisibility());
		assertTrue(name.getText().toString(), name.getText().toString().startsWith("QQ user "));
		// The token ShareSDK's QQ platform stored is compared with each login BackendStub
		// recorded; the |= keeps true once any login matches.
		String qqToken = ShareSDK.getPlatform(QQ.NAME).getDb().getToken();
		boolean sent = false;
		for (Map<String, Object> l : BackendStub.logins()) {
			sent |= qqToken.equals(l.get("thirdToken"));
		}
		assertTrue("backend got the QQ token", sent);
		ScreenTestSupport.until("avatar loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The avatar counts as loaded once the drawable no longer comes from the default
				// logo resource.
				return shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.more_user_default_logo;
			}
		});

		logout.performClick();
		// Cancel in the confirm dialog must leave the logout button and the account token in
		// place.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertNotNull("cancel keeps the account", LoginLogic.getInstance().getAccount().getYouyueToken());

		logout.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		confirm.dismiss();
		// After OK the logged-out state is already in place, with no waiting.
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals("", name.getText().toString());
		assertEquals(R.drawable.more_user_default_logo, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newVersionDotFollowsCheckVersionHelper() {
		MoreActivity noUpdate = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// With nothing saved through CheckVersionHelper the dot stays gone.
		assertEquals(View.GONE, noUpdate.findViewById(R.id.more_iv_new_version).getVisibility());

		// Saving the current version as the old one makes a screen built afterwards show the dot;
		// the screen reads the saved version only when it is created.
		CheckVersionHelper.saveOldVersion(noUpdate, CommonUtils.getCurrVersion());
		MoreActivity update = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, update.findViewById(R.id.more_iv_new_version).getVisibility());
	}
}
