/*
 * Shows raw YUV420p video frames as an OpenGL layer by driving a single YUV420pSprite. The
 * constructor builds the sprite, and initShader and initTexture prepare it with the YUV420p shader
 * program. For each frame, the caller stores the pixel buffer with setOneFrameData, then
 * bindTexture uploads that buffer and drawSelf draws the sprite. The three frame fields are the
 * only state shared between the setter and bindTexture, so bindTexture always uploads whatever
 * frame was stored last.
 */
package com.lenovo.vcs.magicshow.opengl.ui.yuv420p;

import android.content.Context;

import com.lenovo.vcs.magicshow.opengl.base.layer.BaseLayer;
import com.lenovo.vcs.magicshow.opengl.base.sprite.YUV420pSprite;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeGLConstant;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeShaderManager;
import com.lenovo.vcs.magicshow.opengl.base.utils.Log;

public class YUV420pLayer extends BaseLayer {
	
	private static final String TAG = YUV420pLayer.class.getSimpleName();
	
	/**
	 * Depth at which the sprite is placed; it is passed to the sprite as its z coordinate, next to
	 * the 0,0 x and y position.
	 */
	private static final float VIEW_Z = 0f;
	
	Context mContext = null;
	YUV420pSprite mYUV420pSprite = null;
	
	int frameWidth = 0;
	int frameHeight = 0;
	byte[] frameData = null;
	
	public YUV420pLayer (Context context) {
		
		Log.d(TAG, "----YUV420pLayer----");
		
		Log.d(TAG, "LeGLConstant.getGlScreenWidth(): " + LeGLConstant.getGlScreenWidth());
		Log.d(TAG, "LeGLConstant.getGlScreenHeight(): " + LeGLConstant.getGlScreenHeight());
		
		mContext = context;
		// The sprite's two size arguments are both converted with get3DMeasureOrtho from the GL
		// screen width.
		mYUV420pSprite = new YUV420pSprite(mContext, 0.0f, 0.0f, VIEW_Z,
				LeGLConstant.get3DMeasureOrtho(LeGLConstant.getGlScreenWidth()),
				LeGLConstant.get3DMeasureOrtho(LeGLConstant.getGlScreenWidth()));
	}

	@Override
	public void initShader() {
		
		Log.d(TAG, "--initShader--");
		
		// The shader program comes from LeShaderManager, so the sprite shares that program instead
		// of compiling its own.
		mYUV420pSprite.initShader(LeShaderManager.getYUV420pShaderProgram());
	}
	
	@Override
	public void initTexture() {
		
		Log.d(TAG, "--initTexture--");
		
		mYUV420pSprite.initTexture();
	}
	
	@Override
	public void bindTexture() {
		super.bindTexture();
		// Runs after the base class's binding and passes the width, height and bytes last given to
		// setOneFrameData.
		mYUV420pSprite.bindTexture(frameWidth, frameHeight, frameData);
	}
	
	@Override
	public void drawSelf(long drawTime) {
		super.drawSelf(drawTime);
		mYUV420pSprite.drawSelf();

	}
	
	/**
	 * Keeps a reference to the caller's array rather than a copy, so bytes written into it before
	 * the next bindTexture show up in that upload.
	 */
	public void setOneFrameData (int frameWidth, int frameHeight, byte[] frameData) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameData = frameData;
	}

}
