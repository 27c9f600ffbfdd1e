/*
 * Robolectric tests that write RotateFiles and ServerInterfaceVersion rows through
 * DBUtil4MagicShow and read them back. They check that saving an existing id replaces its row
 * instead of adding one, that the sort order passed to the query sets the row order, and that
 * delete by id and truncate remove rows. Before each test, setUp prepares TestHost and takes the
 * Robolectric application as the Context every DBUtil4MagicShow call needs.
 */
package com.lenovo.vcs.magicshow.DB;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ServerInterfaceVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Rows of both tables go through DBUtil4MagicShow and the content provider registered for
 * com.lenovo.vcs.magicshow.DB.auth.
 */
@RunWith(RobolectricTestRunner.class)
public class Cp4MagicShowTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void rowsOfBothTablesAreSavedUpdatedAndReadBack() {
		DBUtil4MagicShow.saveORupdate(ctx, new RotateFiles(1, "http://img.appserver.example/a.png", 1,
				"http://www.appserver.example/a.html", 2f, 1000L, ""));
		DBUtil4MagicShow.saveORupdate(ctx, new RotateFiles(2, "http://img.appserver.example/b.png", 2,
				"http://www.appserver.example/b.html", 1f, 2000L, "/sdcard/b.png"));
		// the same id again updates that row
		DBUtil4MagicShow.saveORupdate(ctx, new RotateFiles(1, "http://img.appserver.example/a2.png", 1,
				"http://www.appserver.example/a2.html", 3f, 3000L, ""));

		// Sorting ascending on SortOrder puts row 2 (sort 1f) first and row 1 second, because the
		// update raised row 1's sort to 3f.
		List<RotateFiles> rows = DBUtil4MagicShow.queryRotateFiles(ctx, "",
				TABLES4MagicShow.RotateFiles.SortOrder + " asc");
		// Three saves but only two ids, so the second save of id 1 replaced its row.
		assertEquals(2, rows.size());
		RotateFiles b = rows.get(0);
		assertEquals(2, b.getId());
		assertEquals("http://img.appserver.example/b.png", b.getPicUrl());
		assertEquals(2, b.getType());
		assertEquals("http://www.appserver.example/b.html", b.getRedirectUrl());
		assertEquals(1f, b.getSortOrder(), 0f);
		assertEquals(2000L, b.getCreateAt());
		assertEquals("/sdcard/b.png", b.getLocalFile());
		assertEquals(1, rows.get(1).getId());
		assertEquals("http://img.appserver.example/a2.png", rows.get(1).getPicUrl());
		assertEquals(3000L, rows.get(1).getCreateAt());

		// One object with id 1 is saved twice with different versions; afterwards a single row
		// holds the second version string.
		ServerInterfaceVersion v = new ServerInterfaceVersion();
		v.setId(1);
		v.setInterfaceName("RotateConfig");
		v.setVersion("1404172800000");
		DBUtil4MagicShow.saveORupdate(ctx, v);
		v.setVersion("1404259200000");
		DBUtil4MagicShow.saveORupdate(ctx, v);
		// Empty selection and empty sort order; with one row the order cannot matter.
		List<ServerInterfaceVersion> versions = DBUtil4MagicShow.queryServerInterfaceVersion(ctx, "", "");
		assertEquals(1, versions.size());
		assertEquals(1, versions.get(0).getId());
		assertEquals("RotateConfig", versions.get(0).getInterfaceName());
		assertEquals("1404259200000", versions.get(0).getVersion());
	}

	@Test
	public void deleteByIdInTheUriRemovesOnlyThatRow() {
		DBUtil4MagicShow.saveORupdate(ctx, new RotateFiles(3, "http://img.appserver.example/c.png", 1, "", 1f, 1L, ""));
		DBUtil4MagicShow.saveORupdate(ctx, new RotateFiles(7, "http://img.appserver.example/d.png", 1, "", 2f, 2L, ""));

		// The id is given as a string; row 7 must survive the delete of row 3.
		DBUtil4MagicShow.deleteRotateFiles(ctx, "3");

		List<RotateFiles> rows = DBUtil4MagicShow.queryRotateFiles(ctx, "", null);
		assertEquals(1, rows.size());
		assertEquals(7, rows.get(0).getId());

		// Truncate leaves the table empty, and the query then returns an empty list rather than
		// null.
		DBUtil4MagicShow.truncateRotateFiles(ctx);
		assertEquals(0, DBUtil4MagicShow.queryRotateFiles(ctx, "", null).size());
	}
}
