/*
 * Handles the server's answer to the promotion-message request. A non-OK HTTP code resets the
 * check time of each requested type to 0. A parsed list still has its updateAt value stored, even
 * when the code was not OK. Each message in it is then shown as a notification, unless it is an
 * active-category message arriving outside the active time.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.Context;
import android.util.Log;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.base.json.PromotionMsgList;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.net.HttpURLConnection;
import java.util.List;

public class GetPromotionMsgCallback implements WeaverRequestListener {
    private Context mContext;
    private static String TAG = "GetPromotionMsgCallback";
    /**
     * These are the types CheckTask asked for; they may be null or empty, and then nothing is
     * reset.
     */
    private List<Integer> mTypes;

    public GetPromotionMsgCallback(Context context, List<Integer> types) {
        this.mContext = context;
        this.mTypes = types;
    }

    @Override
    public void onRequestFinished(WeaverRequest req) {
        Object obj = req.getResponse();
        Log.d(TAG, "obj:" + (obj == null ? null : obj.toString()));
        if ("/pullMessage".equals(req.getURI().getPath())) {
            PromotionMsgList msgList = (PromotionMsgList) req.getResponse();
            Log.d(TAG, "protmotion msg:"
                    + ((msgList != null) ? msgList.getTotal() : null)
                    + ",responseCode:" + req.getResponseCode());
            // Writing 0 replaces the timestamp CheckTask saved just before sending this request.
            if(req.getResponseCode() != HttpURLConnection.HTTP_OK && mTypes != null && mTypes.size() > 0) {
                for(Integer t: mTypes) {
                    Log.i(TAG, "reset last check time to 0, type:"+t);
                    PmXmlHelper.saveCheckTime(mContext, 0, t);// reset the last check time
                }
            }
            // This runs whatever the response code was, as long as a list was parsed.
            if (msgList != null) {
                PmXmlHelper.saveUpdateAt(mContext, msgList.getUpdateAt());

                if (msgList.getList() != null && msgList.getList().size() > 0) {
                    for (int i = 0; i < msgList.getList().size(); i++) {
                        PromotionMsgList.PromotionMsg msg = msgList.getList()
                                .get(i);
                        // The notification gets a fixed title from resources, then the message's
                        // title, text and link, and an empty final argument.
                        if(!shouldIgnoreTypeActive(msg)) {
                            PromotionMsgManager.showNotification(mContext,
                                    mContext.getString(R.string.promotion_msg_notification_title), 
                                    msg.getTitle(), msg.getText(), msg.getLink(), "");
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "NOT");
        }

    }

    /**
     * Returns true for a null message, and for an active-category message when the current time is
     * outside the active window. Otherwise it returns false. Time is checked again here because
     * the window may have closed while the request was in flight.
     */
    private boolean shouldIgnoreTypeActive(
            PromotionMsgList.PromotionMsg msg) {
        if(msg != null) {
            if(PromotionMsgList.isTypeActive(msg.getCategory())) {
                long time = System.currentTimeMillis();
                if(!PromotionMsgManager.isActiveTime(mContext, time)) {
                    Log.i(TAG, "Already pass the active time, ignore the notificaton.");
                    return true;
                }
            } 
            
            return false; // not type active
        }
        
        return true; // it means msg is null
    }
}
