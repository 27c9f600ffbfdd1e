/*
 * Runs on a worker thread, asks the server for the active-time window and hands the reply to
 * GetActiveTimeCallback. A stored timestamp limits this to once per 24 hours.
 */
package com.lenovo.vcs.magicshow.logic.promotionmsg;

import android.content.Context;

import com.lenovo.vcs.magicshow.base.RequestGen;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

public class SyncActiveTimeTask implements Runnable {
	private static final String TAG = "SyncActiveTimeTask";
	private Context mContext;
	
	public SyncActiveTimeTask(Context ctx){
		mContext = ctx;
	}
	
	@Override
	public void run() {
		// Class-level lock, so concurrent tasks cannot both pass the check before the time is
		// saved.
		synchronized(SyncActiveTimeTask.class){
			long currTime = System.currentTimeMillis();
			long deltTime = currTime - PmXmlHelper.getLastSyncActiveTime(mContext);
			if(deltTime >= 86400000L){
				Log.i(TAG, "sync active time");
	    		GetActiveTimeCallback cb = new GetActiveTimeCallback(mContext);
		    	String token = LoginLogic.getInstance().getYouyueToken();
		    	WeaverRequest req = RequestGen.magicShowGetActiveTime(token, cb);
				WeaverService.getInstance().dispatchRequest(req);
				
				// Saved once the request is dispatched, not when the reply arrives.
				PmXmlHelper.saveLastSyncTime(mContext, System.currentTimeMillis());
			}
		}
	}
}
