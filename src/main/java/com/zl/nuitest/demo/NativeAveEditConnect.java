/*
 * Wraps a native video editing library in two ways: static one-shot calls that join or combine a
 * list of files, and a per-instance session. The session records up to eight input files, each
 * with a source and a destination rectangle. Start then creates a native handle, sends size, mode
 * and callback parameters, adds the files, opens the output and starts processing. While it runs,
 * callers poll progress and can pull video and audio frames, and stop tears everything down. The
 * int handle hcom is the shared state, with 0 meaning no session, and the mode field picks the
 * Connect native functions when it is 2 and the Combine ones otherwise.
 */
package com.zl.nuitest.demo;

import android.util.Log;

/**
 * Each instance drives at most one native session at a time through hcom. The static block below
 * runs once, when the class is first initialised, so the libraries are loaded before any native
 * method here can be reached.
 */
public class NativeAveEditConnect {
    static {
        // libName always holds the library being loaded, so the catch logs the one that failed.
        // Dependencies load before TranscodingJni, and a failure stops all later loads.
        String libName = "TranscodingJni";
        try {
            libName = "dynload";
            System.loadLibrary(libName);
            libName = "WeaverVideoCodec";
            System.loadLibrary(libName);

            // nMy_AR_FACE is a local constant 0, so the branch below never runs; a value above
            // zero would load one more library between WeaverVideoCodec and AVNui.
            int nMy_AR_FACE = 0;
            if (nMy_AR_FACE > 0) {
                libName = "megvii";
                System.loadLibrary(libName);
            }
            libName = "AVNui";
            System.loadLibrary(libName);
            libName = "TranscodingJni";
            System.loadLibrary(libName);
            // Success is also logged at error level, so both outcomes show under the same tag.
            Log.e("cxx", "System.loadLibrary after  - " + libName);
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("cxx", "System.loadLibrary error!!!! - " + libName);
        }
    }

    /**
     * Native session handle from CombineCreate, passed to every instance-level native call; 0
     * means no session, and the frame, parameter and teardown paths check it before calling
     * native.
     */
    private int hcom = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Mode 2 routes every wrapper to the Connect family and any other value to Combine. It is read
     * again on each call, so changing it between start and stop would send later calls on the same
     * handle to the other family.
     */
    private int mode = 0;
    /**
     * Progress as last read from native; start resets it to 0 and stop sets it to 256.
     */
    private int percent = 0;
    private boolean isPause = false;
    /**
     * Chooses between muxing to the output file (false) and the video and audio callback flags
     * (true) when start sends parameters.
     */
    private boolean isCallback = false;
    /**
     * Count of recorded files and index of the next free slot, from 0 to 8.
     */
    private int fileNum = 0;
    /**
     * Slot i of this array and the eight rectangle arrays below together describe one input file.
     */
    private String[] inFileName = new String[8];// input filenames
    private int[] src_x = new int[8]; // source
    private int[] src_y = new int[8]; // source
    private int[] src_w = new int[8]; // source
    private int[] src_h = new int[8]; // source
    private int[] dst_x = new int[8]; // destination
    private int[] dst_y = new int[8]; // destination
    private int[] dst_w = new int[8]; // destination
    private int[] dst_h = new int[8]; // destination

    /**
     * Parameter ids passed unchanged to the native SetParam and GetParam functions.
     */
    public final static int AVE_NUI_PARAM_WIDTH = 1;
    public final static int AVE_NUI_PARAM_HEIGHT = 2;
    public final static int AVE_NUI_PARAM_COMBINE_MODE = 13;
    public final static int AVE_NUI_PARAM_PERCENT = 14;
    public final static int AVE_NUI_PARAM_MUXING_FLAG = 50;
    public final static int AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG = 52;
    public final static int AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG = 53;
    public final static int AVE_NUI_PARAM_ENABLE_MPEG4 = 12;
    public final static int AVE_NUI_PARAM_ORG_SOUND_FLAG = 51;

    public NativeAveEditConnect() {
    }

