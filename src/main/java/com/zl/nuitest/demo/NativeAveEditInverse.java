/*
 * Runs a native inverse job through an int handle kept in hinv. The setters store size, callback
 * choice and an optional background music path in fields. AVEEDIT_InverseStart creates the handle,
 * pushes size and flag parameters, opens the output, input and music files, then starts the job.
 * While hinv is nonzero, AVEEDIT_GetPercent polls progress and the two AVE_InverseGet*Frame
 * methods pull frames with a resize-and-retry step. AVEEDIT_InverseStop stops, closes and deletes
 * the job and zeroes hinv. Unlike the cut wrapper, its set and get param wrappers pass the native
 * result back.
 */
package com.zl.nuitest.demo;

import android.util.Log;

public class NativeAveEditInverse {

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
	 * Fills outBuf and writes width, height and needed byte length into the one-element arrays; a
	 * negative result with a different nonzero reqBufLen[0] makes AVE_InverseGetVideoFrame retry
	 * at that size.
	 */
	private static native int NativeEditInverseGetVideoFrame(int handle, byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format);
	
	/**
	 * reqBufLen is in bytes; the caller halves it to size the short array.
	 */
	private static native int NativeEditInverseGetAudioFrame(int handle, short[] outBuf, int[] reqBufLen, int channel, int sampleRate, int format);
	
	//for inverse 
    private static native int NativeEditInverseCreate();
    /**
     * inMusicFileName is passed as stored, which is null if AVEEDIT_SetBackMusic was never called.
     */
    private static native int NativeEditInverseOpen(int handle,  String outFileName, String inFileName, String inMusicFileName);
    private static native int NativeEditInverseSetParam(int handle, int paramType, int value);
    private static native int NativeEditInverseGetParam(int handle, int paramType, int[] value);
    private static native int NativeEditInverseStart(int handle);
    private static native int NativeEditInverseStop(int handle);
    private static native int NativeEditInverseClose(int handle);
    private static native int NativeEditInverseDelete(int handle);
    
	//AVEEdit param
    public static final int AVE_NUI_PARAM_WIDTH             = 1;   // param type is int
    public static final int AVE_NUI_PARAM_HEIGHT            = 2;   // param type is int
    public static final int AVE_NUI_PARAM_ENABLE_MPEG4      = 12;
    public static final int AVE_NUI_PARAM_COMBINE_MODE      = 13;
    /**
     * Only read back by AVEEDIT_GetPercent; start never sets it.
     */
    public static final int AVE_NUI_PARAM_PERCENT           = 14; 
    public static final int AVE_NUI_PARAM_START_TIME        = 15;
    public static final int AVE_NUI_PARAM_END_TIME          = 16;

	public static final int AVE_NUI_PARAM_TOP_PIXEL          = 17;
	public static final int AVE_NUI_PARAM_BOTTOM_PIXEL       = 18;
	public static final int AVE_NUI_PARAM_LEFT_PIXEL         = 19;
	public static final int AVE_NUI_PARAM_RIGHT_PIXEL        = 20;

	
	/* FLAG */
	public static final int AVE_NUI_PARAM_MUXING_FLAG           = 50; //int
	public static final int AVE_NUI_PARAM_ORG_SOUND_FLAG        = 51; //int
	/**
	 * AVEEDIT_InverseStart sends the muxing flag as the opposite of these two callback flags.
	 */
	public static final int AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG   = 52; //int
	public static final int AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG   = 53; //int
	
	/**
	 * 0 means no job; AVEEDIT_InverseStart assigns it and AVEEDIT_InverseStop puts it back to 0.
	 */
	private int hinv = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Cached so AVEEDIT_GetPercent has something to return when the native read is skipped or
	 * fails; reset to 0 at each start.
	 */
	private int percent = 0;
    private boolean  isPause = false;
    private boolean  isCallback = false;
    
