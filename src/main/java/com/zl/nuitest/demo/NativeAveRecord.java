/*
 * Drives a native audio/video recorder through an int handle held in hrec, where 0 means no
 * recorder. Callers first use the setters, which only store values, then AVEREC_Start creates the
 * handle, pushes every stored setting to it, opens the output file and starts recording. Frames go
 * in through the push methods, and AVEREC_Stop tears the handle down. Video and audio pushes share
 * the frame counters, timeStampStart and pauseLength, so whichever frame arrives first in a take
 * sets the time base for both streams. Paused wall-clock time is then subtracted from every later
 * timestamp.
 */
package com.zl.nuitest.demo;

import com.lenovo.vcs.magicshow.common.utils.Log;

public class NativeAveRecord
{
	/**
	 * Optional; when null, video pushes skip the duration callback.
	 */
	private OnRecordListener mListener;
	/**
	 * Gets the timestamp handed to the native encoder for each accepted video frame, that is, time
	 * since the take's first frame minus paused time.
	 */
	public interface OnRecordListener{
		void onRecordVideoDuration(long time);
	}

    public final static String tag = "NativeAveRecord";
    public final static int R_FILET_NV21 = 11;    ///< 视频输入YUV数据格式：NV21
    public final static int R_FILET_PCMS16 = 50;  ///< 音频输入数据格式：16位有符号，小端模式

    ///String to Int参数
    public final static int AVE_NUI_PARAM_WIDTH            = 1;            ///< 视频输出宽度
    public final static int AVE_NUI_PARAM_HEIGHT           = 2;            ///< 视频输出高度
    public final static int AVE_NUI_PARAM_FPS              = 3;            ///< 视频帧率,与AVE_NUI_PARAM_FPS_NUM,AVE_NUI_PARAM_FPS_DEN,二选一
    public final static int AVE_NUI_PARAM_FPS_DEN          = 4;            ///< 视频帧率DEN
    public final static int AVE_NUI_PARAM_FPS_NUM          = 5;            ///< 视频帧率NUM
    public final static int AVE_NUI_PARAM_VIDEO_BITRATE    = 6;            ///< 视频比特率
    public final static int AVE_NUI_PARAM_VIDEO_BROTATE    = 7;            ///< 是否使能录像旋转:0不需要旋转，1需要旋转
    public final static int AVE_NUI_PARAM_VIDEO_ROTATEANGLE= 8;            ///< 录像旋转角度：0<=angle<=360
    public final static int AVE_NUI_PARAM_AUDIO_BITRATE    = 9;            ///< 音频比特率(录音质量)
    public final static int AVE_NUI_PARAM_SAMPLE_RATE      = 10;           ///< 音频采样率
    public final static int AVE_NUI_PARAM_AUDIO_CHANNEL    = 11;           ///< 音频通道数
    public final static int AVE_NUI_PARAM_ENABLE_MPEG4     = 12;           ///< 是否使用Mpeg4  0：不使用 非0：使用

    public final static int AVE_NUI_PARAM_SRC_WIDTH        = 101;            ///< 视频输入宽度
    public final static int AVE_NUI_PARAM_SRC_HEIGHT       = 102;           ///< 视频输入高度

    static{
    	// libname is updated before each load so the catch can log which library failed; once one
    	// load fails, the loads after it are skipped.
    	String libname = "TranscodingJni";
		try {
			libname = "dynload";
			System.loadLibrary(libname);
			libname = "WeaverVideoCodec";
			System.loadLibrary(libname);
			// The flag is fixed at 0, so the conditional load below never runs.
			int nMy_AR_FACE = 0;
			if(nMy_AR_FACE > 0){
				libname = "megvii";
				System.loadLibrary(libname);
			}
			libname = "AVNui";
			System.loadLibrary(libname);
			libname = "TranscodingJni";
			System.loadLibrary(libname);
			Log.e("cxx", "System.loadLibrary after  - " + libname);
		}
		catch( UnsatisfiedLinkError e) {
			Log.e("cxx", "System.loadLibrary error!!!! - " + libname);
		}
    }
    
