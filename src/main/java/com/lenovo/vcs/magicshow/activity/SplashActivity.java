/*
 * Launch screen that reports a start-up analytics event and then routes to the guide or straight
 * to MainActivity. initView sends the event at once when the network is up; otherwise it schedules
 * BIReportEventReceiver through AlarmManager five seconds later. isFirstEnter reads a per-version
 * preference flag. On a first entry, mHandler opens Guide2Activity after 500 ms; otherwise
 * MainActivity starts at once with a showlogo extra. Either way the splash finishes itself.
 */
package com.lenovo.vcs.magicshow.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.logic.BIReportEventReceiver;

public class SplashActivity extends BaseActivity {
    public static final String SHAREDPREFERENCES_NAME = "my_pref";
    public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITCH_GUIDEACTIVITY = 1001;

    /**
     * Request code of the alarm PendingIntent. Reusing it with FLAG_UPDATE_CURRENT makes every
     * launch refer to the same PendingIntent, so a new alarm replaces any pending one.
     */
    public static final int ALARM_BI_REPORT = 20141126;

    /**
     * Returns false for a null context or a null or empty class name. Otherwise it returns true
     * unless the stored value equals "false" ignoring case, so a missing key counts as a first
     * entry. The class name is only checked, never used in the key.
     */
    private boolean isFirstEnter(Context context, String className) {
        if (context == null || className == null
                || "".equalsIgnoreCase(className))
            return false;

        // The key ends in the versionName, so each new version starts with no stored value and
        // counts as a first entry again.
        String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_GUIDE_ACTIVITY + getVersion(), "");// 取得相应的值，如果没有该值，说明还未写入
        if (mResultStr.equalsIgnoreCase("false"))
            return false;
        else
            return true;
    }

    /**
     * Any failure yields an empty string, and the preference key then falls back to the bare
     * prefix.
     */
    public static String getVersion() {
        try {
            PackageManager manager = MagicShowApplication.getAppContext()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(MagicShowApplication.getAppContext()
                    .getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        if(CommonUtils.checkNetwork(getApplicationContext())){
            WeaverRecorder.getInstance(this).recordAct("", "PHONE",
                    "P0000", "E0000", "P0001", "", "", true);
            Log.e("testbibylz", "net is ok and report bi P0000 E0000 in MagicShowApplication");
        } else {
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires even if the device is asleep.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 5000L, getBIReportIntent(PendingIntent.FLAG_UPDATE_CURRENT));
            Log.e("testbibylz", "net is not ok and report bi next time in MagicShowApplication");
        }
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        if (mFirst)
            mHandler.sendEmptyMessageDelayed(SWITCH_GUIDEACTIVITY, 500);
        else {
            Intent mIntent = new Intent();
            mIntent.setClass(this, MainActivity.class);
            mIntent.putExtra("showlogo", true);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Each case starts its target and finishes the splash, so back does not return here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SWITCH_MAINACTIVITY:
                Intent mIntent = new Intent();
                mIntent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(mIntent);
                finish();
                break;
            case SWITCH_GUIDEACTIVITY:
                mIntent = new Intent();
                mIntent.setClass(SplashActivity.this, Guide2Activity.class);
                startActivity(mIntent);
                finish();
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    private PendingIntent getBIReportIntent(int flag) {
        Intent intent = new Intent(this, BIReportEventReceiver.class);
        return PendingIntent.getBroadcast(this, ALARM_BI_REPORT, intent, flag);
    }
}
