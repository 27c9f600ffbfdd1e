// Stand-in for the share/sign-in SDK, which can't be had: entry point that hands out one platform
// object per platform name; accounts are kept locally, nothing goes over the network.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context sContext;
	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
		sPlatforms.clear();
	}

	/** The platform of that name, or null before initSDK or for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		if (sContext == null || name == null) {
			return null;
		}
		Platform plat = sPlatforms.get(name);
		if (plat == null) {
			if (SinaWeibo.NAME.equals(name)) {
				plat = new SinaWeibo(sContext);
			} else if (QQ.NAME.equals(name)) {
				plat = new QQ(sContext);
			} else if (QZone.NAME.equals(name)) {
				plat = new QZone(sContext);
			} else if (WechatMoments.NAME.equals(name)) {
				plat = new WechatMoments(sContext);
			} else {
				return null;
			}
			sPlatforms.put(name, plat);
		}
		return plat;
	}
}
