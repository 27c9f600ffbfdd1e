/*
 * Handles the server's answer to the active-time request. It stores the returned window through
 * PmXmlHelper only when the response came from the active-time path and converts successfully.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.Context;
import android.util.Log;

import com.lenovo.vcs.magicshow.base.json.ActiveTime;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

public class GetActiveTimeCallback implements WeaverRequestListener {

    private Context mContext;
    private static String TAG = "GetActiveTimeCallback";

    public GetActiveTimeCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRequestFinished(WeaverRequest req) {
        Object obj = req.getResponse();
        Log.d(TAG,
                "obj:" + (obj == null ? null : obj.toString()));
        // Other paths are only logged, so the same listener can be registered without acting on
        // unrelated requests.
        if ("/getPullHoteTime".equals(req.getURI().getPath())) {
            ActiveTime activeTime = (ActiveTime) req.getResponse();
            Log.d(TAG, "activeTime msg:"
                    + activeTime
                    + ",responseCode:" + req.getResponseCode());
            // A null response or a failed conversion leaves the stored window as it was.
            // PmXmlHelper.getActiveTime then keeps returning the earlier values or its defaults.
            if (activeTime != null && activeTime.convertServerFormatToClient()) {
                PmXmlHelper.saveActiveTime(mContext, activeTime);
            }
        } else {
            Log.d(TAG, "NOT");
        }
    }

}
