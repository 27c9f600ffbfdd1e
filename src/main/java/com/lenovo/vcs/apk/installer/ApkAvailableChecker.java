/*
 * Decides whether a newer APK for an app can be fetched or is already downloaded, filling in the
 * shared AppInfor record step by step. The server check posts the installed version and platform
 * id, copies the first file of the reply's tag into AppInfor and caches the raw reply in
 * UserPreferences under the package name; the local DB check replays that cached reply without
 * network access. The storage check then looks in a directory for an archive of the same package
 * whose version equals the server version, and the cleanup deletes archives no newer than the
 * installed one. Both scans depend on mVersionNameOnServer and mVersionNameOnAndroid being set
 * beforehand.
 */
package com.lenovo.vcs.apk.installer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lenovo.vcs.apk.installer.c.http.MiscUtility;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpConnection;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpRequest;
import com.lenovo.vcs.apk.installer.c.http.model.ApkVersionJsonObject;
import com.lenovo.vcs.apk.installer.common.Log;
import com.lenovo.vcs.apk.installer.common.UserPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;

public class ApkAvailableChecker {
    /**
     * Log tag; the constructor replaces it with the runtime class so a subclass logs under its own
     * name.
     */
    private Class<?> TAG = ApkAvailableChecker.class;
    /**
     * Context used only to get a PackageManager for reading archive info in the storage scans.
     */
    private Context mContext = null;

    public ApkAvailableChecker(Context context) {
        mContext = context;
        TAG = this.getClass();
    }

