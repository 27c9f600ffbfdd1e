/*
 * Each method puts its arguments into a LinkedHashMap under the BaseConstants.LogicParam keys and
 * passes it, with the endpoint URL and the answer class, to WeaverBaseAPI.postForm. It returns
 * whatever postForm gives. All endpoint URLs build on SERVER_URL, whose host includes
 * WeaverBaseAPI.getEnv(), so the environment chosen there selects the server.
 */
package com.lenovo.vcs.magicshow.base;

import android.accounts.NetworkErrorException;

import com.lenovo.vcs.magicshow.base.json.ActiveTime;
import com.lenovo.vcs.magicshow.base.json.MagicShowTurnShowList;
import com.lenovo.vcs.magicshow.base.json.PromotionMsgList;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;
import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend calls of the magicshow module, one per BaseLogic path. Each POSTs a form through
 * WeaverBaseAPI.postForm: NetworkErrorException when the server cannot be reached, null when it
 * gives no usable answer.
 */
public class BaseApi {

	/**
	 * Built once when the class loads, so a later change of what getEnv returns is not picked up
	 * here or in the URLs below.
	 */
	private static final String SERVER_URL = "http://api" + WeaverBaseAPI.getEnv() + ".appserver.example/1.0/";
	private static final String TURNSHOW_LIST_URL = SERVER_URL + "magicshow/getTurnshowList";
	private static final String FEEDBACK_URL = SERVER_URL + "magicshow/postFeedback";
	private static final String PROMOTION_MSG_URL = SERVER_URL + "promotion/pullMessage";
	private static final String ACTIVE_TIME_URL = SERVER_URL + "magicshow/getActiveTime";

	public static MagicShowTurnShowList magicshowGetTurnshowList(String token, long updateAt, int first, int count)
			throws NetworkErrorException {
		// LinkedHashMap keeps insertion order, so postForm receives the parameters in the order
		// they are put.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(BaseConstants.LogicParam.TOKEN, token);
		// The configuration version the caller already holds; per MagicShowTurnShowList, the
		// answer's list is empty when this is already the server's version.
		params.put(BaseConstants.LogicParam.UPDATE_AT, updateAt);
		params.put(BaseConstants.LogicParam.FIRST_NUMBER, first);
		params.put(BaseConstants.LogicParam.COUNT_NUMBER, count);
		return WeaverBaseAPI.postForm(TURNSHOW_LIST_URL, params, MagicShowTurnShowList.class);
	}

	public static AbstractJsonObject magicshowPostFeedback(String token, int type, String content, String contact)
			throws NetworkErrorException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(BaseConstants.LogicParam.TOKEN, token);
		params.put(BaseConstants.LogicParam.TYPE, type);
		params.put(BaseConstants.LogicParam.CONTENT, content);
		params.put(BaseConstants.LogicParam.CONTACT, contact);
		// Feedback has no typed answer, so the base AbstractJsonObject class is requested.
		return WeaverBaseAPI.postForm(FEEDBACK_URL, params, AbstractJsonObject.class);
	}

	/**
	 * categories is the comma list RequestGen builds, e.g. "1,3".
	 */
	public static PromotionMsgList promotionMsgGet(String token, long updateAt, String categories)
			throws NetworkErrorException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(BaseConstants.LogicParam.TOKEN, token);
		params.put(BaseConstants.LogicParam.UPDATE_AT, updateAt);
		params.put(BaseConstants.LogicParam.CATEGORIES, categories);
		return WeaverBaseAPI.postForm(PROMOTION_MSG_URL, params, PromotionMsgList.class);
	}

	public static ActiveTime magicshowActiveTimeGet(String token) throws NetworkErrorException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(BaseConstants.LogicParam.TOKEN, token);
		// Only the token is sent.
		return WeaverBaseAPI.postForm(ACTIVE_TIME_URL, params, ActiveTime.class);
	}
}
