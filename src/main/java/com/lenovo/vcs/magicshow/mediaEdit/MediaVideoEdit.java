/*
 * Drives a native video special-effect editor for two jobs: a live preview drawn through a
 * renderer onto a YUV420pScene, and generation of an output file. Callers choose filters through
 * the start* methods. These record a main id, a sub id and an optional file per filter in two
 * insertion-ordered maps, store the input path and view, stop any running preview and start a new
 * preview worker; videoAveEditClipEnd separately supplies the trailing effect arrays. Each worker
 * thread configures a native object from the shared size, encoder values, sound flag, maps and
 * effect arrays, runs it, and reports through OnVideoEditListener. Generation adds a poller thread
 * that reports progress until the run is stopped, and the flags avePreviewHasStop,
 * aveGenerateHasStop and isGenerating, shared by callers and workers, gate the native stop calls.
 */
package com.lenovo.vcs.magicshow.mediaEdit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.vcs.magicshow.opengl.ui.YUV420pScene;
import com.zl.nuitest.demo.NativeAveSpecialEffect;

import java.util.LinkedHashMap;

public class MediaVideoEdit {

    private static final String TAG = "preview: " + MediaVideoEdit.class.getSimpleName();
    /**
     * Shared instance; getInstance replaces it whenever a Context other than the stored one is
     * passed.
     */
    private static MediaVideoEdit mInstance = null;
    /**
     * Context of the most recently built instance; static, so each getInstance argument is
     * compared against it by identity.
     */
    private static Context mContext;

    /**
     * Notified from whichever thread reaches a callback: a worker thread, the progress poller, or
     * the caller's own thread on the early-return paths of the start methods.
     */
    private OnVideoEditListener mListener = null;

    /**
     * Renderer for the current preview run; each preview worker makes a new one bound to
     * mSurfaceview.
     */
    private VideoRenderer mRender;
    private YUV420pScene mSurfaceview = null;
    private Thread mVideoPreviewThread = null;
    private Thread mVideoGenerateThread = null;
    private Thread mVideoGeneratePercentThread = null;
    /**
     * Native editor for preview, and on the next line for generation; each is set to null by its
     * stop method so the next worker builds a new one.
     */
    private NativeAveSpecialEffect mAveEditPreview = null;
    private NativeAveSpecialEffect mAveEditGenerate = null;

    /**
     * Size handed to AVEEDIT_SetVideoSize by both workers; it is read when a worker runs, so a
     * change applies to the next run.
     */
    private int mVideoWidth = 480;// 视频宽
    private int mVideoHeight = 480;// 视频高

    // 输入路径
    private String mStrFilePath = null;

    // 输出路径
    private String mGenerateVideoSdcardPath = null;

    /**
     * Passed to AVEEDIT_SetOrigAud; only startVideoEditNONE, startVideoEditReplay and
     * startVideoMIXAUD change it, and the inverse methods keep the previous value.
     */
    private boolean isOriginalSoundOn = true;

    /**
     * True while no native preview run can be stopped; the preview worker sets it false just
     * before starting the native run, and stopAveEditPreview sets it back before calling the
     * native stop, so a later stop request finds nothing to do.
     */
    private boolean avePreviewHasStop = true;
    /**
     * Same role for generation, plus one more: a true value after the native run returns marks
     * that run as stopped from outside.
     */
    private boolean aveGenerateHasStop = true;
    /**
     * Keeps the progress poller looping; set true when the poller is created and false by
     * stopVideoGenerate.
     */
    private boolean isGenerating = false;

    // 输出视频参数
    int nVideoBitrates = 870000;
    /**
     * Given together with nVideoBitrates and nAudioChannels to AVEEDIT_SetEncoderParas, by preview
     * and generation alike.
     */
    int nAudioBitrates = 44000;
    int nAudioChannels = 2;

