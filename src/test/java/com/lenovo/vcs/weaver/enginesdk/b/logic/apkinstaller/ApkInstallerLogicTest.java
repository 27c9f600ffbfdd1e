/*
 * Tests of the APK installer logic, driven through WeaverAPI requests. Starting the installer
 * downloads the packages into vcs-installer on external storage. The test then asks for
 * availability, starts an install and triggers the update offer dialog. Requests go through run,
 * which dispatches on WeaverService and waits for the same request object to come back from the
 * FinishedRequests listener. The second test changes the server's latest version for branch "16"
 * and restores it in finally, so later tests see the data-file value again.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.WindowManager;

import com.lenovo.vcs.apk.installer.ApkInstallManager;
import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.FinishedRequests;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverAPI;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerLogicTest {
	/**
	 * Package name passed to isApkAvailable, startInstall and triggerNotify. Its files here are
	 * named randomcall-<version>.apk.
	 */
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
		// The files are checked by polling rather than right after run returns, because the
		// download may finish after the request was handled.
		Poll.waitFor("both packages downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return new File(dir, "randomcall-1.2.0.apk").isFile() && new File(dir, "videotalk-2.3.1.apk").isFile();
			}
		});

		// 200 for the package whose file was downloaded, and -999 for a package name the installer
		// has no file for.
		assertEquals(200, run(WeaverAPI.isApkAvailable(done, PAPA)).getResponseCode());
		assertEquals(-999, run(WeaverAPI.isApkAvailable(done, "com.example.none")).getResponseCode());

		Application app = RuntimeEnvironment.getApplication();
		run(WeaverAPI.startInstall(done, PAPA));
		// startInstall launches an ACTION_VIEW activity whose data path is the downloaded file.
		// The shadow application records it for getNextStartedActivity.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(new File(dir, "randomcall-1.2.0.apk").getPath(), install.getData().getPath());

		run(WeaverAPI.triggerNotify(done, PAPA, true, false, null, null, null, 0));
		// The offer dialog is shown through the main looper, so it exists only after idling.
		ShadowLooper.idleMainLooper();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(offer).getMessage().toString();
		// The message must carry both the version 1.2.0 and the description text.
		assertTrue(message, message.contains("1.2.0") && message.contains("Meet someone new by video."));

		// without a notify period the offer is shown all the same
		WeaverRequest noPeriod = new WeaverRequest(StringUtility.generateUri("weaver", "apkinstaller", "/apkUpdateNotifyCmd"), done);
		noPeriod.addParameter("packageName", PAPA);
		noPeriod.addParameter("notifyAsUpdated", "notifyAsUpdated");
		// Built by hand with only packageName and notifyAsUpdated, leaving out the notify period
		// that triggerNotify sends.
		run(noPeriod);
		ShadowLooper.idleMainLooper();
		// A new dialog must have been shown, not the first one again.
		assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());

		// a dialog the system refuses to show falls back to a notification without blocking the main thread
		AlertDialog refused = new AlertDialog(app) {
			@Override
			public void show() {
				throw new WindowManager.BadTokenException("permission denied for this window type");
			}
		};
		run(WeaverAPI.triggerNotify(done, PAPA, true, false, refused, null, null, 0));
		// A wall-clock check: idling the looper must finish within 10 seconds despite the failing
		// dialog.
		long start = System.currentTimeMillis();
		ShadowLooper.idleMainLooper();
		assertTrue("main thread blocked", System.currentTimeMillis() - start < 10000);

		// in service mode the answer comes from the installer the service shares
		ApkInstallManager.initialize(app, true);
		// After initialize(app, true), the static isAvailable must still find the downloaded
		// package.
		assertTrue("available in service mode", ApkInstallManager.isAvailable(app, PAPA));
	}

	@Test
	public void versionPartsCompareAsNumbers() throws Exception {
		// installed 1.9.0, on the sdcard the newer 1.10.0, on the server 1.11.0
		BackendStub.setLatestVersion("16", "1.11.0");
		try {
			// Registers version 1.9.0 as installed in the shadow package manager.
			PackageInfo installed = new PackageInfo();
			installed.packageName = PAPA;
			installed.versionName = "1.9.0";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
			final File dir = new File(Environment.getExternalStorageDirectory(), "vcs-installer");
			File newer = new File(dir, "randomcall-1.10.0.apk");
			dir.mkdirs();
			// The bytes are fetched from the download URL, so the file on the sdcard is a full
			// package.
			Files.write(newer.toPath(), TestHost.fetch("http://download.appserver.example/apk/randomcall-1.10.0.apk"));
			run(WeaverAPI.startApkInstaller(done));
			Poll.waitFor("both packages downloaded", new Callable<Boolean>() {
				public Boolean call() {
					return new File(dir, "randomcall-1.11.0.apk").isFile() && new File(dir, "videotalk-2.3.1.apk").isFile();
				}
			});

			// Compared as text, "1.10.0" sorts before "1.9.0" and would look older than the
			// installed version. Here the file must still exist, and 1.11.0 must still have been
			// downloaded.
			assertTrue("newer file kept", newer.isFile());
			assertEquals(200, run(WeaverAPI.isApkAvailable(done, PAPA)).getResponseCode());
		} finally {
			BackendStub.setLatestVersion("16", "1.2.0"); // as in the stand-in's data file
		}
	}

	/** Dispatches a request as the app does and waits until it was handled. */
	private WeaverRequest run(WeaverRequest req) throws InterruptedException {
		WeaverService.getInstance().dispatchRequest(req);
		WeaverRequest handled = done.poll(15);
		// An identity check, so the listener must return the dispatched object itself.
		assertTrue("request handled", handled == req);
		return req;
	}
}
