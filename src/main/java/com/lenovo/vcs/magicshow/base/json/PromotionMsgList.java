/*
 * Holder for the promotion answer: a total, the next updateAt and the message list. Each message
 * has a title, a text, a link and a category, and isTypeActive tells the category bound to the
 * active time window apart.
 */
package com.lenovo.vcs.magicshow.base.json;

import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.util.List;

/**
 * Answer of /pullMessage: the promotion messages newer than the sent update time, in the asked
 * categories, and the update time to send next.
 */
public class PromotionMsgList extends AbstractJsonObject {
	/** Category of the messages bound to the active time window. */
	private static final int CATEGORY_ACTIVE = 2;

	private int total;
	private long updateAt;
	private List<PromotionMsg> list;

	public int getTotal() {
		return total;
	}

	public long getUpdateAt() {
		return updateAt;
	}

	public List<PromotionMsg> getList() {
		return list;
	}

	/**
	 * Compares a message's category with CATEGORY_ACTIVE; isTypeActive(msg.getCategory()) is true
	 * only for 2.
	 */
	public static boolean isTypeActive(int category) {
		return category == CATEGORY_ACTIVE;
	}

	public static class PromotionMsg {
		private String title;
		private String text;
		private String link;
		private int category;

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getLink() {
			return link;
		}

		public int getCategory() {
			return category;
		}
	}
}
