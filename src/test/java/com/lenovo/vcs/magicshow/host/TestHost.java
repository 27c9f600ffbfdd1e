/*
 * Prepares each Robolectric test to look like a fresh app start on a device. setUp starts the
 * backend, fakes mounted storage with free space and registers two cameras, then calls newProcess.
 * newProcess clears the app's static singletons by reflection and redoes the application's service
 * setup. Tests may call newProcess again in the middle of a test to reset per-process state such
 * as throttles. fetch and readAll read bodies that the backend serves.
 */
package com.lenovo.vcs.magicshow.host;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import com.lenovo.vcs.apk.installer.ApkInstallService;
import com.lenovo.vcs.apk.installer.common.UserPreferences;
import com.lenovo.vcs.backend.BackendStub;
import com.lenovo.vcs.magicshow.DB.DBHelper4MagicShow;
import com.lenovo.vcs.magicshow.activity.helper.BitmapDrawHelper;
import com.lenovo.vcs.magicshow.activity.helper.rotate.DBOperator;
import com.lenovo.vcs.magicshow.activity.helper.rotate.FileOperator;
import com.lenovo.vcs.magicshow.activity.helper.rotate.RotatePlay;
import com.lenovo.vcs.magicshow.base.BaseLogic;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.ImageLoadManager;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.logic.promotionmsg.PromotionMsgManager;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/**
 * The host's part for tests and the start: the backend stand-in, mounted external storage with free
 * space, and a back and a front camera. Nothing of the app's own logic.
 */
public final class TestHost {
	private TestHost() {
	}

	public static void setUp() {
		BackendStub.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1 << 20 blocks, half of them free and available, for both external and
		// internal storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Uses camera ids 0 and 1 in that order; the back sensor is mounted at 90 degrees and the
		// front at 270.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		newProcess();
	}

	/**
	 * Robolectric runs every test in one JVM but gives each test a new application, while the app's
	 * process-wide singletons would keep the first test's context, throttles and records. A real
	 * process starts without them: drop them and set the Weaver service up for this application as
	 * MagicShowApplication.onCreate does.
	 */
	public static void newProcess() {
		// Each field named below must be a static declared directly in that class; a renamed field
		// fails the test with IllegalStateException instead of leaving stale state behind.
		Context app = RuntimeEnvironment.getApplication();
		set(LoginLogic.class, "mLoginLogic", null);
		set(ThirdShareSDKHelper.class, "instance", null);
		set(DBHelper4MagicShow.class, "inst", null);
		set(DBOperator.class, "mOperator", null);
		set(RotatePlay.class, "mRotate", null);
		set(FileOperator.class, "fp", null);
		set(WeaverRecorder.class, "sInstance", null);
		set(ImageLoadManager.class, "sInstance", null);
		set(PromotionMsgManager.class, "mInstance", null);
		set(PromotionMsgManager.class, "lastSyncTime", 0L);
		((Map<?, ?>) get(PromotionMsgManager.class, "checkRecords")).clear();
		set(ApkInstallService.class, "mInstaller", null);
		set(UserPreferences.class, "sPreferences", null);
		set(WeaverService.class, "sInstance", null);
		BitmapDrawHelper.bh = null;
		CommonUtils.downloadId = -1;
		CommonUtils.downloadPath = null;
		// Runs after every reset above, so init receives this test's application context with none
		// of the cleared fields still holding earlier state.
		WeaverService.getInstance().init(app);
		WeaverService.getInstance().registerLogicModule(BaseLogic.class);
	}

	/** What the backend stand-in serves at that URL. */
	public static byte[] fetch(String url) throws IOException {
		// Opens the URL and reads the whole body; readAll closes the stream.
		return readAll(new URL(url).openStream());
	}

	/** The rest of the stream, which is then closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; the 8 KB buffer only
			// sets the chunk size.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// A null receiver reads a static field; an instance field would throw
			// NullPointerException here.
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// A boxed value is unwrapped for a primitive field, as with the 0L given for
			// lastSyncTime.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