    /**
     * Only stored; the values reach native at the next AVEEDIT_CombineStart, so a call during a
     * running session does not change it.
     */
    public int AVEEDIT_SetVideoSize(int width, int height) {
        int ret = 0;
        this.width = width;
        this.height = height;
        return ret;
    }

    /**
     * Also sent as the COMBINE_MODE parameter, and it picks the native family when start creates
     * the handle.
     */
    public int AVEEDIT_SetMode(int mode) {
        int ret = 0;
        this.mode = mode;
        return ret;
    }

    public int AVEEDIT_SetCallBack(boolean bCallBack) {
        int ret = 0;
        this.isCallback = bCallBack;
        return ret;
    }

    /**
     * Before any start, hcom is 0 and percent is 0, so this returns 0 without reaching native.
     */
    public int AVEEDIT_GetPercent() {
        int ret;
        int[] per = new int[1];
        per[0] = percent;

        // CombineGetParam always returns 0, so percent is always replaced by per[0], which keeps
        // the last percent (256 after a stop) when there is no handle.
        ret = CombineGetParam(AVE_NUI_PARAM_PERCENT, per);
        if (ret >= 0) percent = per[0];

        return percent;
    }

    /**
     * Joins the files in one native call without creating a session; the native result is dropped
     * and 0 is always returned.
     */
    public static int AVEEDIT_ConnectFile(String outFileName, String[] inFileName, int inFileNum)
    {
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEDIT_ConnectFile [00]");
        NativeEditConnectFile(outFileName, inFileName, inFileNum);
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEDIT_ConnectFile [99]");
        return 0;
    }

    /**
     * One-shot counterpart of the session, with mode passed straight to native; it also always
     * returns 0.
     */
    public static int AVEEDIT_CombineFile(String outFileName, String[] inFileName, int inFileNum, int mode)
    {
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEDIT_CombineFile [00]");
        NativeEditCombineFile(outFileName, inFileName, inFileNum, mode);
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEDIT_CombineFile [99]");
        return 0;
    }

    /**
     * Recorded only, and sent to native in insertion order at AVEEDIT_CombineStart. The arrays
     * hold 8 entries, so a ninth file gives -1; AVEEDIT_CombineStop clears them for the next
     * session.
     */
    public int AVEEDIT_CombineAddFile(String inFileName, int dst_x, int dst_y, int dst_w, int dst_h, int src_x, int src_y, int src_w, int src_h) {
        int ret = 0;
        if (this.fileNum >= this.inFileName.length) return -1;

        this.inFileName[this.fileNum] = inFileName;
        this.dst_x[this.fileNum] = dst_x;
        this.dst_y[this.fileNum] = dst_y;
        this.dst_w[this.fileNum] = dst_w;
        this.dst_h[this.fileNum] = dst_h;
        this.src_x[this.fileNum] = src_x;
        this.src_y[this.fileNum] = src_y;
        this.src_w[this.fileNum] = src_w;
        this.src_h[this.fileNum] = src_h;

        fileNum++;
        return ret;
    }

