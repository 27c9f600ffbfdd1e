/*
 * Serves the app's SQLite tables through a content provider whose URI path names a table,
 * optionally followed by up to four column/value pairs. Query, update and delete build a WHERE
 * clause from those pairs only when the caller passes no selection, and insert answers with a URI
 * in the same pair form. Every call goes through the shared DBHelper4MagicShow instance.
 */
package com.lenovo.vcs.magicshow.DB;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cp4MagicShow extends ContentProvider {
	public static final String AUTH ="com.lenovo.vcs.magicshow.DB.auth";
	private static final String CONTENT_TYPE =
		ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.lenovo.vcs.magicshow.DB";
	/**
	 * Path types for the URI matcher.
	 */
	public static final UriMatcher URI_MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
	static {
		// The match code equals the number of column/value pairs after the table: a bare table
		// path gives 0, table/col/val gives 1, and so on up to 4 pairs. getQueryFromUri relies on
		// this count.
		URI_MATCHER.addURI(AUTH, "*", 0);
		URI_MATCHER.addURI(AUTH, "*/*/*", 1);
		URI_MATCHER.addURI(AUTH, "*/*/*/*/*", 2);
		URI_MATCHER.addURI(AUTH, "*/*/*/*/*/*/*", 3);
		URI_MATCHER.addURI(AUTH, "*/*/*/*/*/*/*/*/*", 4);
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        DBHelper4MagicShow db  = DBHelper4MagicShow.getInstance(getContext());

		String table = quoteIdentifier(getTableFromUri(uri));
		if(TextUtils.isEmpty(selection)) {
			String querystr = getQueryFromUri(uri);
			// With no pairs in the path, querystr is null, and SQLiteDatabase.delete then removes
			// every row of the table.
			return db.getWritableDatabase().delete(table, querystr, null);
		} else {
			return db.getWritableDatabase().delete(table, selection, selectionArgs);
		}
	}

	@Override
	public String getType(Uri uri) {
		return CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DBHelper4MagicShow db  = DBHelper4MagicShow.getInstance(getContext());
		String table = getTableFromUri(uri);

		long r = db.getWritableDatabase().insert(quoteIdentifier(table), null, values);
		if ( r > 0 ) {
			// The lookup uses the unquoted name. If the table's primary key is set in values, the
			// URI ends in key/value; otherwise it ends in _id/rowid, e.g. .../RotateFiles/_id/5,
			// which query turns into "_id" = 5.
			String pk = TABLES4MagicShow.primarykeytables.get(table);
			if (pk != null && values.get(pk) != null) {
				uri = Uri.parse( "content://" + AUTH + "/" + table
						+ "/" + pk + "/" + values.get(pk));
			} else
				uri = Uri.parse( "content://" + AUTH + "/" + table + "/_id"
						+ "/" + r );
			return uri;
		}

		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate on a unique index, so
		// the caller gets null.
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        DBHelper4MagicShow db  = DBHelper4MagicShow.getInstance(getContext());
		String table = quoteIdentifier(getTableFromUri(uri));
		if(TextUtils.isEmpty(selection)) {
			String querystr = getQueryFromUri(uri);
			return db.getReadableDatabase().query(table, projection, querystr, null, null, null, sortOrder);
		} else {
			return db.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        DBHelper4MagicShow db  = DBHelper4MagicShow.getInstance(getContext());
		String table = quoteIdentifier(getTableFromUri(uri));
		String querystr = getQueryFromUri(uri);
		if(TextUtils.isEmpty(selection)) {
			return db.getWritableDatabase().update(table, values, querystr, null);
		} else {
			return db.getWritableDatabase().update(table, values, selection, selectionArgs);
		}
	}

	/**
	 * Wraps a name in double quotes and doubles any inner ones, so a"b becomes "a""b"; null passes
	 * through.
	 */
	private static String quoteIdentifier(String name) {
		if(name == null)
			return null;
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String getTableFromUri(Uri uri) {
		String path = uri.getPath();
		// Group 1 is the first path segment, so /RotateFiles/Type/2 yields RotateFiles.
		Pattern p = Pattern.compile("/([^/]+)/*.*");
		Matcher m = p.matcher(path);
		if(m.find()){
			return m.group(1);
		} else {
			return null;
		}
	}

	// Builds a "column = value and ..." clause from the column/value pairs after the table in the path
	private static String getQueryFromUri(Uri uri) {
		int numberofArguments = URI_MATCHER.match(uri);
		// NO_MATCH (-1) or a table-only path (0) gives no clause, which means no row filter.
		if(numberofArguments < 1)
			return null;

		StringBuilder patternSb = new StringBuilder();
		patternSb.append("/[^/]+/");
		for(int i=0; i<numberofArguments; i++)
			patternSb.append("([^/]+)/([^/]+)/*");

		String path = uri.getPath();
		String ps = patternSb.toString();
		Pattern p = Pattern.compile(ps);
		Matcher m = p.matcher(path);

		if(m.find()){
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<numberofArguments; i++) {
				// Digit-only values go in unquoted, and any other value is wrapped in single
				// quotes with inner quotes doubled. For /T/Type/2/PicUrl/a'b this yields "Type" =
				// 2 and "PicUrl" = 'a''b'.
				sb.append(quoteIdentifier(m.group(i*2+1)) + " = ");

				String p2 = m.group(i*2+2);
				if(Pattern.matches("\\d+", p2))
					sb.append(p2);
				else
					sb.append("'").append(p2.replace("'", "''")).append("'");

				if(i+1<numberofArguments)
					sb.append(" and ");
			}
			return sb.toString();
		} else {
			return null;
		}
	}
}