    /**
     * Native recorder handle; 0 before AVEREC_Start, after a failed create and after AVEREC_Stop,
     * and every native call is guarded on it.
     */
    private int hrec = 0;
    /**
     * Starts true so pushes are ignored until AVEREC_Start clears it; AVEREC_Stop sets it again.
     */
    private boolean isPause = true;
    private int src_width = 640;
    private int src_height = 480;
    private int dst_width = 480;
    private int dst_height = 480;
    private int frameRate = 15;
    private int videoFormat = 17;
    private int src_rotate = 90;
    private int dst_rotate = 0;
    private int bRotate = 1;
    private int channel = 1;
    private int sampleRate = 16000;
    private int audioFormat = R_FILET_PCMS16;
    private int vframes = 0;
    private int aframes = 0;
    private int audio_total_size = 0;
    private int percent = 0;
    private long timeStampStart = 0;
    private long lastPauseTime = 0;
    /**
     * Milliseconds spent paused in this take, measured with System.currentTimeMillis and
     * subtracted from every frame timestamp.
     */
    private long pauseLength = 0;
    
    public void setListener(OnRecordListener listener) {
        mListener = listener;
    }

    //设置视频输入大小
    public int AVEREC_SetVideoSrcSize(int width,int height)
    {
    	int ret = 0;
    	src_width = width;
    	src_height = height;
    	return ret;
    }

    //设置视频输出大小
    public int AVEREC_SetVideoDstSize(int width,int height)
    {
    	int ret = 0;
    	dst_width = width;
    	dst_height = height;
    	return ret;
    }
    
    //设置帧率
    public int AVEREC_SetVideoFrameRate(int fps)
    {
    	int ret = 0;
    	frameRate = fps;
    	return ret;
    }
    
    //设置视频格式
    public int AVEREC_SetVideoFormat(int vformat)
    {
    	int ret = 0;
    	videoFormat = vformat;
    	return ret;
    }
    
    //设置输入旋转角度
    public int AVEREC_SetSrcVideoRotate(int rotate)
    {
    	int ret = 0;
    	src_rotate = rotate;
    	return ret;
    }
    
    //设置输出旋转角度
    public int AVEREC_SetDstVideoRotate(int rotate)
    {
    	int ret = 0;
    	dst_rotate = rotate;
    	return ret;
    }
    
    //设置声道数
    public int AVEREC_SetAudioChannel(int chanc)
    {
    	int ret = 0;
    	channel = chanc;
    	return ret;
    }
    
    //设置语音采样率
    public int AVEREC_SetAudioSampleRate(int rate)
    {
    	int ret = 0;
    	sampleRate = rate;
    	return ret;
    }
    
    //设置音频格式
    public int AVEREC_SetAudioFormat(int aformat)
    {
    	int ret = 0;
    	audioFormat = aformat;
    	return ret;
    }
    
    public int AVEREC_Start(String outname)
    {
    	int ret = 0;
    	Log.e("cxx", "Start NativeRecordCreate");
    	percent = 0;
    	// A new take counts its frames from 0, so its first frame sets a new time base.
    	vframes = 0;
    	aframes = 0;
    	hrec = NativeRecordCreate();
    	// With the defaults, 0 - 90 = -90 becomes 270; an equal source and destination angle gives
    	// 0, which becomes 360.
    	int rotate = dst_rotate - src_rotate;
    	if(rotate <= 0){
    		rotate += 360;
    	}
    	if(hrec != 0){
    		Log.e("cxx", "Start SetParam[00]");
    		
			SetParam(AVE_NUI_PARAM_ENABLE_MPEG4, 1);
    	
	    	SetParam(AVE_NUI_PARAM_SRC_WIDTH,src_width);
	    	SetParam(AVE_NUI_PARAM_SRC_HEIGHT,src_height);
	    	SetParam(AVE_NUI_PARAM_WIDTH,dst_width);
	    	SetParam(AVE_NUI_PARAM_HEIGHT,dst_height);
	    	SetParam(AVE_NUI_PARAM_FPS,frameRate);
	    	// With the defaults, 480*480*15*8/8 = 3,456,000.
	    	SetParam(AVE_NUI_PARAM_VIDEO_BITRATE,dst_width*dst_height*frameRate*8 /8);
	    	// With the defaults, 16000*1*2*8/8 = 32,000.
	    	SetParam(AVE_NUI_PARAM_AUDIO_BITRATE,sampleRate*channel*2*8 /8);
	    	SetParam(AVE_NUI_PARAM_SAMPLE_RATE,sampleRate);
	    	SetParam(AVE_NUI_PARAM_VIDEO_BROTATE,bRotate);
	    	SetParam(AVE_NUI_PARAM_VIDEO_ROTATEANGLE, rotate);
			ret = SetParam(AVE_NUI_PARAM_AUDIO_CHANNEL,channel);
			Log.e("cxx", "Start SetParam[99]");
    	}
    	if(hrec != 0){
    		Log.e("cxx", "Start NativeRecordOpen[00]");
    		// Replaces the SetParam result, which is always 0.
    		ret = NativeRecordOpen(hrec, outname);
    		Log.e("cxx", "Start NativeRecordOpen[99]");
    	}
    	if(hrec != 0){
    		isPause = false;
    	}
    	// Start runs only when Open succeeded; otherwise Open's error is returned.
    	if(hrec != 0 && ret >= 0){
    		Log.e("cxx", "Start NativeRecordStart [00]");
    		
    		ret = NativeRecordStart(hrec);
    		Log.e("cxx", "Start NativeRecordStart [99]");
    	}
    	Log.e("cxx", "Start [99]");

    	return ret;
    }

