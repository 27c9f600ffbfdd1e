/*
 * Stores promotion-message state as static helpers over one private SharedPreferences file. It
 * keeps a last-check time for each type, the server's updateAt value, the active-time window and
 * its last sync time. Every method does nothing when the context is null, and every read then
 * returns 0 or null. Each write is a single apply.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.vcs.magicshow.base.json.ActiveTime;

public class PmXmlHelper {

    public static final String FILE_NAME = "promotion_msg";
    private static final String TAG = PmXmlHelper.class.getSimpleName();

    public static final String KEY_LAST_TRIGGER_TIME = "last_trigger_time";
    public static final String KEY_UPDATEAT = "update_at";
    public static final String KEY_ACTIVE_TIME_START_HOUR = "active_time_start_hour";
    public static final String KEY_ACTIVE_TIME_START_MINUTE = "active_time_start_minute";
    public static final String KEY_ACTIVE_TIME_END_HOUR = "active_time_end_hour";
    public static final String KEY_ACTIVE_TIME_END_MINUTE = "active_time_end_minute";
    public static final String KEY_LAST_SYNC_ACTIVE_TIME = "last_sync_active_time";


    public static void saveCheckTime(Context context, long time, int type) {
        if(context == null) {
            return;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        // The type is added to the key, so each type has its own time; for example, type 2 uses
        // "last_trigger_time_2".
        editor.putLong(KEY_LAST_TRIGGER_TIME +"_"+type, time);
        editor.apply();
    }

    /**
     * A null context returns 0, not defaultTime; defaultTime is used only when the key is missing.
     */
    public static long getLastCheckTime(Context context, int type, long defaultTime) {
        if(context == null) {
            return 0;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        long time = sh.getLong(KEY_LAST_TRIGGER_TIME+"_"+type, defaultTime);
        return time;
    }

    /**
     * Called with whatever updateAt value the server sent; there is no range check.
     */
    public static void saveUpdateAt(Context context, long time) {
        if(context == null) {
            return;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong(KEY_UPDATEAT, time);
        editor.apply();
    }

    public static long getUpdateAt(Context context) {
        if(context == null) {
            return 0;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        long time = sh.getLong(KEY_UPDATEAT, 0);
        return time;
    }

    /**
     * Each of the four fields falls back on its own, so a partly stored window mixes stored values
     * with defaults.
     */
    public static ActiveTime getActiveTime(Context context) {
        if(context == null) {
            return null;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // defaults: 19:30 - 22:30
        ActiveTime activeTime = new ActiveTime(sh.getInt(
                KEY_ACTIVE_TIME_START_HOUR, 19),
                sh.getInt(KEY_ACTIVE_TIME_START_MINUTE,
                        30), sh.getInt(
                        KEY_ACTIVE_TIME_END_HOUR,
                        22), sh.getInt(
                        KEY_ACTIVE_TIME_END_MINUTE,
                        30));
        return activeTime;
    }

    public static void saveActiveTime(Context context, ActiveTime activeTime) {
        if(context == null || activeTime == null) {
            return;
        }
        // A window that ActiveTime rejects is replaced by the default, so some window is always
        // written.
        if(!ActiveTime.isValidActiveTime(activeTime)) {
            Log.w(TAG, "not invalid active time!");
            activeTime = ActiveTime.getDefaultActiveTime();
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt(KEY_ACTIVE_TIME_START_HOUR, activeTime.getStartHour());
        editor.putInt(KEY_ACTIVE_TIME_START_MINUTE, activeTime.getStartMinute());
        editor.putInt(KEY_ACTIVE_TIME_END_HOUR, activeTime.getEndHour());
        editor.putInt(KEY_ACTIVE_TIME_END_MINUTE, activeTime.getEndMinute());
        editor.apply();
    }

    public static long getLastSyncActiveTime(Context context) {
        if(context == null) {
            return 0;
        }
        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        return sh.getLong(KEY_LAST_SYNC_ACTIVE_TIME, 0);
    }

    public static void saveLastSyncTime(Context context, long time) {
        // Negative times are ignored and leave the stored value unchanged; zero is accepted.
        if(context == null || time < 0) {
            return ;
        }

        SharedPreferences sh = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong(KEY_LAST_SYNC_ACTIVE_TIME, time);
        editor.apply();
    }

}
