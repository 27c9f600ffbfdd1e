/*
 * Shared integer codes for media view types, modes and on/off states, a 16 kHz PCM sample rate,
 * and a check that reports zoom-while-recording as unsupported when Build.MODEL contains one of a
 * fixed set of model strings.
 */
package com.lenovo.vcs.magicshow.activity.helper.record;

import android.os.Build;

public class MediaConstants 
{
	public static String MEDIA_VIEW_TYPE="MEDIA_VIEW_TYPE";
	public static int Media_VIEW_TYPE_PLAY=0;
	public static int Media_VIEW_TYPE_RECORD=1;
	public static int Media_VIEW_TYPE_PREVIEW=2;
	public static int MODE_MEDIA_PREVIEW=3;
	public static int MODE_MEDIA_PLAY=4;
	public static final int STATE_READY=5;
	public static final int STATE_ON=6;
	public static final int STATE_OFF=7;
	public static int MODE_MEDIA_PREVIEW_DELETE=8;
	
	public static final int PCM_RATE_IN_HZ_16000=16000;

	/* Returns false for device models listed here, which don't support zoom while recording. */
	public static final boolean surportZoomRecord(){
		boolean surport = true;
		String model = Build.MODEL;
		if(model!=null){
			// Lowercasing makes the substring match case-insensitive; a null model leaves support
			// true.
			model = model.toLowerCase();
			if(model.contains("vivo s12") || model.contains("r813t") || model.contains("sm-g3812") || model.contains("g8802") ||
            		model.contains("vivo s11t") || model.contains("lenovo a630") ||model.contains("lenovo a660") || model.contains("hedy_h706")){
				surport = false;
			}
		}
		return surport;
	}
}
