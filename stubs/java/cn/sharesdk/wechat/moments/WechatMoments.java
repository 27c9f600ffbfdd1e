// Stand-in for the share/sign-in SDK, which can't be had: the WeChat Moments platform; sharing
// needs the WeChat app (package com.tencent.mm) on the device.
package cn.sharesdk.wechat.moments;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 23;
	}

	@Override
	protected Throwable checkShareClient() {
		try {
			getContext().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return new WechatClientNotExistException();
		}
	}
}