    /**
     * Main filter id to sub id; the next map holds the same ids with an optional file path. Every
     * put and removal hits both maps with the same key, and LinkedHashMap keeps insertion order,
     * so their values line up index by index when the workers copy them to arrays. Re-putting an
     * existing key keeps its position: after NONE, INVERSE, then MIXAUD, INVERSE stays at index 1.
     */
    private LinkedHashMap<Integer, Integer> mSubIdMap = new LinkedHashMap<Integer, Integer>();
    private LinkedHashMap<Integer, String> mfileNameMap = new LinkedHashMap<Integer, String>();

    // 后滤镜effects参数
    private String[] pMarkName2Ends = null;
    private int[] filterFlag2Ends = null;
    private int[] subType2Ends = null;
    // 后滤镜effects，特效位置和大小
    private int[] nMarkWidth2Ends = null;
    private int[] nMarkHeight2Ends = null;
    private int[] nStartPoints2Ends = null;
    private int[] nStopPoints2Ends = null;
    /**
     * Each worker reads index 0 to filterNumber2Ends-1 of filterFlag2Ends, subType2Ends,
     * pMarkName2Ends, nStartPoints2Ends and nStopPoints2Ends, so each of those must hold at least
     * that many entries.
     */
    private int filterNumber2Ends = 0;// 后置标签特效个数，默认为0

    /**
     * In a worker the completed callback fires from its finally block, so it arrives even when the
     * run throws before start was reported; on the early-return paths start and completed fire
     * back to back with nothing run.
     */
    public interface OnVideoEditListener {

        void onVideoRenderStart();

        void onVideoRenderCompleted();

        void onVideoGenerateStart();

        /**
         * Called from the poller thread about every 500 ms with the value from AVEEDIT_GetPercent.
         */
        void onVideoGeneratePercent(int percent);

        void onVideoGenerateCompleted(String destFilePath);
    }

    public void setVideoEditListener(OnVideoEditListener l) {
        mListener = l;
    }

    /**
     * Builds a new editor when none exists or the Context differs from the stored one; the new one
     * starts from initData's defaults with empty filter maps and no trailing effects, and the
     * earlier instance is left untouched.
     */
    public synchronized static MediaVideoEdit getInstance(Context ct) {
        Log.d(TAG, "-----getInstance-----");
        if ((mInstance == null) || (mContext != ct)) {
            mInstance = new MediaVideoEdit(ct);
        } else {
            Log.w(TAG, "mInstance is exist");
        }
        return mInstance;
    }

    private MediaVideoEdit(Context ct) {
        Log.d(TAG, "-----MediaVideoEdit-----");
        mContext = ct;
        initData();
    }

    /**
     * Resets size, paths and stop flags to their starting values; it runs only from the
     * constructor.
     */
    private void initData() {
        mVideoWidth = 480;
        mVideoHeight = 480;
        mStrFilePath = null;
        mGenerateVideoSdcardPath = null;

        isOriginalSoundOn = true;

        avePreviewHasStop = true;
        aveGenerateHasStop = true;
    }

    /**
     * Takes height first, then width.
     */
    public void setVideoHeightAndWidth(int height,int width) {
        mVideoWidth = width;
        mVideoHeight = height;
    }
    
    /************************************************** 停止预览线程和预览 **************************************************/
    // stop preview thread
    public void stopVideoPreview() {
        Log.d(TAG, "-----stopVideoPreview-----");
        // Stops the native preview run, then the renderer; the worker's finally block also stops
        // the renderer when it ends.
        stopAveEditPreview();
        if (mRender != null) {
            mRender.stop();
        }
    }

    private void stopAveEditPreview() {
        // Does nothing unless a native preview object exists and its run has begun; the flag is
        // set before the native stop so a later call skips it.
        if (null != mAveEditPreview && !avePreviewHasStop) {
            avePreviewHasStop = true;
            mAveEditPreview.AVEEDIT_SpecialEffectStop();
            mAveEditPreview = null;
        }
    }

