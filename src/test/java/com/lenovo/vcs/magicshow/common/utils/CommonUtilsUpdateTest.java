/*
 * Runs the app-update path: CommonUtils.checkUpdate asks the backend for the latest version, and
 * CommonUtils.doUpdate turns the answer into a result code. For a newer version it also starts
 * UpdateApkActivity from a MoreAboutActivity. The newer-version test then clicks OK in that
 * dialog, checks the DownloadManager request CommonUtils made, and fetches the file itself. It
 * then sends DownloadCompleteReceiver completion broadcasts and expects an install intent only for
 * the matching id. BackendStub's latest version is shared state, set per test and restored
 * afterwards.
 */
package com.lenovo.vcs.magicshow.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.MoreAboutActivity;
import com.lenovo.vcs.magicshow.activity.UpdateApkActivity;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.receiver.DownloadCompleteReceiver;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsUpdateTest {
	private Activity activity;
	/**
	 * -1 means no answer yet; checkAndUpdate polls until doUpdate's return value replaces it.
	 */
	private final AtomicInteger result = new AtomicInteger(-1);

	@Before
	public void setUp() {
		TestHost.setUp();
		activity = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		// Drops any activity the screen started during setup, so nextStarted sees only what the
		// update check starts.
		shadowOf(activity).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, because BackendStub keeps the value for every later test.
		BackendStub.setLatestVersion("15", "1.0.0"); // as in the stand-in's data file
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		BackendStub.setLatestVersion("15", "1.1.0");
		checkAndUpdate();
		// As the two tests pin it, doUpdate returns 0 when it offers a newer version and 1 when
		// the installed one is the latest.
		assertEquals(0, result.get());
		Intent offer = nextStarted();
		assertEquals(UpdateApkActivity.class.getName(), offer.getComponent().getClassName());

		UpdateApkActivity dialog = Robolectric.buildActivity(UpdateApkActivity.class, offer).setup().get();
		assertEquals("Faster video generation and new background music.",
				((TextView) dialog.findViewById(R.id.select_dialog_title)).getText().toString());
		// Clicking OK finishes the dialog and enqueues the download whose id CommonUtils keeps in
		// downloadId.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		DownloadManager dm = (DownloadManager) dialog.getSystemService(Activity.DOWNLOAD_SERVICE);
		DownloadManager.Request req = shadowOf(dm).getRequest(CommonUtils.downloadId);
		assertEquals("http://download.appserver.example/apk/videoshow-1.1.0.apk", shadowOf(req).getUri().toString());
		File apk = new File(shadowOf(req).getDestination().getPath());
		// The destination must be downloadPath, the file the receiver later hands to the
		// installer.
		assertEquals(new File(CommonUtils.downloadPath), apk);

		// the download manager's part: fetch the file and announce it; another id is not ours
		copy(new URL(shadowOf(req).getUri().toString()).openStream(), apk);
		Application app = RuntimeEnvironment.getApplication();
		// An id one away from ours must start nothing: the receiver ignores downloads it did not
		// enqueue.
		new DownloadCompleteReceiver().onReceive(app, complete(CommonUtils.downloadId + 1));
		assertNull(shadowOf(app).getNextStartedActivity());
		new DownloadCompleteReceiver().onReceive(app, complete(CommonUtils.downloadId));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at the file just downloaded.
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		checkAndUpdate();
		assertEquals(1, result.get());
		// When the versions match, no offer screen is started.
		assertNull(nextStarted());
	}

	private void checkAndUpdate() {
		CommonUtils.checkUpdate(new WeaverRequestListener() {
			@Override
			public void onRequestFinished(WeaverRequest req) {
				// Runs on whichever thread finishes the request; storing the return value lets the
				// test thread's poll see it.
				result.set(CommonUtils.doUpdate(activity, req, true));
			}
		});
		Poll.waitFor("update check", new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != -1;
			}
		});
	}

	private Intent nextStarted() {
		// Runs pending main-looper work first, so anything posted to the main thread has started
		// its activity before the check.
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent complete(long id) {
		return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
	}

	private static void copy(InputStream in, File to) throws Exception {
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at end of stream, and with a 4096-byte buffer it never returns 0, so the
		// loop ends only at the end.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
