/*
 * Pulls filtered preview video and audio frames from native code for a handle the caller supplies.
 * Each getter first calls native with a preallocated buffer. If that call fails and reports a
 * different needed length in reqBufLen, it reallocates to that length and retries once. The
 * one-element out arrays receive the frame's properties and must be non-null with at least one
 * element; a null return means no usable frame.
 */
package com.zl.nuitest.demo;

import android.util.Log;

public class NativeAvePreview {

    static{
    	
        // Same load sequence as NativeAvePhotoCombine; System.loadLibrary ignores a repeat load of
        // the same library in one class loader, so whichever class initializes first does the
        // loading.
        String LibName = "TranscodingJni";
        try{

            //解码

            LibName = "dynload";
            System.loadLibrary(LibName);

            LibName = "WeaverVideoCodec";
            System.loadLibrary(LibName);

            //人脸识别

            int nMy_AR_FACE = 0;

            if(nMy_AR_FACE>0)
            {
                LibName = "megvii";
                System.loadLibrary(LibName);
            }

            LibName = "AVNui";
            System.loadLibrary(LibName);

            LibName = "TranscodingJni";
            System.loadLibrary(LibName);
            Log.e("cxx", "System.loadLibrary after  - " + LibName);

            
        }catch (UnsatisfiedLinkError e) {
            Log.e("cxx", "System.loadLibrary error!!!! - " + LibName);       	
        }

    }
    
    /**
     * Starts with a 76800-byte buffer; if native fails and reports, for example, 115200, a buffer
     * of that size is allocated and the call repeated once. It returns null if the final call
     * fails or reports a non-positive width or height.
     */
    public static byte[] AVE_GetFilterVideoFrame(int hpre,
			                                     int[] width,int [] height,int [] format)
    {
    	byte[] outVideoFrame  = null;
        int[]  reqBufLen      = new int[1];
        
        reqBufLen[0] = 0;
        
        outVideoFrame   = new byte[320*240];
        reqBufLen[0] = outVideoFrame.length;
    	int ret = NativePreviewGetVideoFrame(hpre,outVideoFrame,reqBufLen, 
    			                             width,height,format);

    	if ( (ret < 0) && ( reqBufLen[0] > 0 ) && (outVideoFrame.length != reqBufLen[0]))
    	{
            outVideoFrame   = new byte[reqBufLen[0]];//Get Size
            ret = NativePreviewGetVideoFrame(hpre,outVideoFrame,reqBufLen, 
                                             width,height,format);
    	}
    	
    	if ( (ret < 0) || (width[0]<=0) || (height[0]<=0) || (outVideoFrame.length <= 0) )
    		outVideoFrame = null;
    	
        return outVideoFrame;    	
    }

    /**
     * reqBufLen counts bytes while the buffer holds shorts, so the first 2048-sample buffer is
     * offered as 4096 bytes, and a reported 8192 bytes leads to a retry with 4096 samples. A
     * failure that reports exactly 4096 bytes is not retried and returns null, as does a
     * non-positive channel count or sample rate.
     */
    public static short[] AVE_GetFilterAudioFrame(int hpre,
			                                     int[] channel,int [] sample_rate,int [] format)
    {
    	short[] outAudioFrame  = null;
    	
        int[]  reqBufLen      = new int[1];
        
        reqBufLen[0]      = 0;
        
        outAudioFrame   = new short[2048];
        reqBufLen[0] = outAudioFrame.length*2;//length in bytes
    	int ret = NativePreviewGetAudioFrame(hpre,outAudioFrame,reqBufLen, 
    			                             channel,sample_rate,format);

    	if ( (ret < 0) && ( reqBufLen[0] > 0 ) && (outAudioFrame.length != reqBufLen[0]/2))
    	{
            outAudioFrame   = new short[reqBufLen[0]/2];//Get Size
            ret = NativePreviewGetAudioFrame(hpre,outAudioFrame,reqBufLen, 
                                             channel,sample_rate,format);
    	}
    	
    	
    	if ( (ret < 0) || (channel[0]<=0) || (sample_rate[0]<=0) || (outAudioFrame.length <= 0) )
    		outAudioFrame = null;
    	
        return outAudioFrame;    	
    }
	//Video and audio Preview
	//AveFilter Preview
    private static native int  NativePreviewGetVideoFrame(int hdet,byte[] outVideoFrame,int[] outBufLen, 
						                                    int[] outWidth,int [] outHeight,int [] outFormat);
    
    private static native int  NativePreviewGetAudioFrame(int hdet,short[] outAudioFrame,int[] outBufLen, 
        							                        int[] outChannel,int [] outSampleRate,int [] outFormat);    

}
