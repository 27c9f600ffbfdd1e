/*
 * Gets the URL used to check the server for a package update. It posts a form body with a key
 * built from the package's upgrade JSON name to that package's config server. It then parses the
 * reply as a DownloadUrlJsonObject and joins its host and path values into an http URL. The result
 * is stored on the AppInfor, or null when the reply is not HTTP 200.
 */
package com.lenovo.vcs.apk.installer;

import com.lenovo.vcs.apk.installer.c.http.MiscUtility;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpConnection;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpRequest;
import com.lenovo.vcs.apk.installer.c.http.model.DownloadUrlJsonObject;
import com.lenovo.vcs.apk.installer.common.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class InstallerConfiguration {

	private static Class<?> TAG = InstallerConfiguration.class;
	
	public InstallerConfiguration() {
		// TAG is static, so every construction overwrites the value shared by all callers.
		TAG = getClass();
	}
	
    public static void obtainApkCheckUrl(AppInfor appInfor) {
    	
    	WeaverHttpRequest req = null;
        
        String apkCheckUrl = null;
           
        req = new WeaverHttpRequest();
        
        req.setUrl(appInfor.mAppPackage.getConfigServerUrl());
        
        req.setMethod("POST");
        HashMap<String, String> params = new HashMap<String, String>();
        
        // For WEAVERONLINE this gives the key "http-server,WeaverUpdate_json".
        String keyValue = "http-server" + "," + appInfor.mAppPackage.getUpgradeJSON();
        params.put("key", keyValue );
        req.setBody(MiscUtility.hashmapToParamStringByte(params));
       
        // Blocking network call that stores the response code and data on req, so it must not run
        // on the main thread.
        WeaverHttpConnection.sendHttp(req);

        int code = req.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
        	
        	DownloadUrlJsonObject obj = MiscUtility.bytesToJsonObject(
                     req.getResponseData(), DownloadUrlJsonObject.class);
            
        	// The host and path values are joined with no separator, so the path value has to
        	// carry its own leading slash.
        	apkCheckUrl = "http://" + obj.getConfig().getHttpServer().getValue()
                    + obj.getConfig().getWeaverUpdateJson().getValue();
        	 
        	Log.i(TAG,"http-server:" + obj.getConfig().getHttpServer().getValue()
        			+ "\nWeaverUpdateJson: "
        			+ obj.getConfig().getWeaverUpdateJson().getValue());
        }else {
        	Log.i(TAG,"response: null ");
        }
        
        // Written even on failure, replacing the empty default with null, which installOnePackage
        // treats as "stop".
        appInfor.mApkAvailableCheckUrl = apkCheckUrl;
    }
}
