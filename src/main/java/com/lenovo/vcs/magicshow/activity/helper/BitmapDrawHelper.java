/*
 * Builds, caches and returns a 480x480 end-frame PNG for the current day on external storage.
 * getEndFrame formats today's date into the shared currentDate field and builds a file path from
 * that date plus the logged-in account's id. If that file already exists it returns it. Otherwise
 * it starts a background sweep of files from other days and has createBitmap draw the logo, the
 * shortened user name and the date. measureXPosition must run inside createBitmap before any text
 * is drawn, because it sets the acountX and timeX fields that the drawText calls read.
 */
package com.lenovo.vcs.magicshow.activity.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.magicshow.model.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapDrawHelper {
	public static final String tag = "BitmapDrawHelper";// TAG
	private static final String NAME_SEPARATOR = "_"; // 结尾帧图片与用户名之间的分隔符
	private static final String END_VIDEO_FOLDER = "/magicshow/endvideo/";
	private static final String END_FRAME_PREFIX = "/endFrame";
	private static final String END_FRAME_SUFFIX = ".png";
	private Context mContext; // 上下文
	private String currentDate; // 当前时间
	private int acountX = 0;
	private int timeX = 0;
	private int strYPosition = 0; // 显示信息的Y坐标位置
	private ClearTimeoutPng clearRunnable; // 用户清理历史文件的线程清理
	private static final int ALLWidth = 480; // 总体图片宽高
	private static final int AllHeight = 480;
	private static final int startPicLeft = 139; // 结尾帧图片绘制的起始X点
	private static final int startPicTop = 59; // 结尾帧图片绘制的起始Y点
	private static final int picStrbetween = 9; // 结尾帧图片与下面信息的间距
	private static final int timeSize = 17; // 时间字体大小
	private static final int accountSize = 20; // 用户名字体大小
	private static final int accountTimeBetween = 6; // 用户信息与时间信息的间距
	private static final SimpleDateFormat DATE_FORMAT_NOW = new SimpleDateFormat(
			"yyyy.MM.dd");// 时间格式
	private static final SimpleDateFormat DATE_FORMAT_NOW_URL = new SimpleDateFormat(
			"yyyyMMdd");// 时间格式
	/**
	 * Lazily created shared instance; the Context passed on the first getInstance call is kept,
	 * and contexts passed later are ignored.
	 */
	public static BitmapDrawHelper bh = null;

	public static BitmapDrawHelper getInstance(Context ctx) {
		if (bh == null) {
			bh = new BitmapDrawHelper(ctx);
		}
		return bh;
	}

	public BitmapDrawHelper(Context ctx) {
		mContext = ctx;
		clearRunnable = new ClearTimeoutPng();
	}

	/**
	 * Returns url once the PNG is fully written, or null if the file cannot be opened, written or
	 * closed; on a failed write the partial file is deleted first.
	 */
	private String createBitmap(AccountInfo account, String url) {
		Log.d(tag, "createBitmap");
		Bitmap bit = Bitmap.createBitmap(ALLWidth, AllHeight,
				Bitmap.Config.ARGB_8888); // 构造Bitmap对象

		Canvas tmpCanvas = new Canvas(bit); // 构造Canvas对象
		Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 构造画笔
		tmpPaint.setStyle(Paint.Style.FILL); // 设置画笔样式为填充

		// 获得Logo资源
		Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.endframe_logo);

		// 得到目标区域的矩形空间
		RectF dstRectf = new RectF(startPicLeft, startPicTop, startPicLeft
				+ logo.getWidth(), startPicTop + logo.getHeight());

		// Logo设置到目标位置
		tmpCanvas.drawBitmap(logo, null, dstRectf, tmpPaint);

		// 设置Y坐标位置
		strYPosition = startPicTop + logo.getHeight() + picStrbetween + 10;
		// Must run before the drawText calls, since it fills acountX and timeX; it also reads
		// currentDate, so getEndFrame must have set it.
		measureXPosition(account);

		// 构建Logo上的字体信息--用户信息
		if (account != null && account.getName() != null)
		{
			//用户名字长度限制 start
			String name = account.getName();
			// Names longer than five characters keep their first five plus "...", so "Alexander"
			// becomes "Alexa...". measureXPosition repeats this exact rule so the width it
			// measures matches the text drawn here.
			if(name.length() > 5)
			{
				name = name.substring(0, 5);
				name = name + "...";
			}
			//用户名字长度限制 end
			String tmpAccountStr = mContext.getString(R.string.director)
					+ name;
			Paint strPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// 设置字体颜色
			strPaint.setARGB(255, 255, 255, 255);
			// 设置字体大小
			strPaint.setTextSize(accountSize);
			// 写由用户名组成的字符串
			tmpCanvas.drawText(tmpAccountStr, acountX, strYPosition, strPaint);
		}

		// 构建Logo上的字体信息--时间信息
		Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		datePaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 设置字体颜色
		datePaint.setARGB(255, 255, 255, 255);
		// 设置字体大小
		datePaint.setTextSize(timeSize);
		// 写由当前日期组成的字符串
		tmpCanvas.drawText(currentDate, timeX, strYPosition, datePaint);

		/*
		 * 将生成的Bitmap对象转化成文件输出到指定的文件路径中
		 */
		try {
			FileOutputStream tmpFile = new FileOutputStream(url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole image is compressed into memory first and then written with a single write
			// call; PNG is lossless, so the quality value has no effect.
			bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
			try {
				tmpFile.write(baos.toByteArray());
			} catch (IOException e) {
				new File(url).delete();
				url = null;
				e.printStackTrace();
			} finally {
				try {
					tmpFile.close();
				} catch (IOException e) {
					url = null;
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			url = null;
			e.printStackTrace();
		}
		// Recycled on every path, including failures, so the Bitmap must not be used after this
		// line.
		bit.recycle(); // 回收Bitmap图像
		Log.d(tag, "createBitmap result:" + url);
		return url;
	}

	/**
	 * Returns the absolute path of the end-video folder on external storage, creating the folder
	 * when it is missing, or null when external storage is not mounted.
	 */
	private String getEndVideoRoot() {
		String ret = null;
		String status = android.os.Environment.getExternalStorageState();
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 首先判断SD卡是否存在
			File sdcardDir = android.os.Environment.getExternalStorageDirectory();
			String endVideoRoot = sdcardDir + END_VIDEO_FOLDER;
			File fps_folder = new File(endVideoRoot);
			if (!fps_folder.exists() || !fps_folder.isDirectory()) {
				fps_folder.mkdirs();
			}
			ret = fps_folder.getAbsolutePath();
		}
		return ret;
	}

	private boolean isExist(String url) {
		File file = new File(url);
		return file.exists();
	}

	/**
	 * Produces "<root>/endFrame<yyyy.MM.dd>.png", or "<root>/endFrame<yyyy.MM.dd>_<account>.png"
	 * when an account string is given; returns null when there is no storage.
	 */
	private String mergeUrl(String today, String account) {
		if (getEndVideoRoot() == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(getEndVideoRoot());
		result.append(END_FRAME_PREFIX);
		result.append(today);
		if (account != null && !account.isEmpty()) {
			result.append(NAME_SEPARATOR).append(account);
		}
		result.append(END_FRAME_SUFFIX);
		return result.toString();
	}

	/**
	 * A missing account or a missing id both lead to the name-less file, which is drawn without
	 * user text; otherwise the file name carries the id, while the drawn text carries the account
	 * name.
	 */
	public String getEndFrame() {
		String url = null;
		Date today = new Date();
		currentDate = DATE_FORMAT_NOW.format(today);
		AccountInfo account = LoginLogic.getInstance().getAccount();
		if (account == null || account.getYouyueId() == null) {
			url = mergeUrl(currentDate, null);
			if (url == null) {
				return null;
			}
			if (isExist(url)) {
				return url;
			} else {
				if (clearRunnable != null) {
					// A new thread is started for every image that has to be created. It runs
					// alongside createBitmap, but it keeps every name containing today's date, so
					// the file being written now is not deleted.
					new Thread(clearRunnable).start();
				}
				return createBitmap(null, url);
			}
		}

		url = mergeUrl(currentDate, account.getYouyueId());
		if (url == null) {
			return null;
		}
		if (isExist(url)) {
			return url;
		} else {
			if (clearRunnable != null) {
				new Thread(clearRunnable).start();
			}
			return createBitmap(account, url);
		}
	}

	/**
	 * Centres the name and the date as one line. Example: a name width of 120 gives 120 + 6 = 126,
	 * a date width of 80 gives all = 206, so startX = (480 - 206) / 2 = 137, acountX = 137 and
	 * timeX = 263.
	 */
	private void measureXPosition(AccountInfo account) {
		int accountLength = 0;
		int timeLength = 0;
		int all = 0;
		Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 构造画笔
		// 设置字体颜色
		tmpPaint.setARGB(255, 255, 255, 255);
		if (account != null && account.getName() != null) {
			//用户名字长度限制 start
			String name = account.getName();
			if(name.length() > 5)
			{
				name = name.substring(0, 5);
				name = name + "...";
			}
			//用户名字长度限制 end
			tmpPaint.setTextSize(accountSize);
			tmpPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Measures the same characters as the string that is drawn (director label plus name),
			// just concatenated in the other order.
			float measureware = tmpPaint.measureText(name + mContext.getString(R.string.director));
			accountLength = ((int) (measureware)) + accountTimeBetween;
			all = accountLength;
		}

		tmpPaint.setTextSize(timeSize);
		float measureware = tmpPaint.measureText(currentDate);
		timeLength = (int) measureware;
		all += timeLength;
		int startX = (ALLWidth - all) / 2;
		if (account != null && account.getName() != null) {
			acountX = startX;
			timeX = startX + accountLength;
		} else {
			// Without a name, acountX keeps whatever value it had before; createBitmap does not
			// draw the name in that case.
			timeX = startX;
		}
		Log.d(tag, "measureXPosition acountX:" + acountX + " accountLength:"
				+ accountLength + " timeX:" + timeX);
	}

	/**
	 * Deletes every entry in the end-video folder whose name does not contain the currentDate
	 * value at the time it runs, which keeps only today's frames.
	 */
	private class ClearTimeoutPng implements Runnable {
		public void run() {
			File endRoot = new File(getEndVideoRoot());
			File[] files = endRoot.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return !filename.contains(currentDate);
				}
			});
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

}
