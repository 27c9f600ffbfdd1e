// Stand-in for the share/sign-in SDK, which can't be had: the one-step share, which hands the
// content to the system's share chooser (text, link and image) instead of the SDK's own panel.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

	private int mNotificationIcon;
	private String mNotificationTitle;
	private String mTitle;
	private String mText;
	private String mImagePath;
	private String mUrl;

	public OnekeyShare() {
	}

	/**
	 * The icon is never used and the title only heads the chooser, whereas the real OnekeyShare
	 * shows both in a status-bar notice while sharing.
	 */
	public void setNotification(int icon, String title) {
		mNotificationIcon = icon;
		mNotificationTitle = title;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		String text = mText != null ? mText : "";
		if (mUrl != null) {
			text = text.length() > 0 ? text + " " + mUrl : mUrl;
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (mTitle != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		}
		if (mImagePath != null && new File(mImagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, mNotificationTitle != null ? mNotificationTitle : mTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
