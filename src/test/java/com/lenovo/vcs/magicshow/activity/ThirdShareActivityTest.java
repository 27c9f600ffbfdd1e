package com.lenovo.vcs.magicshow.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	private static void clickAndExpectToast(ThirdShareActivity share, int button, String toast) {
		ShadowToast.reset();
		share.findViewById(button).performClick();
		ScreenTestSupport.untilToast(toast);
	}

	@Test
	public void eachButtonSharesToItsPlatformAndTellsTheResult() throws Exception {
		File cover = new File(Environment.getExternalStorageDirectory(), "cover.png");
		FileOutputStream out = new FileOutputStream(cover);
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdShareActivity.class);
		intent.putExtra("Mp4Url", "http://files.videoshare.example/files/1/video");
		intent.putExtra("PlayUrl", "http://www.appserver.example/play/1.html");
		intent.putExtra("imgPath", cover.getPath());
		ThirdShareActivity share = Robolectric.buildActivity(ThirdShareActivity.class, intent).setup().get();

		clickAndExpectToast(share, R.id.share_btn_weibo, "分享成功");
		clickAndExpectToast(share, R.id.share_btn_qzone, "分享成功");
		clickAndExpectToast(share, R.id.share_btn_wx, "请先安装客户端");

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		clickAndExpectToast(share, R.id.share_btn_wx, "分享成功");
	}
}
