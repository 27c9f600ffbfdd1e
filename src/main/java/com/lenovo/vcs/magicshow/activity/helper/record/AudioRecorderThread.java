/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on its own thread and passes each filled
 * buffer, with a timestamp, to a NativeAveRecord through AVEREC_PushAudioFrame. The constructor
 * sets that recorder's channel, format and sample rate. run then reads until stopRecord or
 * cancelRecord sets m_state to STATE_OFF, or until the thread is interrupted. The start and stop
 * times are static fields, so every instance shares them and they reflect the latest run.
 */
package com.lenovo.vcs.magicshow.activity.helper.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zl.nuitest.demo.NativeAveRecord;

public class AudioRecorderThread extends Thread {
	private final static String TAG = "AudioRecorderThread";

	private final int AUDIO_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private final int AUDIO_SAMPLE_RATE = MediaConstants.PCM_RATE_IN_HZ_16000;

	private AudioRecord mRecorder;
	private Context mContext = null;
	/**
	 * STATE_ON keeps the read loop running; stopRecord and cancelRecord both set STATE_OFF to end it.
	 */
	private volatile int m_state = MediaConstants.STATE_READY;
	/**
	 * Keeps run from starting a second capture; it turns true once recording starts and false when
	 * run ends.
	 */
	public boolean isRecording = false;

	private static long recordStartTime = 0;
	private static long recordStopTime = 0;

	private NativeAveRecord mAveRecord = null;

	AudioRecorderThread(Context context, NativeAveRecord averec) {
		mAveRecord = averec;
		if (mAveRecord != null) {
			mAveRecord.AVEREC_SetAudioChannel(1);
			mAveRecord.AVEREC_SetAudioFormat(50);
			mAveRecord.AVEREC_SetAudioSampleRate(AUDIO_SAMPLE_RATE);
		}
		mContext = context;
	}

	public void stopRecord() {
		m_state = MediaConstants.STATE_OFF;
	}

	public void cancelRecord() {
		m_state = MediaConstants.STATE_OFF;
	}

	public void run() {

		if (!isRecording) {
			try {
				// getMinBufferSize gives a size in bytes, but the array below holds that many
				// shorts, so each pushed frame is bufferSize * 2 bytes.
				int bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
						AUDIO_CHANNEL, AUDIO_FORMAT);
				mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_FORMAT, bufferSize);

				m_state = MediaConstants.STATE_ON;

				mRecorder.startRecording();
				isRecording = true;
				int buffer_offset = 0;

				short[] _audiobuf = new short[bufferSize];

				recordStartTime = System.currentTimeMillis();
				// keep reading until stopRecord()/cancelRecord() changes the state or the thread is interrupted
				while (MediaConstants.STATE_ON == m_state
						&& !this.isInterrupted()) {


					// Reads into the unfilled tail, and partial reads advance buffer_offset until
					// the array is full; with bufferSize 640, reads of 400 and then 240 samples
					// fill it for one push.
					int ret = mRecorder.read(_audiobuf, buffer_offset,
							_audiobuf.length - buffer_offset);
					if (ret > 0) {

						buffer_offset += ret;
						if (buffer_offset == _audiobuf.length) {
							long _timenow = System.currentTimeMillis();
							mAveRecord.AVEREC_PushAudioFrame(_audiobuf,
									bufferSize * 2, _timenow);
							buffer_offset = 0;
							// Allocates a new array for each frame instead of reusing the one just
							// pushed.
							_audiobuf = new short[bufferSize];
						}
					}

				}


			} catch (Exception e) {
				// On failure the recorder is released and isRecording is cleared, but
				// recordStopTime is not updated.
				Log.d("chenyi", "Exception", e);
				releaseRecorderRes();
				isRecording = false;
				return;
			}

			try {
				releaseRecorderRes();
			} catch (Exception e) {
			} finally {
				isRecording = false;
				recordStopTime = System.currentTimeMillis();
			}
		}

	}

	

	private void releaseRecorderRes() {
		if (mRecorder != null) {
			// stop is called only on an initialized recorder, release runs in either case, and
			// nulling mRecorder makes a repeated call do nothing.
			if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
				mRecorder.stop();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public static long getRecordStartTime() {
		return recordStartTime;
	}

	public static long getRecordStopTime() {
		return recordStopTime;
	}

}
