/*
 * Reads and writes bitmap files in a magicshow/images folder on external storage, and offers small
 * file helpers for copying, existence checks and a suffix test for image names. A single instance
 * creates the folder once. getFile and putFile check that storage is mounted and has room before
 * touching the disk, and both resolve names against getFileDir.
 */
package com.lenovo.vcs.magicshow.activity.helper.rotate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOperator {
	private static final String TAG = "FileOperator";
	private File mFileDir;

	private static FileOperator fp = null;
	private FileOperator() {
		mFileDir = new File(Environment.getExternalStorageDirectory() + "/magicshow/images");
		try {
			// If something that is not a directory sits at the path, it is deleted and recreated
			// as a directory.
			if (mFileDir == null || !mFileDir.exists()) {
				mFileDir.mkdirs();
			} else {
				if (!mFileDir.isDirectory()) {
					mFileDir.delete();
					mFileDir.mkdir();
				}
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "create file dirrectory Error:" + mFileDir.getPath());
			e.printStackTrace();
		}
	}

	public synchronized static FileOperator getInstance(){
		if(fp == null){
			fp = new FileOperator();
		}
		return fp;
	}
	public String getFileDir() {
		// Ends with a slash so callers can append a bare file name.
		return mFileDir.getAbsolutePath() + "/";
	}
	
	public boolean isAvailableSpace(int size){
		boolean ishasSpace = false;
		String sdcard = Environment.getExternalStorageState();
		if(sdcard.equals(Environment.MEDIA_MOUNTED)){
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Free bytes are available blocks times block size; an unmounted card yields false.
			long availableSpare = availCount * blockSize;
			if(availableSpare > size){// left the size
				ishasSpace = true;
			}
		}
		return ishasSpace;
		
	}
	
	public Bitmap getFile(String fileName) {
		Bitmap data = null;
		// Size 0 only checks that storage is mounted with some free space.
		if(isAvailableSpace(0)){
			data = BitmapFactory.decodeFile(getFileDir() + fileName);
		}
		return data;
	}

	public void putFile(String fileName, Bitmap data) {
		// The check uses the bitmap's in-memory byte count, not the compressed file size.
		if(isAvailableSpace(data.getByteCount())){
			File file = new File(getFileDir() + fileName);
			try {
				if (!file.exists()) {
					file.createNewFile();
				} 	
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on it.
				data.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				android.util.Log.e(TAG, "write bitmap error FileNotFoundException:" + file.getName());
				e.printStackTrace();
			} catch (IOException e) {
				android.util.Log.e(TAG, "write bitmap error IOException:" + file.getName());
				e.printStackTrace();
			}
		}
	}
	public  boolean copyFile(String oldPath, String newPath) {
		boolean isCopySuc = false;
		try {
			int byteRead = 0; 
			File oldfile = new File(oldPath); 
			if (oldfile.exists()){
				//文件存在时 
				InputStream inStream = new FileInputStream(oldPath); //读入原文件 
				FileOutputStream fs = new FileOutputStream(newPath); 
				byte[] buffer =new byte[1444]; 
				while ((byteRead = inStream.read(buffer)) != -1) { 
					fs.write(buffer, 0, byteRead); 
				} 
				inStream.close(); 
				fs.close();
			}
			isCopySuc = true;
		}  
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		return isCopySuc;
	}

	public boolean fileIsExists(String file){
		try{
			File f=new File(file);
			if(f.exists()) return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isImage(String url)
	{
		// Matches the suffix of the upper-cased string with a fixed locale, so photo.jpeg and
		// PHOTO.Png both match regardless of the device language.
		return url.toUpperCase(java.util.Locale.CHINA).endsWith("PNG") || url.toUpperCase(java.util.Locale.CHINA).endsWith("JPG")
				|| url.toUpperCase(java.util.Locale.CHINA).endsWith("JPEG") || url.toUpperCase(java.util.Locale.CHINA).endsWith("BMP")
				||  url.toUpperCase(java.util.Locale.CHINA).endsWith("GIF");
	}
	
	public boolean existFile(String fileName){
		// Unlike fileIsExists, the name is resolved inside the image folder.
		File file = new File(getFileDir() + fileName);
		return file.exists();
	}
}
