/*
 * Shows an update prompt for an AppInfor without needing an Activity. generateInstallerView builds
 * a clickable TextView that starts the install and then removes itself through delInstallerView,
 * which needs the view to have been added to the WindowManager. addInstallerView can be called
 * from any thread: it posts to the main looper and shows an AlertDialog as a system-alert window,
 * whose positive button starts the install.
 */
package com.lenovo.vcs.apk.installer.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.lenovo.vcs.apk.installer.ApkInstallManager;
import com.lenovo.vcs.apk.installer.AppInfor;

public class ViewProcessor {           

	private static final int color = 0;
	    
	private Context mContext = null;
	private View mView = null;
	private AppInfor mAppInfo = null;
	    
	public ViewProcessor(Context context, AppInfor appInfo) {
		mContext = context;
		mAppInfo = appInfo;
	}
	    
	public View generateInstallerView() {
		TextView view = new TextView(mContext);
		view.setBackgroundColor(Color.WHITE);
		view.setHorizontalFadingEdgeEnabled(true);
		// Fade length and padding are in pixels, not density-independent units.
		view.setFadingEdgeLength(100);
		view.setPadding(40, 40, 40, 40);

		view.setText("友约已全面升级到版本  " + mAppInfo.getVersionName()
				+ "\n" + mAppInfo.getAppDescription());
		view.setTextColor(Color.GRAY);
		// Kept so delInstallerView can later remove this same view.
		mView = view;
		mView.setClickable(true);
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApkInstallManager.startInstall(mContext, mAppInfo.getAppPackageName());		
				// Removal follows the install call, so the prompt closes once installing starts.
				delInstallerView();
			}
		});
		
		return view;
	}
	
	/**
	 * The null check makes repeated calls no-ops; removeView expects a view the WindowManager
	 * holds.
	 */
	public void delInstallerView() {
		if (mView!=null) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mView);
			mView = null;
		}
	}
	
	public void addInstallerView(final View v, final int width, final int height) {
		Handler handler = new Handler(mContext.getMainLooper());
		// Window and dialog work must run on the main thread, so it is posted to the main looper.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				// 设置类型
				wmParams.type = LayoutParams.TYPE_PHONE;
				// 设置图片格式，效果为背景透明
				wmParams.format = PixelFormat.RGBA_8888;
				// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
				wmParams.gravity = Gravity.CENTER_VERTICAL;
				wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.width = width;
				wmParams.height = height;
				
				Point size = new Point();
				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getSize(size);
				
				wmParams.width = LayoutParams.WRAP_CONTENT;
				wmParams.height = LayoutParams.WRAP_CONTENT;
				
				AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
				adb.setTitle("友约");
				adb.setIcon(mAppInfo.getAppIcon());
				adb.setMessage("已全面升级到版本  " + mAppInfo.getVersionName()+ "\n"+ mAppInfo.getAppDescription());
				// A null listener makes the negative button only dismiss the dialog.
				adb.setNegativeButton("暂不升级", null);
				adb.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkInstallManager.startInstall(mContext, mAppInfo.getAppPackageName());
					}
				});
				AlertDialog dialog = adb.create();
				// The system-alert type lets the dialog show from a non-Activity context, given
				// the system-alert-window permission.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}
		});
	}
	
	/**
	 * Adds nothing beyond passing the context to AlertDialog; as a non-static inner class it needs
	 * an enclosing ViewProcessor.
	 */
	public class MyAlertDialog extends AlertDialog {

		protected MyAlertDialog(Context context) {			
			super(context);			
		}
	}
}