    /**
     * Asks the server about the app and fills the server-side fields of appInfor, returning the
     * same object. Nothing happens without a check URL, and a non-200 reply only logs.
     * mIsAvailableOnServer is only ever set to true here, so a caller that reuses an AppInfor
     * keeps its earlier value when the check fails.
     */
    public AppInfor apkAvailableOnServerCheck(AppInfor appInfor) {
        if (appInfor.mApkAvailableCheckUrl!=null) {
        WeaverHttpRequest req = new WeaverHttpRequest();
        req.setUrl(appInfor.mApkAvailableCheckUrl);
        req.setMethod("POST");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", appInfor.mVersionNameOnAndroid);
        params.put("branch", appInfor.mAppPackage.mPlatform.getPlatformId());

        // The map is sent as the POST body, not as URL query parameters.
        req.setBody(MiscUtility.hashmapToParamStringByte(params));

        WeaverHttpConnection.sendHttp(req);
        if (req.getResponseCode() == 200) {
            ApkVersionJsonObject obj =  MiscUtility.bytesToJsonObject(req.getResponseData(), ApkVersionJsonObject.class);
            ApkVersionJsonObject.WeaverVersionTag tag = obj.getTag();
            // Only the first file of the tag is used; a tag with no files leaves appInfor
            // untouched.
            if (tag!=null&&tag.getFilesNumber()>0) {
                appInfor.mApkFileNameOnServer = tag.getFiles()[0].getFilename();
                appInfor.mVersionNameOnServer = tag.getVersion();
                appInfor.mAppDescription = tag.getDescription();
                appInfor.mApkDownloadUrl = tag.getFiles()[0].getDownLoadURL();
                // Name, version, description and URL are already copied even when this test fails,
                // but the app counts as available only when both the file name and the download
                // URL are present.
                if (appInfor.mApkFileNameOnServer != null &&
                    appInfor.mApkDownloadUrl != null) {
                    Log.i(TAG, "APK["+appInfor.getAppPackageName()+"] available infor got from remote server===\n"+
                              "Desription:"+tag.getDescription()+"\n"+
                              "Build: "+tag.getBuild()+"\n"+
                              "Mode: "+tag.getMode()+"\n"+
                              "Name: "+tag.getName()+"\n"+
                              "Type: "+tag.getType()+"\n"+
                              "Update: "+tag.getUpdate()+"\n"+
                              "Version: "+tag.getVersion()+"\n"+
                              "DownLoadURL: "+tag.getFiles()[0].getDownLoadURL()+"\n"+
                              "Filename: "+tag.getFiles()[0].getFilename());
                    appInfor.mIsAvailableOnServer = true;
                    
                    // Cache the raw response so the local DB check can reuse it
                    byte[] responseData = req.getResponseData();
                    String responseText=responseData.toString();
                    try {
                        // Decodes the reply as UTF-8 so apkAvailableOnLocalDbCheck, which
                        // re-encodes it as UTF-8, parses the same bytes.
                        responseText = new String(responseData, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    if (responseText!=null) {
                        // Keyed by package name, so each app keeps exactly one cached reply,
                        // overwritten on every successful check.
                        UserPreferences.setString(appInfor.getAppPackageName(), responseText);
                    }

                }
            }
        } else {
            Log.i(TAG, "response: null ");
        }
        }
        return appInfor;
    }
    
    
      /**
       * Repeats the server check's parsing on the reply cached by apkAvailableOnServerCheck, so it
       * yields the same fields without network access; if no reply was ever cached for this
       * package it only logs and returns appInfor unchanged.
       */
      public AppInfor apkAvailableOnLocalDbCheck(AppInfor appInfor) {
    byte[] responseData = null;
      String responseText = UserPreferences.getString(appInfor.getAppPackageName());
      if (responseText!=null) {
      try {
            responseData = responseText.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
      }
    ApkVersionJsonObject obj =  MiscUtility.bytesToJsonObject(responseData, ApkVersionJsonObject.class);
    ApkVersionJsonObject.WeaverVersionTag tag = obj.getTag();
            // Same rule as the server path: the first file is taken, and availability needs both
            // its name and its download URL.
            if (tag!=null&&tag.getFilesNumber()>0) {
              appInfor.mApkFileNameOnServer = tag.getFiles()[0].getFilename();
              appInfor.mVersionNameOnServer = tag.getVersion();
              appInfor.mAppDescription = tag.getDescription();
              appInfor.mApkDownloadUrl = tag.getFiles()[0].getDownLoadURL();
              if (appInfor.mApkFileNameOnServer != null && appInfor.mApkDownloadUrl != null) {
              Log.i(TAG, "APK["+appInfor.getAppPackageName()+"] available infor got from local DB===\n"+
                    "Desription:"+tag.getDescription()+"\n"+
                    "Build: "+tag.getBuild()+"\n"+
                    "Mode: "+tag.getMode()+"\n"+
                    "Name: "+tag.getName()+"\n"+
                    "Type: "+tag.getType()+"\n"+
                    "Update: "+tag.getUpdate()+"\n"+
                    "Version: "+tag.getVersion()+"\n"+
                    "DownLoadURL: "+tag.getFiles()[0].getDownLoadURL()+"\n"+
                    "Filename: "+tag.getFiles()[0].getFilename());
              appInfor.mIsAvailableOnServer = true;  
              }
            }
      }
      else Log.i(TAG, "response: null ");
      return appInfor;
      }

    String versionNameSpecialProcess(String srcVersionName, AppInfor appInfor) {
        String dstVersionName = "";
        if (srcVersionName != null) {
            dstVersionName = srcVersionName;
        }
        switch (appInfor.mAppPackage) {
            case WEAVERONLINE:
            case WEAVERTEST:
            case WEAVERDEVELOPE: {
                // Keep only the part before the third dot
                if (srcVersionName != null) {
                    int index = 0;
                    int pos = 0;
                    for (index = 0; index < 3; index++) {
                        pos = srcVersionName.indexOf(".", pos);
                        // A dot at index 0 also stops the search, so a name starting with a dot is
                        // never shortened.
                        if (pos>0) {
                          pos++;
                        } else {
                            break;
                          }
                    }
                    if (index==3 && pos>0) {
                        dstVersionName = srcVersionName.substring(0, pos-1);
                    }
                }
                break;
            }
            
            default:
        }
        return dstVersionName;
    }

    /**
     * Compares dotted version names part by part, numbers as numbers ("1.10" is newer than "1.9");
     * a missing part counts as 0 and null as "".
     */
    public static int compareVersionName(String v1, String v2) {
        String[] p1 = (v1 == null ? "" : v1.trim()).split("\\.");
        String[] p2 = (v2 == null ? "" : v2.trim()).split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            // Example: "1.10" vs "1.9" splits into [1,10] and [1,9]; the first parts tie and 10 >
            // 9 gives a positive result. "1" and "1.0" compare equal because the missing part is
            // "0". If either part has a non-digit, both are compared as strings, so "" (from null)
            // sorts before "0"; BigInteger keeps long numeric parts from overflowing.
            int c = (a.matches("\\d+") && b.matches("\\d+")) ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * @Description Check whether available apk file exits on the Scard
     * @param appInfor App information to update
     * @param fileLocation Directory to scan for apk files
     * @return appInfor
     */
    public AppInfor apkAvailableOnScardCheck(AppInfor appInfor, String fileLocation) {
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Results are reset first, so a missing card or directory reports not available with an
        // empty path; mVersionNameOnSdcard is not reset and acts as the lower bound for the files
        // found.
        appInfor.mIsAvailableOnSdcard = false;
        appInfor.mApkFilePathWithNameOnSdcard = "";
        Log.i(TAG, "Start available check on Sdcard for app: "+appInfor.getAppPackageName());
        if (isSDPresent)
        {
            File filePath = new File(fileLocation);
            // listFiles returns null when the path is not a readable directory; that case returns
            // the reset appInfor.
            File[] file = filePath.listFiles();
            if(file != null) {
                for(int i = 0; i < file.length; i++) {
                    String aFilePath = file[i].getAbsolutePath();
                    Log.i(TAG, "File: "+aFilePath);
                    if (aFilePath.endsWith(".apk"))
                    {
                        PackageManager pm = mContext.getPackageManager(); 
                        PackageInfo info = pm.getPackageArchiveInfo(aFilePath, 0);
                        if (info != null){
                            Log.i(TAG, "\n"+"info.packageName: "+info.packageName+"\n"+  
                                    "info.versionName: "+info.versionName+"\n"+  
                                    "info.versionCode: "+info.versionCode);
                            if (appInfor.mAppPackage.getPackageName().equals(info.packageName)) {
                                String versionNameOnSdcard = versionNameSpecialProcess(info.versionName, appInfor);
                                // A file is accepted only if its version equals the server version
                                // and is not older than the best one recorded so far or the
                                // installed one. Because of >=, when several files qualify the
                                // last one listed wins. If no server version is known it compares
                                // as "", so only a file whose normalized version is also empty can
                                // match.
                                if (compareVersionName(versionNameOnSdcard, appInfor.mVersionNameOnServer)==0 && 
                                    compareVersionName(versionNameOnSdcard, appInfor.mVersionNameOnSdcard)>=0 &&
                                    compareVersionName(versionNameOnSdcard, appInfor.mVersionNameOnAndroid)>=0) {
                                    appInfor.mVersionNameOnSdcard = versionNameOnSdcard;
                                    appInfor.mApkFilePathWithNameOnSdcard = aFilePath;
                                    // Source dirs must point at the archive for loadIcon to work
                                    try {
                                        if (info.applicationInfo != null) {
                                            if (info.applicationInfo.sourceDir==null) {
                                            info.applicationInfo.sourceDir = aFilePath;
                                        }
                                        if (info.applicationInfo.publicSourceDir==null) {
                                            info.applicationInfo.publicSourceDir = aFilePath;
                                        }
                                        appInfor.mAppIconOnSdcard = info.applicationInfo.loadIcon(pm);}
                                    } catch (java.lang.Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    appInfor.mIsAvailableOnSdcard = true;
                                    Log.i(TAG, "APK["+appInfor.getAppPackageName()+"] file["+appInfor.mApkFilePathWithNameOnSdcard+"] exists on sdcard"+"Version: "+appInfor.mVersionNameOnSdcard);
                                }
                            }
                        }
                    }
                }
            }
            else
                return appInfor;
        }
        return appInfor;
    }
    
    /**
     * Deletes every archive in fileLocation for this package whose normalized version is not newer
     * than the installed one, e.g. with "2.1" installed, "2.0" and "2.1" are deleted and "2.2" is
     * kept. Returns the number of delete attempts, counted whether or not File.delete succeeds,
     * and 0 when storage is not mounted or the directory cannot be listed.
     */
    public int deleteOldApkFiles(AppInfor appInfor, String fileLocation)
      {
      int deletedFileCnt=0;
      boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);      
      if (isSDPresent) {
            File filePath = new File(fileLocation);
            File[] file = filePath.listFiles();
            if(file != null) {
                for(int i = 0; i < file.length; i++) {
                    String aFilePath = file[i].getAbsolutePath();
                    Log.i(TAG, "File: "+aFilePath);
                    if (aFilePath.endsWith(".apk")) {
                        PackageManager pm = mContext.getPackageManager(); 
                        PackageInfo info = pm.getPackageArchiveInfo(aFilePath, 0);
                        if (info != null) {
                            Log.i(TAG, "\n"+"info.packageName: "+info.packageName+"\n"+  
                                    "info.versionName: "+info.versionName+"\n"+  
                                    "info.versionCode: "+info.versionCode);
                            if (appInfor.mAppPackage.getPackageName().equals(info.packageName)) {
                                String versionNameOnSdcard = versionNameSpecialProcess(info.versionName, appInfor);
                                if (compareVersionName(versionNameOnSdcard, appInfor.mVersionNameOnAndroid)<=0) {
                                    Log.i(TAG, aFilePath+" will be deleted.");
                                    File fileForDel = new File(aFilePath);
                                    fileForDel.delete();
                                    deletedFileCnt++;
                                }
                            }
                        }
                    }
                 }
              }  else {
                      return deletedFileCnt;
                   }
        }
        return deletedFileCnt;
   }
}