    /**
     * Returns the result of the last native step reached. If create yields 0, no further native
     * call is made and 0 is returned, because ret keeps its initial value.
     */
    public int AVEEDIT_CombineStart(String outFileName) {
        int ret = 0;
        Log.e("cxx", "Start AVEEDIT_CombineStart[00]");

        // Reset before create so that polling during the new session does not report 256 left from
        // a previous stop.
        this.percent = 0;

        // CombineCreate already assigns hcom itself; the mode read inside it fixes which family
        // this session uses.
        this.hcom = this.CombineCreate();
        if (this.hcom != 0) {
            Log.e("cxx", "Start SetParam[00]");
            this.CombineSetParam(AVE_NUI_PARAM_WIDTH, this.width);
            this.CombineSetParam(AVE_NUI_PARAM_HEIGHT, this.height);
            this.CombineSetParam(AVE_NUI_PARAM_COMBINE_MODE, this.mode);

            // For isCallback false this sends MUXING 1, VIDEO 0, AUDIO 0; for true it sends 0, 1,
            // 1. CombineSetParam always returns 0, so ret stays 0 here.
            this.CombineSetParam(AVE_NUI_PARAM_MUXING_FLAG, (!this.isCallback)?1:0);
            this.CombineSetParam(AVE_NUI_PARAM_VIDEO_CALLBACK_FLAG, (!this.isCallback)?0:1);
            ret = this.CombineSetParam(AVE_NUI_PARAM_AUDIO_CALLBACK_FLAG, (!this.isCallback)?0:1);
            Log.e("cxx", "Start SetParam[99]");
        }

        if (this.hcom != 0) {
            // Slots 0 to fileNum-1 are sent in the order they were added; the native result of
            // each add is not checked.
            for (int i = 0; i < this.fileNum; i++) {
                this.CombineAddFile(this.inFileName[i], this.dst_x[i], this.dst_y[i], this.dst_w[i], this.dst_h[i], this.src_x[i], this.src_y[i], this.src_w[i], this.src_h[i]);
            }
        }

        // Files are added before the output is opened, and the output is opened before starting;
        // start is skipped when open fails, so open's error is returned.
        if (this.hcom != 0) {
            Log.e("cxx", "Start CombineOpen[00]");
            ret = this.CombineOpen(outFileName);
            Log.e("cxx", "Start CombineOpen[99]");
        }

        if (this.hcom != 0) {
            this.isPause = false;
        }

        // A negative result from open skips start, so that error code is what the caller gets.
        if (this.hcom != 0 && ret >= 0) {
            Log.e("cxx", "Start CombineStart [00]");
            ret = this.CombineStart();
            Log.e("cxx", "Start CombineStart [99]");
        }

        Log.e("cxx", "Start AVEEDIT_CombineStart[99]");
        return ret;
    }

    /**
     * isPause is set even when no session exists.
     */
    public int AVEEDIT_CombineStop() {
        int ret = 0;
        this.isPause = true;
        // Teardown runs stop, close, delete, the reverse of setup, and the session's files are
        // dropped. Clearing hcom makes a second call only set isPause and return 0.
        if (this.hcom != 0) {
            this.CombineStop();
            this.CombineClose();
            ret = this.CombineDelete();
            // Because hcom becomes 0 next, AVEEDIT_GetPercent then skips native and keeps
            // returning 256 until the next start.
            this.percent = 256;
            this.hcom = 0;
            this.fileNum = 0;
        }

        return ret;
    }

