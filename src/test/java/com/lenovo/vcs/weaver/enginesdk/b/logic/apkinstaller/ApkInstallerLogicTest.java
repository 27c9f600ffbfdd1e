package com.lenovo.vcs.weaver.enginesdk.b.logic.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.FinishedRequests;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverAPI;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerLogicTest {
	private static final String PAPA = "com.lenovo.videotalk.phone.randomcall";
	private final FinishedRequests done = new FinishedRequests();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void installerDownloadsThePackagesAndOffersThem() throws Exception {
		final File dir = new File(Environment.getExternalStorageDirectory(), "vcs-installer");
		run(WeaverAPI.startApkInstaller(done));
		Poll.waitFor("both packages downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return new File(dir, "randomcall-1.2.0.apk").isFile() && new File(dir, "videotalk-2.3.1.apk").isFile();
			}
		});

		assertEquals(200, run(WeaverAPI.isApkAvailable(done, PAPA)).getResponseCode());
		assertEquals(-999, run(WeaverAPI.isApkAvailable(done, "com.example.none")).getResponseCode());

		Application app = RuntimeEnvironment.getApplication();
		run(WeaverAPI.startInstall(done, PAPA));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(new File(dir, "randomcall-1.2.0.apk").getPath(), install.getData().getPath());

		run(WeaverAPI.trigerNotify(done, PAPA, true, false, null, null, null, 0));
		ShadowLooper.idleMainLooper();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(offer).getMessage().toString();
		assertTrue(message, message.contains("1.2.0") && message.contains("Meet someone new by video."));
	}

	/** Dispatches a request as the app does and waits until it was handled. */
	private WeaverRequest run(WeaverRequest req) throws InterruptedException {
		WeaverService.getInstance().dispatchRequest(req);
		WeaverRequest handled = done.poll(15);
		assertTrue("request handled", handled == req);
		return req;
	}
}
