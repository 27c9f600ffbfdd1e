/*
 * Keeps the projection, camera and current model matrices as shared statics, all identity at class
 * load. translate, rotate and scale post-multiply the model matrix, so the last call made acts
 * first on the vertices. pushMatrix and popMatrix save and restore the model matrix around one
 * object's transforms.
 */
package com.lenovo.vcs.magicshow.opengl.base.utils;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * Projection, camera and a model matrix stack, used on the GL thread only. The final matrix is
 * projection x camera x model.
 */
public class LeMatrixState {

	private static float[] mProjMatrix = new float[16];
	private static float[] mVMatrix = new float[16];
	private static float[] currMatrix = new float[16];
	private static float[] mMVPMatrix = new float[16];
	private static ArrayList<float[]> mStack = new ArrayList<float[]>();

	static {
		Matrix.setIdentityM(mProjMatrix, 0);
		Matrix.setIdentityM(mVMatrix, 0);
		Matrix.setIdentityM(currMatrix, 0);
	}

	/**
	 * Resets the model matrix to identity and empties the stack.
	 */
	public static void setInitStack() {
		Matrix.setIdentityM(currMatrix, 0);
		mStack.clear();
	}

	public static void pushMatrix() {
		// Saves a copy, so later transforms on currMatrix do not alter the saved state.
		mStack.add(currMatrix.clone());
	}

	public static void popMatrix() {
		// Popping an empty stack leaves the current matrix as it is.
		if (!mStack.isEmpty()) {
			currMatrix = mStack.remove(mStack.size() - 1);
		}
	}

	public static void translate(float x, float y, float z) {
		Matrix.translateM(currMatrix, 0, x, y, z);
	}

	public static void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(currMatrix, 0, angle, x, y, z);
	}

	public static void scale(float x, float y, float z) {
		Matrix.scaleM(currMatrix, 0, x, y, z);
	}

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
			float upx, float upy, float upz) {
		Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
	}

	public static void setProjectOrtho(float left, float right, float bottom, float top,
			float near, float far) {
		Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	public static float[] getFinalMatrix() {
		float[] viewModel = new float[16];
		Matrix.multiplyMM(viewModel, 0, mVMatrix, 0, currMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, viewModel, 0);
		// The same static array is returned every time and overwritten by the next call, so
		// callers must use or copy it first.
		return mMVPMatrix;
	}
}
