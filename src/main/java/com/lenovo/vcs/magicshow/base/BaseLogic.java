/*
 * Registers itself as the request handler for the logic host and sends each incoming request, by
 * its URI path, to one of four operations. Each operation reads typed parameters from the request,
 * calls the matching BaseApi method and passes the result to the inherited handleResponse. A
 * NetworkErrorException instead sets response code 700 with no body. Requests built by RequestGen
 * carry the paths and keys read here.
 */
package com.lenovo.vcs.magicshow.base;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.WeaverAbstractLogic;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;

public class BaseLogic extends WeaverAbstractLogic {
	
	private static final String TAG = "BaseLogic";
	private URI mMagicShowLogicUri;

	public BaseLogic(Context context) {
		super(context);
		
		Log.e(TAG, "MagicShowLogic init~");
		// The URI has scheme "weaver", the shared host and a null path; doHandleRequest tells the
		// operations apart later by path.
		mMagicShowLogicUri = StringUtility.generateUri("weaver", BaseConstants.LOGIC_HOST, null);
		WeaverService.getInstance().registerLogicHandler(mMagicShowLogicUri, this);
	}

	@Override
	public void doHandleRequest(WeaverRequest req) {

		Log.e(TAG, "MagicShowLogic handle request:" + req.toString());

		// Matching is exact against the path constants. A path that matches none is only logged,
		// and no response is set here.
		String uriPath = req.getURI().getPath();
		if (BaseConstants.LogicPath.GET_TURNSHOW_LIST.equals(uriPath)) {
			getTurnshowList(req);
		} else if (BaseConstants.LogicPath.POST_FEEDBACK.equals(uriPath)) {
			postFeedback(req);
		} else if (BaseConstants.LogicPath.GET_PROMOTION_MSG.equals(uriPath)) {
			getPromotionMsg(req);
		} else if (BaseConstants.LogicPath.GET_ACTIVE_TIME.equals(uriPath)) {
			getActiveTime(req);
		} else {
			Log.e(TAG, "MagicShowLogic request abondoned:" + req.toString());
		}
	}

	private void getTurnshowList(WeaverRequest req) {
		String token = (String) req.getParameter(BaseConstants.LogicParam.TOKEN);
		// The casts unbox the stored objects, so these must have been added as Long and Integer.
		// RequestGen passes long and int arguments, which autobox to those types; any other stored
		// type throws ClassCastException.
		long updateAt = (Long) req.getParameter(BaseConstants.LogicParam.UPDATE_AT);
		int first = (Integer) req.getParameter(BaseConstants.LogicParam.FIRST_NUMBER);
		int count = (Integer) req.getParameter(BaseConstants.LogicParam.COUNT_NUMBER);
		try {
			handleResponse(req, BaseApi.magicshowGetTurnshowList(token,updateAt, first, count));
		} catch (NetworkErrorException e1) {
			// Only NetworkErrorException is turned into code 700; other exceptions from the API
			// call are not caught here.
			req.setResponse(700, null);
		}
	}

	private void postFeedback(WeaverRequest req) {
		String token = (String) req.getParameter(BaseConstants.LogicParam.TOKEN);
		int type = (Integer) req.getParameter(BaseConstants.LogicParam.TYPE);
		String content = (String) req.getParameter(BaseConstants.LogicParam.CONTENT);
		String contact = (String) req.getParameter(BaseConstants.LogicParam.CONTACT);

		try {
			handleResponse(req, BaseApi.magicshowPostFeedback(token,type, content, contact));
		} catch (NetworkErrorException e) {
			req.setResponse(700, null);
		}
	}
	
	private void getPromotionMsg(WeaverRequest req){
		String token=(String)req.getParameter(BaseConstants.LogicParam.TOKEN);
		long updateAt=(Long)req.getParameter(BaseConstants.LogicParam.UPDATE_AT);
		// Arrives as the comma-joined string that RequestGen builds from its category list, not as
		// the list itself.
		String categories=(String)req.getParameter(BaseConstants.LogicParam.CATEGORIES);
		try {
			handleResponse(req, BaseApi.promotionMsgGet(token,updateAt,categories));
		} catch (NetworkErrorException e) {
			req.setResponse(700, null);
		}
	}
	
	private void getActiveTime(WeaverRequest req){
		String token=(String)req.getParameter(BaseConstants.LogicParam.TOKEN);
		try {
			handleResponse(req, BaseApi.magicshowActiveTimeGet(token));
		} catch (NetworkErrorException e) {
			req.setResponse(700, null);
		}
	}
	
}
