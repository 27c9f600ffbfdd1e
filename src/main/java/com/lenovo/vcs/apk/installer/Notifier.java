/*
 * Tells the user about an app update described by an AppInfor, by one of three routes: a local
 * broadcast, a status-bar notification, or a system-alert dialog, plus a toast when there is
 * nothing newer. The broadcast and notification routes first sleep a random 40–60 s in delay(), so
 * they block their caller and belong off the main thread. The dialog and toast routes post to the
 * main looper and read the mContext and mAppInfor fields rather than their parameters. A dialog
 * whose show() throws falls back to a notification on a new thread. Title and text are chosen per
 * app package enum by the two set…Content methods.
 */
package com.lenovo.vcs.apk.installer;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.lenovo.vcs.apk.installer.common.Log;

import java.util.Random;

public class Notifier {
	
	private Class<?> TAG = Notifier.class;
	
	Context       mContext  = null;
	
	AppInfor      mAppInfor = null;		
	
	/**
	 * Bounds of the random wait in delay(); the max must exceed the min, or nextInt gets a bound
	 * of zero or less.
	 */
	long mMinNotifyDelayMs = 40000;
	
	long mMaxNotifyDelayMs = 60000;
	
	public Notifier(Context context, AppInfor appInfor) {
		mContext = context;
		mAppInfor = appInfor;		
		TAG = this.getClass();
	}
	
	void delay() {
		Random rand = new Random();
		// nextInt(20000) yields 0..19999, so with the defaults the wait is 40000..59999 ms.
		long delay = rand.nextInt( (int)(mMaxNotifyDelayMs-mMinNotifyDelayMs)) + mMinNotifyDelayMs;
		try {
			Log.i(TAG, "Will notify user after "+delay+"ms.");
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// An interrupt only cuts the wait short; the caller still sends its notice right
			// after.
			e.printStackTrace();
		}
	}
	
	void notifyByLocalBroadcast(Context context, AppInfor appInfor) {
		delay();
		LocalBroadcastManager lbcast = LocalBroadcastManager.getInstance(context); 
		// Receivers must register for this exact action to get the AppInfor extra.
		Intent intent = new Intent("com.lenovo.vcs.apk.installer");
		intent.putExtra("AppInfor", appInfor);
		lbcast.sendBroadcast(intent);
	}
	
	@SuppressWarnings("deprecation")
	void notifyByNotification(Context context, AppInfor appInfor) {
		delay();
		// A fixed id means each new notification replaces the previous one rather than stacking.
		int NOTIFY_ME_ID=1337;
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Icon
		Bitmap bmpLogo = null;
		Drawable dLogo = appInfor.getAppIcon();
		if (dLogo != null) {
			int w = dLogo.getIntrinsicWidth(); 
			int h = dLogo.getIntrinsicHeight(); 
			// Translucent icons need ARGB_8888 to keep alpha; opaque ones use RGB_565 at half the
			// memory per pixel.
			Bitmap.Config config =	dLogo.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888:
		    Bitmap.Config.RGB_565;
			// The bitmap takes the drawable's intrinsic size, so a drawable reporting -1 makes
			// createBitmap throw.
			bmpLogo = Bitmap.createBitmap(w, h, config);
			Canvas canvas = new Canvas(bmpLogo);
			dLogo.setBounds(0, 0, w, h);
			dLogo.draw(canvas);
		}
		
		Builder builder = new Builder(context);
		setNotificationContent(builder, appInfor);

		// bmpLogo stays null when AppInfor has no icon, so no large icon is set.
		builder.setLargeIcon(bmpLogo);
		builder.setSmallIcon(android.R.drawable.star_big_on);		
		// Tapping the notification launches the install intent for this app.
		Intent intent = ApkInstaller.createInstallIntent(appInfor);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
		
		Notification notification = null;
		// build() exists from API 16; older releases need the deprecated getNotification(), hence
		// the suppressed warning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    notification = builder.build();
		} else {
			notification = builder.getNotification();
		}		
		// Pattern is wait 500 ms, vibrate 200, pause 200, vibrate 500.
		notification.vibrate = new long[]{500,200,200,500};
		// Auto-cancel removes the notification once the user taps it.
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		mgr.notify(NOTIFY_ME_ID, notification);
	}
	
	void notifyByDialog(final Context context, final AppInfor appInfor) {		
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog dialog = null;
				// A dialog prebuilt in AppInfor takes precedence over the default one built here.
				if(mAppInfor.mNotificationDialog!=null) {
					dialog = mAppInfor.mNotificationDialog;
				}else {
					AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					setAlertDialogContent(adb, mAppInfor);
					dialog = adb.create();
				}
				// A system-alert window lets the dialog appear without an Activity. If show()
				// throws, the prompt falls back to a notification, off the main thread as its
				// delay() sleeps.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		     	try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					new Thread(new Runnable() {
						@Override
						public void run() {
							notifyByNotification(mContext, mAppInfor);
						}
					}).start();
				}				
			}
		});
	}
	
	void notifyAsNoUpdate(Context context, AppInfor appInfor) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Toast text is the app name followed by a fixed phrase.
				String content = mAppInfor.mAppPackage.getAppName()+" 已是最高版本";
				Log.e("JPA","toast:"+content);
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	void setNotificationContent(Builder builder, AppInfor appInfor) {
		// Packages outside both groups leave the builder with no title or text.
		switch (appInfor.mAppPackage) {
		case WEAVERONLINE:
		case WEAVERTEST:
		case WEAVERDEVELOPE:
			builder.setContentTitle(appInfor.mAppPackage.getAppName());
			builder.setContentText("交友利器，零流量安装");
			break;
		case PAPAVIDEO:
		case PAPAVIDEOTEST:
		case PAPAVIDEODEV:
			builder.setContentTitle(appInfor.mAppPackage.getAppName());
			builder.setContentText("彻底去除无聊，管用，零流量安装");
			break;
		default:
			break;
		}
	}
	
	void setAlertDialogContent(AlertDialog.Builder builder, AppInfor appInfor) {
		// With no default branch, other packages get a dialog with no title, message or buttons.
		switch (appInfor.mAppPackage) {
		case WEAVERONLINE:
		case WEAVERTEST:
		case WEAVERDEVELOPE:
		case PAPAVIDEO:
		case PAPAVIDEOTEST:
		case PAPAVIDEODEV:
			builder.setTitle(appInfor.mAppPackage.getAppName());
			builder.setIcon(mAppInfor.getAppIcon());
			builder.setMessage("已全面升级到版本  "+ mAppInfor.getVersionName()+ "\n"+ mAppInfor.getAppDescription());
			// A null listener makes the negative button only dismiss the dialog.
			if(appInfor.mNotificationNegativeButton==null) {
				builder.setNegativeButton("暂不升级", null);
			}else {
				builder.setNegativeButton("暂不升级", appInfor.mNotificationNegativeButton);
			}
			if(appInfor.mNotificationPostiveButton==null) {
				// Default positive action starts installing this app's package.
				builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkInstallManager.startInstall(mContext, mAppInfor.getAppPackageName());
					}
				});
			}else {
				builder.setPositiveButton("马上升级", appInfor.mNotificationPostiveButton);
			}
			break;
		}
	}
}
