/*
 * Caches and persists the rotating item list and the server config version through
 * DBUtil4MagicShow. A single instance holds mRotateList. getRotateList reloads that list from the
 * database sorted by SortOrder ascending, and saveRotateList replaces it. The index lookups read
 * only that cache, so they return null until one of those two methods has run.
 */
package com.lenovo.vcs.magicshow.activity.helper.rotate;

import android.content.Context;

import com.lenovo.vcs.magicshow.DB.DBUtil4MagicShow;
import com.lenovo.vcs.magicshow.DB.TABLES4MagicShow;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ServerInterfaceVersion;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {
	private static final String TAG = "DBOperator";

	private static DBOperator mOperator;
	private Context mCtx;
	
	private ArrayList<RotateFiles> mRotateList = new ArrayList<RotateFiles>();
	
	private DBOperator(Context ctx) {
		// Keeps the application context, so the singleton holds no Activity.
		mCtx = ctx.getApplicationContext();
	}
	
	public synchronized static DBOperator getInstance(Context ctx) {
		if (mOperator == null){
			mOperator = new DBOperator(ctx);
		}
		return mOperator;
	}
	
	public ArrayList<RotateFiles> getRotateList() {
		Log.v(TAG,"getRotateList");
		// The cache is reassigned rather than merged, so earlier entries are dropped.
		mRotateList = DBUtil4MagicShow.queryRotateFiles(mCtx, "", 
				TABLES4MagicShow.RotateFiles.SortOrder + " asc");
		return mRotateList;
	}
	
	public void saveRotateList(ArrayList<RotateFiles> list) {
		Log.v(TAG,"saveRotateList");
		// Null or empty input changes neither the cache nor the database. Otherwise the table is
		// truncated before the bulk save so only the new rows remain, and the cache keeps the
		// caller's list object itself.
		if (list != null && list.size() > 0) {
			mRotateList = list;
			DBUtil4MagicShow.truncateRotateFiles(mCtx);
			DBUtil4MagicShow.bulkSaveORupdateRotateFiles(mCtx,list);
		} else {
			Log.v(TAG,"saveRotateList error list=" + list);
		}
		
	}
	
	public void saveVersion(ServerInterfaceVersion version) {
		Log.v(TAG,"saveVersion");
		if (version != null) {
			DBUtil4MagicShow.saveORupdate(mCtx, version);
		}
		else { 
			Log.v(TAG,"saveVersion error version=" + version);
		}
	}
	
	public ServerInterfaceVersion getVersion() {
		Log.v(TAG,"getVersion");
		ServerInterfaceVersion version = null;
		List<ServerInterfaceVersion> list;
		list = DBUtil4MagicShow.queryServerInterfaceVersion(mCtx, "", "");
		// Only the first row is used; with no rows the method returns null.
		if (list != null && list.size() > 0) {
			version = list.get(0);
		} else {
			Log.v(TAG,"getVersion error ");
		}
		return version;
	}
	
	public String getRedirectUrl(int index)
	{
		String url = null;
		if(mRotateList == null || mRotateList.isEmpty())
			return null;
		// Indices past the end wrap around: with three entries, index 5 gives entry 5 % 3 = 2.
		if(index >=mRotateList.size())
		{
			url = mRotateList.get(index%mRotateList.size()).getRedirectUrl();
		}else
		{
			url = mRotateList.get(index).getRedirectUrl();
		}
		return url;
	}
	
	public RotateFiles getRotateFilesByIndex(int index)
	{
		RotateFiles rotate = null;
		if(mRotateList == null || mRotateList.isEmpty())
			return null;
		if(index >=mRotateList.size())
		{
			rotate = mRotateList.get(index%mRotateList.size());
		}else
		{
			rotate = mRotateList.get(index);
		}
		return rotate;
	}
	
	public void cleanData()
	{
		if(!mRotateList.isEmpty())
			mRotateList.clear();
	}
	
}
