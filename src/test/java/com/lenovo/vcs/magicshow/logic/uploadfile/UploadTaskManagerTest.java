/*
 * Runs UploadTaskManager uploads against the backend and checks what comes back. Each task reports
 * through a Listener, whose fields the worker thread writes and the test thread reads after await.
 * The first test uploads a video and a picture, fetches both back byte for byte, then shares them
 * with changeURL. The second test relies on the pool running one task at a time to know that a
 * failed upload has ended.
 */
package com.lenovo.vcs.magicshow.logic.uploadfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.vcs.magicshow.activity.VideoPreviewActivity;
import com.lenovo.vcs.magicshow.activity.WebViewActivity;
import com.lenovo.vcs.magicshow.host.Poll;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.model.ShareItem;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/** What one task reported: finish codes with their data, and the last progress. */
	static class Listener implements ITaskListener {
		/**
		 * Copy-on-write and volatile fields, because callbacks come from the upload thread while
		 * the test polls.
		 */
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		volatile byte[] data;
		volatile long total;
		volatile long progress;

		@Override
		public void OnTaskFinished(int statusCode, byte[] data) {
			// data is set before the code is added, so once await sees a code, the matching data
			// is visible.
			this.data = data;
			codes.add(statusCode);
		}

		@Override
		public void onProgressChanged(long totalLength, long progress) {
			total = totalLength;
			this.progress = progress;
		}

		void await() {
			Poll.waitFor("upload task", new Callable<Boolean>() {
				public Boolean call() {
					// Waits only for the first finish; any later codes would still land in codes.
					return !codes.isEmpty();
				}
			});
		}
	}

	@Test
	public void uploadedVideoAndPictureAreServedBackAndChangeUrlSharesThem() throws Exception {
		byte[] video = bytes(5000);
		byte[] picture = bytes(1500);
		List<FileInfo> infos = Arrays.asList(file(video, FileInfo.VIDEO_NAME), file(picture, FileInfo.IMAGE_NAME));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "t-upload");
		params.put("text", "my clip");
		Listener upload = new Listener();
		UploadTaskManager.getInstance().uploadFile(VideoPreviewActivity.UPLOAD_INTERFACE, infos, params, upload, true);
		upload.await();

		// Exactly one finish, with HTTP 200.
		assertEquals(Arrays.asList(200), upload.codes);
		// The total is the sum of both files, 5000 + 1500 = 6500, and progress reaches it.
		assertEquals(6500, upload.total);
		assertEquals(6500, upload.progress);
		ShareItem item = WeaverBaseAPI.bytesToJsonObject(upload.data, ShareItem.class);
		assertEquals("0", item.getError_code());
		assertArrayEquals(video, TestHost.fetch(item.getVideoUrl()));
		assertArrayEquals(picture, TestHost.fetch(item.getPicUrl()));

		// Reuses params, so the token and text are sent along with the uploaded URLs.
		params.put("picUrl", item.getPicUrl());
		params.put("videoUrl", item.getVideoUrl());
		Listener change = new Listener();
		UploadTaskManager.getInstance().changeURL(WebViewActivity.CHANGEURL_INTERFACE, params, change);
		change.await();
		assertEquals(Arrays.asList(200), change.codes);
		ShareItem shared = WeaverBaseAPI.bytesToJsonObject(change.data, ShareItem.class);
		assertEquals("0", shared.getError_code());
		assertEquals(item.getVideoUrl(), shared.getVideoUrl());
		assertEquals(item.getPicUrl(), shared.getPicUrl());
		assertTrue(shared.getPlayUrl(), TestHost.fetch(shared.getPlayUrl()).length > 0);
	}

	@Test
	public void missingPictureEndsTheUploadOnceAsFileNotFound() throws Exception {
		FileInfo noPicture = new FileInfo();
		noPicture.setType(FileInfo.IMAGE_NAME); // no path: the thumbnail could not be made
		Listener failed = new Listener();
		UploadTaskManager.getInstance().uploadFile(VideoPreviewActivity.UPLOAD_INTERFACE,
				Arrays.asList(file(bytes(100), FileInfo.VIDEO_NAME), noPicture), new HashMap<String, String>(), failed, true);
		// the pool runs one task at a time: once the next upload ends, the failed one is over
		Listener next = new Listener();
		UploadTaskManager.getInstance().uploadFile(VideoPreviewActivity.UPLOAD_INTERFACE,
				Arrays.asList(file(bytes(100), FileInfo.VIDEO_NAME)), new HashMap<String, String>(), next, true);
		next.await();
		// A list holding one code means the failure was reported once and nothing else followed.
		assertEquals(Arrays.asList(HttpPostFile.FILE_NOT_FOUND_ERROR), failed.codes);
	}

	/**
	 * Each call gets a new file in the rule's folder, which is removed after the test.
	 */
	private FileInfo file(byte[] content, String type) throws IOException {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		FileInfo info = new FileInfo();
		info.setLocalPath(f.getPath());
		info.setType(type);
		return info;
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeded by length, so the content is repeatable and the 5000-byte and 1500-byte files
		// differ.
		new Random(n).nextBytes(b);
		return b;
	}
}
