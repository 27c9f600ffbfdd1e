/*
 * Creates textures, fills them from a Bitmap or from the three planes of an I420 frame, and
 * deletes them. Every call here binds to GL_TEXTURE_2D, so the last texture handled stays bound
 * afterwards.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * Texture helpers for the GL thread.
 */
public class LeTextureUtil {

	/**
	 * Generates n textures set to linear filtering and edge clamping.
	 */
	public static int[] initTextureArray(int n) {
		int[] textures = new int[n];
		GLES20.glGenTextures(n, textures, 0);
		for (int i = 0; i < n; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Clamping with non-mipmap filters lets OpenGL ES 2.0 sample textures whose sizes are
			// not powers of two.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		return textures;
	}

	public static boolean bindTexture(int texture, Bitmap bitmap) {
		// Nothing is bound in this case.
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return true;
	}

	public static void releaseTexture(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	/**
	 * Uploads an I420 frame as three luminance planes: Y (w x h) at 0, U (w/2 x h/2) at w*h and V
	 * at w*h*5/4. The planes are specified in full each time (glTexImage2D), so a frame of another
	 * size needs nothing else; ready only tells whether an earlier frame is on the textures. Returns
	 * false when there is no usable frame.
	 */
	public static boolean bindYUV420pTexture(int width, int height, byte[] data, int textureY,
			int textureU, int textureV, boolean ready) {
		// A 640 x 480 frame needs 460800 bytes: Y takes 307200, U starts at 307200 and V at
		// 384000, each 320 x 240 = 76800.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
			return false;
		}
		int ySize = width * height;
		int cw = width / 2;
		int ch = height / 2;
		// Plane rows are tightly packed, and the default 4-byte unpack alignment would misread
		// rows whose width, such as 90, is not a multiple of 4.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// wrap sets the buffer position to the plane's offset, which is where the GL binding
		// starts reading.
		uploadPlane(textureY, width, height, ByteBuffer.wrap(data, 0, ySize));
		uploadPlane(textureU, cw, ch, ByteBuffer.wrap(data, ySize, cw * ch));
		uploadPlane(textureV, cw, ch, ByteBuffer.wrap(data, ySize + ySize / 4, cw * ch));
		return true;
	}

	private static void uploadPlane(int texture, int w, int h, ByteBuffer plane) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
	}
}
