/*
 * Creates and versions the MagicShow.db SQLite database holding two tables, RotateFiles and
 * ServerInterfaceVersion. One process-wide instance, obtained from getInstance, backs the content
 * provider. The schema version comes from manifest metadata, and any version increase drops both
 * tables and builds them again through onCreate.
 */
package com.lenovo.vcs.magicshow.DB;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.vcs.magicshow.DB.TABLES4MagicShow.RotateFiles;
import com.lenovo.vcs.magicshow.DB.TABLES4MagicShow.ServerInterfaceVersion;

public class DBHelper4MagicShow extends SQLiteOpenHelper {
	private final static String TAG = "DBHelper4MagicShow";
	
	/**
	 * Set by the first getInstance call and kept for the life of the process, along with the
	 * context passed at that time.
	 */
	private static DBHelper4MagicShow inst;
	
	private static final String DATABASE_NAME = "MagicShow.db";

	public DBHelper4MagicShow(Context context) {
		super(context, DATABASE_NAME, null, getVersion(context));
	}
	/**
	 * Synchronized so that concurrent first callers cannot create two helpers over the same file.
	 */
	public static synchronized DBHelper4MagicShow getInstance(Context ctx) {
		if(inst==null)
			inst = new DBHelper4MagicShow(ctx);
		return inst;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createRotateFiles(db);
		createServerInterfaceVersion(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored rows are not migrated: both tables are dropped and recreated empty, whatever the
		// old and new versions are.
		db.execSQL(new StringBuffer()
			.append("Drop table IF EXISTS ")
			.append(RotateFiles.TABLE_RotateFiles)
			.append(";")
			.toString());
		
		db.execSQL(new StringBuffer()
			.append("Drop table IF EXISTS ")
			.append(ServerInterfaceVersion.TABLE_ServerInterfaceVersion)
			.append(";")
			.toString());

		onCreate(db);
	}
	
	private void createRotateFiles(SQLiteDatabase db) {
		//表的创建
		StringBuffer createRecoSql = new StringBuffer();
		createRecoSql.append("CREATE TABLE ")
			.append(RotateFiles.TABLE_RotateFiles)
			.append(" (")
			.append(RotateFiles.PrimaryKey_Id).append(" INTEGER PRIMARY KEY,")
			.append(RotateFiles.PicUrl).append(" varchar(128),")
			.append(RotateFiles.Type).append(" INTEGER,")
			.append(RotateFiles.RedirectUrl).append(" varchar(128),")
			.append(RotateFiles.SortOrder).append(" float,")
			.append(RotateFiles.CreateAt).append(" bigint(20),")
			.append(RotateFiles.LocalFile).append(" varchar(128),");
		// Each column clause ends with a comma, so cutting the last character removes the trailing
		// one before ");" is added, giving "... LocalFile varchar(128));".
		String sql = createRecoSql.substring(0, createRecoSql.length()-1)+");";
		Log.d(TAG, "create create RotateFiles:" + sql);
		
		db.execSQL(sql);
	}
	private void createServerInterfaceVersion(SQLiteDatabase db) {
		//表的创建
		StringBuffer createRecoSql = new StringBuffer();
		createRecoSql.append("CREATE TABLE ")
			.append(ServerInterfaceVersion.TABLE_ServerInterfaceVersion)
			.append(" (")
			.append(ServerInterfaceVersion.PrimaryKey_Id).append(" INTEGER PRIMARY KEY,")
			.append(ServerInterfaceVersion.InterfaceName).append(" varchar(128),")
			.append(ServerInterfaceVersion.Version).append(" varchar(128),");
		String sql = createRecoSql.substring(0, createRecoSql.length()-1)+");";
		Log.d(TAG, "create create ServerInterfaceVersion:" + sql);
		db.execSQL(sql);
		
		StringBuilder cols = new StringBuilder();
		cols.append(ServerInterfaceVersion.InterfaceName).append(",");
		// The unique index allows at most one row per interface name, so a second insert with the
		// same name fails.
		String idxsql = "CREATE UNIQUE INDEX mInterfaceName ON "+ ServerInterfaceVersion.TABLE_ServerInterfaceVersion 
				+ "(" + cols.substring(0, cols.length()-1)  + ");";
		db.execSQL(idxsql);
		Log.d(TAG, "create create index mInterfaceName on ServerInterfaceVersion:" + idxsql);

	}
	
	/**
	 * Reads the integer manifest metadata entry whose key is the database file name. The default
	 * of 1 is kept only when the package lookup throws.
	 */
	private static int getVersion(Context context) {
		ApplicationInfo appInfo;
		int version = 1;
		try {
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			version = appInfo.metaData.getInt(DATABASE_NAME);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
