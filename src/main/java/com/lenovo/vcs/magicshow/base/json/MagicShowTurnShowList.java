/*
 * Holder for the banner-list answer. updateAt is the configuration version, which
 * BaseApi.magicshowGetTurnshowList takes back as its updateAt argument. Each TurnShowItem carries
 * a picture URL, a kind, a target URL, an ordering string and a creation time.
 */
package com.lenovo.vcs.magicshow.base.json;

import com.lenovo.vcs.weaver.enginesdk.net.http.AbstractJsonObject;

import java.util.List;

/**
 * Answer of /get_turnshow_list: the banner items and the configuration version (updateAt) they
 * belong to. The list is empty when the sent version is already the server's.
 */
public class MagicShowTurnShowList extends AbstractJsonObject {
	private long updateAt;
	private List<TurnShowItem> list;

	public long getUpdateAt() {
		return updateAt;
	}

	public List<TurnShowItem> getList() {
		return list;
	}

	public static class TurnShowItem {
		private String picurl;
		/** 1 = link, 2 = share */
		private int type;
		private String url;
		private String sortOrder;
		private long createAt;

		public String getPicurl() {
			return picurl;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getSortOrder() {
			return sortOrder;
		}

		public long getCreateAt() {
			return createAt;
		}
	}
}
