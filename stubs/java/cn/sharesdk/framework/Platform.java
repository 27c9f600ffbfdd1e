// Stand-in for the share/sign-in SDK, which can't be had: a platform signs in with an account of
// its own (kept in SharedPreferences under the platform's NAME) and shares locally; the listener
// is called back exactly once per request, on a background thread. No network.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_VIDEO = 6;

	/** Action reported for authorize(). */
	private static final int ACTION_AUTHORIZING = 1;
	/** Action reported for share() (the app's listeners test this value on errors). */
	public static final int ACTION_SHARE = 9;

	private static final String PREFS = "cn.sharesdk.stand-in.accounts";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static class ShareParams {
		String title;
		String titleUrl;
		String text;
		String imagePath;
		String imageUrl;
		String site;
		String siteUrl;
		String url;
		Bitmap imageData;
		int shareType;

		public ShareParams() {
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final PlatformDb mDb;
	private volatile PlatformActionListener mListener;
	private volatile boolean mSsoDisabled;
	private final List<Map<String, Object>> mShares = new CopyOnWriteArrayList<Map<String, Object>>();

	protected Platform(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mDb = new PlatformDb(mPrefs, getName());
	}

	public abstract String getName();

	public abstract int getId();

	/** The Context the platform works in. */
	protected Context getContext() {
		return mContext;
	}

	/**
	 * Why sharing cannot happen on this device (for example a client app is missing), or null.
	 */
	protected Throwable checkShareClient() {
		return null;
	}

	public boolean isValid() {
		String uid = mDb.getUserId();
		String token = mDb.getToken();
		return uid != null && uid.length() > 0 && token != null && token.length() > 0;
	}

	public void removeAccount() {
		synchronized (Platform.class) {
			mPrefs.edit().remove(mDb.key(PlatformDb.KEY_USER_ID)).remove(mDb.key(PlatformDb.KEY_TOKEN))
					.remove(mDb.key(PlatformDb.KEY_USER_NAME)).remove(mDb.key(PlatformDb.KEY_USER_ICON)).commit();
		}
	}

	/**
	 * What the platform was asked to share and posted (title, titleUrl, text, url, imagePath, imageUrl),
	 * oldest first: the platform's side of a share, as the backend stand-in keeps what it received.
	 */
	public List<Map<String, Object>> shares() {
		return mShares;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** true turns sign-in through the platform's client app off (the stand-in signs in alike). */
	public void SSOSetting(boolean disable) {
		mSsoDisabled = disable;
	}

	/**
	 * Only onComplete is ever called here, after a local sign-in. In ShareSDK, authorize() also
	 * reports a failed sign-in through onError and a sign-in the user backs out of through
	 * onCancel, so the app's handling of those two callbacks is never exercised by this stub.
	 */
	public void authorize() {
		final PlatformActionListener listener = mListener;
		runInBackground(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> res = signIn();
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
				}
			}
		});
	}

	/**
	 * No post leaves the device here. onError comes only from checkShareClient(), and onCancel is
	 * never called. In ShareSDK a share goes through the platform's client app or service, and a
	 * failed or cancelled share reaches the listener through onError or onCancel.
	 */
	public void share(final ShareParams params) {
		final PlatformActionListener listener = mListener;
		runInBackground(new Runnable() {
			@Override
			public void run() {
				Throwable missing = checkShareClient();
				if (missing != null) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_SHARE, missing);
					}
					return;
				}
				if (!isValid()) {
					// sharing signs in first, as the platform asks for an account to post with
					signIn();
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", getName() + "-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
				res.put("text", params.text);
				res.put("url", params.url != null ? params.url : params.titleUrl);
				res.put("shareType", params.shareType);
				Map<String, Object> posted = new HashMap<String, Object>();
				posted.put("title", params.title);
				posted.put("titleUrl", params.titleUrl);
				posted.put("text", params.text);
				posted.put("url", params.url);
				posted.put("imagePath", params.imagePath);
				posted.put("imageUrl", params.imageUrl);
				mShares.add(posted);
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	/**
	 * Gives the platform an account: the one it holds keeps its user id, name and icon and gets a
	 * new token; otherwise a new account is made.
	 */
	private HashMap<String, Object> signIn() {
		synchronized (Platform.class) {
			String uid = mDb.getUserId();
			String name = mDb.getUserName();
			String icon = mDb.getUserIcon();
			if (uid == null || uid.length() == 0) {
				uid = String.valueOf(1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000L);
				name = getName() + " user " + uid.substring(uid.length() - 4);
				icon = "http://img.appserver.example/avatar_" + getName().toLowerCase() + ".png";
			}
			byte[] t = new byte[16];
			RANDOM.nextBytes(t);
			StringBuilder token = new StringBuilder();
			for (byte b : t) {
				token.append(String.format("%02x", b & 0xff));
			}
			mPrefs.edit().putString(mDb.key(PlatformDb.KEY_USER_ID), uid)
					.putString(mDb.key(PlatformDb.KEY_TOKEN), token.toString())
					.putString(mDb.key(PlatformDb.KEY_USER_NAME), name)
					.putString(mDb.key(PlatformDb.KEY_USER_ICON), icon).commit();
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", uid);
			res.put("nickname", name);
			res.put("icon", icon);
			res.put("sso", !mSsoDisabled);
			return res;
		}
	}

	private void runInBackground(Runnable task) {
		Thread t = new Thread(task, "sharesdk-" + getName());
		t.setDaemon(true);
		t.start();
	}

	@Override
	public String toString() {
		return getName() + "(" + getId() + (isValid() ? ", valid" : "") + ")";
	}
}