    /*****************************************************************************************************************************/
    /*
     * 1.功能:restore original video 2.in:strFilePath
     */
    public void startVideoEditNONE(boolean isOriginalSoundOn, String strFilePath, YUV420pScene surfaceview) {
        this.isOriginalSoundOn = isOriginalSoundOn;
        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        stopAveEditPreview();

        // Drops every earlier filter choice, leaving only the no-filter entry with sub id 1 and no
        // file.
        mSubIdMap.clear();
        mfileNameMap.clear();

        mSubIdMap.put(NativeAveSpecialEffect.R_FILTER_NONE, 1);
        mfileNameMap.put(NativeAveSpecialEffect.R_FILTER_NONE, null);
        startPreviewVideoThread();
    }

    /**
     * Restarts the preview with the filter maps as they stand, changing only the sound flag, input
     * path and view.
     */
    public void startVideoEditReplay(boolean isOriginalSoundOn, String strFilePath, YUV420pScene surfaceview) {
        this.isOriginalSoundOn = isOriginalSoundOn;
        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        stopAveEditPreview();
        startPreviewVideoThread();
    }

    /**
     * 添加视频反向滤镜，若有音乐路径则同时添加混音滤镜，然后重新预览
     * 
     * @param mPreviewMusicPath
     * @param strFilePath
     * @param surfaceview
     */
    public void startVideoInverseAndMIXAUD(String mPreviewMusicPath, String strFilePath, YUV420pScene surfaceview) {
        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        stopAveEditPreview();

        // Adds the reverse filter on top of whatever the maps already hold; an existing entry
        // keeps its position.
        mSubIdMap.put(NativeAveSpecialEffect.R_FILTER_INVERSE, 1);
        mfileNameMap.put(NativeAveSpecialEffect.R_FILTER_INVERSE, null);

        // The mix entry carries the music path as its file; an empty or null path leaves any
        // existing mix entry in place.
        if (!TextUtils.isEmpty(mPreviewMusicPath)) {
            mSubIdMap.put(NativeAveSpecialEffect.R_FILTER_MIXAUD, 1);
            mfileNameMap.put(NativeAveSpecialEffect.R_FILTER_MIXAUD, mPreviewMusicPath);

        }
        startPreviewVideoThread();
    }

    /**
     * 添加视频反向滤镜，然后重新预览
     * 
     * @param strFilePath
     * @param surfaceview
     */
    public void startVideoInverse(String strFilePath, YUV420pScene surfaceview) {
        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        stopAveEditPreview();

        mSubIdMap.put(NativeAveSpecialEffect.R_FILTER_INVERSE, 1);
        mfileNameMap.put(NativeAveSpecialEffect.R_FILTER_INVERSE, null);

        startPreviewVideoThread();
    }

    public void startVideoInverseCancel(String strFilePath, YUV420pScene surfaceview) {

        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        stopAveEditPreview();

        // Removes the reverse entry from both maps together so the remaining entries stay aligned.
        if (mSubIdMap.containsKey(NativeAveSpecialEffect.R_FILTER_INVERSE))
            mSubIdMap.remove(NativeAveSpecialEffect.R_FILTER_INVERSE);

        if (mfileNameMap.containsKey(NativeAveSpecialEffect.R_FILTER_INVERSE))
            mfileNameMap.remove(NativeAveSpecialEffect.R_FILTER_INVERSE);

        startPreviewVideoThread();
    }

    public void startVideoMIXAUD(String mPreviewMusicPath, boolean isOriginalSoundOn, String strFilePath, YUV420pScene surfaceview) {
        // An empty or null music path makes the whole call a no-op: the running preview is neither
        // stopped nor restarted, and the sound flag is kept.
        if (!TextUtils.isEmpty(mPreviewMusicPath)) {
            this.isOriginalSoundOn = isOriginalSoundOn;
            mSurfaceview = surfaceview;
            mStrFilePath = strFilePath;
            stopAveEditPreview();

            mSubIdMap.put(NativeAveSpecialEffect.R_FILTER_MIXAUD, 1);
            mfileNameMap.put(NativeAveSpecialEffect.R_FILTER_MIXAUD, mPreviewMusicPath);

            startPreviewVideoThread();
        }
    }

