/*
 * Runs a native cut job through an int handle kept in hcut. The setters only store size, time
 * range, callback choice and an optional clip window in fields. AVEEDIT_CutStart then creates the
 * handle, pushes those fields as numbered parameters, opens the output and input files and starts
 * the job, so setters must run before it to take effect. While hcut is nonzero, AVEEDIT_GetPercent
 * polls progress and the two AVE_CutGet*Frame methods pull frames. AVEEDIT_CutStop stops, closes
 * and deletes the job and zeroes hcut; the param and frame wrappers skip native code while hcut is
 * 0.
 */
package com.zl.nuitest.demo;

import android.util.Log;

public class NativeAveEditCut {

	static {
		// libName is reassigned before each load so the catch block can log the library that
		// failed; loads after a failure are skipped and the class still initializes, and calling
		// any native method afterwards throws UnsatisfiedLinkError.
		String libName = "TranscodingJni";
		try{
			libName = "dynload";
			System.loadLibrary(libName);
			libName = "WeaverVideoCodec";
			System.loadLibrary(libName);
			
			int nMy_AR_FACE = 0;
			if(nMy_AR_FACE > 0){
				libName = "megvii";
				System.loadLibrary(libName);
			}
			
			libName = "AVNui";
			System.loadLibrary(libName);
			libName = "TranscodingJni";
			System.loadLibrary(libName);
            Log.e("cxx","System.loadLibrary after  - "+libName);
		}catch(UnsatisfiedLinkError ule) {
            Log.e("cxx", "System.loadLibrary error!!!! - "+libName );
        }
	}
	
	/**
	 * Fills outBuf and writes the frame's width, height and needed byte length into the
	 * one-element arrays; AVE_CutGetVideoFrame treats a negative result with a different nonzero
	 * reqBufLen[0] as a size to retry with.
	 */
	private static native int NativeEditCutGetVideoFrame(int handle, byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format);
	
	/**
	 * reqBufLen is counted in bytes, so the caller halves it to size the short array.
	 */
	private static native int NativeEditCutGetAudioFrame(int handle, short[] outBuf, int[] reqBufLen, int channel, int sampleRate, int format);
	
	//for cut 
    private static native int NativeEditCutCreate();
    /**
     * The output path comes before the input path.
     */
    private static native int NativeEditCutOpen(int handle,  String outFileName, String inFileName);
    private static native int NativeEditCutSetParam(int handle, int paramType, int value);
    private static native int NativeEditCutGetParam(int handle, int paramType, int[] value);
    private static native int NativeEditCutStart(int handle);
    private static native int NativeEditCutStop(int handle);
    private static native int NativeEditCutClose(int handle);
    private static native int NativeEditCutDelete(int handle);
    
	//AVEEdit param
    public static final int AVE_NUI_PARAM_WIDTH             = 1;   // param type is int
    public static final int AVE_NUI_PARAM_HEIGHT            = 2;   // param type is int
    public static final int AVE_NUI_PARAM_ENABLE_MPEG4      = 12;
    public static final int AVE_NUI_PARAM_COMBINE_MODE      = 13;
    /**
     * Only read back by AVEEDIT_GetPercent; AVEEDIT_CutStart never sets it.
     */
    public static final int AVE_NUI_PARAM_PERCENT           = 14; 
    public static final int AVE_NUI_PARAM_START_TIME        = 15;
    public static final int AVE_NUI_PARAM_END_TIME          = 16;

	/**
	 * The four pixel keys take the clip window as bounds, so right and bottom are origin plus
	 * size.
	 */
	public static final int AVE_NUI_PARAM_TOP_PIXEL          = 17;
	public static final int AVE_NUI_PARAM_BOTTOM_PIXEL       = 18;
	public static final int AVE_NUI_PARAM_LEFT_PIXEL         = 19;
	public static final int AVE_NUI_PARAM_RIGHT_PIXEL        = 20;
    