    public int AVEREC_Stop()
    {
    	int ret = 0;
    	isPause = true;
    	if(hrec != 0){
    		// Stop, close, then delete; only the delete result is returned, and hrec is cleared so
    		// later pushes and stops do nothing.
    		NativeRecordStop(hrec);
    		NativeRecordClose(hrec);
    		ret = NativeRecordDelete(hrec);
    		// While hrec is 0, AVEREC_GetPercent returns this cached value instead of asking the
    		// native side.
    		percent = 256;
    		hrec = 0;
    	}
    	return ret;
    }
    
    public int AVEREC_Stop(boolean isForce)
    {
    	int ret = 0;
    	isPause = true;
    	if(hrec != 0){
    		if(isForce){
    			// Discards data still buffered natively before the usual stop, close and delete.
    			NativeRecordCleanBuffer(hrec);
    		}
    		NativeRecordStop(hrec);
    		NativeRecordClose(hrec);
    		ret = NativeRecordDelete(hrec);
    		percent = 256;
    		hrec = 0;
    	}
    	return ret;
    }
    
    public int AVEREC_Pause(boolean pause){
    	// Prints the caller's stack trace to standard error on every call.
    	Thread.dumpStack();
    	int ret = 0;
    	if(hrec != 0){
	    	// Pause time is only measured on a real state change, so repeated pause(true) calls do
	    	// not restart the clock.
	    	if(isPause != pause){
	    		if(pause){
	    			lastPauseTime = System.currentTimeMillis();	    		
	    			Log.d(tag, "AVEREC_Pause true lastPauseTime:" + lastPauseTime);
	    		}else{
	    			// Adds the length of the pause that just ended, e.g. paused at 5000 and
	    			// resumed at 5200 adds 200.
	    			pauseLength += (System.currentTimeMillis() - lastPauseTime);
	    			Log.d(tag, "AVEREC_Pause false timeStampStart:" + timeStampStart);
	    		}
	    	}
	    	isPause = pause;
    	}
    	return ret;
    }

    public int AVEREC_PushVideoFrame(byte[] pFrame,long dwTime)
    {
    	int ret = 0;
    	if(hrec != 0 && !isPause){
    		Log.d(tag, "AVEREC_PushVideoFrame vframes:" + vframes + " aframes:" + aframes);
    		Log.d(tag, "AVEREC_PushVideoFrame timeStampStart:" + timeStampStart);
    		// The first frame of a take, audio or video, sets the time base and clears earlier
    		// pause time.
    		if (vframes == 0 && aframes == 0) {
    			timeStampStart = dwTime;
    			pauseLength = 0;
			}
    		Log.d(tag, "AVEREC_PushVideoFrame timeStampStart:" + timeStampStart);
    		// E.g. base 1000, frame at 1500, 200 ms paused gives 300.
    		dwTime = dwTime - timeStampStart - pauseLength;
    		
    		if(mListener != null){
				mListener.onRecordVideoDuration(dwTime);
			}
    	}
    	// Only frames that reach this point are counted, so frames pushed while paused or without
    	// a handle do not move the time base.
    	if(hrec != 0 && !isPause)
    	{
    		ret = NativeRecordPushVideoFrame(hrec,pFrame,dwTime);
    		vframes +=1;
    		Log.e("cxx","java video frames="+vframes+"time="+dwTime);
    	}
    	return ret;
    }

