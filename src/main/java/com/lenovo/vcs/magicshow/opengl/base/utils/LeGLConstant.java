/*
 * Holds the surface size as plain statics, zero until initGLScreenWH runs, and converts pixel
 * lengths to orthographic units based on the height alone.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

/**
 * Size of the GL surface, set from SceneRenderer.onSurfaceChanged on the GL thread.
 */
public class LeGLConstant {

	private static int glScreenWidth = 0;
	private static int glScreenHeight = 0;

	public static void initGLScreenWH(int width, int height) {
		glScreenWidth = width;
		glScreenHeight = height;
	}

	public static int getGlScreenWidth() {
		return glScreenWidth;
	}

	public static int getGlScreenHeight() {
		return glScreenHeight;
	}

	/**
	 * Pixels to ortho units. The projection keeps y from -1 to 1, so the screen height spans 2
	 * units: 540 px on a 1080 px high surface gives 1.0.
	 */
	public static float get3DMeasureOrtho(float px) {
		// Before the size is set, this returns 0 instead of dividing by zero.
		if (glScreenHeight == 0) {
			return 0f;
		}
		return px * 2f / glScreenHeight;
	}
}
