/*
 * Checks RotatePlay's banner list from fetch to delivery: the list is fetched from the server, its
 * rows and version are stored through DBUtil4MagicShow, and its picture URLs are handed to a
 * FileLoadCallback. The callback sorts each delivery into one of two queues by the name of the
 * thread making it, which lets a test tell a server-driven delivery from one read out of the
 * database. instanceLock and instanceUnlock serve both as the reader lock under test and as a
 * barrier that waits out the loader thread. The file also checks a RotateFiles Parcel round trip
 * and FileOperator's first use.
 */
package com.lenovo.vcs.magicshow.activity.helper.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;

import com.lenovo.vcs.magicshow.DB.DBUtil4MagicShow;
import com.lenovo.vcs.magicshow.DB.TABLES4MagicShow;
import com.lenovo.vcs.magicshow.activity.helper.Interface.FileLoadCallback;
import com.lenovo.vcs.magicshow.base.BaseApi;
import com.lenovo.vcs.magicshow.base.json.MagicShowTurnShowList;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ServerInterfaceVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The turn-show (banner) list: RotatePlay fetches it from the backend stand-in, stores rows and
 * version, and hands the picture URLs to its FileLoadCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class RotatePlayTest {
	private Context ctx;
	/** URLs handed to the callback by the loader thread (stored rows). */
	private final LinkedBlockingQueue<List<String>> fromDb = new LinkedBlockingQueue<List<String>>();
	/** URLs handed to the callback on a WeaverService worker (server answer). */
	private final LinkedBlockingQueue<List<String>> fromServer = new LinkedBlockingQueue<List<String>>();

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listIsFetchedStoredAndKeptWhileTheVersionIsUnchanged() throws Exception {
		// The expected URLs are taken from BaseApi's own answer rather than written into the test.
		MagicShowTurnShowList served = BaseApi.magicshowGetTurnshowList(null, 0, 0, Integer.MAX_VALUE);
		List<String> servedUrls = new ArrayList<String>();
		for (MagicShowTurnShowList.TurnShowItem item : served.getList()) {
			servedUrls.add(item.getPicurl());
		}
		// An empty served list would let every later equality pass without proving anything.
		assertTrue(servedUrls.size() > 0);

		RotatePlay rotate = RotatePlay.getInstance(ctx);
		rotate.setFileLoadCallback(new FileLoadCallback() {
			@Override
			public void onFileLoaded(ArrayList<String> files) {
				// A copy keeps what was delivered at that moment; threads named WeaverService… are
				// taken as the server answer, any other thread as the database loader.
				List<String> copy = new ArrayList<String>(files);
				(Thread.currentThread().getName().startsWith("WeaverService") ? fromServer : fromDb).add(copy);
			}
		});

		// first run: nothing stored, the server's list is stored and handed on
		rotate.RotateInitialize();
		// Waits up to 10 s for the server-driven delivery.
		assertEquals(servedUrls, fromServer.poll(10, TimeUnit.SECONDS));
		// Taking and dropping the lock blocks until the loader thread lets go of it, so its
		// database writes are finished before they are read below.
		rotate.instanceLock(); // the loader thread is done
		rotate.instanceUnlock();
		assertEquals(servedUrls, storedUrls());
		// Empty selection strings read every version row; exactly one row, holding the served
		// updateAt as text, means the first run inserted a single version.
		List<ServerInterfaceVersion> versions = DBUtil4MagicShow.queryServerInterfaceVersion(ctx, "", "");
		assertEquals(1, versions.size());
		assertEquals(String.valueOf(served.getUpdateAt()), versions.get(0).getVersion());
		// Nothing was stored before the first run, so the database path must not have delivered
		// anything.
		assertNull(fromDb.poll());

		// second run: the stored rows are handed on; the unchanged version changes nothing
		rotate.RotateInitialize();
		List<String> local = fromDb.poll(10, TimeUnit.SECONDS);
		assertNotNull(local);
		assertEquals(servedUrls, local);
		// A server delivery within 1 s would mean the unchanged version still replaced the list.
		assertNull(fromServer.poll(1, TimeUnit.SECONDS));
		assertEquals(servedUrls, storedUrls());
		assertEquals(String.valueOf(served.getUpdateAt()),
				DBUtil4MagicShow.queryServerInterfaceVersion(ctx, "", "").get(0).getVersion());
	}

	@Test
	public void bannerReadBackFromAParcelIsTheSame() {
		// Every field gets a distinct value, so a swap between fields of the same type shows up in
		// the joined string.
		RotateFiles banner = new RotateFiles(3, "http://img.appserver.example/a.png", 2,
				"http://www.appserver.example/page.html", 1.5f, 1234L, "/sdcard/a.png");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(banner, 0);
		// Rewinds to the start so reading begins where writing began.
		parcel.setDataPosition(0);
		RotateFiles copy = parcel.readParcelable(RotateFiles.class.getClassLoader());
		parcel.recycle();
		// Joining all seven fields into one string lets a single failed assertion show every
		// mismatched field at once.
		assertEquals("3 http://img.appserver.example/a.png 2 http://www.appserver.example/page.html 1.5 1234 /sdcard/a.png",
				copy.getId() + " " + copy.getPicUrl() + " " + copy.getType() + " " + copy.getRedirectUrl() + " "
						+ copy.getSortOrder() + " " + copy.getCreateAt() + " " + copy.getLocalFile());
	}

	@Test
	public void serverListWaitsForAReaderHoldingTheLock() throws Exception {
		RotatePlay rotate = RotatePlay.getInstance(ctx);
		rotate.setFileLoadCallback(new FileLoadCallback() {
			@Override
			public void onFileLoaded(ArrayList<String> files) {
				fromServer.add(new ArrayList<String>(files));
			}
		});
		// While the test holds the lock, the server answer must neither be delivered nor put into
		// the URL list.
		rotate.instanceLock(); // a reader, as the home screen's banner
		try {
			rotate.getRotateServerConfig();
			// Nothing delivered within 2 s and an empty getUrlList show the answer is held back
			// while the lock is held.
			assertNull(fromServer.poll(2, TimeUnit.SECONDS));
			assertTrue(rotate.getUrlList().isEmpty());
		} finally {
			rotate.instanceUnlock();
		}
		// Once the lock is released, the held-back answer must arrive.
		assertNotNull(fromServer.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void imageFolderIsMadeOnFirstRunAndTakesFiles() {
		// Checking absence first shows the folder is made by FileOperator and was not already
		// there.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "magicshow").exists());
		FileOperator files = FileOperator.getInstance();
		files.putFile("a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(files.existFile("a.png"));
	}

	private List<String> storedUrls() {
		List<String> urls = new ArrayList<String>();
		// Rows are read in ascending SortOrder, so the result compares position by position with
		// the served order.
		for (RotateFiles row : DBUtil4MagicShow.queryRotateFiles(ctx, "",
				TABLES4MagicShow.RotateFiles.SortOrder + " asc")) {
			urls.add(row.getPicUrl());
		}
		return urls;
	}

}
