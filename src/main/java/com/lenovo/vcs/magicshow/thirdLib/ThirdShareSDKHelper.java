/*
 * Shows share-target chooser dialogs and sends text, images, links or video to QZone, QQ, Sina
 * Weibo and WeChat Moments through ShareSDK. The singleton instance holds the one open chooser
 * dialog plus the callback and context of the screen that opened it. The chooser reports the
 * user's pick to that callback as a ShareDialogCallback constant, and weakNetDlg can show a
 * warning first that leads into the chooser. The static ShareTo methods hold no state: each checks
 * lengths and files, reports a failed check through the listener's onError with an ERRNO code and
 * returns, and otherwise fills ShareParams, attaches the listener to the platform and calls share.
 */
package com.lenovo.vcs.magicshow.thirdLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.VideoPreviewActivity;
import com.lenovo.vcs.magicshow.activity.WebViewActivity;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ShareDialogCallback;
import com.lenovo.vcs.magicshow.activity.helper.rotate.FileOperator;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.dialog.BaseSwitchDialog;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;

import java.io.FileNotFoundException;

public class ThirdShareSDKHelper {

	/**
	 * Codes passed as the int argument of PlatformActionListener.onError when a check fails before
	 * any sharing starts; the three are consecutive values, 0x3FFFFFFF through 0x40000001.
	 */
	public static final int ERRNO_PARAM_ERROR = 0x3FFFFFFF;
	public static final int ERRNO_FILE_NOT_FOUND = 0x40000000;
	public static final int ERRNO_FILE_NOT_SUPPORT = 0x40000001;
	/**
	 * Overwritten each time a chooser is built, so mCallback and mContext always belong to the
	 * screen that opened the current chooser.
	 */
	private ShareDialogCallback mCallback;
	private static ThirdShareSDKHelper instance;
	private Context mContext;
	/**
	 * The open chooser, or null. Both chooser methods build a new dialog only while this is null,
	 * and each button path and onBack set it back to null so a later call can open one again.
	 */
	private BaseSwitchDialog dlg;
	private static final String SHARE_TAG = "ThirdShare";
	private ThirdShareSDKHelper() {

	}

	/**
	 * Synchronized so that two threads making the first call at the same moment still create only
	 * one instance.
	 */
	public synchronized static ThirdShareSDKHelper getInstance() {
		if (instance == null) {
			instance = new ThirdShareSDKHelper();
		}
		return instance;
	}

