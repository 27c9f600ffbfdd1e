package com.lenovo.vcs.magicshow.host;

import static org.junit.Assert.fail;

import android.content.Context;

import com.lenovo.vcs.apk.installer.ApkInstallService;
import com.lenovo.vcs.magicshow.base.BaseLogic;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.logic.promotionmsg.PromotionMsgManager;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test support: one JVM runs every test, but each test gets a new application. The app's
 * process-wide singletons would keep the first test's context and throttles, so fresh() drops
 * them and sets the Weaver service up for this application as MagicShowApplication.onCreate does.
 */
public final class AppState {
	private AppState() {
	}

	public static void fresh() {
		Context app = RuntimeEnvironment.getApplication();
		set(LoginLogic.class, "mLoginLogic", null);
		set(PromotionMsgManager.class, "mInstance", null);
		set(PromotionMsgManager.class, "lastSyncTime", 0L);
		((Map<?, ?>) get(PromotionMsgManager.class, "checkRecords")).clear();
		set(ApkInstallService.class, "mInstaller", null);
		set(WeaverService.class, "sInstance", null);
		WeaverService.getInstance().init(app);
		WeaverService.getInstance().registerLogicModule(BaseLogic.class);
	}

	/** Runs the main looper and waits (real time, at most 15 s) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	private static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
