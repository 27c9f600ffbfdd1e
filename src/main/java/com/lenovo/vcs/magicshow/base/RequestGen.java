/*
 * Builds the WeaverRequest objects that BaseLogic handles. Each factory forms a URI from scheme
 * "weaver", the shared host and one operation path, attaches the caller's listener, and stores its
 * arguments under the shared parameter keys. Nothing is sent here; the caller dispatches the
 * returned request. Value types matter because the handler casts them back, so long and int
 * arguments are stored as Long and Integer through autoboxing.
 */
package com.lenovo.vcs.magicshow.base;

import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;
import java.util.List;

public class RequestGen {
	
	private final static String TAG = "RequestGen";
	
	public static WeaverRequest magicshowGetTurnshowList(String token, long updateAt, int first, int count, WeaverRequestListener listener) {
		Log.e(TAG, "[WeaverAPI] magicshowGetTurnshowList");
		URI uri = StringUtility.generateUri("weaver", 
				BaseConstants.LOGIC_HOST, 
				BaseConstants.LogicPath.GET_TURNSHOW_LIST);
		WeaverRequest req = new WeaverRequest(uri, listener);
		// updateAt is declared long, so it boxes to Long even when the caller passes an int, which
		// matches the (Long) cast on the handling side.
		req.addParameter(BaseConstants.LogicParam.UPDATE_AT, updateAt);
		req.addParameter(BaseConstants.LogicParam.TOKEN, token);
		req.addParameter(BaseConstants.LogicParam.FIRST_NUMBER, first);
		req.addParameter(BaseConstants.LogicParam.COUNT_NUMBER, count);
		return req;
	}

	public static WeaverRequest magicshowPostFeedback(String token, int type, String content, String contact, WeaverRequestListener listener) {
		Log.e(TAG, "[WeaverAPI] magicshowPostFeedback");
		URI uri = StringUtility.generateUri("weaver", 
				BaseConstants.LOGIC_HOST, 
				BaseConstants.LogicPath.POST_FEEDBACK);

		WeaverRequest req = new WeaverRequest(uri, listener);
		req.addParameter(BaseConstants.LogicParam.TYPE, type);
		req.addParameter(BaseConstants.LogicParam.TOKEN, token);
		req.addParameter(BaseConstants.LogicParam.CONTENT, content);
		req.addParameter(BaseConstants.LogicParam.CONTACT, contact);
		return req;
	}
	
	public static WeaverRequest magicshowGetPromotionMsg(String token, long updateAt, List<Integer> categorys, WeaverRequestListener listener) {
		Log.e(TAG, "[WeaverAPI] magicshowGetPromotionMsg");
		URI uri = StringUtility.generateUri("weaver", 
				BaseConstants.LOGIC_HOST, 
				BaseConstants.LogicPath.GET_PROMOTION_MSG);
		WeaverRequest req = new WeaverRequest(uri, listener);
		req.addParameter(BaseConstants.LogicParam.UPDATE_AT, updateAt);
		req.addParameter(BaseConstants.LogicParam.TOKEN, token);
		// Join the known category ids (1, 2, 3) into a comma-separated list
		StringBuilder sb=new StringBuilder();
		// Stays empty when categorys is null or empty, and is then added as the parameter
		// unchanged.
		String cat="";
		if(categorys!=null&&categorys.size()>0){
			for(Integer item:categorys){
				// Only ids 1, 2 and 3 are kept; any other value is skipped, and repeats and order
				// are kept as given. Example: [3, 5, 1, 3] builds "3,1,3,".
				if(item==1){
					sb.append(String.valueOf(1)).append(",");
				}else if(item==2){
					sb.append(String.valueOf(2)).append(",");
				}else if(item==3){
					sb.append(String.valueOf(3)).append(",");
				}
				
			}
			cat=sb.toString();
			// Removes the single trailing comma, so "3,1,3," becomes "3,1,3". When no item
			// matched, the text is already empty and stays so.
			if(cat.endsWith(",")){
				cat=cat.substring(0, cat.length()-1);
			}
		}
		req.addParameter(BaseConstants.LogicParam.CATEGORIES, cat);
		return req;
	}
	
	public static WeaverRequest magicShowGetActiveTime(String token,WeaverRequestListener listener) {
		Log.e(TAG, "[WeaverAPI] magicShowGetActiveTime");
		URI uri = StringUtility.generateUri("weaver", 
				BaseConstants.LOGIC_HOST, 
				BaseConstants.LogicPath.GET_ACTIVE_TIME);

		WeaverRequest req = new WeaverRequest(uri, listener);
		// The token is the only parameter; BaseLogic.getActiveTime reads nothing else.
		req.addParameter(BaseConstants.LogicParam.TOKEN, token);
		return req;
	}
}