	/**
	 * Shows a weak-network warning. Continue dismisses with true and cancel or back with false;
	 * the dialog's OnExitOver hook opens the share chooser with the same activity and callback.
	 */
	public void weakNetDlg(final VideoPreviewActivity activity,
			final ShareDialogCallback callback) {
		LayoutInflater inflate = (LayoutInflater) MagicShowApplication
				.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflate.inflate(R.layout.dialog_weak_net, null);
		final BaseSwitchDialog netweakdlg = new BaseSwitchDialog(activity){
			public View addView() {
				return layout;
			}
			public void OnExitOver(){
				ThirdShareSDKHelper.getInstance().ShareDlg(activity, callback);
			}
			public void onBack(){
				dismiss(false);
			}
		};
		netweakdlg.setCancelable(true);
		Window dialogWindow = netweakdlg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width follows the layout's own size; height is 80% of the screen, e.g. 1920 px tall
		// gives (int)(1920 * 0.8) = 1536.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; 
		lp.height = (int)(dm.heightPixels * 0.8);
		lp.alpha = 1.0f; 
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
		layout.findViewById(R.id.btn_continue)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netweakdlg.dismiss(true);				
			}
		});
		layout.findViewById(R.id.btn_cancel)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netweakdlg.dismiss(false);				
			}
		});
		netweakdlg.show();	
	}
	/**
	 * Builds and shows the chooser for a VideoPreviewActivity; a call made while a chooser is
	 * already open does nothing.
	 */
	public void ShareDlg(final VideoPreviewActivity activity,final ShareDialogCallback callback) {
		if (dlg == null) {
			mCallback = callback;
			mContext = activity;
			LayoutInflater inflate = (LayoutInflater) MagicShowApplication.getAppContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflate.inflate(R.layout.dlg_share, null);
			TextView btnWx = (TextView) layout.findViewById(R.id.share_btn_wx);
			TextView btnWeibo = (TextView) layout.findViewById(R.id.share_btn_weibo);
			TextView btnQzone = (TextView) layout
					.findViewById(R.id.share_btn_qzone);
			View closeBtn = layout.findViewById(R.id.close_dlg);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close button is tested before the network check, so the dialog can still
					// be closed while offline.
					if (v.getId() == R.id.close_dlg) {
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}else if(CommonUtils.checkNetwork(mContext)==false){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();		
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}else if (v.getId() == R.id.share_btn_wx) {
						Log.v(SHARE_TAG,"share Dialog user select weixin moment");
						// The callback gets the pick before the dialog is dismissed; share picks
						// dismiss with true, while close, offline and unknown views dismiss with
						// false.
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_WXMOMENT);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					} else if (v.getId() == R.id.share_btn_weibo) {
						Log.v(SHARE_TAG,"share Dialog user select Sina Weibo");
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_WEIBO);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					} else if (v.getId() == R.id.share_btn_qzone) {
						Log.v(SHARE_TAG,"share Dialog user select Qzone");
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_QZONE);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					}else{
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}
				}
			};
			btnWx.setOnClickListener(clickListener);
			btnWeibo.setOnClickListener(clickListener);
			btnQzone.setOnClickListener(clickListener);
			closeBtn.setOnClickListener(clickListener);
			dlg = new BaseSwitchDialog(activity){
				public View addView() {
					return layout;
				}
				// Once the dialog has finished exiting, the login authorization dialog is shown if
				// the activity still needs a login.
				public void OnExitOver(){
					if(activity.isNeedLogin){
						LoginLogic.getInstance().authorizeDlg(activity, activity);
					}
				}
				// Only clears the reference so that the next ShareDlg call builds a fresh dialog.
				public void onBack(){
					dlg = null;
				}
			};
			dlg.setCancelable(true);
			Window dialogWindow = dlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Both sides are 80% of the screen, e.g. 1080x1920 gives 864x1536.
			lp.width = (int)(dm.widthPixels * 0.8); 
			lp.height = (int)(dm.heightPixels * 0.8); 
			lp.alpha = 1.0f; 
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			dlg.show();
		}
	}
	
	/**
	 * Same chooser as ShareDlg, opened from a WebViewActivity. It uses the same dlg field, so only
	 * one chooser of either kind is open at a time.
	 */
	public void ShareDlgForWebViewActivity(final WebViewActivity activity,final ShareDialogCallback callback) {
		if (dlg == null) {
			mCallback = callback;
			mContext = activity;
			LayoutInflater inflate = (LayoutInflater) MagicShowApplication.getAppContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflate.inflate(R.layout.dlg_share, null);
			TextView btnWx = (TextView) layout.findViewById(R.id.share_btn_wx);
			TextView btnWeibo = (TextView) layout.findViewById(R.id.share_btn_weibo);
			TextView btnQzone = (TextView) layout
					.findViewById(R.id.share_btn_qzone);
			View closeBtn = layout.findViewById(R.id.close_dlg);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.close_dlg) {
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}else if(CommonUtils.checkNetwork(mContext)==false){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();		
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}else if (v.getId() == R.id.share_btn_wx) {
						Log.v(SHARE_TAG,"share Dialog user select weixin moment");
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_WXMOMENT);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					} else if (v.getId() == R.id.share_btn_weibo) {
						Log.v(SHARE_TAG,"share Dialog user select Sina Weibo");
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_WEIBO);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					} else if (v.getId() == R.id.share_btn_qzone) {
						Log.v(SHARE_TAG,"share Dialog user select Qzone");
						mCallback.onShareDialogResponse(ShareDialogCallback.SHARE_QZONE);
						if(dlg != null){
							dlg.dismiss(true);
							dlg = null;
						}
					}else{
						if(dlg != null){
							dlg.dismiss(false);
							dlg = null;
						}
					}
				}
			};
			btnWx.setOnClickListener(clickListener);
			btnWeibo.setOnClickListener(clickListener);
			btnQzone.setOnClickListener(clickListener);
			closeBtn.setOnClickListener(clickListener);
			dlg = new BaseSwitchDialog(activity){
				public View addView() {
					return layout;
				}
				public void OnExitOver(){
					if(activity.isNeedLogin){
						LoginLogic.getInstance().authorizeDlg(activity, activity);
					}
				}
				public void onBack(){
					dlg = null;
				}
			};
			dlg.setCancelable(true);
			Window dialogWindow = dlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = (int)(dm.widthPixels * 0.8); 
			lp.height = (int)(dm.heightPixels * 0.8); 
			lp.alpha = 1.0f; 
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			dlg.show();
		}
	}
	
	/**
	 * Reads resources through the application context, so the static methods need no context from
	 * the caller.
	 */
	private static String getString(int resId) {
        return MagicShowApplication.getAppContext().getResources().getString(resId);
    }
	
	/**
	 * Opens ShareSDK's own one-key share menu with the app icon and name for its notification and
	 * the share string as title; any argument may be passed on as given.
	 */
	public static void showOneKeyShare(String Text, String picPath, String Url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.magicshowicon, getString(R.string.app_name));			
		oks.setTitle(getString(R.string.share));
		oks.setText(Text);
		oks.setImagePath(picPath);
		oks.setUrl(Url);
		oks.show(MagicShowApplication.getAppContext());
	}
	
	public static void ShareToQzone(String title,String titleUrl,
			String text,String ImgPath, String site,String siteUrl,
			PlatformActionListener PlatListener){
		// Title over 200 or text over 600 characters ends with ERRNO_PARAM_ERROR. Both must be
		// non-null, since length() is called on them.
		if(title.length() > 200 || text.length() > 600){
			PlatListener.onError(ShareSDK.getPlatform(QZone.NAME), 
					ERRNO_PARAM_ERROR, 
					new Exception());			
			return;
		}
		// The image file is required here; if the file check fails the listener gets
		// ERRNO_FILE_NOT_FOUND and nothing is shared.
		if(FileOperator.getInstance().fileIsExists(ImgPath) == false){
			PlatListener.onError(ShareSDK.getPlatform(QZone.NAME), 
					ERRNO_FILE_NOT_FOUND, 
					new FileNotFoundException());
		}else{
			ShareParams sp = new ShareParams();
			sp.setTitle(title);
			sp.setTitleUrl(titleUrl); // 标题的超链接
			sp.setText(text);// text是分享文本，所有平台都需要这个字段
			sp.setImagePath(ImgPath);// image是图片的绝对路径
			sp.setSite(site);  //发布分享的网站名称
			sp.setSiteUrl(siteUrl);//发布分享网站的地址
			Platform qzone = ShareSDK.getPlatform (QZone.NAME);
			qzone.setPlatformActionListener(PlatListener);
			qzone.share(sp);
		}		
	}
	
	public static void ShareToQQ(String title,String titleUrl,
			String text,String ImgPath,String ImgUrl, String site,
			String siteUrl,PlatformActionListener PlatListener){
		// Same length limits as QZone. ImgPath is optional: null skips the file check and the
		// share uses ImgUrl instead.
		if(title.length() > 200 || text.length() > 600){
			PlatListener.onError(ShareSDK.getPlatform(QZone.NAME), 
					ERRNO_PARAM_ERROR, 
					new Exception());			
			return;
		}
		if(ImgPath != null && FileOperator.getInstance().fileIsExists(ImgPath) == false){
			PlatListener.onError(ShareSDK.getPlatform(QZone.NAME), 
					ERRNO_FILE_NOT_FOUND, 
					new FileNotFoundException());
		}else{
			ShareParams sp = new ShareParams();
			sp.setTitle(title);
			sp.setTitleUrl(titleUrl); // 标题的超链接
			sp.setText(text);// text是分享文本，所有平台都需要这个字段
			// A local path takes priority; ImgUrl is used only when no path is given.
			if(ImgPath != null){
				sp.setImagePath(ImgPath);// image是图片的绝对路径
			}else{
				sp.setImageUrl(ImgUrl);
			}
			Platform qq = ShareSDK.getPlatform (QQ.NAME);
			qq.setPlatformActionListener(PlatListener);
			qq.share(sp);
		}
	}
			
	public static void ShareToWeibo(String text,String Url,String suffix, 
			String ImgPath, String ImgUrl, PlatformActionListener PlatListener){
        // The 280-character limit covers text alone; Url and suffix are appended after the check,
        // so the posted content can be longer.
        if (text.length() > 280) {
        	PlatListener.onError(ShareSDK.getPlatform(SinaWeibo.NAME), ERRNO_PARAM_ERROR, new Exception());	
        	return;
        }
        if(ImgPath != null && FileOperator.getInstance().fileIsExists(ImgPath) == false){
        	PlatListener.onError(ShareSDK.getPlatform(SinaWeibo.NAME), ERRNO_FILE_NOT_FOUND, new FileNotFoundException());
        }else{
            ShareParams sp = new ShareParams();
            // Text and Url are joined directly and the suffix follows one space, e.g. text "abc",
            // Url "u" and suffix "s" give "abcu s".
            String content = text + Url + " " + suffix;
            sp.setText(content);// text是分享文本，所有平台都需要这个字段
            Log.v(SHARE_TAG,"share to Sina Content:" + content);
            if(ImgPath != null){
            	sp.setImagePath(ImgPath);// image是图片的绝对路径
            }else{
            	sp.setImageUrl(ImgUrl);
            }
            Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
            weibo.setPlatformActionListener(PlatListener);
			weibo.share(sp);
        }
	}
	
	/**
	 * Overload with no suffix or image URL: ImgPath must name an existing file, and the posted
	 * text is text + Url with no separator.
	 */
	public static void ShareToWeibo(String text,String Url,String ImgPath, 
			PlatformActionListener PlatListener){
        if (text.length() > 280) {
        	PlatListener.onError(ShareSDK.getPlatform(SinaWeibo.NAME), ERRNO_PARAM_ERROR, new Exception());	
        	return;
        }
        if(FileOperator.getInstance().fileIsExists(ImgPath) == false){
        	PlatListener.onError(ShareSDK.getPlatform(SinaWeibo.NAME), ERRNO_FILE_NOT_FOUND, new FileNotFoundException());
        }else{
            ShareParams sp = new ShareParams();
            sp.setText(text + Url);// text是分享文本，所有平台都需要这个字段
            sp.setImagePath(ImgPath);// image是图片的绝对路径
            Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
            weibo.setPlatformActionListener(PlatListener);
			weibo.share(sp);
        }
	}
	
	public static void ShareToWeixinFriendVideo(String text,String title,
			String ImgPath,String Url,PlatformActionListener PlatListener){
        // The 10 * 1024 = 10240 limit is on the length of the path string, not on the file size.
        // Title may have 512 characters, text and Url 1024 each.
        if (ImgPath.length() > 10 * 1024 || title.length() > 512 || 
        		text.length() > 1024 || Url.length() > 1024) {
        	PlatListener.onError(ShareSDK.getPlatform(WechatMoments.NAME), ERRNO_PARAM_ERROR, new Exception());	
        	return;
        }
        String imgPath = ImgPath;
        // If FileOperator does not treat the file as an image, it is copied to the same path with
        // ".PNG" added, e.g. "/a/thumb" to "/a/thumb.PNG", and the copy is shared; a failed copy
        // ends with ERRNO_FILE_NOT_FOUND.
        if(FileOperator.getInstance().isImage(ImgPath) == false){
        	imgPath = ImgPath + ".PNG";
        	if(FileOperator.getInstance().copyFile(ImgPath, imgPath) == false){
            	PlatListener.onError(ShareSDK.getPlatform(WechatMoments.NAME), ERRNO_FILE_NOT_FOUND, new FileNotFoundException());
            	return;        		
        	}
        }
        ShareParams sp = new ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        sp.setImagePath(imgPath);
        sp.setUrl(Url);
        // Posts to WeChat Moments as a video share, with Url as the video link and the image as
        // its thumbnail.
        sp.setShareType(Platform.SHARE_VIDEO);
        Platform weChat = ShareSDK.getPlatform (WechatMoments.NAME);
        weChat.setPlatformActionListener(PlatListener);
		weChat.share(sp);
	}

	public static void ShareToWeixinFriendUrl(String text,String title,
			String ImgPath,String ImgUrl,String Url,PlatformActionListener PlatListener){
        // Same limits as the video share, except that ImgPath may be null; then no copy is made
        // and ImgUrl is used as the image.
        if ((ImgPath != null && ImgPath.length() > 10 * 1024) || title.length() > 512 
        		|| text.length() > 1024 || Url.length() > 1024) {
        	PlatListener.onError(ShareSDK.getPlatform(WechatMoments.NAME), ERRNO_PARAM_ERROR, new Exception());	
        	return;
        }
        String imgPath = null;
        if(ImgPath != null){
            imgPath = ImgPath;
            if(FileOperator.getInstance().isImage(ImgPath) == false){
            	imgPath = ImgPath + ".PNG";
            	if(FileOperator.getInstance().copyFile(ImgPath, imgPath) == false){
                	PlatListener.onError(ShareSDK.getPlatform(WechatMoments.NAME), ERRNO_FILE_NOT_FOUND, new FileNotFoundException());
                	return;        		
            	}        	
            }        	
        }
        ShareParams sp = new ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        if(imgPath != null){
        	sp.setImagePath(imgPath);
        }else{
        	sp.setImageUrl(ImgUrl);
        }
        sp.setUrl(Url);
        // Webpage share type: Moments shows the title, text and image as a link card that opens
        // Url.
        sp.setShareType(Platform.SHARE_WEBPAGE);        
        Platform weChat = ShareSDK.getPlatform (WechatMoments.NAME);
        weChat.setPlatformActionListener(PlatListener);
		weChat.share(sp);
	}

	public static void ShareToWeixinFriendUrl(String text,String title,
			Bitmap data, String Url,PlatformActionListener PlatListener){
        // The bitmap limit is 10 * 1024 * 1024 = 10,485,760 bytes of pixel data. An ARGB_8888
        // bitmap of 1920x1080 uses 8,294,400 bytes and passes; one of 2048x1536 uses 12,582,912
        // bytes and is rejected.
        if ((data.getByteCount() > 10 * 1024 * 1024) || title.length() > 512 
        		|| text.length() > 1024 || Url.length() > 1024) {
        	PlatListener.onError(ShareSDK.getPlatform(WechatMoments.NAME), ERRNO_PARAM_ERROR, new Exception());	
        	return;
        }
        ShareParams sp = new ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        // The bitmap goes in directly as image data, so no file check or PNG copy is needed on
        // this path.
        sp.setImageData(data);
        sp.setUrl(Url);
        sp.setShareType(Platform.SHARE_WEBPAGE);        
        Platform weChat = ShareSDK.getPlatform (WechatMoments.NAME);
        weChat.setPlatformActionListener(PlatListener);
		weChat.share(sp);
	}
}
