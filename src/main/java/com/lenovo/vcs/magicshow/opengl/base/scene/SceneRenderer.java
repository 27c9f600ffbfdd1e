/*
 * Drives a BaseScene as its GLSurfaceView renderer. On surface creation it loads shader programs,
 * resets the matrix stack and sets the clear colour. On each size change it sets the viewport, an
 * orthographic projection and the camera, and builds the scene UI once. Each frame clears colour
 * and depth, draws the scene with the current wall-clock time and logs the interval since the last
 * frame.
 */
package com.lenovo.vcs.magicshow.opengl.base.scene;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lenovo.vcs.magicshow.opengl.base.utils.LeGLConstant;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeMatrixState;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeShaderManager;
import com.lenovo.vcs.magicshow.opengl.base.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
	private final static String TAG = SceneRenderer.class.getSimpleName();
	public BaseScene mGLSurfaceView;
	private long oldTime = 0;
	private boolean isUIinit = false;

	public SceneRenderer(BaseScene glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}

	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// One timestamp per frame is shared by every layer, so animations advanced in the same
		// frame stay in step.
		long drawTime = System.currentTimeMillis();
		mGLSurfaceView.drawSelf(drawTime);
		printFPS(drawTime);
	}

	private void printFPS(long startTime) {
		Log.d(TAG, "---printFPS---");
		if (startTime < 0)
			return;
		// The first frame only records a baseline; no rate can be computed yet.
		if (oldTime == 0) {
			oldTime = startTime;
		} else {
			long timeSpace = startTime - oldTime;
			// Equal timestamps are skipped, which keeps the division from running with zero.
			if (timeSpace != 0) {
				Log.d(TAG, "timeSpace: " + timeSpace);
				// A 16 ms gap gives 1000 / 16 = 62.5, truncated to 62.
				int fps = (int) (1000.0f / timeSpace);
				Log.d(TAG, "fps: " + fps);
				oldTime = startTime;
			}
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
        Log.d(TAG, "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
        Log.d(TAG, "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
        Log.i(TAG, "GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
		LeShaderManager.initShaderPrograms(mGLSurfaceView.getResources());
		LeMatrixState.setInitStack();
		GLES20.glEnable(GLES20.GL_ALPHA);
		GLES20.glEnable(GLES20.GL_DITHER);
		GLES20.glClearColor(0, 0, 0, 0);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		LeGLConstant.initGLScreenWH(width, height);
		GLES20.glViewport(0, 0, width, height);
		// Keeps the short side at -1 to 1 and stretches x by the aspect ratio, so 1080 by 1920
		// spans x from -0.5625 to 0.5625.
		float ratio = (float) width / height;
		LeMatrixState.setProjectOrtho(-ratio, ratio, -1, 1, 1, 25);
		LeMatrixState.setCamera(0, 0, 3, 0f, 0f, -6f, 0f, 1.0f, 0.0f);
		// The surface size can change many times, but the scene's layers are built only on the
		// first call.
		if (!isUIinit) {
			mGLSurfaceView.initUI();
			isUIinit = true;
		}
	}

}
