/*
 * Schedules a daily repeating broadcast alarm to GetPromotionMsgReceiver, and posts promotion
 * notifications whose tap opens NotifyActivity with a web URL. The alarm time is picked at random
 * inside the stored active window. Static helpers test whether a time falls inside or near that
 * window and throttle two kinds of work: server fetches per message type and active-time syncs.
 * The singleton keeps the application context and AlarmManager, while the static fields hold the
 * notification id counter and the throttle timestamps shared by all callers.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.NotifyActivity;
import com.lenovo.vcs.magicshow.base.RequestGen;
import com.lenovo.vcs.magicshow.base.json.ActiveTime;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.common.utils.TimeUtil;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.threadpool.MsExecutor;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PromotionMsgManager {
	private static final String TAG = "PromotionMsgManager";
	private Context mContext;
	private AlarmManager mAlarmManager;
	private static final int ALARM_UNIQUE_CODE_GET = 20141009;
	private static final long NEAR_TIME_DELTA = 30 * 60 * 1000; // 半小时
	private static final String WAKE_LOCK_NAME = "PROMOTIONMSG_WAKEUP";
	public static final int icon = R.drawable.notification_icon;
	
	private static PromotionMsgManager mInstance = null;
	private static int promotionMsgNotiId = 1;
	private static long lastSyncTime = 0l;
	@SuppressLint("UseSparseArrays")
    private static Map<Integer, Long> checkRecords = new HashMap<Integer, Long>();
		
	/**
	 * Keeps the application context where one exists, so the singleton does not hold an Activity;
	 * with a null ctx both fields stay null.
	 */
	private PromotionMsgManager(Context ctx){
		if(ctx != null){
			mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        }
    }
	
	/**
	 * Only the first caller's context is used; later ctx arguments are ignored once the instance
	 * exists.
	 */
	public synchronized static PromotionMsgManager getInstance(Context ctx){
		if(mInstance == null){
			mInstance = new PromotionMsgManager(ctx);
		}
		return mInstance;
	}
	
	public synchronized void triggerAlarm(Context ctx){
		 if(isAlarmAlreadySet()){
	        	Log.i(TAG, "alarm already set");
	        	return;
	     }
		
		 // Type 2 is the check record this alarm compares against today; 0 when nothing is stored,
		 // which never matches today.
		 long lastTime = PmXmlHelper.getLastCheckTime(mContext, 2, 0l);
			
		 // Already handled today, so the first firing is pushed one day ahead; otherwise a random
		 // time today is used, and a time already past is delivered at once by AlarmManager.
		 if(TimeUtil.isSameDay(lastTime, System.currentTimeMillis())){
			//同一天，明天再提醒
	        Log.d(TAG, "same day, the alarm will be first triggered the next day.");
	        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getRandomActiveTimeToday(ctx) + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, getPromotionMsgIntent(PendingIntent.FLAG_UPDATE_CURRENT));
		 }else{
			//不同天，今天就提醒
			Log.d(TAG, "not same day, the alarm will be first triggered this day.");
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getRandomActiveTimeToday(ctx), AlarmManager.INTERVAL_DAY, getPromotionMsgIntent(PendingIntent.FLAG_UPDATE_CURRENT));
		 }
	}
	
	/**
	 * Builds today's date with a random hour and minute inside the active window from PmXmlHelper;
	 * seconds are zeroed and milliseconds keep the current value.
	 */
	private long getRandomActiveTimeToday(Context ctx){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
        ActiveTime activeTime = PmXmlHelper.getActiveTime(ctx);
        int nextHour = getGetMsgHour(activeTime.getStartHour(), activeTime.getEndHour());
        int nextMinute = getGetMsgMinute(nextHour, activeTime.getStartHour(), activeTime.getEndHour(), activeTime.getStartMinute(), activeTime.getEndMinute());
        Log.i(TAG, "random active time hour:" + nextHour + ",minute:" + nextMinute);
        calendar.set(Calendar.HOUR_OF_DAY, nextHour);
        calendar.set(Calendar.MINUTE, nextMinute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
	}

    /**
     * The same request code and target intent are used for creating and for probing, so
     * isAlarmAlreadySet finds the alarm made in triggerAlarm.
     */
    private PendingIntent getPromotionMsgIntent(int flag) {
    	Intent intent = new Intent(mContext, GetPromotionMsgReceiver.class);
    	return PendingIntent.getBroadcast(mContext, ALARM_UNIQUE_CODE_GET, intent, flag);
    }
    
    private boolean isAlarmAlreadySet() {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
        // exists.
        final PendingIntent pi = getPromotionMsgIntent(PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }
    
    /**
     * 
     * @param milliseconds	锁计数器超时时间，只有持续milliseconds之后，系统才能进入休眠(还需要其他因素)
     */
    public void acquireWakeLock(long milliseconds){
		 // Non-positive durations are ignored; each call creates a new timed wake lock that is
		 // released by its timeout.
		 if(milliseconds > 0){
	        	PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	        	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
	    		wl.acquire(milliseconds);
	    		Log.i(TAG, WAKE_LOCK_NAME + " wakelock acquired " + milliseconds + " milliseconds.");
	        }
	}
    
    public static void showNotification(Context context, String maintitle, String title, String msg, String url, String webViewTitle){
    	checkStr(maintitle, "");
    	checkStr(title, "");
    	checkStr(msg, "");
    	checkStr(url, "");
    	checkStr(webViewTitle, "");
		    	
    	Notification noti = generateYunYingNotification(context, maintitle, title, msg, url, webViewTitle);
  		NotificationManager nManager = (NotificationManager) context
  				.getSystemService(Context.NOTIFICATION_SERVICE);
  		
  		vibrate(context);
  		// After posting, the id moves on so each notification gets its own slot; at
  		// Integer.MAX_VALUE it wraps to 1 rather than overflowing.
  		if (noti != null) {
  			nManager.notify(promotionMsgNotiId, noti);
  			
  			if(promotionMsgNotiId > Integer.MAX_VALUE - 1){
  				promotionMsgNotiId = 1;
  			}else{
  				promotionMsgNotiId ++;
  			}
  		}
    }
    
    /**
	 * make user can feel vibration. 
	 * @param ctx
	 */
	private static void vibrate(Context ctx){
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}
    
    private static Notification generateYunYingNotification(Context context, String maintilte, String title, String msg, String url, String webViewTitle) {
		long time = 0;
		String tickerText;
		// The timestamp is set only when there is a main title; otherwise the notification carries
		// time 0 and an empty ticker.
		if(maintilte != null && !maintilte.isEmpty()){
			time = System.currentTimeMillis();
			tickerText = maintilte;
		}else{
			tickerText = "";
		}
		
		Notification noti = new Notification(R.drawable.notification_icon,
				tickerText, time);
		noti.flags |= Notification.FLAG_ONGOING_EVENT;

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.promotion_notification);
		
		// Empty or null title and message hide their views instead of showing blank rows.
		if(!TextUtils.isEmpty(title)){
			rv.setTextViewText(R.id.tv_username, title);
		}else{
			rv.setViewVisibility(R.id.tv_username, View.GONE);
		}
		
		if(!TextUtils.isEmpty(msg)){
			rv.setTextViewText(R.id.tv_msg, msg);
		}else{
			rv.setViewVisibility(R.id.tv_msg, View.GONE);
		}
		noti.contentView = rv;
		
		noti.contentIntent = getYunYingNotificationIntent(context, url, webViewTitle);
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		
		return noti;
	}
	
	private static PendingIntent getYunYingNotificationIntent(Context context, String url, String webViewTitle) {
		Intent notificationIntent = new Intent(context, NotifyActivity.class);
		notificationIntent.putExtra("webviewUrl", url);
		notificationIntent.putExtra("webviewTitle", webViewTitle);
		try {
			// The nanoTime data URI makes each intent distinct under Intent.filterEquals, so
			// FLAG_UPDATE_CURRENT with request code 0 does not overwrite the extras of an earlier
			// notification's intent.
			notificationIntent.setData(Uri.parse("custom://" + System.nanoTime()));
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent;
		// Only URLs starting with "http" open NotifyActivity; any other value yields a
		// PendingIntent for an empty Intent with no target.
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	private static String checkStr(String str, String replace) {
		if (str == null) {
			return replace;
		} else {
			return str;
		}
	}
	
	/**
	 * True when the stored check time for this type falls on the current calendar day.
	 */
	public static boolean isNotified(Context ctx, int type){
		long lastGetTime = PmXmlHelper.getLastCheckTime(ctx, type, 0l);
		return TimeUtil.isSameDay(lastGetTime, System.currentTimeMillis());
	}
	
	public static boolean isActiveTime(Context ctx, long currTime){
		ActiveTime activeTime = PmXmlHelper.getActiveTime(ctx);
        // A missing stored window falls back to the default one; the window's bounds are
        // inclusive.
        if(activeTime == null){
        	activeTime = ActiveTime.getDefaultActiveTime();
        }
        
        return currTime >= ActiveTime.getStartTimeInMilliseconds(activeTime) && currTime <= ActiveTime.getEndTimeInMilliseconds(activeTime);
	}
	
	public static boolean isNearActiveTime(Context ctx, long currTime){
		ActiveTime activeTime = PmXmlHelper.getActiveTime(ctx);
        if(activeTime == null){
        	activeTime = ActiveTime.getDefaultActiveTime();
        }
        
        long startActiveTime = ActiveTime.getStartTimeInMilliseconds(activeTime);
        long endActiveTime = ActiveTime.getEndTimeInMilliseconds(activeTime);
        long delta1 = startActiveTime - currTime;
        long delta2 = currTime - endActiveTime;
        
        // True only outside the window and strictly within 30 minutes of it: with start 9:00 and
        // now 8:45, delta1 is 15 minutes, so the result is true; at 8:30 it is false.
        return !isActiveTime(ctx, currTime) && ((delta1 > 0 && delta1 < NEAR_TIME_DELTA) || (delta2 > 0 && delta2 < NEAR_TIME_DELTA));
	}
	
	public static void getMsgFromServerAndShow(Context ctx, List<Integer> types){
		// Returns without a request for a null context or an empty type list.
		if(types == null || types.size() < 1 || ctx == null){
			Log.w(TAG, "illegal param,ctx:" + ctx + ",types:" + types);
			return;
		}
		
		GetPromotionMsgCallback cb = new GetPromotionMsgCallback(ctx, types);
		Log.d(TAG, "before get token");
		String token = LoginLogic.getInstance().getYouyueToken();
		Log.d(TAG, "after get token");
    	// The request carries the stored update marker and the types; the reply is handled by
    	// GetPromotionMsgCallback.
    	WeaverRequest req = RequestGen.magicshowGetPromotionMsg(token, PmXmlHelper.getUpdateAt(ctx), types, cb);
		WeaverService.getInstance().dispatchRequest(req);
	}
	
	public static void getActiveTimeFromServer(Context ctx){
		long currTime = System.currentTimeMillis();
		// Calls within 10 seconds of the last accepted one are dropped; the 24-hour limit is
		// enforced inside SyncActiveTimeTask.
		if(currTime - lastSyncTime < 10 * 1000){	//避免过于频繁的检测，因为此检测会引发网络请求
			return;
		}
		lastSyncTime = currTime;
		MsExecutor.getInstance().submit(new SyncActiveTimeTask(ctx));
	}
	
	public static void checkPromotionMsg(Context ctx, int type, long minInterval){
		// Throttles per type: the first call for a type always submits, and later calls submit
		// only when more than minInterval ms have passed since the last submission.
		Long lastTime = checkRecords.get(type);
		long currTime = System.currentTimeMillis();
		
		if(lastTime == null || (lastTime != null && currTime - lastTime > minInterval)){
			Log.i(TAG, "check promotion msg, type:" + type + ",minInterval:" + minInterval);
			MsExecutor.getInstance().submit(new CheckTask(ctx, type));
			// The timestamp is recorded when the task is submitted, not when it finishes.
			checkRecords.put(type, currTime);
		}else{
			Log.d(TAG, "check too frequent, type:" + type + ",minInterval: " + minInterval);
		}
	}
	
	private int getGetMsgHour(int startHour, int endHour){
		int hour = getRandomNumber(startHour, endHour);
        Log.i(TAG, "get server msg hour:" + hour);
		return hour;
	}
	
	/**
	 * Starts with any minute 0..59, then narrows at the window edges: with 9:30 to 21:15, hour 9
	 * gives 30..59, hour 21 gives 0..15, and other hours keep 0..59. In a single-hour window with
	 * startMinute after endMinute, the unrestricted minute is kept.
	 */
	private int getGetMsgMinute(int generatedHour, int startHour, int endHour, int startMinute, int endMinute){
        int minute = getRandomNumber(0, 59);
        
        if(startHour == endHour){	
        	if(startMinute <= endMinute){
        		minute = getRandomNumber(startMinute, endMinute);	//分钟的起始时间，截止时间
        	}
        }else{
        	if(generatedHour == startHour){
        		minute = getRandomNumber(startMinute, 59);	//只有分钟的起始时间，开始时间
        	}else if(generatedHour == endHour){
        		minute = getRandomNumber(0, endMinute);		//只有分钟的截止时间，结束时间
        	}
        }
        
        Log.i(TAG, "get server msg minute:" + minute);
		
		return minute;
	}
	
	private int getRandomNumber(int min, int max){
		 Random random = new Random();
		 // Both bounds are inclusive: min 9, max 21 gives nextInt(13), that is 0..12, shifted to
		 // 9..21. Random.nextInt throws if max is below min.
		 return random.nextInt(max - min + 1) + min;
	}
}