	/**
	 * Keeps its value across starts until AVEEDIT_SetBackMusic replaces it.
	 */
	private String  inMusicFileName = null;

    
    //for AVEEdit  
	public int AVEEDIT_SetVideoSize(int width , int height)
	{
		// Only stored; the size reaches native code at the next AVEEDIT_InverseStart, and 0 is
		// always returned.
		int ret  = 0;
			this.width = width;
			this.height = height;
		return ret;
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
	 * per[0] is preset to the last percent and InverseGetParam returns 0 without a handle, so
	 * percent then keeps its value, 256 after a stop. A negative native result keeps it too.
	 */
	public int AVEEDIT_GetPercent()
	{
		 int ret = 0;
		 int[] per   = new int[1];
		 per[0] = this.percent;
		 ret = InverseGetParam(AVE_NUI_PARAM_PERCENT, per);
		 if(ret >= 0){
			 this.percent = per[0];
		 }
		 return this.percent;
	}
	
	/**
	 * Stored only; used as the third path at the next open, and 0 is always returned.
	 */
	public int AVEEDIT_SetBackMusic(String inMusicFileName)
	{	
		int ret  = 0;
		this.inMusicFileName = inMusicFileName;
	
		return ret;
	}
	

	
    /**
     * If creation yields 0, every later step is skipped and 0 is returned. Parameters go out after
     * create and before open, and open comes before start, which is skipped when open fails so
     * that open's error is returned.
     */
    public int AVEEDIT_InverseStart(String outFileName, String inFileName)
	 {
		int ret = 0;
        Log.e("cxx","Start AVEEDIT_InverseStart[00]");		
	    
		// Progress goes back to 0 so a poll right after start does not report the previous job's
		// value.
		this.percent = 0;
		//create inverse handle
		hinv = this.InverseCreate();
	    if(hinv != 0)
		{
			//set env param
            Log.e("cxx","Start SetParam[00]");	
			// InverseSetParam returns the native result, but only the audio-callback result lands
			// in ret, and open then overwrites it, so a failed set does not stop open.
			this.InverseSetParam(AVE_NUI_PARAM_WIDTH ,this.width);  
			this.InverseSetParam(AVE_NUI_PARAM_HEIGHT,this.height);
			// Example: isCallback true sends muxing 0, video 1, audio 1; false sends 1, 0, 0.
			this.InverseSetParam(AVE_NUI_PARAM_MUXING_FLAG, isCallback ? 0:1);//callback   后接口不会处理 ，接口 muxing
			this.InverseSetParam(AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG, isCallback ? 1:0);
			ret =this.InverseSetParam(AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG, isCallback ? 1:0);
			Log.e("cxx","Start SetParam[99]");		
		}
		
		//inverse open
		if(hinv != 0)
		{
            Log.e("cxx","Start InverseOpen[00]");		
			// Open's result decides whether start runs and is returned as-is if negative.
			ret = this.InverseOpen(outFileName, inFileName,inMusicFileName);
            Log.e("cxx","Start InverseOpen[99]");		
		}
		
		// isPause is cleared whenever a handle exists, even when open returned an error.
		if(hinv != 0)
			isPause = false;
		
		if(hinv != 0 && ret >= 0)
		{
            Log.e("cxx","Start InverseStart [00]");	
			ret = this.InverseStart();
            Log.e("cxx","Start InverseStart [99]");	
		}
		
        Log.e("cxx","Start AVEEDIT_InverseStart[99]");		
	   	 
		return ret;
	 }
	 /**
	  * With no handle it only sets isPause and returns 0; otherwise stop, close and delete run in
	  * that order, delete's result is returned, and hinv is zeroed so a second call reaches no
	  * native code.
	  */
	 public int AVEEDIT_InverseStop()
	 {
		int ret = 0;
		isPause = true;
		
		if(hinv != 0)
		{
			this.InverseStop();	
			this.InverseClose();
			
			//delete inverse handle
			ret = this.InverseDelete();
            // From here until the next start, AVEEDIT_GetPercent returns 256, since no handle
            // remains to query.
            this.percent = 256;
			hinv = 0;
		}

		return ret;
	 }
		
	//for inverse
    private int InverseCreate()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseCreate [00]");
        // Writes the field as well as returning it, so the caller's assignment stores the same
        // value again.
        this.hinv = NativeEditInverseCreate();		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseCreate [99]");
        return hinv;
    }
    private int InverseOpen(String outFileName, String inFileName, String inMusicFileName)
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseOpen [00]");
        int ret = NativeEditInverseOpen(this.hinv, outFileName, inFileName,inMusicFileName);		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseOpen [99]");
        return ret;
    }
    private int InverseStart()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseStart [00]");
        int ret = NativeEditInverseStart(this.hinv);		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseStart [99]");
        return ret;
    }

    /**
     * Unlike AVEEDIT_InverseStop, it neither tests nor clears hinv and leaves close and delete to
     * the caller.
     */
    public int InverseStop()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseStop [00]");
        int ret = NativeEditInverseStop(this.hinv);		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseStop [99]");
        return ret;
    }
    private int InverseClose()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseClose [00]");
        int ret =NativeEditInverseClose(this.hinv);
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseClose [99]");
        return ret;
    }
    private int InverseDelete()
    {
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseDelete [00]");
        int ret=NativeEditInverseDelete(this.hinv);		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseDelete [99]");
        return ret;
    }
    /**
     * Returns the native result, or 0 without calling native code when hinv is 0.
     */
    private int InverseSetParam(int paramType, int value)
    {
    	int ret = 0;
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseSetParam [00]");	
        if(hinv != 0) ret = NativeEditInverseSetParam(this.hinv, paramType, value);		
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseSetParam [99]");
        return ret;
    }
    
    /**
     * With no handle, value is left as the caller filled it and 0 is returned.
     */
    private int InverseGetParam(int paramType, int[] value)
    {
    	int ret = 0;
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseGetParam [00]");
        if(hinv != 0) ret =NativeEditInverseGetParam(this.hinv, paramType, value);
        Log.e("AVE_LOG_cxx","NativeAveEditInverse.AVEEdit_InverseGetParam [99]");
        return ret;
    } 
    
	public byte[] AVE_InverseGetVideoFrame(int[] width, int[] height, int format)
	{
	   int[]   reqBufLen = new int[1];
	   // First try uses 480*320*3/2 = 230400 bytes.
	   byte[]  outVideoFrame = new byte[480*320*3/2];
	   reqBufLen[0] = outVideoFrame.length;
	   {
		   Log.e("lly","AVE_InverseGetVideoFrame [1100]");
		   int ret = InverseGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
		   Log.e("lly","AVE_InverseGetVideoFrame [1199]"+reqBufLen[0] + " + "+ outVideoFrame.length);
		   // Retries once: e.g. a -1 result with reqBufLen[0] = 460800 reallocates to 460800 bytes
		   // and calls again; an equal or zero size is not retried.
		   if(ret < 0 && reqBufLen[0]>0 && (outVideoFrame.length != reqBufLen[0]))
		   {
			   Log.e("lly","AVE_InverseGetVideoFrame [2200]");
			   outVideoFrame = new byte[reqBufLen[0]];
			   ret = InverseGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
			   Log.e("lly","AVE_InverseGetVideoFrame [2299]");
		   }
		   // With no handle, InverseGetVideoFrame zeroes width and height and returns -1, so this
		   // path logs and returns null.
		   if(ret < 0 ||   width[0]<= 0 || height[0]<= 0 || outVideoFrame.length <= 0 )
		   {
              Log.e("lly","ret="+ret + "width="+width[0] + "height=" + height[0]);	  
              outVideoFrame = null;
		   }
	   }
	   return outVideoFrame;
	}
	public short[] AVE_InverseGetAudioFrame(int channel, int sample_rate, int format)
	{
	   int[]   reqBufLen = new int[1];
	   // 1024*1*2 = 2048 shorts, sent as 4096 bytes.
	   short[] outAudioFrame = new short[1024*1*2];
	   reqBufLen[0] = outAudioFrame.length*2;// length in bytes
	   {
		   Log.e("cxx","AVE_InverseGetAudioFrame [1100]");
		   int ret = InverseGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
		   Log.e("cxx","AVE_InverseGetAudioFrame [1199]"+reqBufLen[0] + " + "+ outAudioFrame.length);
		   // Example: a -1 result with reqBufLen[0] = 8192 bytes gives a 4096-short buffer for the
		   // second call.
		   if(ret < 0 && reqBufLen[0]>0 && (outAudioFrame.length != reqBufLen[0]/2)) 
		   {
			   Log.e("cxx","AVE_InverseGetAudioFrame [2200]");
			   outAudioFrame = new short[reqBufLen[0]/2];
			   ret = InverseGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
			   Log.e("cxx","AVE_InverseGetAudioFrame [2299]");
		   }
		   // channel and sample_rate are the caller's own inputs, so only a bad request or a
		   // failed call gives null here.
		   if(ret <0 ||  channel<=0 || sample_rate<=0 || outAudioFrame.length<=0) 
		   {
			  Log.e("cxx","ret="+ret + "channel="+channel + "sample_rate=" + sample_rate);	  
			  outAudioFrame = null;
		   }
	   }
	   return outAudioFrame;
	}
	
    /**
     * With no handle, every out value is zeroed and -1 returned, so callers take their failure
     * path without a native call.
     */
    private int InverseGetVideoFrame(byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format)
    {
        int ret = 0;

        if(hinv != 0){
            Log.e("AVE_LOG_zl","InverseGetVideoFrame[00]"+reqBufLen[0]);	
            ret =NativeEditInverseGetVideoFrame(this.hinv, outBuf, reqBufLen, width, height, format);		
            Log.e("AVE_LOG_zl","InverseGetVideoFrame[22]"+reqBufLen[0]);	
        }
        else
        {
            Log.e("AVE_LOG_zl","InverseGetVideoFrame[33]");	
            reqBufLen[0] = 0;
            width[0]     = 0;
            height[0]    = 0;
            ret = -1;
            Log.e("AVE_LOG_zl","InverseGetVideoFrame[44]");	
        }
        return ret;
    }
    /**
     * Only reqBufLen is cleared on the no-handle path, since channel and rate are inputs.
     */
    private int InverseGetAudioFrame(short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format)
    {
        int ret = 0;

        if(hinv != 0){
            ret=NativeEditInverseGetAudioFrame(this.hinv, outBuf, reqBufLen, channel, sample_rate, format);		
        }
        else
        {
            reqBufLen[0] = 0;
            ret = -1;
        }
        
        return ret;
    }
}
