/*
 * Broadcast receiver that sends one report event when the network is available and otherwise
 * schedules itself to run again. It rechecks connectivity on each delivery, so with no network it
 * keeps retrying every 5 seconds until a check succeeds.
 */
package com.lenovo.vcs.magicshow.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;

public class BIReportEventReceiver extends BroadcastReceiver {
	
	private static final String TAG = BIReportEventReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.i(TAG, "on Receive, start bi report...");

		if(CommonUtils.checkNetwork(ctx)){
			WeaverRecorder.getInstance(MagicShowApplication.getAppContext()).recordAct("", "PHONE",
					"P0000", "E0000",
					"P0001", "", "", true);
			Log.e("testbibylz", "net is ok and report bi P0000 E0000 in BIReportEventReceiver");
		}else{
			// no network yet: retry the report in 5 seconds
			AlarmManager mAlarmManager = (AlarmManager) MagicShowApplication.getAppContext().getSystemService(
					Context.ALARM_SERVICE);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, getBIReportIntent(PendingIntent.FLAG_UPDATE_CURRENT));
			Log.e("testbibylz", "net is not ok and report bi next time  in BIReportEventReceiver");
		}
	}
	
	private PendingIntent getBIReportIntent(int flag) {
		Intent intent = new Intent(MagicShowApplication.getAppContext(), BIReportEventReceiver.class);
		// A fixed request code and an identical intent make every call return the same
		// PendingIntent, so a new alarm replaces a pending one instead of stacking, and
		// FLAG_UPDATE_CURRENT keeps that one up to date.
		return PendingIntent.getBroadcast(MagicShowApplication.getAppContext(), 20141126, intent, flag);
	}
}
