/*
 * Pulls video and audio frames from native editing sources and plays them. A render thread asks
 * for a YUV420p frame about every 5 ms and draws it onto the shared scene, while an AsyncTask
 * started by that thread writes 16-bit PCM frames into a streaming AudioTrack. Both loops pick
 * their source in the same order: ave, then inv, com and cut, then the static NativeAveNui filter.
 * start() sets ave and the volatile started flag before it launches the thread; stop() clears the
 * flag, and the render loop then exits and stops the audio task.
 */
package com.lenovo.vcs.magicshow.mediaEdit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import com.lenovo.vcs.magicshow.opengl.base.utils.Log;
import com.lenovo.vcs.magicshow.opengl.ui.YUV420pScene;
import com.zl.nuitest.demo.NativeAveEditConnect;
import com.zl.nuitest.demo.NativeAveEditCut;
import com.zl.nuitest.demo.NativeAveEditInverse;
import com.zl.nuitest.demo.NativeAveNui;
import com.zl.nuitest.demo.NativeAveSpecialEffect;

public class VideoRenderer {
    private static final String TAG = VideoRenderer.class.getSimpleName();
    /**
     * The render thread reads this on each pass and start/stop write it from other threads;
     * volatile makes a stop() visible to the running loop.
     */
    private volatile boolean started = false;

    /**
     * RenderFrame and PlayAudio check these in this order, and the first non-null one supplies the
     * frames.
     */
    NativeAveSpecialEffect ave=null;
    NativeAveEditInverse inv=null;
    NativeAveEditConnect com=null; 
    NativeAveEditCut cut=null;
    /**
     * This field is static, so every VideoRenderer shares one scene and each constructor call
     * replaces it for all instances.
     */
    private static YUV420pScene surface;

    public VideoRenderer(YUV420pScene scene) {

        surface = scene;
    }

    /**
     * Sets the effect source and raises the run flag. The render thread is started only when it is
     * not already alive, so repeat calls just switch the source; after a finished run a new thread
     * runs the same loop.
     */
    public void start(NativeAveSpecialEffect ave) {
        Log.d(TAG, "--start--");
        started = true;
        this.ave=ave;
        if (!threadRender.isAlive()) {
            // A terminated Thread cannot be started again, so it becomes the Runnable of a fresh
            // Thread. That thread runs the same run(), and threadRender holds it for later isAlive
            // checks.
            if (threadRender.getState() == Thread.State.TERMINATED) threadRender = new Thread(threadRender);
            threadRender.start();
        }
    }

    /**
     * This only clears the flag. The loop finishes its current pass, up to one frame fetch plus 5
     * ms, then stops the audio task itself.
     */
    public void stop() {
        started = false;
    }

    Thread threadRender = new Thread() {
        @Override
        public void run() {
        	
            try {

                // Each run makes a new task, because an AsyncTask instance can be executed only
                // once.
                PlayAudio audio=new PlayAudio();
                audio.execute();

                while (started) {
                	// The inner catch logs a failed pass and keeps looping, so one bad frame or an
                	// interrupted sleep does not end playback; only clearing started does.
                	try {
                	long timeStamp = System.currentTimeMillis();
                        Log.i(TAG, "timeStamp = " + timeStamp);
			
	                RenderFrame();

	                // Whether or not a frame was drawn, it waits 5 ms before polling again.
	                sleep(5);
	                }catch (Exception e) {
	                	Log.e(TAG, "threadRender while error " + e.toString());
					}
                }
                // Runs once started is false. It sets the task's stop flags so its audio loop ends
                // and stops the AudioTrack.
                audio.stop();
            } catch (Exception e) {
                Log.e(TAG, "threadRender ERROR!!!" + e.toString());
            }
        }
    };

