/*
 * Callbacks for microphone sound-level changes and generic three-argument audio events.
 */
package com.lenovo.vcs.magicshow.activity.helper.record;

public interface OnAudioChangeListener {
	public void micSoundLevelChange(int value);
	
	public void eventChanges(int arg,int arg1,Object obj);
	
}
