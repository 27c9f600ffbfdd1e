/*
 * Loads the native libraries once in a static block, in a fixed order, then offers two wrappers
 * over native frame getters. Each wrapper calls the native getter with a preallocated buffer,
 * grows the buffer once if the native side reports another size, and returns null on failure or on
 * a non-positive frame description. Sizes and formats travel through one-element int arrays, which
 * stand in for by-reference ints, so callers pass arrays of length 1 or more and read the
 * delivered values afterwards.
 */
package com.zl.nuitest.demo;

import android.util.Log;

/**
 * Static helpers that pull filtered frames from the native side without a handle: they answer the
 * frames of the native job that last began serving frames (a preview), using the same library
 * load order and buffer protocol as NativeAvePreview.
 */
public class NativeAveNui {

    static{
    	
        // LibName always names the library being loaded, so the catch can log which one failed.
        String LibName = "TranscodingJni";
        try{

            //解码

            LibName = "dynload";
            // Loads run in sequence and stop at the first failure; on Android the name maps to
            // lib<name>.so.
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
            // Logged only after every library in the chain has loaded.
            Log.e("cxx", "System.loadLibrary after  - " + LibName);

            
        }catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught, so class initialization still completes; a
            // native method whose library did not load throws UnsatisfiedLinkError when called.
            Log.e("cxx", "System.loadLibrary error!!!! - " + LibName);       	
        }

    }
    
    /**
     * format[0] carries the wanted pixel format in (10 = I420) and the delivered one out; width and
     * height receive the frame size. Returns null when no frame is due or the size is not positive.
     */
    public static byte[] AVE_GetFilterVideoFrame(int[] width,int [] height,int [] format)
    {
    	byte[] outVideoFrame  = null;
        int[]  reqBufLen      = new int[1];
        
        // reqBufLen carries the capacity in and the written or required size out.
        outVideoFrame   = new byte[480*480*3/2];
        reqBufLen[0] = outVideoFrame.length;
    	int ret = NativeNuiGetVideoFrame(outVideoFrame,reqBufLen, 
    			                             width,height,format);

    	// A negative result with a different reported size means the buffer did not fit. It is
    	// reallocated to exactly that size and retried once.
    	if ( (ret < 0) && ( reqBufLen[0] > 0 ) && (outVideoFrame.length != reqBufLen[0]))
    	{
            // For example, a reported 460800 gives a 460800-byte buffer; there is only one retry,
            // and a second failure ends in null below.
            outVideoFrame   = new byte[reqBufLen[0]];
            ret = NativeNuiGetVideoFrame(outVideoFrame,reqBufLen, 
                                             width,height,format);
    	}
    	
    	// width and height are the values the native side delivered; this check also covers a
    	// retry that failed.
    	if ( (ret < 0) || (width[0]<=0) || (height[0]<=0) || (outVideoFrame.length <= 0) )
    		outVideoFrame = null;
    	
        // The array comes back at its allocated length, not at the written size in reqBufLen[0].
        return outVideoFrame;    	
    }

    /**
     * channel, sample_rate and format carry the wanted layout in (e.g. 2, 16000, 50) and the
     * delivered one out. reqBufLen is measured in bytes while the buffer holds 16-bit samples.
     */
    public static short[] AVE_GetFilterAudioFrame(int[] channel,int [] sample_rate,int [] format)
    {
    	short[] outAudioFrame  = null;
    	
        int[]  reqBufLen      = new int[1];
        
        // 2048 16-bit samples, which is 4096 bytes.
        outAudioFrame   = new short[2048];
        reqBufLen[0] = outAudioFrame.length*2;//length in bytes
    	int ret = NativeNuiGetAudioFrame(outAudioFrame,reqBufLen, 
    			                             channel,sample_rate,format);

    	// Lengths are compared in samples: a reported 8192 bytes is 4096 samples, which differs
    	// from 2048, so the buffer is regrown.
    	if ( (ret < 0) && ( reqBufLen[0] > 0 ) && (outAudioFrame.length != reqBufLen[0]/2))
    	{
            outAudioFrame   = new short[reqBufLen[0]/2];
            ret = NativeNuiGetAudioFrame(outAudioFrame,reqBufLen, 
                                             channel,sample_rate,format);
    	}
    	
    	// The delivered channel count and sample rate must both be positive for the samples to be
    	// returned.
    	if ( (ret < 0) || (channel[0]<=0) || (sample_rate[0]<=0) || (outAudioFrame.length <= 0) )
    		outAudioFrame = null;
    	
        return outAudioFrame;    	
    }

    /**
     * Fills the buffer and the out arrays; the wrappers treat a negative result as failure.
     */
    private static native int  NativeNuiGetVideoFrame(byte[] outVideoFrame,int[] outBufLen, 
						                                    int[] outWidth,int [] outHeight,int [] outFormat);
    
    /**
     * The same contract for audio, with outBufLen counted in bytes.
     */
    private static native int  NativeNuiGetAudioFrame(short[] outAudioFrame,int[] outBufLen, 
        							                        int[] outChannel,int [] outSampleRate,int [] outFormat);    

}
