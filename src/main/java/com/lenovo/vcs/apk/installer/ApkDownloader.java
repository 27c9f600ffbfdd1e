/*
 * Downloads an app's APK into a directory and records where it was saved. download opens the URL
 * once to read the content length for a free-space check, rejects file names that would land
 * outside the target directory, then opens it again to stream the body and checks that the result
 * opens as a zip. On success the saved path goes into appInfor.mApkFilePathWithNameOnSdcard; any
 * exception returns false and leaves appInfor unchanged.
 */
package com.lenovo.vcs.apk.installer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lenovo.vcs.apk.installer.common.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipFile;

public class ApkDownloader {
    private Class<?> TAG = ApkDownloader.class;
    private String mApkFilePath = null;

    public ApkDownloader(Context context) {
        TAG = this.getClass();
    }
    
    public String getApkFilePath()
    {
          return mApkFilePath;
    }
    /**
     * Requires more than 10% of the external storage's blocks to be available and more than twice
     * the file's length in free bytes. Example: 150 of 1000 blocks available passes the first test
     * (0.15), and a 20 MB file needs over 40 MB free. If the length is unknown, getContentLength
     * gives -1, the byte test becomes > -2 and only the 10% rule matters. It measures the external
     * storage root, whatever directory the file is written to.
     */
    @SuppressLint("NewApi")
    private boolean checkSDcardSpaceAvailable(int lengthOfFile) {
        String sdcard_state = Environment.getExternalStorageState();
        boolean isSpaceAvailable = false;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (sdcard_state.equals(Environment.MEDIA_MOUNTED)) {
            long availableBlocks = 0;
            long blockCount = 0;
            long availableSpace = 0;
            // The long variants exist only from API 18; older releases multiply free blocks by
            // block size as a long to get bytes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocksLong();
                blockCount = stat.getBlockCountLong();
                availableSpace = stat.getFreeBytes();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockCount = stat.getBlockCount();
                availableSpace = (long) stat.getFreeBlocks() * stat.getBlockSize();
            }
            if (blockCount > 0 && ((double) availableBlocks / blockCount > 0.1) && (availableSpace > lengthOfFile*2)) {
                return true;    //Available space on SD Card is greater than 10%, and is greater than twice the length of the APk file.
            }
        }
        return isSpaceAvailable;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // Appending the separator stops a sibling such as /sdcard/apkx from passing as inside
        // /sdcard/apk; canonical paths resolve .. and symlinks before the prefix test.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public boolean download(AppInfor appInfor, String fileLocation) {
        String url = appInfor.mApkDownloadUrl;
        String apkFileName = appInfor.mApkFileNameOnServer;
        String apkFilePath;
        try{
            URL connectUrl = new URL(url);
            URLConnection conexion = connectUrl.openConnection();
            conexion.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = conexion.getContentLength();
            if (checkSDcardSpaceAvailable(lengthOfFile)==false) { //return false, if there is not enough space on SD Card
                Log.e(TAG, "SDcard free space is not available for write file with length "+lengthOfFile+" bytes.");
                return false;
            }
            File root = new File(fileLocation);

            if (!root.exists()) {
                root.mkdirs();
            }
                
            //this will be the in sd card
            apkFilePath = fileLocation;
            if (!apkFilePath.endsWith("/")) {
                apkFilePath += "/";
            }
            File apkDir = new File(apkFilePath);
            apkFilePath += apkFileName;
            // The file name comes from the server reply, so a name like ../x.apk is rejected here
            // before anything is written.
            if (!isInsideDirectory(apkDir, new File(apkFilePath))) {
                Log.e(TAG, "APK file name does not resolve into the download directory: " + apkFileName);
                return false;
            }

            // download the file
            InputStream input = new BufferedInputStream(connectUrl.openStream());
            OutputStream output = new FileOutputStream(apkFilePath);

            byte data[] = new byte[1024];
            long total = 0;
            
            long logTimeMs = System.currentTimeMillis();

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                long curTimeMs = System.currentTimeMillis();
                // Logs progress at most every two seconds, plus once the expected length is
                // reached.
                if (((curTimeMs-logTimeMs) > 2000) || (total>=lengthOfFile)) {
                  logTimeMs = curTimeMs;
                  Log.i(TAG, "lenghtOfFile: "+lengthOfFile+"Received total: "+total+" %"+(int)(total*100/lengthOfFile));
                }
            }

            //close streams
            output.flush();
            output.close();
            input.close();
            
            // Opening the APK as a zip fails if the downloaded archive is broken
            ZipFile zipFile = new ZipFile (new File(apkFilePath));
            // Only the opening matters; a zip error is caught below and makes the download return
            // false.
            zipFile.close ();
            
        } catch (Exception e) {
            Log.e(TAG, "Cause: ", e);
            return false;
        }
        
        if (appInfor.mApkFilePathWithNameOnSdcard != null &&
            appInfor.mApkFilePathWithNameOnSdcard.isEmpty()== false) {
            Log.i(TAG,"mApkFileNameOnSdcard is updated by new downloaded: "+ fileLocation + apkFileName);
        }
        // Reached only on success, so a failed download never overwrites a path found by
        // apkAvailableOnScardCheck.
        appInfor.mApkFilePathWithNameOnSdcard = apkFilePath;
        return true;
    }
    
}
