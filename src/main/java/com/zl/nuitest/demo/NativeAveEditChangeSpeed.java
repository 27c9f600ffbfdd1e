/*
 * Drives a native speed-change edit session through an int handle held in hChangeSpeed, where 0
 * means no session. The static block loads the native libraries once per class load.
 * AVEEDIT_ChangeSpeedStart creates the handle, pushes width, height and the stored speed value,
 * opens the output and source files, then starts the session. AVEEDIT_ChangeSpeedStop stops,
 * closes and deletes the session, then clears the handle. AVEEDIT_GetPercent polls progress
 * between those two calls, and the speed value must be set before Start because it is only sent to
 * the native side there.
 */
package com.zl.nuitest.demo;

import android.util.Log;

public class NativeAveEditChangeSpeed {

public static final int AVE_NUI_PARAM_WIDTH=0x1;	   // Video width
public static final int AVE_NUI_PARAM_HEIGHT=0x2;	   // Video height

public  static final int AVE_NUI_PARAM_CHANGE_SPEED = 0x0017;
public  static final int AVE_NUI_PARAM_PERCENT   = 0x000E; 	// [Read Only] Progress percent

    /**
     * Native session handle, 0 when no session exists; the param wrappers and both public
     * lifecycle methods test it before touching native code.
     */
    private int hChangeSpeed=0;
    /**
     * Each name is written to libname just before its load, so the catch logs the library that
     * failed, and any libraries after it in the sequence are not loaded.
     */
    static
    {
        String libname = "TranscodingJni";
        try {
            libname="dynload";
            java.lang.System.loadLibrary(libname);
            libname="WeaverVideoCodec";
            java.lang.System.loadLibrary(libname);
            int nMy_AR_FACE=0;
            if(nMy_AR_FACE>0)
            {
                String NDK_MFACEPP_AR_SO_NAME = "megvii";
                libname=NDK_MFACEPP_AR_SO_NAME;
                java.lang.System.loadLibrary(libname);
            }

            ///---nui start
            String NDK_NUI_SO_NAME = "AVNui";
            libname=NDK_NUI_SO_NAME;
            java.lang.System.loadLibrary(libname);
            ///---nui end
            libname="TranscodingJni";
            java.lang.System.loadLibrary(libname);
            Log.e("cxx", "System.loadLibrary after  - " + libname);
        } catch (UnsatisfiedLinkError ule) {
            Log.e("cxx", "System.loadLibrary error!!!! - " + libname);
        }
    }

    private native static int NativeEditChangeSpeedCreate();
    private native static int NativeEditChangeSpeedOpen(int hnui,String deviceId, String deviceSerial);
    private native static int NativeEditChangeSpeedStart(int hnui);
    private native static int NativeEditChangeSpeedStop(int hnui);
    private native static int NativeEditChangeSpeedClose(int hnui);
    private native static int NativeEditChangeSpeedDelete(int hnui);
    private native static int NativeEditChangeSpeedSetParam(int hnui,int type, int value);
    private native static int NativeEditChangeSpeedGetParam(int hnui,int type, int value[]);


    private int width=0;
    private int height=0;

    /**
     * Only cached here; the value reaches the native side at the next AVEEDIT_ChangeSpeedStart, so
     * changing it mid-session has no effect on the running session.
     */
    public int AVEEDIT_SetChangeSpeedValue(int  nValue){
        this.nChangeSpeedValue = nValue;
        return 0;
    }
    private int mode = 0;
    private int nChangeSpeedValue=0;
    public int AVEEDIT_SetMode(int mode)    {
        this.mode = mode;
        return 0;
    }

    /**
     * Seeding value[0] with the cached percent keeps the previous reading whenever the native call
     * writes nothing into the array.
     */
    public int AVEEDIT_GetPercent(){
        int [] value = new int[1];
        value[0] = percent;
        // ChangeSpeedGetParam always returns 0, so percent always takes value[0]. With no handle,
        // that is the last percent written above, so 256 stays after a stop.
        int ret=ChangeSpeedGetParam(AVE_NUI_PARAM_PERCENT,value);
        if(ret>=0)
        {
            percent = value[0];
        }
        return this.percent;
    }

