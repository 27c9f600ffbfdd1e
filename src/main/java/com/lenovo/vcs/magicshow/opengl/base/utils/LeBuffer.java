/*
 * Copies a float array into a direct buffer at 4 bytes per float, so 12 floats take 48 bytes.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LeBuffer {

	/**
	 * A direct buffer in native byte order, as GL reads vertex data, positioned at 0.
	 */
	public static FloatBuffer floatToBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(data);
		// put leaves the position at the end; rewinding lets GL read from the first float.
		fb.position(0);
		return fb;
	}
}
