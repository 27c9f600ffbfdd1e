/*
 * Decides which promotion-message types to ask the server for, then starts that request. Types 1,
 * 2 and 3 are named TYPE_START, TYPE_ACTIVE and TYPE_WIFI in the comments. First it keeps only the
 * types PromotionMsgManager reports as not yet notified. Then it narrows them by the type that
 * triggered the task (mType), the current time window and the Wi-Fi state. It stores a check time
 * for each remaining type before requesting them.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.Context;

import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CheckTask implements Runnable {
    private int mType;
    private Context mContext;
    private static final String TAG = "CheckTask";

    public CheckTask(Context context, int type) {
        this.mType = type;
        this.mContext = context;
    }

    @Override
    public void run() {
        // The class-wide lock makes concurrent tasks take turns, so their reads of notified state
        // and writes of check times do not interleave.
        synchronized (CheckTask.class) {
            List<Integer> types = new ArrayList<Integer>();

            // Each flag tells whether that type has already been notified; if all three are set,
            // no request is sent.
            boolean typeStartNotified = PromotionMsgManager.isNotified(
                    mContext, 1);
            boolean typeActiveNotified = PromotionMsgManager.isNotified(
                    mContext, 2);
            boolean typeWifiNotified = PromotionMsgManager.isNotified(mContext,
                    3);
            // first determine whether send request for specific types
            if (typeStartNotified && typeActiveNotified && typeWifiNotified) {
                Log.i(TAG, "all types promotion msg already notified.");
                return;
            }

            if(!typeStartNotified) {
                types.add(1);
            }
            if(!typeActiveNotified) {
                types.add(2);
            }
            if(!typeWifiNotified) {
                types.add(3);
            }
            // Type 2 keeps only type 2, and type 3 keeps only type 3. Type 1 applies the
            // time-window rules below.
            switch (mType) {
            case 2:
                types.remove(Integer.valueOf(1)); // remove TYPE_START
                types.remove(Integer.valueOf(3)); // remove TYPE_WIFI
                break;
            // Example: nothing notified, near active time, Wi-Fi on gives [1, 3]. Outside both
            // windows with Wi-Fi off gives [1]. In the active time with Wi-Fi off it gives [2].
            case 1:
                long time = System.currentTimeMillis();
                if(PromotionMsgManager.isActiveTime(mContext, time)) {
                    Log.d(TAG, "active time:"+time);
                    if(!CommonUtils.isWifiOn(mContext)) {
                        types.remove(Integer.valueOf(1)); // remove TYPE_START
                        types.remove(Integer.valueOf(3)); // remove TYPE_WIFI, because wifi not on.
                        Log.d(TAG, "active time, wifi not on");
                    } else{
                        Log.d(TAG, "active time, wifi on");
                    }
                } else if(PromotionMsgManager.isNearActiveTime(mContext, time)){
                    Log.d(TAG, "near active time:"+time);
                    types.remove(Integer.valueOf(2)); // remove TYPE_ACTIVE
                    if(!CommonUtils.isWifiOn(mContext)) {
                        Log.d(TAG, "near active time, wifi not on");
                        types.remove(Integer.valueOf(1)); // remove TYPE_START
                        types.remove(Integer.valueOf(3)); // remove TYPE_WIFI, because wifi not on.
                    } else{
                        Log.d(TAG, "near active time, wifi on");
                    }
                } else{
                    Log.d(TAG, "non active or near-active time:"+time);
                    types.remove(Integer.valueOf(2)); // remove TYPE_ACTIVE
                    if(!CommonUtils.isWifiOn(mContext)) {
                        Log.d(TAG, "non-active and non-near-active time, wifi not on");
                        types.remove(Integer.valueOf(3)); // remove TYPE_WIFI, because wifi not on.
                    } else{
                        Log.d(TAG, "non-active and non-near-active time, wifi on");
                    }
                }
                break;
            case 3:
                types.remove(Integer.valueOf(1)); // remove TYPE_START
                types.remove(Integer.valueOf(2)); // remove TYPE_ACTIVE
                break;
            // Any other mType leaves every pending type in the list.
            default:
            }

            // One timestamp is shared by all saved check times and by the active-time test below.
            long currTime = System.currentTimeMillis();
            // The loop runs backwards because remove(j) takes an int index, unlike the
            // remove(Integer) calls above. Going from the end means a removal does not shift
            // entries not yet visited.
            for (int j = types.size() - 1; j >= 0; j--) {
                // The check time is saved even for a type 2 entry that the next test then drops.
                PmXmlHelper.saveCheckTime(mContext, // save time first
                        currTime, types.get(j));
                if(types.get(j) == 2) {
                    if(!PromotionMsgManager.isActiveTime(mContext, currTime)) {
                        Log.i(TAG, "active time already passed, ignore get this type of promotion msg");
                        // The list passed on may end up empty.
                        types.remove(j);
                    }
                }
            }
            // trigger get promotion msg from server
            PromotionMsgManager.getMsgFromServerAndShow(mContext, types);

        }
    }
}