	/* FLAG */
	public static final int AVE_NUI_PARAM_MUXING_FLAG           = 50; //int
	public static final int AVE_NUI_PARAM_ORG_SOUND_FLAG        = 51; //int
	/**
	 * AVEEDIT_CutStart sends the muxing flag as the opposite of these two callback flags.
	 */
	public static final int AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG   = 52; //int
	public static final int AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG   = 53; //int
	
	/**
	 * 0 means no job; AVEEDIT_CutStart assigns it and AVEEDIT_CutStop puts it back to 0.
	 */
	private int hcut = 0;
	private int width = 0;
	private int height = 0;
	private int mode = 0;
	private int startTime = 0;
	private int endTime = 8*1000;
	/**
	 * Cached so AVEEDIT_GetPercent has a value to return when no native read happens; reset to 0
	 * at each start.
	 */
	private int percent = 0;
    private boolean  isPause = false;
    private boolean  isCallback = false;

    private int src_x = 0;
    private int src_y = 0;
    private int clip_w = 0;
    private int clip_h = 0;
    /**
     * Set by AVEEDIT_SetClipWindow and never cleared here, so every later start sends the same
     * window.
     */
    private boolean bSetClip = false;
    
    //for AVEEdit  
	public int AVEEDIT_SetVideoSize(int width , int height)
	{
		// Only stored; the size reaches native code at the next AVEEDIT_CutStart, and 0 is always
		// returned.
		int ret  = 0;
			this.width = width;
			this.height = height;
		return ret;
	}
	 
	 public int AVEEDIT_SetMode(int mode)
	{
		int ret =  0;
		this.mode = mode;
		return ret;
	}
	
	  /**
	   * Sent unchanged as START_TIME and END_TIME at the next start; endTime starts at 8*1000 =
	   * 8000.
	   */
	  public int AVEEDIT_SetStartEndTime(int startTime , int endTime)
	 {
		int ret =  0;
		this.startTime = startTime;
		this.endTime= endTime;
		return ret;	 
	  }
	 
	 /**
	  * per[0] is preset to the last percent and CutGetParam always returns 0, so with no live
	  * handle percent keeps its value, 256 after a stop.
	  */
	 public int AVEEDIT_GetPercent()
	{
		 int ret = 0;
		 int[] per   = new int[1];
		 per[0] = this.percent;
		 ret = CutGetParam(AVE_NUI_PARAM_PERCENT, per);
		 if(ret >= 0){
			 this.percent = per[0];
		 }
		 return this.percent;
	}	
	 
	 /**
	  * Takes effect at the next start, where it picks between the muxing flag and the two callback
	  * flags.
	  */
	 public int AVEEDIT_SetCallBack(boolean bCallBack)
	 {
		 int ret = 0;
		 this.isCallback = bCallBack;
		 return ret;
	 }
	
	 /**
	  * Stored as origin plus size and turned into pixel bounds only at start.
	  */
	 public int AVEEDIT_SetClipWindow(int src_x,int src_y, int clip_w,int clip_h)
	 {
		 int ret = 0;	
			this.src_x = src_x;
			this.src_y = src_y;
			this.clip_w = clip_w;
			this.clip_h = clip_h;
			bSetClip = true;
			return ret;
	 }
	 