    /**
     * Same timing as the two-argument version, but also passes the camera value to the native
     * side.
     */
    public int AVEREC_PushVideoFrame(byte[] pFrame, long dwTime, int camera)
    {
    	int ret = 0;
    	if(hrec != 0 && !isPause){
    		Log.d(tag, "AVEREC_PushVideoFrame vframes:" + vframes + " aframes:" + aframes);
    		if (vframes == 0 && aframes == 0) {
    			timeStampStart = dwTime;
    			pauseLength = 0;
			}
    		dwTime = dwTime - timeStampStart - pauseLength;
			if(mListener != null){
				mListener.onRecordVideoDuration(dwTime);
			}
    	}
    	if(hrec != 0 && !isPause)
    	{
    		ret = NativeRecordPushVideoFrame2(hrec,pFrame,dwTime,camera);
    		vframes +=1;
    		Log.e("cxx","java video frames="+vframes+"time="+dwTime);
    	}
    	return ret;
    }
    
    public int AVEREC_PushAudioFrame(short[] pFrame,int iLen,long dwTime)
    {
    	int ret = 0;
    	if(hrec != 0 && !isPause){
    		// Moves the timestamp back by the buffer's length in milliseconds with integer
    		// division; e.g. iLen 1024, one channel, 16000 Hz gives 1024000/16000 = 64, then /2 =
    		// 32. A zero channel or sampleRate would throw here.
    		dwTime -= (iLen * 1000 / channel / sampleRate / 2);
    		if(dwTime < 0){
    			dwTime = 0;
    		}
    	}
    	if(hrec != 0 && !isPause){
    		// Runs after the adjustment above, so an audio frame that opens a take sets the base
    		// to the adjusted time.
    		if(vframes == 0 && aframes == 0){
    			timeStampStart = dwTime;
    			pauseLength = 0;
    		}
			dwTime = dwTime - timeStampStart - pauseLength;
    	}
    	if(hrec != 0 && !isPause)
    	{
    		ret = NativeRecordPushAudioFrame(hrec,pFrame,iLen,dwTime);
    		aframes +=1;
    		// Running sample total, logged only; it is never reset by AVEREC_Start.
    		audio_total_size +=iLen;
    		Log.e("cxx","java audio frames="+aframes+"-"+audio_total_size+"time="+dwTime);
    	}
    	return ret;
    }

    // The native result is ignored; always returns 0.
    private int SetParam(int key,int val)
    {
    	int ret = 0;
    	if(hrec != 0){
    		NativeRecordSetParam(hrec,key,val);
    	}
    	return ret;
    }

    public int AVEREC_GetPercent()
    {
    	if(hrec != 0){
    		percent = NativeRecordGetPercent(hrec);
    	}
    	return percent;
    }

    /**
     * Returns the handle that every other native call takes; AVEREC_Start treats 0 as failure and
     * skips all later setup.
     */
    private static native int NativeRecordCreate();
    private static native int NativeRecordDelete(int hrec);
  //Open File
    private static native int NativeRecordOpen(int hrec,String outname);

    private static native int NativeRecordClose(int hrec);
    private static native int NativeRecordStart(int hrec);
    private static native int NativeRecordStop(int hrec);
  // Set Custom Parames
    private static native int NativeRecordSetParam(int hrec,int key,int val);
  // Input Video
     private static native int NativeRecordPushVideoFrame(int hrec,byte[] data,long timestamp);
     private static native int NativeRecordPushVideoFrame2(int hrec,byte[] data,long timestamp,int camera);
  // Input Audio 
     private static native int NativeRecordPushAudioFrame(int hrec,short[] data,int iLen,long timestamp);
     private static native int NativeRecordGetPercent(int hrec);
     
     /**清除缓存中的数据*/
     private static native int NativeRecordCleanBuffer(int hrec);

}
