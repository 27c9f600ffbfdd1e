/*
 * Copies a fixed set of bundled music assets into a folder on external storage so they can be
 * opened as ordinary files. startCopy runs on a new background thread, creates the folder and
 * passes each file whose destination is absent to copyFileFromAsset. That method streams the asset
 * out in 1 KB chunks. Files already present are skipped, so repeat calls only fill in missing
 * ones.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyAssetUtils {
	private static final String TAG = CopyAssetUtils.class.getSimpleName();
	
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private static final String SRC_MUSIC_PATH = "Music/";
	/**
	 * Each name is joined to both the asset folder and the destination folder, so the asset must
	 * exist under exactly this name.
	 */
	private static final String[] SRC_MUSIC_FILE_ARRAY = new String[]{
		"Best backwards.mp3",
		"Dance steps.mp3",
		"Jazz all night.mp3",
		"Le lever Blanca.mp3",
		"My lovely tango.mp3",
		"On my dreams.mp3",
		"Rapid coaster.mp3",
		"Reverse road.mp3",
		"Say bye days.mp3",
		"The romantic spring.mp3",
	};
	
	public static final String DES_MUSIC_PATH = SDCARD_PATH + "/magicshow/music/";
	
	/**
	 * Returns at once with no completion signal, so the files may not exist yet when this call
	 * returns.
	 */
	public static void startCopy(final Context mContext){
		Thread mCopyThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				File mDesPathDir = new File(DES_MUSIC_PATH);
				if(!mDesPathDir.exists()){
					mDesPathDir.mkdirs();
				}
				for(int i = 0; i < SRC_MUSIC_FILE_ARRAY.length; i++){
					File mDesFile = new File(DES_MUSIC_PATH + SRC_MUSIC_FILE_ARRAY[i]);
					// Existence is the only test: a file that is present counts as copied,
					// whatever its size.
					if(!mDesFile.exists()){
						copyFileFromAsset(SRC_MUSIC_PATH + SRC_MUSIC_FILE_ARRAY[i],DES_MUSIC_PATH + SRC_MUSIC_FILE_ARRAY[i], mContext);
					}
				}
			}
		});
		mCopyThread.start();
	}
	
	/**
	 * Returns false on a null context, an empty path or any I/O error, and true only after the
	 * whole asset is written and flushed.
	 */
	private static boolean copyFileFromAsset(String fromeFile, String toFile, Context context){
		boolean isSuccess = false;
		Log.d(TAG,"-copyFileFromAsset-");
		Log.d(TAG,"fromeFile: " + fromeFile);
		Log.d(TAG,"toFile: " + toFile);
		if(context == null){
			Log.e(TAG,"context == null");
			return isSuccess;
		}
		if(!TextUtils.isEmpty(fromeFile) && !TextUtils.isEmpty(toFile)){
			AssetManager assetManager = context.getAssets();
			if(assetManager != null){
				InputStream ips = null;
				FileOutputStream fos = null;
				try {
					ips = assetManager.open(fromeFile);
					File mToFile = new File(toFile);
				    if(mToFile.exists()){
					   mToFile.delete();
				    }
				    mToFile.createNewFile();
                    fos = new FileOutputStream(mToFile);
                    byte[] buf = new byte[1024];
                    int byteread = 0;
                    // read returns -1 at the end, and only the bytes actually read are written; a
                    // 2500-byte asset goes out as 1024, 1024 and 452.
                    while ((byteread = ips.read(buf)) != -1) {
                    	fos.write(buf, 0, byteread);
                    }
                    fos.flush();
                    isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
					// A part-written copy would pass for a whole one on the next start.
					new File(toFile).delete();
				}finally{
					try {
						if(ips != null){
							ips.close();
						}
						if(fos != null){
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}
	
	
}
