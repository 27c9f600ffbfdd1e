/*
 * Request parameter key names used when querying videos by token and title and when saving video
 * and picture URLs.
 */
package com.lenovo.vcs.magicshow.common.utils;

public class ParamConstants {

	/**
	 * 查询视频的Token字段
	 */
	public static final String PARAM_TOKEN = "token";

	/**
	 * 查询视频的视频标题
	 */
	public static final String PARAM_TEXT = "text";

	/**
	 * 保存视频时的视频地址
	 */
	public static final String PARAM_VIDEOURL = "videoUrl";

	/**
	 * 保存视频时的图片地址
	 */
	public static final String PARAM_PICURL = "picUrl";
}
