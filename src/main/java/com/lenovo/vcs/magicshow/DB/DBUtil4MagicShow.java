/*
 * Moves RotateFiles and ServerInterfaceVersion records between model objects and a content
 * provider, with one parallel set of methods per table. ObjectToMap turns a model into
 * ContentValues keyed by the column names held in TABLES4MagicShow, and MapToObject copies cursor
 * columns back into a model. The save, query and delete methods wrap these conversions around
 * ContentResolver calls on the URI_ constants. The table and column names are set only once
 * TABLES4MagicShow.manuallyInit has run, and the URI constants are built from them when this class
 * is initialized, so that call must come first.
 */
package com.lenovo.vcs.magicshow.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ServerInterfaceVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBUtil4MagicShow {

	private final static String TAG = "DBUtil4MagicShow";

	/**
	 * Tries an update first, addressed both by a path ending in /PK_Id/<id> and by a where clause,
	 * and inserts when no row changed. For example, id 5 with no stored row gives r = 0, which
	 * leads to an insert. Returns true whatever the provider reports.
	 */
	public static boolean saveORupdate(Context ctx, RotateFiles o)
	{
		ContentValues cv = ObjectToMap(o);
		int r = -1;
		String uristring = URI_RotateFiles;
		Object pk = cv.get(TABLES4MagicShow.RotateFiles.PrimaryKey_Id);
		if(pk!=null){
			Uri uri = Uri.parse(uristring + "/" + TABLES4MagicShow.RotateFiles.PrimaryKey_Id + "/" +pk);
			r = ctx.getContentResolver().update(uri, cv,
			TABLES4MagicShow.RotateFiles.PrimaryKey_Id+" = "+pk,null);
		}
		if(r<=0){
			ctx.getContentResolver().insert(Uri.parse(uristring),cv);
		}
		return true;
	}


	/**
	 * Follows the same update-then-insert flow as the RotateFiles overload, on the
	 * ServerInterfaceVersion table.
	 */
	public static boolean saveORupdate(Context ctx, ServerInterfaceVersion o)
	{
		ContentValues cv = ObjectToMap(o);
		int r = -1;
		String uristring = URI_ServerInterfaceVersion;
		Object pk = cv.get(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id);
		if(pk!=null){
			Uri uri = Uri.parse(uristring + "/" + TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id + "/" +pk);
			r = ctx.getContentResolver().update(uri, cv,
			TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id+" = "+pk,null);
		}
		if(r<=0){
			ctx.getContentResolver().insert(Uri.parse(uristring),cv);
		}
		return true;
	}


	/**
	 * Updates each object in turn against the base table URI and collects the ones that matched no
	 * row, then inserts those in one bulkInsert. Returns true only when bulkInsert reports at
	 * least one row, so updates alone do not count toward the result.
	 */
	public static boolean bulkSaveORupdateRotateFiles(Context ctx, List<RotateFiles> objects)
	{
		ArrayList<ContentValues> newobjects = new ArrayList<ContentValues>();
		
		Iterator<RotateFiles> iter = objects.iterator();
		while(iter.hasNext())
		{
			RotateFiles o = iter.next();
			ContentValues cv = ObjectToMap(o);
			Object pk = cv.get(TABLES4MagicShow.RotateFiles.PrimaryKey_Id);
			if(pk!=null){
				int r = ctx.getContentResolver().update(Uri.parse(URI_RotateFiles), cv,
				TABLES4MagicShow.RotateFiles.PrimaryKey_Id+" = "+pk,null);
				// A row count of zero or less means the key is not stored yet, so the values are
				// queued for insertion.
				if(r<=0){
					newobjects.add(cv);
				}
			}else{
				newobjects.add(cv);
			}
		}
		int r = ctx.getContentResolver().bulkInsert(Uri.parse(URI_RotateFiles), newobjects.toArray(new ContentValues[0]));
		Log.i(TAG,"trying to insert "+newobjects.size()+", result in success of "+r);
		return (r>0);
	}


	/**
	 * Follows the same per-object update and single bulk insert of leftovers as the RotateFiles
	 * version, with the same insert-only result.
	 */
	public static boolean bulkSaveORupdateServerInterfaceVersion(Context ctx, List<ServerInterfaceVersion> objects)
	{
		ArrayList<ContentValues> newobjects = new ArrayList<ContentValues>();
		
		Iterator<ServerInterfaceVersion> iter = objects.iterator();
		while(iter.hasNext())
		{
			ServerInterfaceVersion o = iter.next();
			ContentValues cv = ObjectToMap(o);
			Object pk = cv.get(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id);
			if(pk!=null){
				int r = ctx.getContentResolver().update(Uri.parse(URI_ServerInterfaceVersion), cv,
				TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id+" = "+pk,null);
				if(r<=0){
					newobjects.add(cv);
				}
			}else{
				newobjects.add(cv);
			}
		}
		int r = ctx.getContentResolver().bulkInsert(Uri.parse(URI_ServerInterfaceVersion), newobjects.toArray(new ContentValues[0]));
		Log.i(TAG,"trying to insert "+newobjects.size()+", result in success of "+r);
		return (r>0);
	}

	
	/**
	 * Converts the list to an array of ContentValues in list order through ObjectToMap.
	 */
	private static ContentValues[] RotateFilesToMaps(ArrayList<RotateFiles> objects)
	{
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for(int i=0;i<objects.size();i++)
		{
			RotateFiles o = objects.get(i);
			ContentValues cv = ObjectToMap(o);
			cvs.add(cv);
		}
		return cvs.toArray(new ContentValues[0]);
	}


	/**
	 * Copies each known column from the cursor's current row into o. getColumnIndex returns -1 for
	 * a column absent from the cursor, so a missing column leaves the matching field of o
	 * untouched instead of throwing.
	 */
	public static void MapToObject(Cursor c,RotateFiles o)
	{
		int idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.PrimaryKey_Id);
		if(idx>=0){
			o.setId(c.getInt(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.PicUrl);
		if(idx>=0){
			o.setPicUrl(c.getString(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.Type);
		if(idx>=0){
			o.setType(c.getInt(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.RedirectUrl);
		if(idx>=0){
			o.setRedirectUrl(c.getString(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.SortOrder);
		if(idx>=0){
			o.setSortOrder(c.getFloat(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.CreateAt);
		if(idx>=0){
			o.setCreateAt(c.getLong(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.RotateFiles.LocalFile);
		if(idx>=0){
			o.setLocalFile(c.getString(idx));
		}
	}

	/**
	 * Keys the values by the initialized names: PK_Id for the key and COL_-prefixed names for the
	 * rest, such as COL_PicUrl. The key is always put, so updates and inserts both carry it.
	 */
	public static ContentValues ObjectToMap(RotateFiles o)
	{
		final ContentValues cv = new ContentValues();
		cv.put(TABLES4MagicShow.RotateFiles.PrimaryKey_Id, o.getId());
			cv.put(TABLES4MagicShow.RotateFiles.PicUrl, o.getPicUrl());
			cv.put(TABLES4MagicShow.RotateFiles.Type, o.getType());
			cv.put(TABLES4MagicShow.RotateFiles.RedirectUrl, o.getRedirectUrl());
			cv.put(TABLES4MagicShow.RotateFiles.SortOrder, o.getSortOrder());
			cv.put(TABLES4MagicShow.RotateFiles.CreateAt, o.getCreateAt());
			cv.put(TABLES4MagicShow.RotateFiles.LocalFile, o.getLocalFile());
		return cv;
	}


	private static ContentValues[] ServerInterfaceVersionToMaps(ArrayList<ServerInterfaceVersion> objects)
	{
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for(int i=0;i<objects.size();i++)
		{
			ServerInterfaceVersion o = objects.get(i);
			ContentValues cv = ObjectToMap(o);
			cvs.add(cv);
		}
		return cvs.toArray(new ContentValues[0]);
	}


	/**
	 * Uses the same skip-if-absent column copying as the RotateFiles overload.
	 */
	public static void MapToObject(Cursor c,ServerInterfaceVersion o)
	{
		int idx = c.getColumnIndex(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id);
		if(idx>=0){
			o.setId(c.getInt(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.ServerInterfaceVersion.InterfaceName);
		if(idx>=0){
			o.setInterfaceName(c.getString(idx));
		}
		idx = c.getColumnIndex(TABLES4MagicShow.ServerInterfaceVersion.Version);
		if(idx>=0){
			o.setVersion(c.getString(idx));
		}
	}

	public static ContentValues ObjectToMap(ServerInterfaceVersion o)
	{
		final ContentValues cv = new ContentValues();
		cv.put(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id, o.getId());
			cv.put(TABLES4MagicShow.ServerInterfaceVersion.InterfaceName, o.getInterfaceName());
			cv.put(TABLES4MagicShow.ServerInterfaceVersion.Version, o.getVersion());
		return cv;
	}


	/**
	 * Made of the provider authority followed by the table name, which is RotateFiles once
	 * initialized. It is evaluated once, when this class loads.
	 */
	private static final String URI_RotateFiles = "content://com.lenovo.vcs.magicshow.DB.auth/"+TABLES4MagicShow.RotateFiles.TABLE_RotateFiles;

	private static final String URI_ServerInterfaceVersion = "content://com.lenovo.vcs.magicshow.DB.auth/"+TABLES4MagicShow.ServerInterfaceVersion.TABLE_ServerInterfaceVersion;


	/**
	 * Passes where and orderby to the provider as raw SQL fragments with no selection arguments.
	 * The cursor is closed in finally, including on the early return for a null or empty cursor,
	 * which yields an empty list.
	 */
	public static ArrayList<RotateFiles> queryRotateFiles(Context ctx, String where, String orderby)
	{
		ArrayList<RotateFiles> ret = new ArrayList<RotateFiles>();
		Cursor c = null;
		try{
			c = ctx.getContentResolver().query(Uri.parse(URI_RotateFiles),null,where,null,orderby);
			if(c==null || !c.moveToFirst())
				return ret;
			do{
				RotateFiles o = new RotateFiles();
				MapToObject(c,o);
				ret.add(o);
			}while(c.moveToNext());
		}finally{
			if(c!=null) c.close();
		}
		return ret;
	}

	/**
	 * Reads every row of the table straight from the given database, with no filter or order and
	 * without going through the content provider.
	 */
	public static ArrayList<RotateFiles> queryRotateFiles(SQLiteDatabase db)
	{
		ArrayList<RotateFiles> ret = new ArrayList<RotateFiles>();
		Cursor c = null;
		try{
			c = db.query(TABLES4MagicShow.RotateFiles.TABLE_RotateFiles,null,null,null,null,null,null);
			if(c==null || !c.moveToFirst())
				return ret;
			do{
				RotateFiles o = new RotateFiles();
				MapToObject(c,o);
				ret.add(o);
			}while(c.moveToNext());
		}finally{
			if(c!=null) c.close();
		}
		return ret;
	}


	/**
	 * Uses the same raw where and order handling and cursor cleanup as queryRotateFiles.
	 */
	public static ArrayList<ServerInterfaceVersion> queryServerInterfaceVersion(Context ctx, String where, String orderby)
	{
		ArrayList<ServerInterfaceVersion> ret = new ArrayList<ServerInterfaceVersion>();
		Cursor c = null;
		try{
			c = ctx.getContentResolver().query(Uri.parse(URI_ServerInterfaceVersion),null,where,null,orderby);
			if(c==null || !c.moveToFirst())
				return ret;
			do{
				ServerInterfaceVersion o = new ServerInterfaceVersion();
				MapToObject(c,o);
				ret.add(o);
			}while(c.moveToNext());
		}finally{
			if(c!=null) c.close();
		}
		return ret;
	}

	/**
	 * Reads all ServerInterfaceVersion rows directly from the database, unfiltered.
	 */
	public static ArrayList<ServerInterfaceVersion> queryServerInterfaceVersion(SQLiteDatabase db)
	{
		ArrayList<ServerInterfaceVersion> ret = new ArrayList<ServerInterfaceVersion>();
		Cursor c = null;
		try{
			c = db.query(TABLES4MagicShow.ServerInterfaceVersion.TABLE_ServerInterfaceVersion,null,null,null,null,null,null);
			if(c==null || !c.moveToFirst())
				return ret;
			do{
				ServerInterfaceVersion o = new ServerInterfaceVersion();
				MapToObject(c,o);
				ret.add(o);
			}while(c.moveToNext());
		}finally{
			if(c!=null) c.close();
		}
		return ret;
	}


	/**
	 * The where clause 1 = 1 matches every row, so all rows are deleted. Returns true regardless
	 * of the count.
	 */
	public static boolean truncateRotateFiles(Context ctx)
	{
		int r = ctx.getContentResolver().delete(Uri.parse(URI_RotateFiles),"1 = 1",null);
		Log.i(TAG,"truncate table RotateFiles, records: "+r);
		return true;
	}
	
	/**
	 * Joins the ids into PK_Id in (...); ids 3 and 7 give PK_Id in (3,7). The closing parenthesis
	 * is written after the last element, which is why a null or empty list returns early. Each
	 * element is cast to String, so a non-String element throws ClassCastException.
	 */
	public static void deleteRotateFilesList(Context ctx,List ids) 
	{
		if(ids==null || ids.size()==0) return;
		StringBuilder sb = new StringBuilder(TABLES4MagicShow.RotateFiles.PrimaryKey_Id + " in (");
		
		Iterator iter = ids.iterator();
		while(iter.hasNext())
		{
			String s = (String)iter.next();
			sb.append(s);
			if(iter.hasNext()){
				sb.append(",");
			}else{
				sb.append(")");
			}
		}
		int r = ctx.getContentResolver().delete(Uri.parse(URI_RotateFiles),sb.toString(),null);
		Log.i(TAG,"deleted list RotateFiles of "+r);
	}
	
	/**
	 * Builds the same in-list delete from the ids of the given objects.
	 */
	public static void deleteRotateFilesObjectList(Context ctx,List<RotateFiles> objects)
	{
		if(objects==null || objects.size()==0) return;

		StringBuilder sb = new StringBuilder(TABLES4MagicShow.RotateFiles.PrimaryKey_Id + " in (");
		Iterator<RotateFiles> iter = objects.iterator();
		while(iter.hasNext())
		{
			RotateFiles o = iter.next();
			sb.append(o.getId());
			if(iter.hasNext()){
				sb.append(",");
			}else{
				sb.append(")");
			}
		}
		int r = ctx.getContentResolver().delete(Uri.parse(URI_RotateFiles),sb.toString(),null);
		Log.i(TAG,"deleted list RotateFiles of "+r);
	}


	/**
	 * Deletes by a path ending in /PK_Id/<id> with no where clause, leaving the provider to pick
	 * the row from the path.
	 */
	public static void deleteRotateFiles(Context ctx,String id) 
	{
		String iduri = URI_RotateFiles + "/" + TABLES4MagicShow.RotateFiles.PrimaryKey_Id + "/"+id;
		int r = ctx.getContentResolver().delete(Uri.parse(iduri),null,null);
		Log.i(TAG,"deleted RotateFiles of "+id+", result:"+r);
	}

	/**
	 * Uses the same match-all delete as truncateRotateFiles and returns true whatever the count.
	 */
	public static boolean truncateServerInterfaceVersion(Context ctx)
	{
		int r = ctx.getContentResolver().delete(Uri.parse(URI_ServerInterfaceVersion),"1 = 1",null);
		Log.i(TAG,"truncate table ServerInterfaceVersion, records: "+r);
		return true;
	}
	
	/**
	 * Builds the same in-list delete as deleteRotateFilesList, with the same String cast and early
	 * return on empty input.
	 */
	public static void deleteServerInterfaceVersionList(Context ctx,List ids) 
	{
		if(ids==null || ids.size()==0) return;
		StringBuilder sb = new StringBuilder(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id + " in (");
		
		Iterator iter = ids.iterator();
		while(iter.hasNext())
		{
			String s = (String)iter.next();
			sb.append(s);
			if(iter.hasNext()){
				sb.append(",");
			}else{
				sb.append(")");
			}
		}
		int r = ctx.getContentResolver().delete(Uri.parse(URI_ServerInterfaceVersion),sb.toString(),null);
		Log.i(TAG,"deleted list ServerInterfaceVersion of "+r);
	}
	
	/**
	 * Builds the in-list delete from each object's id.
	 */
	public static void deleteServerInterfaceVersionObjectList(Context ctx,List<ServerInterfaceVersion> objects)
	{
		if(objects==null || objects.size()==0) return;

		StringBuilder sb = new StringBuilder(TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id + " in (");
		Iterator<ServerInterfaceVersion> iter = objects.iterator();
		while(iter.hasNext())
		{
			ServerInterfaceVersion o = iter.next();
			sb.append(o.getId());
			if(iter.hasNext()){
				sb.append(",");
			}else{
				sb.append(")");
			}
		}
		int r = ctx.getContentResolver().delete(Uri.parse(URI_ServerInterfaceVersion),sb.toString(),null);
		Log.i(TAG,"deleted list ServerInterfaceVersion of "+r);
	}


	/**
	 * Deletes one row addressed by id in the URI path.
	 */
	public static void deleteServerInterfaceVersion(Context ctx,String id) 
	{
		String iduri = URI_ServerInterfaceVersion + "/" + TABLES4MagicShow.ServerInterfaceVersion.PrimaryKey_Id + "/"+id;
		int r = ctx.getContentResolver().delete(Uri.parse(iduri),null,null);
		Log.i(TAG,"deleted ServerInterfaceVersion of "+id+", result:"+r);
	}
}
