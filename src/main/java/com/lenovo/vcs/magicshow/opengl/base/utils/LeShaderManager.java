/*
 * Compiles a vertex shader and a fragment shader from source strings, links them, and keeps the
 * resulting program id for drawing YUV frames. The vertex shader transforms each position by
 * uMVPMatrix and passes the texture coordinate on. The fragment shader samples Y, U and V from
 * three textures and converts them to RGB; a Y sample of 0.0625 with U and V at 0.5 gives 0 in
 * every channel, which is black. Any compile or link failure is logged and leaves the program id
 * at 0.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

import android.content.res.Resources;
import android.opengl.GLES20;

/**
 * Builds the shader programs on the GL thread each time the EGL context is created.
 */
public class LeShaderManager {

	private static final String TAG = LeShaderManager.class.getSimpleName();

	private static final String YUV420P_VERTEX = 
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec3 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}\n";

	// Y, U and V come from three luminance textures (BT.601, video range).
	private static final String YUV420P_FRAGMENT = 
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture_y;\n" +
			"uniform sampler2D sTexture_u;\n" +
			"uniform sampler2D sTexture_v;\n" +
			"void main() {\n" +
			"  float y = 1.164 * (texture2D(sTexture_y, vTextureCoord).r - 0.0625);\n" +
			"  float u = texture2D(sTexture_u, vTextureCoord).r - 0.5;\n" +
			"  float v = texture2D(sTexture_v, vTextureCoord).r - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
			"}\n";

	private static int mYUV420pShaderProgram = 0;

	/**
	 * Must run on the GL thread with a current context, since every GLES20 call here needs one.
	 */
	public static void initShaderPrograms(Resources res) {
		mYUV420pShaderProgram = createProgram(YUV420P_VERTEX, YUV420P_FRAGMENT);
	}

	public static int getYUV420pShaderProgram() {
		return mYUV420pShaderProgram;
	}

	private static int loadShader(int type, String source) {
		// glCreateShader returns 0 on error; in that case compiling is skipped and 0 is returned.
		int shader = GLES20.glCreateShader(type);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "shader " + type + " failed: " + GLES20.glGetShaderInfoLog(shader));
				// A shader that fails to compile is deleted before returning 0, so callers only
				// need to test for 0.
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Returns 0 when a shader does not compile or the program does not link.
	 */
	private static int createProgram(String vertex, String fragment) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
		if (vs == 0) {
			return 0;
		}
		int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
		if (fs == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vs);
			GLES20.glAttachShader(program, fs);
			GLES20.glLinkProgram(program);
			int[] linked = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
			// A failed link deletes the program and returns 0, the same signal as a failed shader.
			if (linked[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}
}
