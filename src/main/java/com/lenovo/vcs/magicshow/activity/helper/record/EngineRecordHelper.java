/*
 * Drives camera preview and native video capture. When the preview surface is created it opens a
 * camera, works out the display and recording rotations, and starts preview with itself as the
 * frame callback. It also starts an audio thread that feeds the same NativeAveRecord instance, and
 * each preview frame is pushed to that recorder with its size, a wall-clock timestamp and mRotate.
 * startVideoRecording names a timestamped file on external storage and starts the native recorder
 * on a worker thread. stopVideoRecording stops it on a second thread, optionally writes a PNG
 * thumbnail and reports a result code, while a third thread polls encode progress for as long as
 * mMediaRecorderRecording stays true.
 */
package com.lenovo.vcs.magicshow.activity.helper.record;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.BaseActivity;
import com.lenovo.vcs.magicshow.common.utils.BitmapUtil;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.model.MediaEntry;
import com.zl.nuitest.demo.NativeAveRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EngineRecordHelper implements MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener, SurfaceHolder.Callback, Camera.PreviewCallback, NativeAveRecord.OnRecordListener {

	private static final String TAG = "EngineRecordHelper";
	/**
	 * Appended to the external storage root; generateVideoFilePath creates the directory when it
	 * is absent.
	 */
	public static final String VIDEO_FOLDER = "/magicshow/" + "videos";

	/**
	 * Callbacks are only made when a listener is set; onRecordResult and onCreateVideoFilePercent
	 * are called from background threads started in this class, not from the caller's thread.
	 */
	public interface OnRecordListener {
		public void onSwitchFaceBtnEnable(boolean b);
		public void onSwitchFaceBtn(boolean b);
		public void onCreateVideoFilePercent(int percent);
		public void onRecordResult(int nResult);
		public void onShowDialog(int res);
		public void onRecordVideoDuration(long nCurTime);
		public void onInfo(MediaRecorder mr, int what, int extra);
	}	

	private SurfaceHolder mSurfaceHolder = null;// 预览
	/**
	 * Shared by the start, stop and progress threads; the progress loop runs until this goes
	 * false.
	 */
	private boolean mMediaRecorderRecording = false;
	private BaseActivity mActivity = null;
	private String mVideoFilename;
	private String mCurrentVideoFilename = null;
	private String mCurrentFirstFrameFilename = null;
	private int mCameraNum;
	public Camera mCamDevice;
	/**
	 * isRecording reports false while this is set, even mid-recording.
	 */
	boolean mIsPaused = false;
	/**
	 * -1 means no camera is open; both release methods reset it.
	 */
	private int mCamId = -1;
	/**
	 * Consulted only when the device reports more than one camera.
	 */
	private int mPreferredCamId = 0;
	private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	/**
	 * Preview display rotation in degrees; also sent to the native recorder as the source
	 * rotation.
	 */
	private int mOrentation;
	private int mRecordOrientation=0;
	/**
	 * Recording rotation; the native destination rotation is this minus 90, taken mod 360.
	 */
	private int mVideRecordDeg;
	private NativeAveRecord mAveRecord;
	/**
	 * Set by the stop thread around the blocking AVEREC_Stop and audio shutdown.
	 */
	private boolean mWaitStopRecord = false;
	private Thread mStopThread = null;
	private Thread mStartThread = null;
	private AudioRecorderThread mAudioRecorder;
	private OnRecordListener mListener;
	private MediaEntry mMe = null;
	/**
	 * Rotation passed with every preview frame; its final value is (360 - mVideRecordDeg) % 360.
	 */
	private int mRotate;
	
	
	/**
	 * Defaults the native recorder to 640x480 at 15 fps; onPreviewFrame overwrites the size on
	 * each frame with the camera's actual preview size.
	 */
	public EngineRecordHelper(BaseActivity activity) {
		mActivity = activity;
		mAveRecord=new NativeAveRecord();
		mAveRecord.AVEREC_SetVideoSrcSize(640, 480);
		mAveRecord.AVEREC_SetVideoFrameRate(15);
		mAveRecord.setListener(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}


	/**
	 * Relays the native recorder's duration callback to the UI listener on the calling thread.
	 */
	@Override
	public void onRecordVideoDuration(long duration) {
		if(mListener!=null){
			mListener.onRecordVideoDuration(duration);
		}
		
	}

	/**
	 * Reading the preview size per frame keeps the native size correct when the 320x240 fallback
	 * is in effect; any exception is logged and that frame dropped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {

			Camera.Size size = camera.getParameters().getPreviewSize();
			long timeStamp = System.currentTimeMillis();
			mAveRecord.AVEREC_SetVideoSrcSize(size.width, size.height);
			mAveRecord.AVEREC_PushVideoFrame(data, timeStamp, mRotate);
		} catch (Exception e) {
			Log.e("TAG", "capture camera data fail", e);
		}

	}


	/**
	 * The holder is stored before opening because OpenAndStartPreview hands it to
	 * setPreviewDisplay; the camera starts with the flash off.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

        mSurfaceHolder = holder;

		try {
			OpenAndStartPreview(false);
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.d(TAG, "surface destoryed");
		releasecam();
	}

    public int getCamId() {
		return mCamId;
	}
	
	public int getCamNum() {
		return mCameraNum;
	}
	public int getmPreferredCamId() {
		return mPreferredCamId;
	}
	public void setMediaEntry(MediaEntry mme)
	{
		mMe = mme;
	}
	public void setmPreferredCamId(int camId) {
		mPreferredCamId = camId;
	}
	
	/**
	 * Clearing the preview callback first stops frames being pushed while the camera is torn down;
	 * also stops the audio thread and forgets the surface holder.
	 */
	public void releasecam() {
		if (mCamDevice != null) {
			mCamDevice.setPreviewCallback(null);
			mCamDevice.stopPreview();// 停止预览
			mCamDevice.release();
			mCamDevice = null;
		}
		stopAudioRecord();
		mCamId = -1;

		if (mSurfaceHolder != null) {
			mSurfaceHolder = null;
		}

	}
	/**
	 * Same teardown as releasecam, but mSurfaceHolder is kept so a later OpenAndStartPreview can
	 * reuse it.
	 */
	public void releaseLastCam(){
		stopAudioRecord();
		if (mCamDevice != null) {
			mCamDevice.setPreviewCallback(null);
			mCamDevice.stopPreview();
			mCamDevice.release();
			mCamDevice = null;
		}

		mCamId=-1;
	}
	/**
	 * Uses torch mode so the light stays on during video; cameras reporting no flash modes are
	 * left untouched.
	 */
	public void switchFlashState(boolean isFlashOn) {
		if (mCamDevice != null) {
	        Camera.Parameters param = mCamDevice.getParameters();
	        List<String> flashModes = param.getSupportedFlashModes();
	        if(flashModes==null || flashModes.isEmpty()) {
	        	return;
	        }
	        if(isFlashOn){
	        	param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        	mCamDevice.setParameters(param);
	        }else{
	        	param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        	mCamDevice.setParameters(param);
	        }
		}
	}
    
    /**
     * Reads static camera info, so it works before Camera.open, but mCamId must already be a valid
     * camera index.
     */
    public boolean isFacingFront(){
    	Camera.CameraInfo info = new Camera.CameraInfo();
    	Camera.getCameraInfo(mCamId, info);
    	return (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
    
    private boolean hasFlash(){
    	Camera.Parameters param = mCamDevice.getParameters();
        List<String> flashModes = param.getSupportedFlashModes();
        if(flashModes==null || flashModes.isEmpty()) {
        	return false;
        }
        return true;
    }
	public void OpenAndStartPreview(boolean isFlashOn) {
		// No camera leaves mCamId at -1; one camera forces id 0 and disables the switch button;
		// more than one uses mPreferredCamId.
		mCameraNum = Camera.getNumberOfCameras();
		if (mCameraNum < 1) {
			mCamId = -1;			
		} else if (mCameraNum == 1) {
			mCamId = 0;
			if (mListener != null) {
				mListener.onSwitchFaceBtnEnable(false);
			}
		} else if (mCameraNum > 1) {
			mCamId = mPreferredCamId;
			if (mListener != null) {
				mListener.onSwitchFaceBtnEnable(true);
			}
		}
		boolean isFacingFront = isFacingFront();
		//FacingFront:mRotate=90,FacingBack:mRotate=270
		mRotate = 90;
		if(!isFacingFront)
		{
			mRotate = 270;
		}
		// Provisional value: front gives (360-90)%360 = 270 and back gives (360-270)%360 = 90; it
		// is replaced after the orientation maths below.
		mRotate = (360-mRotate)%360;
		android.util.Log.d("chenyi","mRotate = "+mRotate);
		try {
			// On failure mCamDevice stays null and the method returns before preview or audio
			// start.
			mCamDevice = Camera.open(mCamId);
		} catch (Exception e) {
			Log.d(TAG, "Camera.open error, mCamId = " + mCamId
					+ ", mCamDevice=" + mCamDevice);
			return;
		}
		if (mListener != null) {
			// Passes true when the opened camera has no flash modes or faces front.
			mListener.onSwitchFaceBtn(!hasFlash() || isFacingFront);
		}

		Log.d(TAG, "Camera.open, mCamId = " + mCamId + ", mCamDevice="
				+ mCamDevice);
		Camera.Parameters parameters = mCamDevice.getParameters();
	    Camera.getCameraInfo(mCamId, mCameraInfo);
		int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        
        // Front example: sensor orientation 270 at ROTATION_0 gives (270+0)%360 = 270, mirrored to
        // (360-270)%360 = 90, and recording uses the same 90.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mOrentation = (mCameraInfo.orientation + degrees) % 360;
            mOrentation = (360 - mOrentation) % 360;  // compensate the mirror
            mVideRecordDeg=mOrentation;
        } else {  // back-facing
            // Back example: sensor orientation 90 at ROTATION_0 gives display 90 and recording
            // (90+180)%360 = 270.
            mOrentation = (mCameraInfo.orientation - degrees + 360) % 360;
            mVideRecordDeg=(mOrentation+180)%360;
        }
        mCamDevice.setDisplayOrientation(mOrentation);
        mAveRecord.AVEREC_SetSrcVideoRotate(mOrentation);
        // Destination is the recording angle less 90; recording 270 gives (270+360-90)%360 = 180.
        mAveRecord.AVEREC_SetDstVideoRotate((mVideRecordDeg+360-90)%360);
        // Recording 270 gives a per-frame rotation of 90.
        mRotate = (360-mVideRecordDeg)%360;
      
    	// Flash mode is only touched when supported; torch is used only for a back camera with
    	// isFlashOn.
    	if(hasFlash()){
            if (!isFacingFront&&isFlashOn) {
            	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
            	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }   		
    	}

		// The 320x240 fallback applies when the camera refuses a 640x480 preview.
		try {
			parameters.setPreviewSize(640, 480);
			parameters.setPreviewFormat(ImageFormat.NV21);
			mCamDevice.setParameters(parameters);
		} catch (Exception ex) {
			ex.printStackTrace();
			// These fallback values take effect through the setParameters call after
			// setPreviewDisplay below.
			parameters.setPreviewFormat(ImageFormat.NV21);
			parameters.setPreviewSize(320, 240);
		}
		
		try {
			// The holder comes from surfaceCreated or setSource; a failure here is only logged and
			// preview is still started.
			mCamDevice.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay");
		}
		try {
			mCamDevice.setParameters(parameters);
			mCamDevice.setPreviewCallback(this);
			mCamDevice.startPreview();
			// A fresh audio thread is started on each preview start, bound to the current native
			// recorder; the release methods stop it.
			mAudioRecorder=new AudioRecorderThread(mActivity,mAveRecord);
			if(mAudioRecorder!=null)
			{
				mAudioRecorder.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Rebuilds the native recorder with the constructor defaults plus the rotations last computed
	 * by OpenAndStartPreview, then starts a new audio thread bound to it; clearRecord calls this
	 * after stopping the old ones.
	 */
	private void initNativeRecord(){
		mAveRecord=new NativeAveRecord();
    	mAveRecord.AVEREC_SetVideoSrcSize(640, 480);
    	mAveRecord.AVEREC_SetVideoFrameRate(15);
    	mAveRecord.setListener(this);
		mAveRecord.AVEREC_SetSrcVideoRotate(mOrentation);
    	mAveRecord.AVEREC_SetDstVideoRotate((mVideRecordDeg+360-90)%360);
    	
		// init the audio record step1
		mAudioRecorder=new AudioRecorderThread(mActivity,mAveRecord);
		if(mAudioRecorder!=null)
		{
			mAudioRecorder.start();
		}
	}
	
	/**
	 * Stores the holder for the next OpenAndStartPreview without going through surfaceCreated.
	 */
	public void setSource(SurfaceHolder surface) {
		mSurfaceHolder = surface;			

	}
	public boolean getWaitStopRecordStatus()
	{
		return mWaitStopRecord;
	}
	public String getCurVideFileName() {
		return mCurrentVideoFilename;
	}
	public String getCurPictureFileName()
	{
		return mCurrentFirstFrameFilename;
	}

	/**
	 * Returns -1 when generateVideoFilePath gives null, which happens when external storage is not
	 * mounted.
	 */
	private int generateVideoFilename(int outputFileFormat) {
		mVideoFilename = generateVideoFilePath(outputFileFormat);
		if (!TextUtils.isEmpty(mVideoFilename)) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * The name is the current epoch time formatted by millisecondToTimeString with centiseconds,
	 * hours not wrapped at 24, plus the extension for the format, so MPEG_4 gives ".vm"; returns
	 * null when storage is not mounted.
	 */
	public static String generateVideoFilePath(int outputFileFormat) {
		long dataTaken = System.currentTimeMillis();
		String title = millisecondToTimeString(dataTaken, true);
		String filename = title + convertOutputFormatToFileExt(outputFileFormat);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		String path_files = null;
		if (sdCardExist) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String rawMp4filename=null;
			if(path.contains("/storage/emulated/0"))
			{
				rawMp4filename= path.replace("/storage/emulated/0","/sdcard");
			}
			rawMp4filename=path;
			rawMp4filename +=VIDEO_FOLDER;
			File f = new File(rawMp4filename);
			if(!f.exists())
			{
				f.mkdirs();
			}

			path_files =rawMp4filename+"/" + filename;
		}
		return path_files;
	}

	/**
	 * A failed delete is only logged.
	 */
	private void deleteVideoFile(String fileName) {
		Log.v(TAG, "Deleting video " + fileName);
		File f = new File(fileName);
		if (!f.delete()) {
			Log.v(TAG, "Could not delete " + fileName);
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);
		// Only MEDIA_RECORDER_ERROR_UNKNOWN shows a dialog and stops without keeping the file.
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			if(mListener!=null){
				mListener.onShowDialog(R.string.video_record_failed_unknown);
			}
			stopVideoRecording(false);
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if(mListener!=null){
			mListener.onInfo(mr, what, extra);
		}

	}
	/**
	 * Both flags are read here: a started recording that is paused reports false.
	 */
	public boolean isRecording() {
		Log.d(TAG, " updateTimeInfoUI mMediaRecorderRecording:"+ mMediaRecorderRecording +" mIsPaused:"+mIsPaused);
		return mMediaRecorderRecording  && !mIsPaused ;
	}
    public int  getRecordOrientation() {
		return mRecordOrientation;
	}  
	public void setListener(OnRecordListener li) {
		mListener = li;
	}
	
	/**
	 * Forwards pause or resume to the native recorder and mirrors the state for isRecording; the
	 * audio thread keeps running.
	 */
	public void pauseVideoRecording(boolean isPause)
	{
		Log.d(TAG, " updateTimeInfoUI pauseVideoRecording isPause:"+isPause);
		mAveRecord.AVEREC_Pause(isPause);
		mIsPaused = isPause;
	}
	public void startVideoRecording() {

		int result = generateVideoFilename(MediaRecorder.OutputFormat.MPEG_4);
		Log.d("chenyi","mVideoFilename = "+mVideoFilename);
		if (result == -1) {
			Log.e(TAG, "sdcard not available when record.");
			if(mListener!=null){
				mListener.onShowDialog(R.string.video_record_sdcard_not_used);
			}
			return;
		}
	    mStartThread=new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				    // Zero means started; a non-zero return and a RuntimeException both fall
				    // through to the failure handling below.
				    if (mAveRecord.AVEREC_Start(mVideoFilename) == 0) {
				    	return;
				    }
				} catch (RuntimeException e) {
				}
				// Not started: nothing is recorded, and the user is told as for a failed take.
				mMediaRecorderRecording = false;
				if(mListener!=null){
					mListener.onRecordResult(1);
				}
			}
	    	
	    });
		// Set before the worker starts, so the helper reads as recording while AVEREC_Start runs;
		// the worker clears it again on failure.
		mMediaRecorderRecording = true;
		mIsPaused=false;
	    mStartThread.start(); 
	}
	/**
	 * Discards the take: stops the native recorder through its boolean overload, stops audio, then
	 * builds a new recorder and audio thread so the next take starts fresh.
	 */
	public void clearRecord() {
		mIsPaused = false;
		mAveRecord.AVEREC_Stop(true);
		stopAudioRecord();
		mMediaRecorderRecording = false;
		initNativeRecord();
	}
	/**
	 * Does nothing unless recording. onRecordResult codes: 0 saved, 1 stop failed and the file was
	 * deleted (also sent when the start fails), 2 thumbnail PNG write failed. mMediaRecorderRecording
	 * stays true until the stop work ends, which keeps the progress thread reporting.
	 */
	public void stopVideoRecording(final boolean saveFile) {
		Log.v(TAG, "stopVideoRecording:" + mMediaRecorderRecording);
		if (mMediaRecorderRecording) {
			mStopThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mWaitStopRecord = true;
						mAveRecord.AVEREC_Stop();
						stopAudioRecord();
						mWaitStopRecord = false;
						// The current filename is published only after a successful stop.
						mCurrentVideoFilename = mVideoFilename;
						Log.v(TAG, "Setting current video filename: "
								+ mCurrentVideoFilename);
					} catch (RuntimeException e) {
						Log.e(TAG, "stop fail", e);
						// The partial file is deleted and the flag cleared, which also ends the
						// progress thread.
						if (mVideoFilename != null) {
							deleteVideoFile(mVideoFilename);
						}
						mMediaRecorderRecording = false;
						if(mListener!=null){
							mListener.onRecordResult(1);
						}
						return;
					}
					if (!saveFile) {
						// Clearing the flag first ends the progress loop before the finished file
						// is deleted.
						mMediaRecorderRecording = false;
						deleteTempFile(mCurrentVideoFilename);
					} else {
						try {
							// The flag is cleared only after this 200 ms wait, so progress reports
							// continue during it.
							Thread.sleep(200);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						mMediaRecorderRecording = false;
						Bitmap bit = EngineRecordHelper.createVideoThumbnail(mCurrentVideoFilename);
						try {
							if (mCurrentVideoFilename != null
									&& bit != null) {
								// Thumbnail path is the video path with "pic" appended, e.g. a
								// name ending ".vmpic".
								mCurrentFirstFrameFilename = mCurrentVideoFilename + "pic";

								BitmapUtil.convertBitmapToPngFile(
										mCurrentFirstFrameFilename, bit);
								if(mMe != null)
									mMe.setFirFrameUrl(mCurrentFirstFrameFilename);

							} else {
								// When no frame could be extracted there is no thumbnail, yet the
								// result is still reported as 0.
								mCurrentFirstFrameFilename=null;
							}
							

							if(bit!=null && !bit.isRecycled())
							{
								bit.recycle();
							}
							
							if (saveFile) {
								if(mListener!=null){
									mListener.onRecordResult(0);
								}
							}
						} catch (IOException e) {
							// Only the PNG write reaches here; the video file is kept and result 2
							// is reported.
							Log.e(TAG, "create bitmap png file fail", e);
							if(mListener!=null){
								mListener.onRecordResult(2);
							}
						}
					}

				}
			});
			mStopThread.setPriority(Thread.MAX_PRIORITY);
			mStopThread.start();
			// Polling starts alongside the stop thread and runs until one of its branches clears
			// mMediaRecorderRecording.
			startGetProcessVideoThread();
		}
	}
	
	/**
	 * Values use a 0 to 256 scale. It reads the native percent until one reading is exactly 256
	 * above the previous one (e.g. 0 then 256). From then on it restarts at 0 and climbs by 30 per
	 * roughly 10 ms tick, capped at 256 (30, 60, …, 240, 256). Each value is reported until the
	 * flag goes false.
	 */
	private void startGetProcessVideoThread() {
		 Thread processVideoTh = new Thread(new Runnable() {
				int percent = 0;
				int lastPercent=0;
				boolean stepping=false;
				@Override
				public void run() {
					while (mMediaRecorderRecording) {
						if(!stepping){
							percent = mAveRecord.AVEREC_GetPercent();
						} else {
							percent+=30;
							if (percent>256) {
								percent=256;
							}
						}
						if (percent - lastPercent==256) {
							stepping=true;
							percent=0;
						}
						lastPercent = percent;
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}						
						if(mListener!=null){
							mListener.onCreateVideoFilePercent(percent);
						}

					}
				}
			});
		 processVideoTh.start();
	}

	/**
	 * Synchronized because the stop thread and the release calls can both reach it; join waits for
	 * the audio thread to exit, and the field is cleared in every case.
	 */
	private synchronized void stopAudioRecord()
	{
		if(mAudioRecorder!=null)
		{
		   mAudioRecorder.stopRecord();
	       try {
			mAudioRecorder.interrupt();
			mAudioRecorder.join();
		   } catch (InterruptedException e) {
			mAudioRecorder = null;
		   } finally{
			mAudioRecorder = null;			  
		   }
		}
	}
	
	/**
	 * Example: 3,723,450 ms gives hours 1 as "01", minutes 62 leaving 2 as "02", seconds 3723
	 * leaving 3 as "03", and centiseconds 45, so "01020345"; hours are omitted when zero and never
	 * wrapped at 24.
	 */
	private static String millisecondToTimeString(long milliSeconds,
			boolean displayCentiSeconds) {
		long seconds = milliSeconds / 1000; // round down to compute seconds
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long remainderMinutes = minutes - (hours * 60);
		long remainderSeconds = seconds - (minutes * 60);

		StringBuilder timeStringBuilder = new StringBuilder();

		// Hours
		if (hours > 0) {
			if (hours < 10) {
				timeStringBuilder.append('0');
			}
			timeStringBuilder.append(hours);
		}

		// Minutes
		if (remainderMinutes < 10) {
			timeStringBuilder.append('0');
		}
		timeStringBuilder.append(remainderMinutes);

		// Seconds
		if (remainderSeconds < 10) {
			timeStringBuilder.append('0');
		}
		timeStringBuilder.append(remainderSeconds);

		// Centi seconds
		if (displayCentiSeconds) {
			long remainderCentiSeconds = (milliSeconds - seconds * 1000) / 10;
			if (remainderCentiSeconds < 10) {
				timeStringBuilder.append('0');
			}
			timeStringBuilder.append(remainderCentiSeconds);
		}

		return timeStringBuilder.toString();
	}

	private String convertOutputFormatToMimeType(int outputFileFormat) {
		if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
			return "video/mp4";
		}
		return "video/3gpp";
	}

	/**
	 * Any format other than MPEG_4 gets the second extension.
	 */
	private static String convertOutputFormatToFileExt(int outputFileFormat) {
		if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
			return ".vm";
		}
		return ".weaver3gp";
	}

	/**
	 * Deletes only regular files, ignoring directories and missing paths and swallowing
	 * exceptions; the path must be non-null because the File is built outside the try.
	 */
	public void deleteTempFile(String path) {
		File f = new File(path);
		try {
			if (f.isFile()) {
				if (f.exists()) {
					f.delete();
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Returns null when the source cannot be opened or no frame is decoded; time -1 lets the
	 * retriever choose a representative frame, and the retriever is released in every case.
	 */
	public static Bitmap createVideoThumbnail(String filePath) {

		Bitmap bitmap = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(-1);
		} catch (RuntimeException ex) {

		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {

			}
		}

		return bitmap;
	}



}