    public void VideoMIXAUDCancel() {

        // Stops the preview and drops the mix entry without starting a new preview; the next start
        // method picks up the changed maps.
        stopAveEditPreview();

        if (mSubIdMap.containsKey(NativeAveSpecialEffect.R_FILTER_MIXAUD))
            mSubIdMap.remove(NativeAveSpecialEffect.R_FILTER_MIXAUD);

        if (mfileNameMap.containsKey(NativeAveSpecialEffect.R_FILTER_MIXAUD))
            mfileNameMap.remove(NativeAveSpecialEffect.R_FILTER_MIXAUD);

    }

    public void startVideoMIXAUDCancel(String strFilePath, YUV420pScene surfaceview) {
        mSurfaceview = surfaceview;
        mStrFilePath = strFilePath;
        // Same removal as VideoMIXAUDCancel, followed by a new preview with the given input and
        // view.
        stopAveEditPreview();

        if (mSubIdMap.containsKey(NativeAveSpecialEffect.R_FILTER_MIXAUD))
            mSubIdMap.remove(NativeAveSpecialEffect.R_FILTER_MIXAUD);

        if (mfileNameMap.containsKey(NativeAveSpecialEffect.R_FILTER_MIXAUD))
            mfileNameMap.remove(NativeAveSpecialEffect.R_FILTER_MIXAUD);

        startPreviewVideoThread();
    }

    /*****************************************************************************************************************************/
    public void videoAveEditClipEnd(String[] pMarkName2Ends, int[] filterFlag2Ends, int[] subType2Ends, int[] nMarkWidth2Ends, int[] nMarkHeight2Ends, int[] nStartPoints2Ends, int[] nStopPoints2Ends, int filterNumber2Ends) {
        // Stores the arrays by reference, so changes the caller later makes to their elements
        // reach the next worker run. pMarkName2Ends also gates both workers: with fewer than two
        // names, or an empty second name, they report start and completion at once and run
        // nothing.
        Log.d(TAG, "-----videoAveEditClipEnd-----");

        this.pMarkName2Ends = pMarkName2Ends;
        this.filterFlag2Ends = filterFlag2Ends;
        this.subType2Ends = subType2Ends;
        this.nMarkWidth2Ends = nMarkWidth2Ends;
        this.nMarkHeight2Ends = nMarkHeight2Ends;

        this.nStartPoints2Ends = nStartPoints2Ends;
        this.nStopPoints2Ends = nStopPoints2Ends;

        this.filterNumber2Ends = filterNumber2Ends;

    }

    /**
     * 视频预览
     */
    private void startPreviewVideoThread() {

        Log.d(TAG, "-----videoAveEditPreview-----");
        // mVideoPreviewThread is cleared only in the worker's finally block. A worker still
        // running is stopped again while it is waited for (a stop sent before it started its run
        // finds nothing to stop), up to 2 s; only one still running after that makes this call
        // return without starting a new preview.
        Thread t = mVideoPreviewThread;
        for (int i = 0; t != null && t.isAlive() && i < 40; i++) try { stopAveEditPreview(); t.join(50); } catch (InterruptedException e) {}
        if (mVideoPreviewThread != null) {
            Log.e(TAG, "mAveEditPreviewThread != null");
            return;
        }

        // Example: pMarkName2Ends of {"a", ""}, or a one-element array, ends here with both
        // callbacks on the caller's thread; {"a", "b"} goes on to start the worker.
        if (pMarkName2Ends != null && pMarkName2Ends.length >= 2) {
            if (TextUtils.isEmpty(pMarkName2Ends[1])) {
                if (mListener != null) {
                    mListener.onVideoRenderStart();
                    mListener.onVideoRenderCompleted();

                }
                return;
            }
        } else {
            if (mListener != null) {
                mListener.onVideoRenderStart();
                mListener.onVideoRenderCompleted();

            }
            return;
        }

        mVideoPreviewThread = new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "mAveEditPreviewThread run !!");

