/*
 * Passes I420 frames from a producer thread to a single YUV420pLayer that is drawn on the GL
 * thread, with the scene's own monitor guarding every shared frame field. renderOneYUV420pFrame
 * copies each frame, stores it as the latest, and pushes it to the layer once one exists. initUI
 * creates the layer and replays any stored frame, so the first picture isn't lost. The getters
 * read the same fields under the same lock.
 */
package com.lenovo.vcs.magicshow.opengl.ui;

import android.content.Context;

import com.lenovo.vcs.magicshow.opengl.base.scene.BaseScene;
import com.lenovo.vcs.magicshow.opengl.base.scene.SceneRenderer;
import com.lenovo.vcs.magicshow.opengl.base.utils.Log;
import com.lenovo.vcs.magicshow.opengl.ui.yuv420p.YUV420pLayer;

/**
 * GL scene that shows the I420 frames the video renderer hands over. Frames arrive on the
 * renderer's thread; the layer is built on the GL thread once the surface size is known, so a frame
 * arriving earlier is kept and given to the layer then.
 */
public class YUV420pScene extends BaseScene {

	private static final String TAG = YUV420pScene.class.getSimpleName();

	private YUV420pLayer mLayer = null;

	private int mFrameWidth = 0;
	private int mFrameHeight = 0;
	private byte[] mFrameData = null;
	private int mFrameCount = 0;

	public YUV420pScene(Context context) {
		super(context);
		setRenderer(new SceneRenderer(this));
	}

	@Override
	public void initUI() {
		Log.d(TAG, "--initUI--");
		YUV420pLayer layer = new YUV420pLayer(mContext);
		addChildLayer(layer);
		// The layer is published under the lock. A frame arriving concurrently either sees mLayer
		// null and is replayed here, or sees it set and reaches the layer itself.
		synchronized (this) {
			mLayer = layer;
			if (mFrameData != null) {
				mLayer.setOneFrameData(mFrameWidth, mFrameHeight, mFrameData);
				mLayer.isShow = true;
			}
		}
	}

	/**
	 * Copies the first width*height*3/2 bytes (the caller reuses and may oversize its buffer) and
	 * asks for a redraw.
	 */
	public void renderOneYUV420pFrame(int width, int height, byte[] data) {
		// Example: 640x480 needs 640*480*3/2 = 460800 bytes, which is a full luma plane plus two
		// quarter-size chroma planes.
		int size = width * height * 3 / 2;
		if (data == null || width <= 0 || height <= 0 || data.length < size) {
			return;
		}
		// The copy is made before taking the lock, so the lock covers only the field updates. The
		// stored array is never the caller's buffer, so reusing that buffer can't alter a stored
		// frame.
		byte[] copy = new byte[size];
		System.arraycopy(data, 0, copy, 0, size);
		synchronized (this) {
			mFrameWidth = width;
			mFrameHeight = height;
			mFrameData = copy;
			mFrameCount++;
			if (mLayer != null) {
				mLayer.setOneFrameData(width, height, copy);
				mLayer.isShow = true;
			}
		}
		// Called outside the lock and after the frame is stored, so the redraw it asks for finds
		// the new data.
		requestRender();
	}

	/**
	 * Number of frames handed over so far.
	 */
	public synchronized int getFrameCount() {
		return mFrameCount;
	}

	/**
	 * The last frame handed over (I420 of the size last handed over), or null.
	 */
	public synchronized byte[] getLastFrame() {
		return mFrameData;
	}

	public synchronized int getLastFrameWidth() {
		return mFrameWidth;
	}
}
