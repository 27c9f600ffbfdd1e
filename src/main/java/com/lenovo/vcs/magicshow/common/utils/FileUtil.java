/*
 * Static helpers for external storage and local files: they check whether the SD card is mounted
 * with at least 50 MB free, copy files, write strings and PNG bitmaps, and create missing parent
 * directories. The writers call createNewFileAndParentDir, which runs createParentDir first,
 * before they open a stream. writeBitmapToFile also checks getSDCardStatus first. The I/O methods
 * catch IOException themselves, print the trace, and report failure by returning false or by
 * writing nothing.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileUtil {
    
	/**
	 * Size of the stream buffers and copy arrays: 8 KB in copyFile, and a count of chars in
	 * writeStringToFile.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	/**
	 * Return codes of getSDCardStatus; writeBitmapToFile writes only on SD_CARD_AVAILABLE.
	 */
	public final static byte SD_CARD_NOT_AVAILABLE = 0;
    public final static byte SD_CARD_AVAILABLE = 1;
    public final static byte SD_CARD_SPACE_NOT_ENOUGH = 2;
    
    /**
     * 1、未插入SD卡
     * 2、空间不足50MB 返回SD_CARD_SPACE_NOT_ENOUGH
     * 3、可用返回SD_CARD_AVAILABLE
     */
    public static byte getSDCardStatus(){
    	// Stays NOT_AVAILABLE for any storage state other than mounted, including read-only.
    	byte ret = SD_CARD_NOT_AVAILABLE;
    	String stateSDcard = Environment.getExternalStorageState();
        if (stateSDcard.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long blocSize = statfs.getBlockSize(); // in Bytes
            long availaBlock = statfs.getAvailableBlocks();
            // Free space in KB. For example, 12800 free blocks of 4096 bytes give 51200 KB,
            // exactly the 50*1024 threshold, so the card counts as available.
            long availSize = availaBlock * blocSize / 1024;
            if (availSize >= 50 * 1024) //50M
            	ret = SD_CARD_AVAILABLE;
            else
            	ret = SD_CARD_SPACE_NOT_ENOUGH;
        }
        return ret;
    }
    
    public static String getSdcardDir() {
    	// Null when external storage is not mounted, so callers must check it before building
    	// paths.
    	String ret = null;
    	String stateSDcard = Environment.getExternalStorageState();
    	if (stateSDcard.equals(Environment.MEDIA_MOUNTED)) {
	    	File sdcardDir = Environment.getExternalStorageDirectory();
	    	ret = sdcardDir.getAbsolutePath();
    	}
    	return ret;
    }
    
    public static boolean copyFile(File src, File dest) {
		boolean ret = false;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		String temp = "";
		try {
			// If the path cannot be resolved, temp stays empty, lastIndexOf returns -1 and no
			// parent directory is created, so opening dest may then fail.
			temp = dest.getCanonicalPath();
		} catch (IOException ex) {
			ex.printStackTrace();
		}		
		// Only for a new dest: cut off the last path component to get its directory, and create
		// that directory with any missing ancestors.
		if (!dest.exists() && temp.lastIndexOf(File.separator) >= 0) {
			temp = temp.substring(0, temp.lastIndexOf(File.separator));
			File tempFile = new File(temp);
			if (!tempFile.exists())
				tempFile.mkdirs();
		}
		try {
			in = new BufferedInputStream(new FileInputStream(src), DEFAULT_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(dest), DEFAULT_BUFFER_SIZE);
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			while(true) {
				// read returns -1 at end of stream; each chunk writes exactly the bytes read, up
				// to 8 KB.
				int length = in.read(buffer,0,DEFAULT_BUFFER_SIZE);
				if(length==-1) break;
				out.write(buffer,0,length);
			}
			// Flushed before the length check so that dest.length() sees all bytes written.
			out.flush();
			// Success means only that both files end up the same size; their contents are not
			// compared.
			if(src.length() == dest.length())
				ret = true;
			else 
				ret = false;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in !=null)
					in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}
    
    /**
     * @return true:存在
     *         false:不存在 
     */
    public static boolean isPicFileExist(String path){
    	File file = new File(path);
    	return file.exists();
    }
    
    public static boolean writeStringToFile(File file, String content, boolean isAppend) {
    	boolean ret = false;
        BufferedWriter bufferedWriter = null;
        BufferedReader stringReader = null;
    	try {
        	char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        	int read = 0;
        	int written = 0;
        	// A missing file is created along with its parent directories. If that fails, the next
        	// check skips writing, written stays 0, and the result is false for any non-empty
        	// content.
        	if (!file.exists()) {
        		createNewFileAndParentDir(file);
        	}
        	if (file.exists()) {
        		stringReader = new BufferedReader(new StringReader(content));
				// isAppend true adds to the existing text; false truncates the file first.
				bufferedWriter = new BufferedWriter(new FileWriter(file, isAppend));
				while(true) {
					read = stringReader.read(buffer, 0, DEFAULT_BUFFER_SIZE);
					if(read == -1) break;
					bufferedWriter.write(buffer, 0, read);
					written += read;
				}
				bufferedWriter.flush();	
			}
        	// Compares char counts, not bytes on disk, so the file encoding does not affect the
        	// result.
        	if (content.length() == written) {
        		ret = true;
        	} else {
        		ret = false;
        	}
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	} finally {
    		try {
    			if (bufferedWriter != null)
    				bufferedWriter.close();
    			if (stringReader != null)
    				stringReader.close();
    		} catch(IOException ex) {
    			ex.printStackTrace();
    		}
    	}
    	return ret;
    }
    
    public static void writeBitmapToFile(String path, Bitmap bitmap) {
    	// Writes only when the card is mounted with 50 MB free; the other states are just logged.
    	int state = getSDCardStatus();
    	if (state == SD_CARD_AVAILABLE) {
	    	File file = new File(path);
	    	try {
			    if(!file.exists()) {
			    	createNewFileAndParentDir(file);	    
			    }
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	} else if(state == SD_CARD_NOT_AVAILABLE) {
			Log.d("com.lenovo.vcs.magicshow", FileUtil.class.getSimpleName() + "==\t\tSD_CARD_NOT_AVAILABLE");
    	} else if(state == SD_CARD_SPACE_NOT_ENOUGH) {
			Log.d("com.lenovo.vcs.magicshow", FileUtil.class.getSimpleName() + "==\t\tSD_CARD_SPACE_NOT_ENOUGH");
    	}
    	
    }
    
    /**
     * 先创建父目录 后创建文件
     */
    public static boolean createNewFileAndParentDir(File file) {
    	boolean ret = false;
    	// Stops at once if the parent cannot be made. A file that already exists returns true and
    	// is left untouched.
    	ret = createParentDir(file);
    	if (ret && !file.exists()) {
    		try {
				ret = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
    	}
    	
    	return ret;
    }
    
    /**
     * 创建file所在的父目录
     */
    public static boolean createParentDir(File file) {
    	boolean ret = true;
    	// Returns true for an existing file or an existing parent; otherwise it returns whatever
    	// mkdirs reports.
    	if (!file.exists()) {
    		File fileParent = file.getParentFile();
        	if (!fileParent.exists()) {
        		ret = fileParent.mkdirs();
        	}
    	}
    	
    	return ret;
    }
}
