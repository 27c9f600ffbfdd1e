/*
 * Wraps a native special-effect transcoding engine behind an integer handle, hspc, which the
 * constructor creates and which gates the native calls made here. Callers first store the video
 * size, encoder settings and audio and callback flags, and queue filters either directly or by
 * parsing a text config file into parallel arrays. AVEEDIT_SpecialEffectStart then sends those
 * settings as numbered parameters, registers each queued filter, opens the output and input files
 * and starts processing. While it runs, progress is polled through AVEEDIT_GetPercent, and decoded
 * frames are pulled through the video and audio getters, which reuse cached buffers and grow them
 * on demand. AVEEDIT_SpecialEffectStop stops, closes and deletes the native instance and zeroes
 * the handle, so a later start does no native work and returns 0.
 */
package com.zl.nuitest.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NativeAveSpecialEffect 
{
	/**
	 * Parameter indices passed as the index argument of the native set and get parameter calls.
	 * Start sends width, height, both bitrates, channel count and the four flags below, and
	 * PERCENT is the only index read back.
	 */
	public static final int AVE_NUI_PARAM_WIDTH 		= 1;
	public static final int AVE_NUI_PARAM_HEIGHT 		= 2;
	public static final int AVE_NUI_PARAM_FPS 			= 3;
	public static final int AVE_NUI_PARAM_FPS_DEN 		= 4;
	public static final int AVE_NUI_PARAM_FPS_NUM 		= 5;
	public static final int AVE_NUI_PARAM_VIDEO_BITRATE = 6;
	public static final int AVE_NUI_PARAM_VIDEO_BROTATE = 7;
	public static final int AVE_NUI_PARAM_VIDEO_ROTATEANGLE = 8;
	public static final int AVE_NUI_PARAM_AUDIO_BITRATE = 9;
	public static final int AVE_NUI_PARAM_SAMPLE_RATE 	= 10;
	public static final int AVE_NUI_PARAM_AUDIO_CHANNEL = 11;
	public static final int AVE_NUI_PARAM_ENABLE_MPEG4  = 12;
	public static final int AVE_NUI_PARAM_COMBINE_MODE  = 13;
	public static final int AVE_NUI_PARAM_PERCENT  		= 14;

	/**
	 * Muxing is sent as 1 only when callbacks are off and an output name is given. In callback
	 * mode, or without an output name, muxing is turned off.
	 */
	public static final int AVE_NUI_PARAM_MUXING_FLAG        = 50;
	public static final int AVE_NUI_PARAM_ORG_SOUND_FLAG        = 51;    //原声flag
	public static final int AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG   = 52;    //视频是否回调
	public static final int AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG   = 53;    //音频是否回调
	
	/**
	 * Filter main IDs. checkFilterType decides for each ID whether a filter goes to the engine as
	 * a path or as decoded pixels, and GetMainID maps config-file names to these values. IDs with
	 * no case there, such as CHANGESPEED and INVERSE, are rejected unless no filename is given.
	 */
	public static final int R_FILTER_NONE						= 0x0000;	///< 没有滤镜
	public static final int R_FILTER_WATERMARK					= 0x000a;	///< 水印滤镜
	public static final int R_FILTER_PHOTOFRAME					= 0x000b;	///< 花边滤镜
	public static final int R_FILTER_MOSAIC						= 0x000c;	///< 马赛克滤镜
	public static final int R_FILTER_AR						    = 0x000f;	///< 人脸贴纸
	public static final int R_FILTER_BLOCKING					= 0x0012;	///< 花块滤镜
	public static final int R_FILTER_SKETCH						= 0x0013;	///< 铅笔画滤镜
	public static final int R_FILTER_MIXAUD					    = 0x003c;   ///< 混音滤镜
	public static final int R_FILTER_FILTERBEAUTY	            = 0x0011;	///< 美颜滤镜
	public static final int R_FILTER_FILTERGLASS	            = 0x0010;	///< 玻璃滤镜
	
	
	public static final int R_FILTER_CHANGESPEED				= 0x0014;	///< 改变视频速度
	public static final int R_FILTER_INVERSE				    = 0x0015;	///< 视频翻转
	public static final int R_FILTER_AVTHEME				    = 0x0050;
	
	
	/**
	 * File-type codes. Within this class only R_FILET_RGBA is used, as the pixel format for
	 * picture filters.
	 */
	public static final int R_FILET_NONE						= 0x0000;									    ///< 没有指定文件类型
	public static final int R_FILET_MP4							= 0x0001;									    ///< mp4文件类型
	public static final int R_FILET_YUV420 					= 0x000a;									    ///< yuv420
	public static final int R_FILET_NV21 					= 0x000b;									    ///< nv21
	public static final int R_FILET_NV12 					= 0x000c;									    ///< nv12
	public static final int R_FILET_RGBA					= 0x000d;									    ///< RGBA
	public static final int R_FILET_AYUV					= 0x000e;									    ///< AYUV
	public static final int R_FILET_RGB565					= 0x000f;
	public static final int R_FILET_RGB888					= 0x0010;

	public static final int R_FILET_PNG					    =0x001E;
	
	public static final int R_FILET_PCMS16					= 0x0032;	    ///< PCM 16bit
	public static final int R_FILET_PCMFLT32				= 0x0033;	
	public static final int R_FILET_PCMS32					= 0x0034;	

	
	public static final int R_FILET_WAV					    = 0x003d;
	public static final int R_FILET_AAC					    = 0x003e;
	
	/**
	 * Native engine handle, where 0 means no engine. Public entry points test it before reaching
	 * native code, and it is set back to 0 only by AVEEDIT_SpecialEffectStop.
	 */
	private int					hspc = 0;
	
	/**
	 * These values are only stored by the setters and reach the engine inside
	 * AVEEDIT_SpecialEffectStart. Setters called after start therefore do not change the running
	 * job.
	 */
	private int					width = 0;
	private int					height = 0;
	
	// 设置下级编码参数
	private int					nVideoBitrates = 0x0fa000;
	private int					nAudioBitrates = 52000;
	private int					nAudioChannels = 2;
	
	/**
	 * Cached progress. Start resets it to 0, stop sets it to 256, and AVEEDIT_GetPercent refreshes
	 * it when the native read succeeds.
	 */
	private int					percent = 0;
	private	boolean				isCallback =  false;
	private boolean        		isOriginalAudio = true;
	private	boolean				isPause = false;
	
	/**
	 * Count of queued filters and index of the next free slot in the eight parallel arrays below,
	 * each holding 32 slots. Every add writes slot filterNum and then increments it, and the count
	 * is kept across start calls.
	 */
	private int					filterNum = 0;
	private boolean				enableMVMusic = true;
	private int[]				mainId = new int[32];
	private int[]				subId = new int[32];
	private String[]		    fileName = new String[32];
	private int[]              	startTime=  new int[32];
	private int[]              	stopTime = new int[32];
	private boolean[]			bLoop = new boolean[32];
	private boolean[]			bMv = new boolean[32];
	private boolean[]			bClipEnds = new boolean[32];
	
	/**
	 * Cached frame buffers reused by every getter call and replaced only when the engine reports a
	 * different required length. Callers receive this same array each time, so its contents are
	 * overwritten by the next call.
	 */
	private byte[]				outVideoFrame= null;
	private short[]				outAudioFrame= null;
	
	// 加载本地库
	static
	{
		// Libraries load in this fixed order, and libname tracks the current one so the error log
		// names the library that failed. After a failure the remaining libraries are not loaded,
		// but the class still initializes, so the failure only surfaces when a native method is
		// called.
		String libname = "TranscodingJni";
		try
		{
			libname = "dynload";
			System.loadLibrary(libname);
			libname = "WeaverVideoCodec";
			System.loadLibrary(libname);
			int nMy_AR_FACE = 0;
			if (nMy_AR_FACE > 0)
			{
				libname = "megvii";
				System.loadLibrary(libname);
			}
			libname = "AVNui";
			System.loadLibrary(libname);
			libname = "TranscodingJni";
			System.loadLibrary(libname);
			Log.e("cxx", "System.loadLibrary after  - " + libname);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e("cxx", "System.loadLibrary error!!!! - " + libname);
		}
	}
	
	/**
	 * The native instance is created at once. If the handle comes back 0, start skips every native
	 * step and returns 0.
	 */
	public NativeAveSpecialEffect()
	{
		hspc = SpecialEffectCreate();
	}
	
	/**
	 * This setter and the three below only record values and always return 0. The values are sent
	 * to the engine in AVEEDIT_SpecialEffectStart.
	 */
	public int AVEEDIT_SetVideoSize(int width, int height)
	{
		int ret = 0;
		
		this.width = width;
		this.height = height;
		
		return ret;
	}
	public int AVEEDIT_SetEncoderParas(int nVideoBitrates, int nAudioBitrates, int nAudioChannels)
	{
		int ret = 0;
		
		this.nVideoBitrates = nVideoBitrates;
		this.nAudioBitrates = nAudioBitrates;
		this.nAudioChannels = nAudioChannels;
		
		return ret;
	}
	
	public int AVEEDIT_SetOrigAud(boolean bOriginalAudio)
	{
		int ret = 0;
		
		isOriginalAudio = bOriginalAudio;
		
		return ret;
	}
	
	public int AVEEDIT_SetCallBack(boolean bCallBack)
	{
		int ret = 0;
		
		isCallback = bCallBack;
		
		return ret;
	}
	
	public int AVEEDIT_GetPercent()
	{
		int ret = 0;
		
		// The one-element array is the native out-parameter. It starts at the cached percent, so a
		// call that leaves it untouched yields the old value.
		int[] per = {percent};
		
		// percent keeps its previous value when the native call returns a negative result or there
		// is no handle, so 256 stays after a stop.
		ret = SpecialEffectGetParam(AVE_NUI_PARAM_PERCENT, per);
		if (ret >= 0){
			percent = per[0];
		}
		
		return percent;
	}
	
	public int AVEEDIT_SpecialEffectStart(String outFileName, String inFileName)
	{
		int ret = 0;
		
		Log.e("cxx", "Start AVEEDIT_SpecialEffectStart[00]");
		
		// Progress is reset before the handle check, so a start on a stopped instance reports 0
		// until the next poll.
		percent = 0;
		
		if (hspc != 0)
		{
			Log.e("AVE_LOG_zl", "Start SetParam[00]");
			SpecialEffectSetParam(AVE_NUI_PARAM_WIDTH, width);
			SpecialEffectSetParam(AVE_NUI_PARAM_HEIGHT, height);
			SpecialEffectSetParam(AVE_NUI_PARAM_VIDEO_BITRATE, nVideoBitrates);
			SpecialEffectSetParam(AVE_NUI_PARAM_AUDIO_BITRATE, nAudioBitrates);
			SpecialEffectSetParam(AVE_NUI_PARAM_AUDIO_CHANNEL, nAudioChannels);
			SpecialEffectSetParam(AVE_NUI_PARAM_ORG_SOUND_FLAG, isOriginalAudio ? 1 : 0);
			SpecialEffectSetParam(AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG, isCallback ? 1 : 0);
			SpecialEffectSetParam(AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG, isCallback ? 1 : 0);
			
			// The final muxing value is 0 if callbacks are on or outFileName is null. For example,
			// with callbacks off and a null output name, 1 is sent and then overridden with 0. ret
			// is replaced by the open result below in any case.
			ret = SpecialEffectSetParam(AVE_NUI_PARAM_MUXING_FLAG, isCallback ? 0 : 1);
			if (outFileName == null)
				ret = SpecialEffectSetParam(AVE_NUI_PARAM_MUXING_FLAG, 0);
			
			Log.e("AVE_LOG_zl", "Start SetParam[99]");

		}
		
		if (hspc != 0)
		{
			// Queued filters are registered on every start, before the files are opened. Their
			// results are ignored, so a filter rejected by checkFilterType does not stop the
			// start.
			for (int i = 0; i < filterNum; i++) {
				SpecialEffectAddFilter(this.mainId[i], this.subId[i], this.fileName[i], this.startTime[i], this.stopTime[i], this.bLoop[i], this.bMv[i], this.bClipEnds[i]);
			}
		}
		
		if (hspc != 0)
		{
			Log.e("AVE_LOG_zl", "Start SpecialEffectOpen[00]");
			ret = SpecialEffectOpen(outFileName, inFileName);
			Log.e("AVE_LOG_zl", "Start SpecialEffectOpen[99]");
		}
		
		if (hspc != 0)
			isPause = false;
		
		// Processing starts only if open returned a non-negative result.
		if (hspc != 0 && ret >= 0)
		{
			Log.e("AVE_LOG_zl", "Start SpecialEffectStart [00]");
			ret = SpecialEffectStart();
			Log.e("AVE_LOG_zl", "Start SpecialEffectStart [99]");
		}
		Log.e("cxx", "Start AVEEDIT_SpecialEffectStart[99]");
		
		// Returns the result of SpecialEffectStart, or 0 with no handle. Start is skipped when open
		// fails, and open's error is returned then.
		return ret;
	}
	
	/**
	 * Tears down in stop, close, delete order and returns the result of delete. Only the first
	 * call does native work, because hspc becomes 0; later calls just set isPause and return 0.
	 */
	public int AVEEDIT_SpecialEffectStop()
	{
		int ret = 0;
		
		isPause = true;
		if (hspc != 0)
		{
			SpecialEffectStop();
			SpecialEffectClose();
			ret = SpecialEffectDelete();
			
			percent = 256;
			
			hspc = 0;
		}
		
		return ret;
	}
	/**
	 * The short overloads queue a filter with start 0, stop 0x100 and looping on. This one passes
	 * isend false, and the next one passes its own flag. Both return 0 without checking the
	 * queueing.
	 */
	public int AVEEDIT_SpecialEffectAddFilter(int mainid, int subid, String filename)
	{
		int ret = 0;
		
		AVEEDIT_SpecialEffectAddFilter(mainid, subid, filename, 0, 0x100, true, false);
		
		return ret;
	}
	public int AVEEDIT_SpecialEffectAddFilter(int mainid, int subid, String filename, boolean isend)
	{
		int ret = 0;
		
		AVEEDIT_SpecialEffectAddFilter(mainid, subid, filename, 0, 0x100, true, isend);
		
		return ret;
	}
	/**
	 * Parses a filter config file. The first line must read "Total SpecialFilter Num = N". Each
	 * filter then takes eight lines in fixed order: MainID, SubID, Start Point, End Point,
	 * DynamicFlag, StaticFlag, aResFlag and vResFlag. An aResPath line follows if aResFlag is
	 * nonzero, and a vResPath line if vResFlag is nonzero. Each read line is consumed even when
	 * its prefix does not match, which leaves that field at 0. Resource paths are appended to
	 * filePath, so "res/" plus "vResPath = a.png" gives "res/a.png".
	 */
	public int AVEEDIT_SpecialEffectAddFilter(String filename, String filePath)
	{
		int ret = 0;
		
		int total_num = 0;
		
		int mid, sid, sP, eP;
		String fn;
		
		File configFile = new File(filename);
		BufferedReader reader = null;
		
		try 
		{
			reader = new BufferedReader(new FileReader(configFile));
			String tempString = null;
			
			// If the first line is missing or has another prefix, total_num stays 0 and nothing is
			// queued.
			if ((tempString = reader.readLine()) != null) 
			{
				String _key_ = "Total SpecialFilter Num = ";
				int _index_ = _key_.length();
				
				if (tempString.substring(0, _index_).equals(_key_))
				{
					total_num = Integer.parseInt(tempString.substring(_index_).trim());
				}
			}
			
			String _key_;
			int _index_;
			int dynFlag, staFlag, aResFlag, vResFlag;
			
			for (int i = 0; i < total_num; i++)
			{
				mid = 0;
				sid = 0;
				sP = 0;
				eP = 0;
				dynFlag = 0;
				staFlag = 0;
				aResFlag = 0;
				vResFlag = 0;
				fn = null;
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "SpecialFilter MainID = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						mid = GetMainID(tempString);
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "SpecialFilter SubID = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						sid = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "SpecialFilter Start Point = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						sP = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "SpecialFilter End Point = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						eP = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "DynamicFlag = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						dynFlag = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "StaticFlag = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						staFlag = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "aResFlag = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						aResFlag = Integer.parseInt(tempString.trim());
					}
				}
				
				if ((tempString = reader.readLine()) != null) 
				{
					_key_ = "vResFlag = ";
					_index_ = _key_.length();
					
					if (tempString.substring(0, _index_).equals(_key_))
					{
						tempString = tempString.substring(_index_);
						vResFlag = Integer.parseInt(tempString.trim());
					}
				}
				
				// When both resource flags are set, both path lines are read and the vResPath line
				// wins, because fn is overwritten.
				if (aResFlag != 0)
				{
					_key_ = "aResPath = ";
					_index_ = _key_.length();
					tempString = reader.readLine();
					if (tempString != null) 
					{
						if (tempString.substring(0, _index_).equals(_key_))
						{
							tempString = tempString.substring(_index_);
							fn = filePath + tempString;
						}
					}
				}
				
				if (vResFlag != 0)
				{
					_key_ = "vResPath = ";
					_index_ = _key_.length();
					tempString = reader.readLine();
					if (tempString != null) 
					{
						
						if (tempString.substring(0, _index_).equals(_key_))
						{
							tempString = tempString.substring(_index_);
							fn = filePath + tempString;
						}
					}
				}
				
				// Config entries are stored with looping and bMv set true. The bClipEnds slot is
				// not written here, so it keeps whatever that slot already held, which is false
				// for a never-used slot.
				this.mainId[this.filterNum] = mid;
				this.subId[this.filterNum] = sid;
				this.fileName[this.filterNum] = fn;
				this.startTime[this.filterNum] = sP;
				this.stopTime[this.filterNum] = eP;
				this.bLoop[this.filterNum] = true;
				this.bMv[this.filterNum] = true;
				
				this.filterNum++;
			}
			
			// An IOException is printed and the method still returns 0, keeping any filters
			// already queued. The finally block also closes the reader, and closing an already
			// closed BufferedReader has no effect.
			reader.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (reader != null) 
			{
				try
				{
					reader.close();
				}
				catch (IOException e1)
				{
				}
			}
		}
		
		return ret;
	}
	/**
	 * Writes one filter into slot filterNum. It records bMv false, whereas the config path records
	 * true, and it always returns 0.
	 */
	public int AVEEDIT_SpecialEffectAddFilter(int mainid, int subid, String filename, int start, int stop, boolean isloop, boolean isend)
	{
		int ret = 0;

		this.mainId[this.filterNum] = mainid;
		this.subId[this.filterNum] = subid;
		this.fileName[this.filterNum] = filename;
		this.startTime[this.filterNum] = start;
		this.stopTime[this.filterNum] = stop;
		this.bLoop[this.filterNum] = isloop;
		this.bMv[this.filterNum] = false;
		this.bClipEnds[this.filterNum] = isend;
		
		this.filterNum++;
		
		return ret;
	}
	
	/**
	 * Matches the config name exactly and case-sensitively. An unknown name gives 0, which is
	 * R_FILTER_NONE. R_FILTER_STAGGERED maps to the literal 13, which has no case in
	 * checkFilterType, so such a filter given a filename is rejected as unsupported.
	 */
	private int GetMainID(String mainid_string)
	{
		int main_id = 0;
		
		// 水印滤镜.
		if (mainid_string.equals("R_FILTER_WATERMARK")) {
			main_id = R_FILTER_WATERMARK;
		}
		// 花边滤镜.
		else if (mainid_string.equals("R_FILTER_PHOTOFRAME")) {
			main_id = R_FILTER_PHOTOFRAME;
		}
		// 马赛克滤镜.
		else if (mainid_string.equals("R_FILTER_MOSAIC")) {
			main_id = R_FILTER_MOSAIC;
		}
		// 交错图像滤镜.
		else if (mainid_string.equals("R_FILTER_STAGGERED")) {
			main_id = 13;
		}
		// 人脸贴纸.
		else if (mainid_string.equals("R_FILTER_AR")) {
			main_id = R_FILTER_AR;
		}
		// 人脸美化.
		else if (mainid_string.equals("R_FILTER_FILTERBEAUTY")) {
			main_id = R_FILTER_FILTERBEAUTY;
		}
		// 玻璃滤镜.
		else if (mainid_string.equals("R_FILTER_FILTERGLASS")) {
			main_id = R_FILTER_FILTERGLASS;
		}
		// 花块滤镜.
		else if (mainid_string.equals("R_FILTER_BLOCKING")) {
			main_id = R_FILTER_BLOCKING;
		}
		// 铅笔画滤镜.
		else if (mainid_string.equals("R_FILTER_SKETCH")) {
			main_id = R_FILTER_SKETCH;
		}
		// 混音滤镜.
		else if (mainid_string.equals("R_FILTER_MIXAUD")) {
			main_id = R_FILTER_MIXAUD;
		}

		return main_id;
	}
	
	/**
	 * Routes one queued filter. With no filename it is added as a file with a null path. Otherwise
	 * checkFilterType picks the path route for 1 and the decoded-pixel route for 0, and -1 is
	 * logged and returned. For example, WATERMARK with "logo.png" goes the pixel route, while
	 * "logo.mp4" goes the path route.
	 */
	private int SpecialEffectAddFilter(int mainid, int subid, String filename, int start, int stop, boolean isloop, boolean isPic, boolean isEnd)
	{
		int ret = 0;
		int fileType = 0;
		
		fileType = checkFilterType(mainid, subid, filename);
		if (filename == null || filename == "")
			SpecialEffectAddFilterFile(mainid, subid, null, start, stop, isloop, isEnd);
		else 
		{
			if (fileType == 1){
				SpecialEffectAddFilterFile(mainid, subid, filename, start, stop, isloop, isEnd);
			}
			else if (fileType == 0){
				SpecialEffectAddFilterData(mainid, subid, filename, start, stop, isloop, isEnd);
			}
			else
			{
				Log.e("AVE_LOG_zl", "AVEEDIT_SpecialEffectAddFilter ERROR !!!");
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * The first call passes the cached buffer length in reqBufLen. If the native call fails and
	 * reports a different positive length n, the buffer becomes byte[n] and the call is repeated
	 * once. The shared buffer is returned only when ret is non-negative and both reported
	 * dimensions are positive; otherwise the result is null.
	 */
	public byte[] AVE_SpecialEffectGetVideoFrame(int[] wd, int[] ht, int format)
	{
		int[] reqBufLen = {0};
		if (outVideoFrame == null)
			outVideoFrame = new byte[460800];
		reqBufLen[0] = outVideoFrame.length;
		byte[] outData = null;
		int ret = SpecialEffectGetVideoFrame(outVideoFrame, reqBufLen, wd, ht, format);
		if (ret < 0 && reqBufLen[0] > 0 && outVideoFrame.length != reqBufLen[0]){
			outVideoFrame = new byte[reqBufLen[0]];
			ret = SpecialEffectGetVideoFrame(outVideoFrame, reqBufLen, wd, ht, format);
		}
		
		if (ret >= 0 && wd[0] > 0 && ht[0] > 0 && outVideoFrame.length > 0)
		{
			outData = outVideoFrame;
		}
		else
		{
			Log.e("lly", "ret=" + ret + "width=" + wd[0] + "height=" + ht[0]);
		}
		return outData;
	}
	
	/**
	 * The native length is counted in bytes, two per short. The initial 2048 shorts are offered as
	 * 4096 bytes, and a reported 8192 bytes resizes the buffer to 4096 shorts before the one
	 * retry. Success checks the caller's channel and sample_rate arguments, not values written by
	 * the engine.
	 */
	public short[] AVE_SpecialEffectGetAudioFrame(int channel, int sample_rate, int format)
	{
		int[] reqBufLen = {0};
		if (outAudioFrame == null)
			outAudioFrame = new short[1024*2];
		reqBufLen[0] = outAudioFrame.length*2;
		
		short[] outData = null;
		
		int ret = SpecialEffectGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
		if (ret < 0 && reqBufLen[0] > 0 && outAudioFrame.length != reqBufLen[0]/2){
			outAudioFrame = new short[reqBufLen[0]/2];
			ret = SpecialEffectGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
		}
		
		if (ret >= 0 && channel > 0 && sample_rate > 0 && outAudioFrame.length > 0)
		{
			outData = outAudioFrame;
		}
		else
		{
			Log.e("cxx", "ret=" + ret + "channel=" + channel + "sample_rate=" + sample_rate);
		}
		return outData;
	}
	
	/**
	 * Without a handle, the outputs are zeroed and -1 is returned. The getter's retry condition
	 * (reqBufLen greater than 0) then fails, so it returns null with no second call.
	 */
	private int SpecialEffectGetVideoFrame(byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format)
	{
		int ret = 0;
		
		if (hspc != 0){
			ret = NativeSpecialEffectGetVideoFrame(hspc, outBuf, reqBufLen, width, height, format);
		}
		else
		{
			reqBufLen[0] = 0;
			width[0] = 0;
			height[0] = 0;
			ret = -1;
			Log.e("AVE_LOG_zl", "SpecialEffectGetVideoFrame[44]");
		}
		
		return ret;
	}
	
	private int SpecialEffectGetAudioFrame(short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format)
	{
		int ret = 0;
		
		if (hspc != 0){
			ret = NativeSpecialEffectGetAudioFrame(hspc, outBuf, reqBufLen, channel, sample_rate, format);
		}
		else
		{
			reqBufLen[0] = 0;
			ret = -1;
		}
		
		return ret;
	}

	private native static int NativeSpecialEffectCreate();
	private native static int NativeSpecialEffectOpen(int hspc, byte[] outFileName, byte[] inFileName);
	private native static int NativeSpecialEffectStart(int hspc);
	private native static int NativeSpecialEffectStop(int hspc);
	private native static int NativeSpecialEffectClose(int hspc);
	private native static int NativeSpecialEffectDelete(int hspc);
	private native static int NativeSpecialEffectSetParam(int hspc, int index, int value);
	private native static int NativeSpecialEffectGetParam(int hspc, int index, int[] value);
	private native static int NativeSpecialEffectSetCallBack(int hspc, int cb);

	private native static int NativeSpecialEffectAddFilterFile(int hspc, int mainid, int subid, byte[] filename, int start, int def, int isloop);
	private native static int NativeSpecialEffectAddFilterData(int hspc, int mainid, int subid, byte[] filename, int width, int height, int format, int bp, int start, int def, int isloop);
	private native static int NativeSpecialEffectAddFilterFile2Ends(int hspc, int mainid, int subid, byte[] filename, int start, int def, int isloop);
	private native static int NativeSpecialEffectAddFilterData2Ends(int hspc, int mainid, int subid, byte[] filename, int width, int height, int format, int bp, int start, int def, int isloop);

	private native static int NativeSpecialEffectGetVideoFrame(int hspc, byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format);
	private native static int NativeSpecialEffectGetAudioFrame(int hspc, short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format);

	// 1: 按文件添加, 0: 按图片数据添加, -1: 不支持
	private int checkFilterType(int mainid, int subid, String filename)
	{
		int type = 0;
		
		boolean isPic = false;
		// Only lowercase .jpg, .jpeg and .png suffixes count as pictures, so "LOGO.PNG" takes the
		// path route for the watermark, photo-frame and glass filters.
		if (filename != null && (filename.endsWith(".jpg")||filename.endsWith(".jpeg")||filename.endsWith(".png")))
			isPic = true;
		
		switch (mainid)
		{
			case R_FILTER_NONE:
			{
				type = 1;
				break;
			}
			case R_FILTER_WATERMARK:
			{
				type = isPic ? 0 : 1;
				break;
			}
			case R_FILTER_PHOTOFRAME:
			{
				type = isPic ? 0 : 1;
				break;
			}
			case R_FILTER_MOSAIC:
			{
				type = 1;
				break;
			}
			case R_FILTER_AR:
			{
				type = 1;
				break;
			}
			case R_FILTER_BLOCKING:
			{
				type = 1;
				break;
			}
			case R_FILTER_SKETCH:
			{
				type = 1;
				break;
			}
			case R_FILTER_FILTERBEAUTY:
			{
				type = 1;
				break;
			}
			case R_FILTER_FILTERGLASS:
			{
				type = isPic ? 0 : 1;
				break;
			}
			case R_FILTER_MIXAUD:
			{
				type = 1;
				break;
			}
			
			case R_FILTER_AVTHEME:
			{
				type = 1;
				break;
			}
			
			default:
			{
				type = -1;
				break;
			}
		}
		
		return type;
	}
	
	/**
	 * Stores the new handle in hspc and also returns it, which the constructor assigns again.
	 */
	private int SpecialEffectCreate()
	{
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectCreate [00]");
		
		hspc = NativeSpecialEffectCreate();
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectCreate [99]");
		
		return hspc;
	}
	private int SpecialEffectOpen(String destFileName, String sourceFileName)
	{
		int ret = 0;
		
		// Terminating zeros give the native side C-style strings. getBytes uses the platform
		// default charset, which is UTF-8 on Android.
		destFileName += '\0';
		sourceFileName += '\0';
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectOpen [00]");
		ret = NativeSpecialEffectOpen(hspc, destFileName.getBytes(), sourceFileName.getBytes());
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectOpen [99]");
		
		return ret;
	}
	private int SpecialEffectStart()
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectStart [00]");
		ret = NativeSpecialEffectStart(hspc);
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectStart [99]");
		
		return ret;
	}
	private int SpecialEffectStop()
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectStop [00]");
		ret = NativeSpecialEffectStop(hspc);
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectStop [99]");
		
		return ret;
	}
	private int SpecialEffectClose()
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectClose [00]");
		ret = NativeSpecialEffectClose(hspc);
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectClose [99]");
		
		return ret;
	}
	private int SpecialEffectDelete()
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectDelete [00]");
		ret = NativeSpecialEffectDelete(hspc);
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectDelete [99]");
		
		return ret;
	}
	
	/**
	 * Without a handle, this wrapper and the getter below skip the native call and return 0. A
	 * parameter read on a stopped instance therefore counts as success without writing the array.
	 */
	private int SpecialEffectSetParam(int index, int value)
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectSetParam [00]");
		
		if (hspc != 0){
			ret = NativeSpecialEffectSetParam(hspc, index, value);
		}
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectSetParam [99]");
		
		return ret;
	}
	private int SpecialEffectGetParam(int index, int[] value)
	{
		int ret = 0;
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectGetParam [00]");
		
		if (hspc != 0){
			ret = NativeSpecialEffectGetParam(hspc, index, value);
		}
		
		Log.e("AVE_LOG_cxx", "NativeAveEditSpecialEffect.AVEEdit_SpecialEffectGetParam [99]");
		
		return ret;
	}
	
	private int SpecialEffectAddFilterFile(int mainid, int subid, String filename, int start, int stop, boolean isloop, boolean isEnd)
	{
		int ret = 0;
		
		int loop = isloop ? 1 : 0;
		
		// The terminated copy is built before the null check. A null filename sends a null array,
		// and isEnd selects the 2Ends native variant.
		String filename2 = filename + '\0';
		if (hspc != 0){
			byte[] in = null;
			if (filename != null)
				in = filename2.getBytes();
			if (isEnd)
				ret = NativeSpecialEffectAddFilterFile2Ends(hspc, mainid, subid, in, start, stop, loop);
			else
				ret = NativeSpecialEffectAddFilterFile(hspc, mainid, subid, in, start, stop, loop);
		}
		return ret;
	}

	private int SpecialEffectAddFilterData(int mainid, int subid, String filename, int start, int stop, boolean isloop, boolean isEnd)
	{
		int ret = 0;
		
		int loop = isloop ? 1 : 0;
		int flag = R_FILET_RGBA;
		int direcs = 0;
		byte[] outData = null;
		int width = 0;
		int height = 0;
		
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		// A missing or undecodable picture adds no filter.
		if (bitmap == null)
			return -1;
		
		// 图片大小.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		// The pixel buffer is sized at 4 bytes per pixel; for example, a 100x50 picture gives
		// 20000 bytes. It is sent with format R_FILET_RGBA, bp 0 and the picture's own width and
		// height.
		outData = new byte[width * height * 4];
		ByteBuffer buffer = ByteBuffer.wrap(outData);
		bitmap.copyPixelsToBuffer(buffer);
		
		// 判断是否有透明通道.
		if (bitmap.hasAlpha())
			flag = R_FILET_RGBA;
		
		if (hspc != 0){
			if (isEnd)
				ret = NativeSpecialEffectAddFilterData2Ends(hspc, mainid, subid, outData, width, height, flag, direcs, start, stop, loop);
			else
				ret = NativeSpecialEffectAddFilterData(hspc, mainid, subid, outData, width, height, flag, direcs, start, stop, loop);
		}
		
		return ret;
	}
	
	public int AVEEDIT_SpecialEffectGetPreviewHandler()
	{
		int preHandler = 0;
		
		int params[] = {0};
		
		if (hspc != 0)
		{
		}
		
		preHandler = params[0];
		
		return preHandler;
	}
	
}