	/**
	 * If creation yields 0, every later step is skipped and 0 is returned. Parameters go out after
	 * create and before open, and open comes before start, which is skipped when open fails so
	 * that open's error is returned.
	 */
	public int AVEEDIT_CutStart(String outFileName, String inFileName)
	 {
		int ret = 0;
        Log.e("cxx","Start AVEEDIT_CutStart[00]");		
	    
		// Progress goes back to 0 so a poll right after start does not report the previous job's
		// value.
		this.percent = 0;
		//create cut handle
		hcut = this.CutCreate();
	    if(hcut != 0)
		{
			//set env param
            Log.e("cxx","Start SetParam[00]");	
			// CutSetParam always returns 0, so ret reaches open as 0 and only open's or start's
			// result can make it negative.
			this.CutSetParam(AVE_NUI_PARAM_WIDTH ,this.width);  
			this.CutSetParam(AVE_NUI_PARAM_HEIGHT,this.height);
			this.CutSetParam(AVE_NUI_PARAM_START_TIME ,this.startTime);  
			this.CutSetParam(AVE_NUI_PARAM_END_TIME   ,this.endTime);
			this.CutSetParam(AVE_NUI_PARAM_MUXING_FLAG, isCallback ? 0:1);//callback   后接口不会处理 ，接口 muxing
			// Example: isCallback true sends muxing 0, video 1, audio 1; false sends 1, 0, 0.
			this.CutSetParam(AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG, isCallback ? 1:0);
			ret =this.CutSetParam(AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG, isCallback ? 1:0);
			if(bSetClip)
			{
			//clip window as left/top/right/bottom pixel bounds
			this.CutSetParam(AVE_NUI_PARAM_LEFT_PIXEL,this.src_x);
			this.CutSetParam(AVE_NUI_PARAM_TOP_PIXEL,this.src_y);
			// Example: src_x 100 and clip_w 320 give a right bound of 420; bottom is src_y +
			// clip_h the same way.
			this.CutSetParam(AVE_NUI_PARAM_RIGHT_PIXEL,this.src_x+this.clip_w);
			ret = this.CutSetParam(AVE_NUI_PARAM_BOTTOM_PIXEL,this.src_y+this.clip_h);	
			}
			Log.e("cxx","Start SetParam[99]");		
		}
		
		//cut open
		if(hcut != 0)
		{
            Log.e("cxx","Start CutOpen[00]");		
			ret = this.CutOpen(outFileName, inFileName);
            Log.e("cxx","Start CutOpen[99]");		
		}
		
		// isPause is cleared whenever a handle exists, even when open returned an error.
		if(hcut != 0)
			isPause = false;
		
		if(hcut != 0 && ret >= 0)
		{
            Log.e("cxx","Start CutStart [00]");	
			ret = this.CutStart();
            Log.e("cxx","Start CutStart [99]");	
		}
		
        Log.e("cxx","Start AVEEDIT_CutStart[99]");		
	   	 
		return ret;
	 }
	 /**
	  * With no handle it only sets isPause and returns 0; otherwise stop, close and delete run in
	  * that order, delete's result is returned, and hcut is zeroed so a second call reaches no
	  * native code.
	  */
	 public int AVEEDIT_CutStop()
	 {
		int ret = 0;
		isPause = true;
		
		if(hcut != 0)
		{
			this.CutStop();	
			this.CutClose();
			
			//delete cut handle
			ret = this.CutDelete();
            this.percent = 256;
			hcut = 0;
		}

		return ret;
	 }
	
