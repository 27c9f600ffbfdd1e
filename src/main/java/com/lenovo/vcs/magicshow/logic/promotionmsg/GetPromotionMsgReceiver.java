/*
 * Reacts to its broadcast by holding a wake lock. It then starts a type 2 promotion check and asks
 * the server for the current active-time window.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GetPromotionMsgReceiver extends BroadcastReceiver {
    private static final String TAG = "GetPromotionMsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,
                "on Receive, start getting promotion msg...");
        // Holding the wake lock first keeps the device awake while the check and the server
        // request that follow are started.
        PromotionMsgManager.getInstance(context).acquireWakeLock(30*1000);
        PromotionMsgManager.checkPromotionMsg(context, 2, 
                60000L);
        PromotionMsgManager.getActiveTimeFromServer(context);
    }

}
