/*
 * Holds table, key and column names as static String fields that initialize fills in by
 * reflection, and records which key belongs to which table. manuallyInit runs initialize on each
 * nested class; until then every name field is null.
 */
package com.lenovo.vcs.magicshow.DB;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/************************************* TABLES *************************************/

public class TABLES4MagicShow {
	public final static String TAG = "MagicShow.init";

	/**
	 * Maps a table name to its key name. An entry under a class name holds whichever half arrived
	 * first until the other half is known.
	 */
	public final static HashMap<String,String> primarykeytables = new HashMap<String,String>();

	/*
	*	class=>pk,tablename
	*	ONLY LINK to an arbitrary alias
	*/
	private static void linkTablePk(String tablename, String pkfullfieldname, Class clazz)
	{
		// Either field order ends with table mapped to key. If the table comes first, it stores
		// class to RotateFiles and the key then stores RotateFiles to PK_Id. If the key comes
		// first, it stores class to PK_Id and the table then stores RotateFiles to PK_Id.
		if(tablename!=null && pkfullfieldname!=null){
			primarykeytables.put(tablename,pkfullfieldname);
		}else if(tablename!=null){
			String linked = primarykeytables.get(clazz.getName());
			if(linked!=null){
				primarykeytables.put(tablename,linked);
			}else{
				// arbitrary to use tablename as pk alias
				primarykeytables.put(clazz.getName(),tablename);
			}
		}else if(pkfullfieldname!=null){
			String linked = primarykeytables.get(clazz.getName());
			if(linked!=null){
				primarykeytables.put(linked,pkfullfieldname);
			}else{
				// remember the pk under the class name until the table name is known
				primarykeytables.put(clazz.getName(),pkfullfieldname);
			}
		}
	}


	/*
	** scan the public static String fields and assign their table, pk and column names
	*/
	public static void initialize(Class c)
	{
		Field[] fs = c.getDeclaredFields();
		for(int i=0;i<fs.length;i++)
		{
			Field f = fs[i];
			int m = f.getModifiers();
			try{
				if(Modifier.isPublic(m) && Modifier.isStatic(m) && f.getType().equals(String.class)){
					// Non-final fields are always assigned, while a final field is assigned only
					// when it holds its own name and is otherwise just logged. Any exception is
					// swallowed and that field skipped.
					if(!Modifier.isFinal(m) || f.get(null).equals(f.getName())){
						if(f.getName().startsWith("PrimaryKey_")){
							// Names map as PrimaryKey_Id to PK_Id, TABLE_RotateFiles to
							// RotateFiles, and PicUrl to COL_PicUrl.
							String pk = "PK_"+f.getName().replace("PrimaryKey_","");
							linkTablePk(null,pk,c);
							f.set(null,pk);
						}else if(f.getName().startsWith("TABLE_")){
							String tbn = f.getName().replace("TABLE_","");
							linkTablePk(tbn,null,c);
							f.set(null,tbn);
						}else{
							f.set(null,"COL_"+f.getName());
						}
					}else{
							Log.d(TAG,f.getName()+"=\""+f.get(null)+"\"");
					}
				}
			}catch(Exception e){ }
		}
	}

	public static void manuallyInit()
	{
	initialize(RotateFiles.class);
	initialize(ServerInterfaceVersion.class);
	}

	/**
	 * These fields stay null until initialize(RotateFiles.class) runs.
	 */
	public static class RotateFiles
	{
		public static String TABLE_RotateFiles ;
		public static String PrimaryKey_Id;
		public static String PicUrl;
		public static String Type;
		public static String RedirectUrl;
		public static String SortOrder;
		public static String CreateAt;
		public static String LocalFile;

	}

	public static class ServerInterfaceVersion
	{
		public static String TABLE_ServerInterfaceVersion ;
		public static String PrimaryKey_Id;
		public static String InterfaceName;
		public static String Version;

	}
}