    /**
     * Fetches one frame from the current source and draws it. Returns true only when a non-empty
     * buffer with non-zero width and height was rendered.
     */
    private boolean RenderFrame() {
        Log.d(TAG, "--RenderFrame--");
        boolean ret = true;

        byte[] frame_video = null;
        // These one-element arrays are out-parameters: the native call writes the width and height
        // into index 0. If nothing is written they stay 0 and the frame is rejected below.
        int[] frame_width = {0};
        int[] frame_height = {0};
        int[] frame_format= {NativeAveSpecialEffect.R_FILET_YUV420};

        if(null!=ave){
        	Log.e(TAG, "ave.AVE_SpecialEffectGetVideoFrame[00]");
            frame_video = ave.AVE_SpecialEffectGetVideoFrame(frame_width, frame_height, frame_format[0]);
            Log.e(TAG, "ave.AVE_SpecialEffectGetVideoFrame[99]");
        }else if(null!=inv){
        	Log.e(TAG, "inv.AVE_InverseGetVideoFrame[00]");
            frame_video = inv.AVE_InverseGetVideoFrame(frame_width, frame_height, frame_format[0]);
            Log.e(TAG, "inv.AVE_InverseGetVideoFrame[99]");
        }else if(null!=com){
        	Log.e(TAG, "com.AVE_CombineGetVideoFrame[00]");
            frame_video = com.AVE_CombineGetVideoFrame(frame_width, frame_height, frame_format[0]);
            Log.e(TAG, "com.AVE_CombineGetVideoFrame[99]");
        }else if(null!=cut){
        	Log.e(TAG, "cut.AVE_CutGetVideoFrame[00]");
        	frame_video = cut.AVE_CutGetVideoFrame(frame_width, frame_height, frame_format[0]);
            Log.e(TAG, "cut.AVE_CutGetVideoFrame[99]");
        }else{
        	Log.e(TAG, "NativeAveNui.AVE_GetFilterVideoFrame[00]");
            // Unlike the other sources, this call takes the whole format array rather than its
            // first element.
            frame_video = NativeAveNui.AVE_GetFilterVideoFrame(frame_width, frame_height, frame_format);
            Log.e(TAG, "NativeAveNui.AVE_GetFilterVideoFrame[99]");
        }


        if (frame_video == null || frame_video.length == 0) {
        	Log.e(TAG, "--frame == null || frame.length == 0--");
            ret = false;
        } else if (frame_width[0] == 0 || frame_height[0] == 0) {
        	Log.e(TAG, "--width[0] == 0 || height[0] == 0--");
            ret = false;
        } else {
            surface.renderOneYUV420pFrame(frame_width[0], frame_height[0], frame_video);
        }

        return ret;
    }

    /**
     * Audio loop. It opens a 16 kHz stereo 16-bit streaming AudioTrack, then asks the current
     * source for a PCM frame in that format and writes it, over and over, until stopped.
     */
    private class PlayAudio extends AsyncTask<Void, Void, Void> {

        private boolean isPlaying = false;
        // Set by stop() even before doInBackground runs, so a late start still ends at once.
        private volatile boolean stopRequested = false;

        public void stop() {
            stopRequested = true;
            isPlaying = false;
        }
        @Override
        protected Void doInBackground(Void... params) {
            Log.e(TAG, "[doInBackground] [00]*************************");

            try {
                int frequence = 16000;
                int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                // This is the smallest buffer the platform accepts for this rate and layout. At
                // 16000 Hz, 2 channels and 2 bytes per sample, the stream carries 64000 bytes per
                // second.
                int bufferSize = AudioTrack.getMinBufferSize(frequence,
                        channelConfiguration, audioEncoding);

                // These request values match the track setup: 2 channels for stereo, the same
                // 16000 Hz rate, and signed 16-bit PCM.
                int[] frame_channelNum={2};
                int[] frame_sampleRate={frequence};
                int[] frame_format={NativeAveSpecialEffect.R_FILET_PCMS16};
                AudioTrack audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC, frequence,
                        channelConfiguration, audioEncoding,
                        bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                isPlaying = true;
                while (isPlaying && !stopRequested) {
                    Log.e(TAG, "[doInBackground] [55]*************************");
                    short[] frame_audio = null;
                    if(null!=ave)
                         frame_audio = ave.AVE_SpecialEffectGetAudioFrame(frame_channelNum[0],frame_sampleRate[0],frame_format[0]);
                    else if(null!=inv)
                        frame_audio = inv.AVE_InverseGetAudioFrame(frame_channelNum[0],frame_sampleRate[0],frame_format[0]);
                    else if(null!=com)
                    	frame_audio = com.AVE_CombineGetAudioFrame(frame_channelNum[0],frame_sampleRate[0],frame_format[0]);
                    else if(null!=cut)
                    	frame_audio = cut.AVE_CutGetAudioFrame(frame_channelNum[0],frame_sampleRate[0],frame_format[0]);
                    else
                	    frame_audio = NativeAveNui.AVE_GetFilterAudioFrame(frame_channelNum, frame_sampleRate, frame_format);
                    Log.e(TAG, "[doInBackground] [66]*************************");
                    if (frame_audio != null) {
                        // In stream mode, write blocks until the samples are queued, which paces
                        // this loop to playback speed. The length counts shorts, not bytes.
                        audioTrack.write(frame_audio, 0, frame_audio.length);
                    } else {
                        // With no frame yet, it waits 5 ms before asking again instead of
                        // spinning.
                        Thread.sleep(5);
				    }
                }
                audioTrack.stop();

            } catch (Exception t) {
                // Any exception, including an interrupted sleep, ends the whole audio loop, while
                // the render loop keeps going.
                Log.e(TAG, "[doInBackground] [88] ERROR! " + t.getMessage());
            }

            Log.e(TAG, "[doInBackground] [99]*************************");
            return null;
        }
    }
}