    /**
     * 0 when a run begins, native progress while running, and 256 once AVEEDIT_ChangeSpeedStop has
     * torn the session down.
     */
    private int percent=0;
    private boolean isPause=false;
    private String inFileName=null;
    public int AVEEDIT_ChangeSpeedStart(String outFileName, String srcFileName){
        int ret=0;
        Log.e("hb","Start AVEEDIT_ChangeSpeedStart[00]");
        // Reset before Create so a new run does not keep reporting the 256 left by an earlier
        // stop.
        percent = 0;
        hChangeSpeed = ChangeSpeedCreate();

        if(hChangeSpeed!=0){
            Log.e("hb","Start SetParam[00]");
            // Parameters go in after Create and before Open; ret from these calls is always 0
            // because ChangeSpeedSetParam discards the native result.
            ChangeSpeedSetParam(AVE_NUI_PARAM_WIDTH,width);
            ChangeSpeedSetParam(AVE_NUI_PARAM_HEIGHT,height);
            ret=ChangeSpeedSetParam(AVE_NUI_PARAM_CHANGE_SPEED,nChangeSpeedValue);
            Log.e("hb","Start SetParam[99]");

        }

        if(hChangeSpeed!=0){
            Log.e("hb","Start ChangeSpeedOpen[00]");
            // The output name is passed first and the source name second, in the order of the
            // native signature.
            ret=ChangeSpeedOpen(outFileName,srcFileName);
            Log.e("hb","Start ChangeSpeedOpen[99]");

        }

        if(hChangeSpeed!=0){
            isPause=false;
        }

        // Start runs only when Open succeeded; otherwise Open's error is returned.
        if(hChangeSpeed!=0 && ret>=0){
            Log.e("hb","Start ChangeSpeedStart [00]");
            ret=ChangeSpeedStart();
            Log.e("hb","Start ChangeSpeedStart [99]");
        }

        Log.e("hb","Start AVEEDIT_ChangeSpeedStart[99]");
        return ret;
    }
    public int AVEEDIT_ChangeSpeedStop(){
        int ret=0;
        // Set before the handle check, so even a Stop with no session marks the object paused.
        isPause=true;
        if(hChangeSpeed!=0){
            // Teardown runs Stop, Close, Delete, the reverse of Open and Start followed by Create;
            // only Delete's result survives in ret.
            ret=ChangeSpeedStop();
            ret=ChangeSpeedClose();
            ret=ChangeSpeedDelete();
            percent = 256;
            // With the handle cleared, later GetPercent calls return the 256 above, param calls
            // become no-ops and a second Stop returns 0.
            hChangeSpeed=0;

        }
        return ret;
    }

    /**
     * Writes the field itself before returning, so the handle is visible to the other wrappers at
     * once.
     */
    private int ChangeSpeedCreate()
    {
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedCreate [00]");
        hChangeSpeed = NativeEditChangeSpeedCreate();
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedCreate [99]");
        return hChangeSpeed;
    }
    /**
     * No handle check here; AVEEDIT_ChangeSpeedStart calls it only when hChangeSpeed is non-zero.
     */
    private int ChangeSpeedOpen(String outFileName, String srcFileName){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedOpen [00]");
        int ret = NativeEditChangeSpeedOpen(hChangeSpeed, outFileName,srcFileName);
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedOpen [99]");
        return ret;
    }
    private int ChangeSpeedStart(){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedStart [00]");
        int ret = NativeEditChangeSpeedStart(hChangeSpeed);
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedStart [99]");
        return ret;
    }
    /**
     * Public, unlike its siblings; calling it directly stops the native session without closing,
     * deleting or clearing the handle.
     */
    public int ChangeSpeedStop(){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedStop [00]");
        int ret = NativeEditChangeSpeedStop(hChangeSpeed);
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedStop [99]");
        return ret;
    }
    private int ChangeSpeedClose(){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedClose [00]");
        int ret = NativeEditChangeSpeedClose(hChangeSpeed);
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedClose [99]");
        return ret;
    }
    private int ChangeSpeedDelete(){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedDelete [00]");
        int ret = NativeEditChangeSpeedDelete(hChangeSpeed);
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedDelete [99]");
        return ret;
    }
    /**
     * The native result is ignored and 0 is always returned; with no handle only the log lines
     * run.
     */
    private int ChangeSpeedSetParam(int type, int value){
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedSetParam [00]");
        if(hChangeSpeed!=0) {
            NativeEditChangeSpeedSetParam(hChangeSpeed, type, value);
        }
        Log.e("AVE_LOG_lly",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedSetParam [99] = "+value);
        return 0;
    }

    /**
     * With a handle, the native side may fill value[0]; with none, the array is left as the caller
     * seeded it.
     */
    private int ChangeSpeedGetParam(int type, int value[])    {
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedGetParam [00]");
        if(hChangeSpeed!=0) {
            NativeEditChangeSpeedGetParam(hChangeSpeed, type, value);
        }
        Log.e("AVE_LOG_hb",
                "NativeAveEditChangeSpeed.AVEEdit_ChangeSpeedGetParam [99]");
        return 0;
    }

}