                try {
                    // Normally null here, because the stop at the end of the previous run cleared
                    // it.
                    if (mAveEditPreview == null) {
                        mAveEditPreview = new NativeAveSpecialEffect();
                    }
                    mAveEditPreview.AVEEDIT_SetVideoSize(mVideoWidth, mVideoHeight);
                    mAveEditPreview.AVEEDIT_SetEncoderParas(nVideoBitrates, nAudioBitrates, nAudioChannels);
                    // Preview passes true here and generation passes false; apart from this and
                    // the mix filter, both workers configure the native object alike.
                    mAveEditPreview.AVEEDIT_SetCallBack(true);
                    mAveEditPreview.AVEEDIT_SetOrigAud(isOriginalSoundOn);

                    // 添加所有Id值
                    Log.d(TAG, "mSubIdMap.size(): " + mSubIdMap.size());
                    // Keys and values are copied into arrays of the same length, so entry i of
                    // each array refers to the same filter.
                    if (mSubIdMap.size() != 0) {
                        Integer[] mainIdArray = new Integer[mSubIdMap.size()];
                        Integer[] subIdArray = new Integer[mSubIdMap.size()];
                        String[] fileNameArray = new String[mSubIdMap.size()];
                        mSubIdMap.keySet().toArray(mainIdArray);
                        mSubIdMap.values().toArray(subIdArray);
                        mfileNameMap.values().toArray(fileNameArray);

                        Log.d(TAG, "start for ");
                        // When the map holds only the mix entry, this loop adds nothing, and the
                        // no-filter fallback below is not used either.
                        for (int i = 0; i < mSubIdMap.size(); i++) {
                            Log.i(TAG, "----i: " + i);
                            Log.i(TAG, "mainIdArray[i]: " + mainIdArray[i]);
                            Log.i(TAG, "subIdArray[i]: " + subIdArray[i]);
                            Log.i(TAG, "fileNameArray[i]: " + fileNameArray[i]);
                            // 预览时不添加混音滤镜(60)
                            if (mainIdArray[i] != NativeAveSpecialEffect.R_FILTER_MIXAUD) {
                                mAveEditPreview.AVEEDIT_SpecialEffectAddFilter(mainIdArray[i], subIdArray[i], fileNameArray[i]);
                            }
                        }

                    } else {
                        // Falls back to the no-filter entry with sub id 1 when the maps are empty,
                        // so the native run gets a base filter.
                        mAveEditPreview.AVEEDIT_SpecialEffectAddFilter(NativeAveSpecialEffect.R_FILTER_NONE, 1, null);
                    }

                    // 添加effects
                    for (int i = 0; i < filterNumber2Ends; i++) {
                        // Trailing effects go in after the map filters, each with its own start
                        // and stop points.
                        mAveEditPreview.AVEEDIT_SpecialEffectAddFilter(filterFlag2Ends[i], subType2Ends[i], pMarkName2Ends[i],
                                nStartPoints2Ends[i], nStopPoints2Ends[i], true, true);
                    }

                    // A new renderer per run, bound to the view recorded by the last start method
                    // and started on the native object before the native run begins.
                    mRender = new VideoRenderer(mSurfaceview);
                    mRender.start(mAveEditPreview);

                    if (mListener != null) {
                        mListener.onVideoRenderStart();
                    }
                    avePreviewHasStop = false; // 开始预览
                    // Passes the generation output path, which stays null until startVideoGenerate
                    // sets one, together with the input path.
                    mAveEditPreview.AVEEDIT_SpecialEffectStart(mGenerateVideoSdcardPath, mStrFilePath);
                    // After the native run returns, this releases the native object and resets the
                    // flag, unless stopAveEditPreview already did.
                    stopAveEditPreview();
                } catch (Exception e) {
                    Log.e(TAG, "MediaEditVideoReverse ERROR!!!");

                } finally {
                    Log.e(TAG, "MediaEditVideoReverse end");

                    if (mListener != null) {
                        mListener.onVideoRenderCompleted();
                    }

                    if (mRender != null) {
                        mRender.stop();
                    }
                    mVideoPreviewThread = null;
                }
            }
        };

        mVideoPreviewThread.start();
    }


    /************************************************** 停止生成线程和生成 **************************************************/
    // stop generate thread
    public void stopVideoGenerate() {
        Log.d(TAG, "-----stopVideoGenerate-----");

        // Gated like the preview stop; it also clears isGenerating, which ends the progress
        // poller's loop.
        if (null != mAveEditGenerate && !aveGenerateHasStop) {
            aveGenerateHasStop = true;
            isGenerating = false;
            mAveEditGenerate.AVEEDIT_SpecialEffectStop();
            mAveEditGenerate = null;
        }
    }

    /**
     * 视频生成
     */
    public void startVideoGenerate(String generateVideoSdcardPath) {
        // An empty or null output path makes the call do nothing.
        if (!TextUtils.isEmpty(generateVideoSdcardPath)) {
            mGenerateVideoSdcardPath = generateVideoSdcardPath;

            // Stops a running native generation first, so startGenerateVideo's wait for the old
            // worker can end.
            stopVideoGenerate();
            startGenerateVideo();
        }
    }

    private void startGenerateVideo() {
        Log.d(TAG, "-----videoAveEditUse-----");
        // A previous run is stopped and waited for as the preview's is, up to 2 s.
        Thread t = mVideoGenerateThread;
        for (int i = 0; t != null && t.isAlive() && i < 40; i++) try { stopVideoGenerate(); t.join(50); } catch (InterruptedException e) {}
        if (mVideoGenerateThread != null) {
            Log.e(TAG, "startGeneratVideo != null");
            return;
        }

        // Same gate as the preview: without a second non-empty mark name, start and then
        // completion with a null path are reported on the caller's thread.
        if (pMarkName2Ends != null && pMarkName2Ends.length >= 2) {
            if (TextUtils.isEmpty(pMarkName2Ends[1])) {

                if (mListener != null) {
                    mListener.onVideoGenerateStart();
                    mListener.onVideoGenerateCompleted(null);
                }
                return;
            }
        } else {
            if (mListener != null) {
                mListener.onVideoGenerateStart();
                mListener.onVideoGenerateCompleted(null);
            }
            return;
        }

        mVideoGenerateThread = new Thread() {

            @Override
            public void run() {
                Log.i(TAG, "startGenerateVideoThread run !!");
                String done = null;
                try {
                    // Usually null here, since stopVideoGenerate clears it after a run.
                    if (mAveEditGenerate == null) {
                        mAveEditGenerate = new NativeAveSpecialEffect();
                    }

                    mAveEditGenerate.AVEEDIT_SetVideoSize(mVideoWidth, mVideoHeight);

                    mAveEditGenerate.AVEEDIT_SetEncoderParas(nVideoBitrates, nAudioBitrates, nAudioChannels);
                    mAveEditGenerate.AVEEDIT_SetCallBack(false);
                    mAveEditGenerate.AVEEDIT_SetOrigAud(isOriginalSoundOn);

                    if (mSubIdMap.size() != 0) {

                        Integer[] mainIdArray = new Integer[mSubIdMap.size()];
                        Integer[] subIdArray = new Integer[mSubIdMap.size()];
                        String[] fileNameArray = new String[mSubIdMap.size()];
                        mSubIdMap.keySet().toArray(mainIdArray);
                        mSubIdMap.values().toArray(subIdArray);
                        mfileNameMap.values().toArray(fileNameArray);


                        for (int i = 0; i < mainIdArray.length; i++) {
                            Log.i(TAG, "----i: " + i);
                            Log.i(TAG, "mainIdArray[i]: " + mainIdArray[i]);
                            Log.i(TAG, "subIdArray[i]: " + subIdArray[i]);
                            Log.i(TAG, "fileNameArray[i]: " + fileNameArray[i]);
                            // Unlike the preview, generation adds every map entry, the mix filter
                            // included.
                            mAveEditGenerate.AVEEDIT_SpecialEffectAddFilter(mainIdArray[i], subIdArray[i], fileNameArray[i]);
                        }

                    } else {
                        mAveEditGenerate.AVEEDIT_SpecialEffectAddFilter(NativeAveSpecialEffect.R_FILTER_NONE, 1, null);
                    }

                    // 添加effects
                    for (int i = 0; i < filterNumber2Ends; i++) {
                        mAveEditGenerate.AVEEDIT_SpecialEffectAddFilter(filterFlag2Ends[i], subType2Ends[i], pMarkName2Ends[i],
                                nStartPoints2Ends[i], nStopPoints2Ends[i], true, true);
                    }
                    if (mListener != null) {
                        mListener.onVideoGenerateStart();
                    }
                    // The poller starts before aveGenerateHasStop turns false; it sets
                    // isGenerating itself and reads mAveEditGenerate on each pass.
                    startGetGeneratePercentThread();
                    aveGenerateHasStop = false;
                    Log.i(TAG, "mDstFilePath: " + mGenerateVideoSdcardPath);
                    Log.i(TAG, "mStrFilePath: " + mStrFilePath);
                    // Only a run that neither failed nor was stopped from outside produced the file.
                    if (mAveEditGenerate.AVEEDIT_SpecialEffectStart(mGenerateVideoSdcardPath, mStrFilePath) >= 0 && !aveGenerateHasStop) done = mGenerateVideoSdcardPath;
                    // Releases the native object and ends the poller by clearing isGenerating.
                    stopVideoGenerate();
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e.getMessage());
                    // An exception also stops generation and the poller, and done stays null.
                    stopVideoGenerate();
                } finally {

                    if (mListener != null) {
                        // onVideoGenerateCompleted gets the output path after a run that produced
                        // it, and null after one that failed, threw or was stopped, as the guard
                        // paths above pass.
                        mListener.onVideoGenerateCompleted(done);
                    }

                }
                Log.d(TAG, "mAveEditPercentThread end");
                // Cleared only after the completion callback. Until then startGenerateVideo
                // waits for this worker, and returns without starting after 2 s.
                mVideoGenerateThread = null;
            }
        };
        mVideoGenerateThread.start();
    }

    // 获取生成视频百分比线程
    private void startGetGeneratePercentThread() {
        Log.d(TAG, "-----startGetGeneratePerent-----");
        // Only one poller runs at a time: while an earlier one still holds this field, no new one
        // starts and isGenerating is left as it is.
        if (mVideoGeneratePercentThread != null) {
            Log.e(TAG, "threadAveFilteringPercent != null");
            return;
        } else {
            // Set before the thread starts so that its first loop check passes.
            isGenerating = true;
            mVideoGeneratePercentThread = new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "--threadAveFilteringPercent--");
                    try {
                        // Loops until stopVideoGenerate clears the flag; each pass reads the
                        // native progress, reports it and sleeps 500 ms.
                        while (isGenerating) {
                            if (mAveEditGenerate != null) {
                                int percent = mAveEditGenerate.AVEEDIT_GetPercent();
                                Log.d(TAG, "percent: " + percent);
                                mListener.onVideoGeneratePercent(percent);
                                sleep(500);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "threadAveEditPercent ERROR!!!");
                    }
                    Log.d(TAG, "while threadAveEditPercent[9999]");
                    // Cleared when the loop ends, so the next generation can start a poller.
                    mVideoGeneratePercentThread = null;
                }
            };
            mVideoGeneratePercentThread.start();
        }

    }
}
