/*
 * On every broadcast it tells PromotionMsgManager to trigger its alarm. When the broadcast is a
 * connectivity change and Wi-Fi is on, it also holds a wake lock and starts a type 3 promotion
 * check.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.vcs.magicshow.common.utils.CommonUtils;

public class PromotionMsgAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "PromotionMsgAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,
                "on Receive, promotion msg alarm receiver.");
        // This runs for every action received, before the action is examined.
        PromotionMsgManager.getInstance(context).triggerAlarm(context.getApplicationContext());
        String action = intent.getAction();
        // Any other action stops after triggerAlarm, and so does a connectivity change while Wi-Fi
        // is off.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if(CommonUtils.isWifiOn(context)) {
                Log.i(TAG,
                        "wifi connected, get wifi type promotion msg");
                PromotionMsgManager.getInstance(context).acquireWakeLock(30 * 1000);
                PromotionMsgManager.checkPromotionMsg(context, 3, 60000L);
            }
        }
    }

}
