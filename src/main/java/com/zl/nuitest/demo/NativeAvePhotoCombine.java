/*
 * Wraps a native photo-combine engine that turns a list of image files and a background image into
 * an output video. The constructor creates a native handle and keeps it in hpho. Each step goes
 * through a private wrapper that logs and forwards to a static native method with that handle.
 * Callers set the size and mode, and then AVEEDIT_PhotoCombineStart pushes the parameters, the
 * background and each decoded photo as RGBA bytes, opens the output and starts. AVEEDIT_GetPercent
 * polls progress, and AVEEDIT_PhotoCombineStop tears the engine down and clears the handle, after
 * which a later start does nothing.
 */
package com.zl.nuitest.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NativeAvePhotoCombine {

	/**
	 * Parameter ids for PhotoCombineSetParam and PhotoCombineGetParam; of these, this class uses
	 * only width, height, combine mode and percent.
	 */
	public static final int AVE_NUI_PARAM_WIDTH = 1;
    public static final int AVE_NUI_PARAM_HEIGHT = 2;

    public static final int AVE_NUI_PARAM_ENABLE_MPEG4 =  12;
    public static final int AVE_NUI_PARAM_COMBINE_MODE = 13;
    public static final int AVE_NUI_PARAM_PERCENT = 14;

    public static final int AVE_NUI_PARAM_START_TIME  = 15;
    public static final int AVE_NUI_PARAM_END_TIME    = 16;

    public static final int AVE_NUI_PARAM_TOP_PIXEL   = 17;
    public static final int AVE_NUI_PARAM_BOTTOM_PIXEL   = 18;
    public static final int AVE_NUI_PARAM_LEFT_PIXEL  = 19;
    public static final int AVE_NUI_PARAM_RIGHT_PIXEL = 20;

    /**
     * Pixel format codes sent along with image data; the photo path and both background paths all
     * send R_FILET_RGBA.
     */
    public final static int R_FILET_AYUV   = 14;
    public final static int R_FILET_RGB565 = 15;
    public final static int R_FILET_RGB888 = 16;
    public final static int R_FILET_RGBA   = 13;
  
    /**
     * Native engine handle, where 0 means none: create returned 0, or stop has run; most steps
     * skip their native call while it is 0.
     */
    private  int  hpho = 0;

    /**
     * Target video size, zero until AVEEDIT_SetVideoSize is called; it goes to the engine at start
     * and is also the subsampling target when photos are decoded.
     */
    private  int  width = 0;
    private  int  height= 0;
    private  int  mode  = 0;

    /**
     * Last progress value read back from native; it is reset to 0 on start and set to 256 on stop.
     */
    private  int  percent = 0;
    private  boolean isPause  = false;
 
    /**
     * Fixed background image path, added on every start.
     */
    private String bg_file = "/sdcard/AVENUI/res/bg01.png";

    static{
    	
        // LibName holds the library being loaded so the catch can log which one failed; a failure
        // skips the later loads and the error is swallowed, so a missing library shows up only as
        // UnsatisfiedLinkError when a native method is first called.
        String LibName = "TranscodingJni";
        try{

            //解码

            LibName = "dynload";
            System.loadLibrary(LibName);

            LibName = "WeaverVideoCodec";
            System.loadLibrary(LibName);

            //人脸识别

            int nMy_AR_FACE = 0;

            // The flag is a local constant 0, so the megvii library is never loaded here.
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
     * Only the constructor creates a handle, so if create returns 0 the object stays inert: every
     * start step checks hpho and skips its native call.
     */
    public NativeAvePhotoCombine()
    {
    	hpho = PhotoCombineCreate();
    }  
    
    
    /**
     * Only stores the size, which reaches the engine at the next start; the result is always 0.
     */
    public int AVEEDIT_SetVideoSize(int w,int h)
    {
    	int ret   = 0;
    	
    	width     = w;
    	height    = h;
    	
        return ret;
    }
    
    /**
     * Only stores the mode, which is sent as AVE_NUI_PARAM_COMBINE_MODE at the next start; the
     * result is always 0.
     */
    public int AVEEDIT_SetMode(int m)
    {
    	int ret   = 0;
    	mode      = m;
        return ret;
    }
    
    public int AVEEDIT_GetPercent()
    {
    	// The one-element array is seeded with the cached value, so the value is kept if native
    	// leaves it untouched.
    	int per[] = {percent};
    	
    	// On a negative result the previous percent is kept. With no handle the call yields 0 and
    	// per[0] keeps the previous percent, 256 after a stop.
    	int ret = PhotoCombineGetParam(AVE_NUI_PARAM_PERCENT, per);
    	if (ret>=0)
    		percent = per[0];
    	
    	return percent;
    }        
    
    /**
     * Order matters: size and mode are set before the background and photos are added, and all
     * inputs are added before the output is opened and started. The returned value comes from the
     * last native step reached, so earlier SetParam results are overwritten; start is skipped when
     * open fails.
     */
    public int AVEEDIT_PhotoCombineStart(String OutputVideoFile, 
			String [] InputVideoList,int FileNum)
    {
    	int ret   = 0;  
    		
    	Log.e("cxx", "Start AVEEDIT_PhotoCombineStart[00]");
    	// Progress restarts from 0, so a poll made before native reports anything returns 0.
    	percent = 0;
	    if (hpho != 0) 
	    {
    		Log.e("cxx", "Start SetParam[00]");
	        PhotoCombineSetParam(AVE_NUI_PARAM_WIDTH, width); 
	        PhotoCombineSetParam(AVE_NUI_PARAM_HEIGHT, height);    
	        ret = PhotoCombineSetParam(AVE_NUI_PARAM_COMBINE_MODE, mode);
    		Log.e("cxx", "Start SetParam[99]");
	    } 

        if (hpho != 0)
        {
           Log.e("cxx", "Start PhotoCombineOpen[00]");
			Log.e("cxx", "Background Start PhotoCombineAddBackground[00]");
	        // The background result is not checked, so open and start still run when the
	        // background file cannot be decoded.
	        PhotoCombineAddBackground(bg_file, 50,50,520,520);
			Log.e("cxx", "Background Start PhotoCombineAddBackground[99]");
            // Open pushes every photo before it opens the output file, so all photo decoding
            // happens inside this call.
            ret = PhotoCombineOpen(OutputVideoFile, InputVideoList,FileNum);
            Log.e("cxx", "Start PhotoCombineOpen[99]");
	    }
	    
       	if (hpho != 0)
       	{
       		isPause   = false;
       	}
       	
       	if (hpho != 0 && ret >= 0)
       	{
       	   	Log.e("cxx", "Start PhotoCombineStart [00]");
       	    ret = PhotoCombineStart();
       	    Log.e("cxx", "Start PhotoCombineStart [99]");
       	}        
            
        Log.e("cxx", "Start AVEEDIT_PhotoCombineStart[99]");
       	return ret;
    }
            
    /**
     * Stops, closes and deletes in that order, then drops the handle. It returns the delete
     * result, or 0 when there is no handle, so a second call does nothing but set isPause.
     */
    public int AVEEDIT_PhotoCombineStop()
    {
    	int ret   = 0;  
    	    	
        isPause   = true;
        if (hpho != 0)
        {
        	PhotoCombineStop();
            PhotoCombineClose(); 
        	ret = PhotoCombineDelete();
        	// Because hpho becomes 0 next, later AVEEDIT_GetPercent calls skip native and keep
        	// returning this 256.
        	percent   = 256;
        	hpho = 0;
        }
  
        return ret;
    }
    
    /**
     * Sets hpho itself as well as returning it; the constructor then stores the same value again.
     */
    private int  PhotoCombineCreate()
    {
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineCreate [00]");
        hpho = NativePhotoCombineCreate();
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineCreate [99]");
    	return hpho;
    }
    
    /**
     * Per-photo results are ignored and a null entry is skipped. A FileNum larger than the array
     * throws ArrayIndexOutOfBoundsException before the output is opened.
     */
    private int  PhotoCombineOpen(String OutputVideoFile, 
			String [] InputVideoList,int FileNum)
    {
    	int ret   = 0;    	
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineOpen [00]");
    	
        //Input
    	for (int i=0; i<FileNum; i++)
    	{
    		PhotoCombineAddPhoto(InputVideoList[i]);
    	}
    	
        //Output
        ret = NativePhotoCombineOpen(hpho, OutputVideoFile);
        
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineOpen [99]");  	
    	return ret;
    }    
        
    private int  PhotoCombineStart()
    {
    	int ret   = 0;    	
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineStart [00]");
    	ret = NativePhotoCombineStart(hpho);
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineStart [99]");  	
    	return ret;
    }    
     
    
    /**
     * Unlike the param wrappers it has no hpho check; AVEEDIT_PhotoCombineStop calls it only while
     * the handle is nonzero.
     */
    public  int PhotoCombineStop()
    {
    	int ret   = 0;    	
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineStop [00]");
    	ret = NativePhotoCombineStop(hpho);
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineStop [99]");  	
    	return ret;
    }   
    
    private int  PhotoCombineClose()
    {
    	int ret   = 0;
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineClose [00]");
    	ret = NativePhotoCombineClose(hpho);
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineClose [99]");  	
    	return ret;
    }     
           
    private int  PhotoCombineDelete()
    {
    	int ret   = 0;
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineDelete [00]");
    	ret = NativePhotoCombineDelete(hpho);
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineDelete [99]");  	
    	return ret;
    }        

    /**
     * With no handle it returns 0 without calling native, the same value a native success of 0
     * would give.
     */
    private int  PhotoCombineSetParam(int n, int v)
    {
    	int ret   = 0;
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineSetParam [00]");
    	
    	if (hpho != 0)
    	{
    	    ret = NativePhotoCombineSetParam(hpho, n, v); 
    	}
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineSetParam [99]");  	
    	return ret;
    }     
    
    /**
     * v must have at least one element for native to write into; with no handle it returns 0 and
     * leaves v as it was.
     */
    private int   PhotoCombineGetParam(int n, int[]  v)
    {
    	int ret   = 0;
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineGetParam [00]");
    	if (hpho != 0)
    	{
    	   ret = NativePhotoCombineGetParam(hpho, n, v); 
    	}
    	Log.e("AVE_LOG_cxx", "NativeAveEditPhotoCombine.AVEEdit_PhotoCombineGetParam [99]");  	
    	return ret;
    }

	/**
	 * Decodes the file subsampled toward the video size, turns it upright from its EXIF
	 * orientation and sends it as packed RGBA bytes. It returns 0 for a null path or no handle, -1
	 * when the file cannot be decoded, and the native result otherwise.
	 */
	private int PhotoCombineAddPhoto(String imageFilePath)
	{
		int ret = 0;
		Matrix mMatrix = new Matrix();

		if (imageFilePath==null) return ret;

		Log.e("AVE_LOG_zl", "PhotoCombineAddPhoto[00]");
		try {
			Bitmap bitmap = getPathBitmap(imageFilePath, width, height);
			Log.e("AVE_LOG_zl", "PhotoCombineAddPhoto[01]");
			int degree = readPictureDegree(imageFilePath);

			mMatrix.reset();
			Bitmap rotated = bitmap;
			// Rotation runs only for a nonzero angle. A 90 or 270 turn swaps the sides, so a
			// 1280x720 photo tagged ROTATE_90 becomes 720x1280, and the size sent to native comes
			// from the rotated bitmap.
			if (degree != 0) {
				mMatrix.setRotate(degree);
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
			}

			// The logged width and height are those of the bitmap before rotation.
			Log.e("AVE_LOG_zl", "PhotoCombineAddPhoto[02]" + degree + " " + bitmap.getWidth() + " " + bitmap.getHeight());

			int  nInWidth = 0;
			int  nInHeight = 0;
			int  nInFormat = 0;

			nInWidth = rotated.getWidth();
			nInHeight = rotated.getHeight();
			Log.e("AVE_LOG_zl", "PhotoCombineAddPhoto[03]" + nInWidth + nInHeight);

			nInFormat = R_FILET_RGBA;

			// Four bytes per pixel matches the ARGB_8888 config that BitmapFactory decodes to by
			// default; the 720x1280 example needs 3,686,400 bytes.
			byte[] buffer = new byte[nInWidth * nInHeight * 4];
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			rotated.copyPixelsToBuffer(byteBuffer);

			if (hpho != 0)
				ret = NativePhotoCombineAddPhotoData(hpho, buffer, nInWidth,nInHeight,nInFormat);

			Log.e("AVE_LOG_zl", "PhotoCombineAddPhoto[09]");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 * Decodes in two passes. The first reads only the size; the second decodes, subsampled to
	 * roughly fit dw x dh. A missing or undecodable file throws FileNotFoundException.
	 */
	public Bitmap getPathBitmap(String imageFilePath, int dw, int dh) throws FileNotFoundException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and pic is null.
		Bitmap pic = BitmapFactory.decodeFile(imageFilePath, op);
		// Example: a 4000x3000 file with a 1280x720 target gives wRatio ceil(3.125)=4 and hRatio
		// ceil(4.17)=5, so inSampleSize takes the larger value, 5.
		int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
		int hRatio = (int) Math.ceil(op.outHeight / (float) dh);
		// If either side already fits, with a ratio of 1 or less, no subsampling is set. A
		// 1000x3000 file with a 1280x720 target gets wRatio 1 and is decoded at full size.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		// Clearing the flag lets the second decode return pixels while the inSampleSize chosen
		// above stays set.
		op.inJustDecodeBounds = false;
		Log.e("AVE_LOG_zl", "getPathBitmap[11] "+op.outWidth +" "+op.outHeight);
		pic = BitmapFactory.decodeFile(imageFilePath, op);
		if (pic == null) throw new FileNotFoundException(imageFilePath);
		Log.e("AVE_LOG_zl", "getPathBitmap[22] "+pic.getWidth() +" "+pic.getHeight());
		return pic;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees for Matrix.setRotate; any other
	 * value, including the mirrored orientations, a missing tag and a failed read, gives 0.
	 */
	public int readPictureDegree(String path) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Background variant that, like PhotoCombineAddPhoto, subsamples toward the video size and
	 * applies the EXIF rotation, which goes through createBitmap even when the angle is 0. It
	 * returns 0 for a null path or no handle and -1 when decoding fails.
	 */
	public int PhotoCombineAddBackground0(String imageFilePath, int startX,int startY,int validWidth,int validHeight)
	{
		int ret = 0;
		Matrix mMatrix = new Matrix();

		if (imageFilePath==null) return ret;

		Log.e("AVE_LOG_zl", "PhotoCombineAddBackground[00]");
		try {
			Bitmap bitmap = getPathBitmap(imageFilePath, width, height);
			Log.e("AVE_LOG_zl", "PhotoCombineAddBackground[01]");
			int degree = readPictureDegree(imageFilePath);

			mMatrix.reset();
			mMatrix.setRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);

			Log.e("AVE_LOG_zl", "PhotoCombineAddBackground[02]" + degree + " " + bitmap.getWidth() + " " + bitmap.getHeight());

			int  nInWidth = 0;
			int  nInHeight = 0;
			int  nInFormat = 0;

			nInWidth = rotated.getWidth();
			nInHeight = rotated.getHeight();
			Log.e("AVE_LOG_zl", "PhotoCombineAddBackground[03]" + nInWidth + nInHeight);

			nInFormat = R_FILET_RGBA;

			byte[] buffer = new byte[nInWidth * nInHeight * 4];
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			rotated.copyPixelsToBuffer(byteBuffer);

			Log.e("cxx", "PhotoCombineAddBackground wxh=" + width + "x" + height +  "alpha=" + rotated.hasAlpha());
			// These four log lines read four bytes at the midpoint of each quarter of the buffer,
			// at offset k*w*h + w*h/2 for k from 0 to 3, all within the 4*w*h bytes.
			Log.e("cxx", "PhotoCombineAddBackground data=" + buffer[nInWidth * 0 * nInHeight + nInWidth * nInHeight / 2 + 0] + " " + buffer[nInWidth * 0 * nInHeight + nInWidth * nInHeight / 2 + 1] + " " + buffer[nInWidth * 0 * nInHeight + nInWidth * nInHeight / 2 + 2] + " " + buffer[nInWidth * 0 * nInHeight + nInWidth * nInHeight / 2 + 3]);
			Log.e("cxx", "PhotoCombineAddBackground data=" + buffer[nInWidth * 1 * nInHeight + nInWidth * nInHeight / 2 + 0] + " " + buffer[nInWidth * 1 * nInHeight + nInWidth * nInHeight / 2 + 1] + " " + buffer[nInWidth * 1 * nInHeight + nInWidth * nInHeight / 2 + 2] + " " + buffer[nInWidth * 1 * nInHeight + nInWidth * nInHeight / 2 + 3]);
			Log.e("cxx", "PhotoCombineAddBackground data=" + buffer[nInWidth * 2 * nInHeight + nInWidth * nInHeight / 2 + 0] + " " + buffer[nInWidth * 2 * nInHeight + nInWidth * nInHeight / 2 + 1] + " " + buffer[nInWidth * 2 * nInHeight + nInWidth * nInHeight / 2 + 2] + " " + buffer[nInWidth * 2 * nInHeight + nInWidth * nInHeight / 2 + 3]);
			Log.e("cxx", "PhotoCombineAddBackground data=" + buffer[nInWidth * 3 * nInHeight + nInWidth * nInHeight / 2 + 0] + " " + buffer[nInWidth * 3 * nInHeight + nInWidth * nInHeight / 2 + 1] + " " + buffer[nInWidth * 3 * nInHeight + nInWidth * nInHeight / 2 + 2] + " " + buffer[nInWidth * 3 * nInHeight + nInWidth * nInHeight / 2 + 3]);

			if (hpho != 0)
				ret = NativePhotoCombineAddBackgroundData(hpho, buffer, nInWidth,nInHeight,nInFormat,startX,startY,validWidth,validHeight);

			Log.e("AVE_LOG_zl", "PhotoCombineAddBackground[09]");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 * Decodes at full size with no subsampling and no EXIF rotation. The local width and height
	 * hide the video-size fields, so the size sent to native is the image's own. It returns -1
	 * when decoding fails and 0 without a handle.
	 */
	public int PhotoCombineAddBackground(String imageFilePath, int startX,int startY,int validWidth,int validHeight)
	{
		int ret = 0;

		Bitmap bm = BitmapFactory.decodeFile(imageFilePath);
		if (bm == null) return -1;

		int width = 0;
		int height = 0;

		int format  = 0;
		width = bm.getWidth();
		height = bm.getHeight();

		format = R_FILET_RGBA;
		byte[] buffer = new byte[width*height*4];
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		bm.copyPixelsToBuffer(byteBuffer);

		Log.e("cxx", "PhotoCombineAddPhoto wxh=" + width + "x" + height +  "alpha=" + bm.hasAlpha());
		Log.e("cxx", "PhotoCombineAddPhoto data=" + buffer[width * 0 * height + width * height / 2 + 0] + " " + buffer[width * 0 * height + width * height / 2 + 1] + " " + buffer[width * 0 * height + width * height / 2 + 2] + " " + buffer[width * 0 * height + width * height / 2 + 3]);
		Log.e("cxx", "PhotoCombineAddPhoto data=" + buffer[width * 1 * height + width * height / 2 + 0] + " " + buffer[width * 1 * height + width * height / 2 + 1] + " " + buffer[width * 1 * height + width * height / 2 + 2] + " " + buffer[width * 1 * height + width * height / 2 + 3]);
		Log.e("cxx", "PhotoCombineAddPhoto data=" + buffer[width * 2 * height + width * height / 2 + 0] + " " + buffer[width * 2 * height + width * height / 2 + 1] + " " + buffer[width * 2 * height + width * height / 2 + 2] + " " + buffer[width * 2 * height + width * height / 2 + 3]);
		Log.e("cxx", "PhotoCombineAddPhoto data=" + buffer[width * 3 * height + width * height / 2 + 0] + " " + buffer[width * 3 * height + width * height / 2 + 1] + " " + buffer[width * 3 * height + width * height / 2 + 2] + " " + buffer[width * 3 * height + width * height / 2 + 3]);

		if (hpho != 0)
			ret = NativePhotoCombineAddBackgroundData(hpho, buffer, width,height,format,startX,startY,validWidth,validHeight);

		return ret;
	}


	//Create or Delete
    private static native int  NativePhotoCombineCreate();
    private static native int  NativePhotoCombineDelete(int hdtr);
    //Input 
    private static native int  NativePhotoCombineAddPhotoData(int hdet,byte[] buffer, int width,int height,int format);
	private static native int  NativePhotoCombineAddBackgroundData(int hdet,byte[] buffer, int width,int height,int format
			,int startX,int startY,int validWidth,int validHeight);
	//Output
    private static native int  NativePhotoCombineOpen(int hdet, String VideoFileName);
    private static native int  NativePhotoCombineClose(int hdet);
    
    //Set or Get Param
    private static native int  NativePhotoCombineGetParam(int hdet, int nParam, int[] outParam);
    private static native int  NativePhotoCombineSetParam(int hdet, int nParam, int inParam);
    
    //Start or Stop
    private static native int  NativePhotoCombineStart(int hdet);
    private static native int  NativePhotoCombineStop(int hdet);
}