	//for cut
    private int CutCreate()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutCreate [00]");
        // Writes the field as well as returning it, so the caller's assignment stores the same
        // value again.
        this.hcut = NativeEditCutCreate();		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutCreate [99]");
        return hcut;
    }
    private int CutOpen(String outFileName, String inFileName)
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutOpen [00]");
        int ret = NativeEditCutOpen(this.hcut, outFileName, inFileName);		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutOpen [99]");
        return ret;
    }
    private int CutStart()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutStart [00]");
        int ret = NativeEditCutStart(this.hcut);		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutStart [99]");
        return ret;
    }

    /**
     * Unlike AVEEDIT_CutStop, it neither tests nor clears hcut and leaves close and delete to the
     * caller.
     */
    public int CutStop()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutStop [00]");
        int ret = NativeEditCutStop(this.hcut);		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutStop [99]");
        return ret;
    }
    private int CutClose()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutClose [00]");
        int ret =NativeEditCutClose(this.hcut);
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutClose [99]");
        return ret;
    }
    private int CutDelete()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutDelete [00]");
        int ret=NativeEditCutDelete(this.hcut);		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutDelete [99]");
        return ret;
    }
    /**
     * Skips the native call when hcut is 0 and returns 0 whatever the native result.
     */
    private int CutSetParam(int paramType, int value)
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutSetParam [00]");
        if(hcut != 0)
            NativeEditCutSetParam(this.hcut, paramType, value);		
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutSetParam [99]");
        return 0;
    }

    /**
     * With no handle, value is left as the caller filled it.
     */
    private int CutGetParam(int paramType, int[] value)
    {
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutSetParam [00]");
        if(hcut != 0)
            NativeEditCutGetParam(this.hcut, paramType, value);
        Log.e("AVE_LOG_cxx","NativeAveEditCut.AVEEdit_CutSetParam [99]");
        return 0;
    }
    
    /**
     * Returns null when both tries fail or when width or height come back zero or negative; with
     * no handle the wrapper zeroes both, so the result is null.
     */
    public byte[] AVE_CutGetVideoFrame(int[] width, int[] height, int format)
	{
	   int[]   reqBufLen = new int[1];
	   // First try uses 640*480*3/2 = 460800 bytes.
	   byte[]  outVideoFrame = new byte[640*480*3/2];
	   reqBufLen[0] = outVideoFrame.length;
	   int ret = CutGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
	   // Retries once: e.g. a -1 result with reqBufLen[0] = 921600 reallocates to 921600 bytes and
	   // calls again; an equal or zero size is not retried.
	   if(ret < 0 && reqBufLen[0]>0 && (outVideoFrame.length != reqBufLen[0]))
	   {
		   outVideoFrame = new byte[reqBufLen[0]];
		   ret = CutGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
	   }
	   if(ret < 0 ||   width[0]<= 0 || height[0]<= 0 || outVideoFrame.length <= 0 )outVideoFrame = null;
	   return outVideoFrame;
	}
	public short[] AVE_CutGetAudioFrame(int channel, int sample_rate, int format)
	{
	   int[]   reqBufLen = new int[1];
	   // 1024*1*2 = 2048 shorts, sent as 4096 bytes.
	   short[] outAudioFrame = new short[1024*1*2];
	   reqBufLen[0] = outAudioFrame.length*2;// length in bytes
	   int ret = CutGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
	   // Example: a -1 result with reqBufLen[0] = 8192 bytes gives a 4096-short buffer for the
	   // second call.
	   if(ret < 0 && reqBufLen[0]>0 && (outAudioFrame.length != reqBufLen[0]/2)) 
	   {
		   outAudioFrame = new short[reqBufLen[0]/2];
		   ret = CutGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
	   }
	   // channel and sample_rate are the caller's own inputs, passed by value, so this checks the
	   // request rather than anything native code reports.
	   if(ret <0 ||  channel<=0 || sample_rate<=0 || outAudioFrame.length<=0) outAudioFrame = null;
	   return outAudioFrame;
	}
	
    /**
     * With no handle, every out value is zeroed and -1 returned, so callers take their failure
     * path without a native call.
     */
    private int CutGetVideoFrame(byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format)
    {
        int ret = 0;
        if(hcut != 0){            
            ret =NativeEditCutGetVideoFrame(this.hcut, outBuf, reqBufLen, width, height, format);		
        }
        else
        {
            reqBufLen[0] = 0;
            width[0]     = 0;
            height[0]    = 0;
            ret = -1;
        }
        return ret;
    }
    /**
     * Only reqBufLen is cleared on the no-handle path, since channel and rate are inputs.
     */
    private int CutGetAudioFrame(short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format)
    {
        int ret = 0;

        if(hcut != 0){
            ret=NativeEditCutGetAudioFrame(this.hcut, outBuf, reqBufLen, channel, sample_rate, format);		
        }
        else
        {
            reqBufLen[0] = 0;
            ret = -1;
        }
        
        return ret;
    }
}
