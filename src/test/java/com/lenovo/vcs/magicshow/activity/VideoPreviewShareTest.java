/*
 * Runs the preview screen's share flow from end to end against a backend stub and the sharing
 * library's QQ platform. It covers the network checks, login, generating a video into the cache
 * directory, uploading it with the first-frame picture, and posting the play URL the backend
 * returns. previewOfRecordedClip writes a 30-frame clip and keeps the picture file named by the
 * intent, which the tests later compare or delete. Dialogs and the progress ring appear as
 * main-looper work, so the helpers poll. untilDialogWith waits for the latest showing dialog that
 * holds a given view, and stepUntil runs one looper task at a time so each ring percentage can be
 * sampled.
 */
package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.GenerateVideoFileUtil;
import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewShareTest {
	private static final int CLIP_FRAMES = 30;

	private Context app;
	/**
	 * Set by previewOfRecordedClip, so every test must call that method before touching this
	 * field.
	 */
	private File picture;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void notLoggedInShareLogsInGeneratesUploadsAndSharesTheReturnedUrls() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, true);
		// The cache directory is emptied so that the single generated file found afterwards
		// belongs to this share.
		GenerateVideoFileUtil.deleteFilesByDirectory(new File(GenerateVideoFileUtil.getCacheFilePath())); // no earlier video
		final VideoPreviewActivity preview = previewOfRecordedClip();

		preview.findViewById(R.id.title_right).performClick();
		pick(R.id.share_btn_qzone);
		pick(R.id.qq_login); // not logged in: the login dialog follows the choice of platform

		// the ring, step by step as the screen shows it, until the platform has shared
		final View cover = preview.findViewById(R.id.layout_cover);
		final View ring = preview.findViewById(R.id.control_progress);
		// Holds only changes of the ring's text, in order; for example the readings 10%, 10%, 40%
		// are kept as [10%, 40%].
		final List<String> shown = new ArrayList<String>();
		final String shared = app.getString(R.string.share_success);
		stepUntil("the share", new Callable<Boolean>() {
			public Boolean call() {
				// The text is read only while the cover shows; null means the ring is hidden,
				// which also marks it as closed again.
				String text = cover.getVisibility() == View.VISIBLE ? textOf(ring) : null;
				if (text != null && (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1)))) {
					shown.add(text);
				}
				// done once the platform has shared and the ring has closed again
				return ShadowToast.showedToast(shared) && !shown.isEmpty() && text == null;
			}
		});
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_success)));
		// The ring must have passed through at least two distinct values and ended at 100%.
		assertTrue(shown.toString(), shown.size() >= 2 && "100%".equals(shown.get(shown.size() - 1)));

		// The platform's token ties the chain together: it leads to the backend's login record,
		// whose token in turn leads to the upload record.
		String thirdToken = ShareSDK.getPlatform(QQ.NAME).getDb().getToken();
		Map<String, Object> login3rd = only(BackendStub.logins(), "thirdToken", thirdToken);
		Map<String, Object> upload = only(BackendStub.uploads(), "token", login3rd.get("token"));
		File[] generated = new File(GenerateVideoFileUtil.getCacheFilePath()).listFiles();
		assertEquals(1, generated.length);
		// The generated video keeps all 30 frames of the recorded clip.
		assertEquals(CLIP_FRAMES, Sivf.read(generated[0]).frames.size());
		// The bytes served at the upload's URLs must equal the generated video and the picture
		// file.
		assertArrayEquals(Files.readAllBytes(generated[0].toPath()), TestHost.fetch((String) upload.get("videoUrl")));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), TestHost.fetch((String) upload.get("picUrl")));

		List<Map<String, Object>> posts = ShareSDK.getPlatform(QQ.NAME).shares();
		assertEquals(1, posts.size());
		// The post links to the play URL with the qzone resource suffix, and it carries the local
		// picture.
		assertEquals(upload.get("playUrl") + "?Resource=qzone", posts.get(0).get("titleUrl"));
		assertEquals(picture.getPath(), posts.get(0).get("imagePath"));
	}

	@Test
	public void weakNetworkAsksFirstAndOfflineSaysSoWithoutUploading() throws Exception {
		VideoPreviewActivity preview = previewOfRecordedClip();
		View share = preview.findViewById(R.id.title_right);
		// Counted first, so the offline step can show that no upload was added.
		int uploadsBefore = BackendStub.uploads().size();

		// A connected mobile network counts as weak: sharing first shows a warning with continue
		// and cancel.
		network(ConnectivityManager.TYPE_MOBILE, true);
		share.performClick();
		Dialog weak = untilDialogWith(R.id.btn_continue);
		weak.findViewById(R.id.btn_cancel).performClick();
		ScreenTestSupport.until("the warning to close", () -> !weak.isShowing());
		// After cancel, no dialog of any kind is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		share.performClick();
		Dialog again = untilDialogWith(R.id.btn_continue);
		again.findViewById(R.id.btn_continue).performClick();
		Dialog platforms = untilDialogWith(R.id.share_btn_qzone);
		platforms.findViewById(R.id.close_dlg).performClick();
		ScreenTestSupport.until("the share dialog to close", () -> !platforms.isShowing());

		// A disconnected network gives a toast only: no dialog opens and no upload goes out.
		network(ConnectivityManager.TYPE_WIFI, false);
		share.performClick();
		ScreenTestSupport.untilToast(app.getString(R.string.network_disconnected));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(uploadsBefore, BackendStub.uploads().size());
	}

	@Test
	public void failedUploadSaysSoAndGivesTheScreenBack() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, true);
		VideoPreviewActivity preview = previewOfRecordedClip();
		picture.delete(); // the record screen could not write the picture: the upload cannot go out
		View share = preview.findViewById(R.id.title_right);

		share.performClick();
		pick(R.id.share_btn_qzone);
		pick(R.id.qq_login);
		ScreenTestSupport.untilToast(app.getString(R.string.upload_failed));
		ScreenTestSupport.until("the ring to close",
				() -> preview.findViewById(R.id.layout_cover).getVisibility() != View.VISIBLE);
		// After the failure the share button is enabled again, and nothing was posted.
		assertTrue(share.isEnabled());
		assertTrue(ShareSDK.getPlatform(QQ.NAME).shares().isEmpty());
		// The upload's progress thread, named uploadvideo, must end instead of lingering after the
		// failure.
		ScreenTestSupport.until("the upload's progress thread to end", () -> Thread.getAllStackTraces().keySet()
				.stream().noneMatch(t -> "uploadvideo".equals(t.getName())));
	}

	/** The preview as the record screen opens it: a 3 s clip and its first-frame picture. */
	private VideoPreviewActivity previewOfRecordedClip() throws Exception {
		// 30 frames at 10 per second make a 3 s clip of 64x48 with a first luma of 10.
		File clip = Sivf.writeClip(new File(Environment.getExternalStorageDirectory(), "magicshow/videos/00001234.vm"),
				64, 48, 10, CLIP_FRAMES, 10);
		Intent intent = PreviewTestSupport.previewIntent(app, clip, CLIP_FRAMES, 10);
		// The picture path comes from the intent's videoFramepath extra, the same file the upload
		// sends as picUrl.
		picture = new File(intent.getStringExtra("videoFramepath"));
		// setup() carries the activity from create through to visible.
		return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
	}

	/** Taps that button of the dialog that shows it, once it shows. */
	private static void pick(int button) {
		untilDialogWith(button).findViewById(button).performClick();
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the detailed state and the state follow connected; type is TYPE_WIFI or
		// TYPE_MOBILE.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The percentage the ring draws in its middle. */
	private static String textOf(View ring) {
		final String[] text = new String[1];
		// The canvas keeps only the last string drawn; if nothing is drawn the result stays null.
		ring.draw(new Canvas() {
			@Override
			public void drawText(String s, float x, float y, Paint paint) {
				text[0] = s;
			}
		});
		return text[0];
	}

	/** The one record of the backend's list whose key has that value. */
	private static Map<String, Object> only(List<Map<String, Object>> records, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records) {
			// A null value never matches, so a missing token fails the count below instead of
			// matching empty fields.
			if (value != null && value.equals(r.get(key))) {
				found.add(r);
			}
		}
		// Both zero matches and several matches fail, and the message names the key and value.
		assertEquals(key + " " + value, 1, found.size());
		return found.get(0);
	}

	/** Waits for a showing dialog holding that view. */
	private static Dialog untilDialogWith(final int id) {
		ScreenTestSupport.until("a dialog with " + id, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		});
		// Returns the latest dialog, the one the condition just accepted.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Runs the main looper one message at a time (the clock moves on to each message's time), so
	 * every state the screen passes through can be looked at; at most 15 s.
	 */
	private static void stepUntil(String what, Callable<Boolean> done) throws Exception {
		// The deadline is wall-clock time, because each runOneTask moves the looper's clock on.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// A zero time means nothing is queued; the short sleep lets background threads post
			// their next message.
			if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}
}
