/*
 * Holds the shared names that link building a request to handling it: the logic host, the URI path
 * that picks each operation, and the parameter keys under which request values are stored and
 * later read back.
 */
package com.lenovo.vcs.magicshow.base;

public class BaseConstants {
	public static final String LOGIC_HOST = "magicshow";
	
	public static final class LogicPath {
		public static final String GET_TURNSHOW_LIST = "/get_turnshow_list";
		public static final String POST_FEEDBACK = "/post_feedback";
		public static final String GET_PROMOTION_MSG = "/pullMessage";
		public static final String GET_ACTIVE_TIME = "/getPullHoteTime";
	}

	/**
	 * Each key is used both when RequestGen adds a parameter and when BaseLogic reads it, so
	 * changing a value here changes both sides together.
	 */
	public static final class LogicParam {
		public static final String UPDATE_AT = "update_At";
		public static final String FIRST_NUMBER = "first_number";
		public static final String COUNT_NUMBER = "count_number";
		public static final String TYPE = "type";
		public static final String CONTENT = "content";
		public static final String CONTACT = "contact";
		public static final String TOKEN = "token";
		public static final String CATEGORIES="categorys";
	}
}
