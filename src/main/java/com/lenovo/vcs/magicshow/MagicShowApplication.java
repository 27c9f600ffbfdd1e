/*
 * Sets up process-wide state when the app starts. It records the start time, keeps the application
 * context in a static field for getAppContext, and obtains the activity manager. It then
 * initialises the sharing and service SDKs, registers BaseLogic, sets the HTTP user agent, calls
 * TABLES4MagicShow.manuallyInit and records a start event.
 */
package com.lenovo.vcs.magicshow;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.lenovo.vcs.magicshow.DB.TABLES4MagicShow;
import com.lenovo.vcs.magicshow.activity.ActivityManager;
import com.lenovo.vcs.magicshow.base.BaseLogic;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.apk.installer.c.http.WeaverHttpConnection;

public class MagicShowApplication extends Application {
	private static Context sContext;

	public static final String APPKEY = "YOUR_APP_KEY";
	public static final String APPSECRET = "YOUR_APP_SECRET";

	/**
	 * Epoch milliseconds set in onCreate; it stays 0 before then.
	 */
	public static long APP_START_TIME = 0;

	private ActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		APP_START_TIME = System.currentTimeMillis();
		
		// getAppContext returns null until this line has run.
		sContext = getApplicationContext();

		activityManager = ActivityManager.getScreenManager();

		// 初始化共享SDK
		ShareSDK.initSDK(sContext);
		
		// 初始化Weaver客户端开发平台
		WeaverService.getInstance().init(sContext);
		// 在Weaver客户端开发平台中注册基础模块
		WeaverService.getInstance().registerLogicModule(BaseLogic.class);

		//设置UA值
		WeaverHttpConnection.setUserAgent(CommonUtils.getHttpUserAgent());
		
		TABLES4MagicShow.manuallyInit();
		WeaverRecorder.getInstance(this).recordAct("", "PHONE",
                "P0000", "E0000", "P0001", "", "", true);
	}
	
	public static Context getAppContext() {
		return sContext;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

}