    /**
     * Writes hcom directly and also returns it; a 0 result means the native side gave no session.
     */
    private int CombineCreate() {
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineCreate [00]");
        if (mode == 2) {
            hcom = NativeEditConnectCreate();
        }
        else {
            hcom = NativeEditCombineCreate();
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineCreate [99]");
        return hcom;
    }

    /**
     * This and the wrappers below follow one pattern: log, call Connect when mode is 2 or Combine
     * otherwise with the current hcom, and return the native result.
     */
    private int CombineAddFile(String inFileName, int dst_x, int dst_y, int dst_w, int dst_h, int src_x, int src_y, int src_w, int src_h) {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.NativeEditConnectAddFile [00]");
        if (mode == 2) {
            ret = NativeEditConnectAddFile(hcom, inFileName, dst_x, dst_y, dst_w, dst_h, src_x, src_y, src_w, src_h);
        }
        else {
            ret = NativeEditCombineAddFile(hcom, inFileName, dst_x, dst_y, dst_w, dst_h, src_x, src_y, src_w, src_h);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.NativeEditConnectAddFile [99]");
        return ret;
    }

    private int CombineOpen(String outFileName) {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineOpen [00]");
        if (mode == 2) {
            ret = NativeEditConnectOpen(hcom, outFileName);
        }
        else {
            ret = NativeEditCombineOpen(hcom, outFileName);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineOpen [99]");
        return ret;
    }

    private int CombineStart() {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineStart [00]");
        if (mode == 2) {
            ret = NativeEditConnectStart(hcom);
        }
        else {
            ret = NativeEditCombineStart(hcom);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineStart [99]");
        return ret;
    }

    /**
     * Public, unlike its siblings. A direct call stops the native session but leaves hcom, percent
     * and the file list as they are, so AVEEDIT_CombineStop still runs close and delete
     * afterwards.
     */
    public int CombineStop() {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineStop [00]");
        if (mode == 2) {
            ret = NativeEditConnectStop(hcom);
        }
        else {
            ret = NativeEditCombineStop(hcom);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineStop [99]");
        return ret;
    }

    private int CombineClose() {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineClose [00]");
        if (mode == 2) {
            ret = NativeEditConnectClose(hcom);
        }
        else {
            ret = NativeEditCombineClose(hcom);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineClose [99]");
        return ret;
    }

    private int CombineDelete() {
        int ret;
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineDelete [00]");
        if (mode == 2) {
            ret = NativeEditConnectDelete(hcom);
        }
        else {
            ret = NativeEditCombineDelete(hcom);
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineDelete [99]");
        return ret;
    }

    /**
     * Does nothing when hcom is 0. It drops the native result and always returns 0, so callers
     * cannot see a rejected parameter.
     */
    private int CombineSetParam(int paramType, int value) {
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineSetParam [00]");
        if (hcom != 0) {
            if (mode == 2) {
                NativeEditConnectSetParam(hcom, paramType, value);
            }
            else {
                NativeEditCombineSetParam(hcom, paramType, value);
            }
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineSetParam [99]");
        return 0;
    }

    /**
     * When hcom is 0 the value array is left untouched, so it keeps whatever the caller put in it.
     */
    private int CombineGetParam(int paramType, int[] value) {
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineSetParam [00]");
        if (hcom != 0) {
            if (mode == 2) {
                NativeEditConnectGetParam(hcom, paramType, value);
            }
            else {
                NativeEditCombineGetParam(hcom, paramType, value);
            }
        }
        Log.e("AVE_LOG_cxx", "NativeAveEditConnect.AVEEdit_CombineSetParam [99]");
        return 0;
    }

    /**
     * width and height are one-element out arrays filled by native. The first try uses a
     * 460800-byte buffer (640*240*3). The returned array is the whole buffer, and its length is
     * not trimmed to the frame.
     */
    public byte[] AVE_CombineGetVideoFrame(int[] width, int[] height, int format) {
        int ret;
        int[] reqBufLen = new int[1];
        reqBufLen[0] = 0;
        byte[] outVideoFrame = new byte[640 * 240*3];

        reqBufLen[0] = outVideoFrame.length;
        ret = CombineGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
        // retry once with the buffer size requested by the native side
        if (ret < 0 && reqBufLen[0] > 0 && outVideoFrame.length != reqBufLen[0]) {
            outVideoFrame = new byte[reqBufLen[0]];
            ret = CombineGetVideoFrame(outVideoFrame, reqBufLen, width, height, format);
        }
        // With no session the helper zeroes width and height and returns -1, so this yields null.
        if (ret<0 || width[0]<=0 || height[0]<=0 || outVideoFrame.length<=0) {
            outVideoFrame = null;
        }
        return outVideoFrame;
    }

    /**
     * channel, sample_rate and format are inputs, not outputs, so the checks on them below only
     * catch non-positive arguments. The first buffer is 2048 shorts.
     */
    public short[] AVE_CombineGetAudioFrame(int channel, int sample_rate, int format) {
        int ret;
        int[] reqBufLen = new int[1];
        reqBufLen[0] = 0;
        short[] outAudioFrame = new short[2048];

        // buffer length is passed in bytes
        reqBufLen[0] = outAudioFrame.length*2;
        ret = CombineGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
        // The byte count from native is halved into shorts: a request of 8192 bytes gives a new
        // short[4096], and an odd count such as 8193 rounds down to 4096.
        if (ret < 0 && reqBufLen[0] > 0 && outAudioFrame.length != reqBufLen[0]/2) {
            outAudioFrame = new short[reqBufLen[0]/2];
            ret = CombineGetAudioFrame(outAudioFrame, reqBufLen, channel, sample_rate, format);
        }
        if (ret<0 || channel<=0 || sample_rate<=0 || outAudioFrame.length<=0) {
            outAudioFrame = null;
        }
        return outAudioFrame;
    }

    /**
     * With no session it sets all outputs to 0 and returns -1. The caller then skips the retry
     * because reqBufLen[0] is 0, and returns null.
     */
    private int CombineGetVideoFrame(byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format)
    {
        int ret;
        if (hcom != 0)
        {
            if (mode == 2) {
                ret = NativeEditConnectGetVideoFrame(hcom, outBuf, reqBufLen, width, height, format);
            }
            else {
                ret = NativeEditCombineGetVideoFrame(hcom, outBuf, reqBufLen, width, height, format);
            }
        }
        else
        {
            reqBufLen[0] = 0;
            width[0] = 0;
            height[0] = 0;
            ret = -1;
        }
        return ret;
    }

    /**
     * With no session only reqBufLen is zeroed, because channel and sample_rate are passed by
     * value.
     */
    private int CombineGetAudioFrame(short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format)
    {
        int ret;
        if (hcom != 0)
        {
            if (mode == 2) {
                ret = NativeEditConnectGetAudioFrame(hcom, outBuf, reqBufLen, channel, sample_rate, format);
            }
            else {
                ret = NativeEditCombineGetAudioFrame(hcom, outBuf, reqBufLen, channel, sample_rate, format);
            }
        }
        else
        {
            reqBufLen[0] = 0;
            ret = -1;
        }
        return ret;
    }

    /**
     * Connect family, used for every session step when mode is 2. Each one takes the int handle
     * that NativeEditConnectCreate returned.
     */
    private static native int NativeEditConnectCreate();
    private static native int NativeEditConnectDelete(int hcom);
    private static native int NativeEditConnectAddFile(int hcom, String inFileName, int dst_x, int dst_y, int dst_w, int dst_h, int src_x, int src_y, int src_w, int src_h);
    private static native int NativeEditConnectOpen(int hcom, String outFileName);
    private static native int NativeEditConnectStart(int hcom);
    private static native int NativeEditConnectStop(int hcom);
    private static native int NativeEditConnectClose(int hcom);
    private static native int NativeEditConnectSetParam(int hcom, int paramType, int value);
    private static native int NativeEditConnectGetParam(int hcom, int paramType, int[] value);
    private static native int NativeEditConnectGetVideoFrame(int hcom, byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format);
    private static native int NativeEditConnectGetAudioFrame(int hcom, short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format);

    /**
     * Sessionless join, reached only through AVEEDIT_ConnectFile.
     */
    private static native int NativeEditConnectFile(String outFileName, String[] inFileName, int inFileNum);

    /**
     * Combine family, used for every session step when mode is anything other than 2.
     */
    private static native int NativeEditCombineCreate();
    private static native int NativeEditCombineDelete(int hcom);
    private static native int NativeEditCombineAddFile(int hcom, String inFileName, int dst_x, int dst_y, int dst_w, int dst_h, int src_x, int src_y, int src_w, int src_h);
    private static native int NativeEditCombineOpen(int hcom, String outFileName);
    private static native int NativeEditCombineStart(int hcom);
    private static native int NativeEditCombineStop(int hcom);
    private static native int NativeEditCombineClose(int hcom);
    private static native int NativeEditCombineSetParam(int hcom, int paramType, int value);
    private static native int NativeEditCombineGetParam(int hcom, int paramType, int[] value);
    private static native int NativeEditCombineGetVideoFrame(int hcom, byte[] outBuf, int[] reqBufLen, int[] width, int[] height, int format);
    private static native int NativeEditCombineGetAudioFrame(int hcom, short[] outBuf, int[] reqBufLen, int channel, int sample_rate, int format);

    /**
     * Sessionless combine, reached only through AVEEDIT_CombineFile, which passes its mode
     * argument here instead of the instance field.
     */
    private static native int NativeEditCombineFile(String outFileName, String[] inFileName, int inFileNum, int mode);
}
