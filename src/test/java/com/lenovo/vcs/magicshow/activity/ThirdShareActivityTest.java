package com.lenovo.vcs.magicshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/**
	 * Toasts are reset first so a toast with the same text from an earlier click cannot satisfy
	 * the wait.
	 */
	private static void clickAndExpectToast(ThirdShareActivity share, int button, String toast) {
		ShadowToast.reset();
		share.findViewById(button).performClick();
		ScreenTestSupport.untilToast(toast);
	}

	@Test
	public void eachButtonSharesToItsPlatformAndTellsTheResult() throws Exception {
		// The cover is written as a real PNG file because the screen reads it from imgPath.
		File cover = new File(Environment.getExternalStorageDirectory(), "cover.png");
		FileOutputStream out = new FileOutputStream(cover);
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdShareActivity.class);
		intent.putExtra("Mp4Url", "http://files.videoshare.example/files/1/video");
		intent.putExtra("PlayUrl", "http://www.appserver.example/play/1.html");
		intent.putExtra("imgPath", cover.getPath());
		ThirdShareActivity share = Robolectric.buildActivity(ThirdShareActivity.class, intent).setup().get();

		// Weibo and QZone need no installed client and report the success toast.
		clickAndExpectToast(share, R.id.share_btn_weibo, "分享成功");
		clickAndExpectToast(share, R.id.share_btn_qzone, "分享成功");
		// Without the WeChat package the screen asks for the client to be installed instead of
		// sharing.
		clickAndExpectToast(share, R.id.share_btn_wx, "请先安装客户端");

		// Installing a package named com.tencent.mm in the shadow package manager is enough for
		// the same button to share and succeed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		clickAndExpectToast(share, R.id.share_btn_wx, "分享成功");
	}

	@Test
	public void overLongTextIsReportedAndNotShared() throws Exception {
		File cover = new File(Environment.getExternalStorageDirectory(), "long.png");
		FileOutputStream out = new FileOutputStream(cover);
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = "http://www.appserver.example/play/1.html";
		// 1025 repetitions of 'a' form the text every helper call below must turn down.
		char[] c = new char[1025];
		Arrays.fill(c, 'a');
		String longText = new String(c);
		final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
		PlatformActionListener listener = new PlatformActionListener() {
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				results.add("complete");
			}

			public void onError(Platform plat, int action, Throwable t) {
				// The action code is stored so the assertion can compare it with
				// ERRNO_PARAM_ERROR; the other callbacks add markers that would break the match.
				results.add(action);
			}

			public void onCancel(Platform plat, int action) {
				results.add("cancel");
			}
		};
		ThirdShareSDKHelper.ShareToQzone(longText, url, "hi", cover.getPath(), "site", url, listener);
		ThirdShareSDKHelper.ShareToQQ(longText, url, "hi", cover.getPath(), null, "site", url, listener);
		ThirdShareSDKHelper.ShareToWeibo(longText, url, "#t", cover.getPath(), null, listener);
		ThirdShareSDKHelper.ShareToWeibo(longText, url, cover.getPath(), listener);
		ThirdShareSDKHelper.ShareToWeixinFriendVideo("hi", longText, cover.getPath(), url, listener);
		ThirdShareSDKHelper.ShareToWeixinFriendUrl("hi", longText, cover.getPath(), null, url, listener);
		ThirdShareSDKHelper.ShareToWeixinFriendUrl(longText, "hi", bitmap, url, listener);
		for (Thread t : Thread.getAllStackTraces().keySet()) { // the stand-in shares on threads of its own
			if (t.getName().startsWith("sharesdk-")) {
				// Each share thread gets up to ten seconds to finish before the results are
				// checked.
				t.join(10000);
			}
		}
		// All seven calls must have ended in onError with ERRNO_PARAM_ERROR, and none may complete
		// or cancel.
		assertEquals(Collections.nCopies(7, (Object) ThirdShareSDKHelper.ERRNO_PARAM_ERROR), results);
		for (String name : new String[] { QZone.NAME, QQ.NAME, SinaWeibo.NAME, WechatMoments.NAME }) {
			// The check also covers the platform side: no share was recorded on any platform the
			// helpers use.
			assertEquals(name, 0, ShareSDK.getPlatform(name).shares().size());
		}
	}
}
