/*
 * Holds a sprite's centre, size and rotation angles, and builds the quad that subclasses draw:
 * four vertices of five floats each (x, y, z, then u, v) in mRectBuffer. The quad is centred on
 * the local origin, and the centre is applied later as a translation. setPosition and reSize build
 * identical layouts, so a change to one must be made in both.
 */
package com.lenovo.vcs.magicshow.opengl.base.sprite;

import android.content.Context;

import com.lenovo.vcs.magicshow.opengl.base.animation.SpriteAnimation;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeBuffer;

import java.nio.FloatBuffer;

public class BaseSprite {
	public Context mContext = null;

	public SpriteAnimation anim;

	public float mCenterX = 0.0f;
	public float mCenterY = 0.0f;
	public float mCenterZ = 0.0f;
	public float mWidth = 0.0f;
	public float mHeight = 0.0f;
	public float mAngleX = 0.0f;
	public float mAngleY = 0.0f;
	public float mAngleZ = 0.0f;

	public FloatBuffer mRectBuffer;
	public boolean isVertical = true;

	public BaseSprite(float centerX, float centerY, float centerZ, float width,
			float height, Context context, boolean isVertical) {
		this.isVertical = isVertical;
		mContext = context;
		setPosition(centerX, centerY, centerZ, width, height);
	}

	public BaseSprite(Context context, float centerX, float centerY,
			float centerZ, float width, float height) {
		// isVertical keeps its default of true here, so this constructor always builds an upright
		// quad.
		mContext = context;
		setPosition(centerX, centerY, centerZ, width, height);
	}

	public void setPosition(float centerX, float centerY, float centerZ,
			float width, float height) {
		mCenterX = centerX;
		mCenterY = centerY;
		mCenterZ = centerZ;
		mWidth = width;
		mHeight = height;

		float[] mRectVerticesData;

		// Corners run top-right, top-left, bottom-left, bottom-right, so a four-vertex triangle
		// fan covers the rect, and v is 0 on the top edge. For example, width 2 and height 1 give
		// x of ±1 and y of ±0.5.
		if (isVertical) {
			mRectVerticesData = new float[] {
					mWidth * 0.5f,
					mHeight * 0.5f,
					0f,
					1f,
					0f,

					-mWidth * 0.5f,
					mHeight * 0.5f,
					0f,
					0f,
					0f,

					-mWidth * 0.5f,
					-mHeight * 0.5f,
					0f,
					0f,
					1f,

					mWidth * 0.5f,
					-mHeight * 0.5f,
					0f,
					1f,
					1f,

			};

		} else {
			// These are the same corners with the height laid along z and y fixed at 0; the v=0
			// edge sits at z = -height/2.
			mRectVerticesData = new float[] {
					mWidth * 0.5f,
					0f,
					-mHeight * 0.5f,
					1f,
					0f,

					-mWidth * 0.5f,
					0f,
					-mHeight * 0.5f,
					0f,
					0f,

					-mWidth * 0.5f,
					0f,
					mHeight * 0.5f,
					0f,
					1f,

					mWidth * 0.5f,
					0f,
					mHeight * 0.5f,
					1f,
					1f,

			};

		}

		mRectBuffer = LeBuffer.floatToBuffer(mRectVerticesData);
	}

	/**
	 * Keeps the centre and rebuilds the buffer from the new size and the current isVertical.
	 */
	public void reSize(float width, float height) {

		mWidth = width;
		mHeight = height;

		float[] mRectVerticesData;

		if (isVertical) {
			mRectVerticesData = new float[] {
					mWidth * 0.5f,
					mHeight * 0.5f,
					0f,
					1f,
					0f,

					-mWidth * 0.5f,
					mHeight * 0.5f,
					0f,
					0f,
					0f,

					-mWidth * 0.5f,
					-mHeight * 0.5f,
					0f,
					0f,
					1f,

					mWidth * 0.5f,
					-mHeight * 0.5f,
					0f,
					1f,
					1f,

			};

		} else {
			mRectVerticesData = new float[] {
					mWidth * 0.5f,
					0f,
					-mHeight * 0.5f,
					1f,
					0f,

					-mWidth * 0.5f,
					0f,
					-mHeight * 0.5f,
					0f,
					0f,

					-mWidth * 0.5f,
					0f,
					mHeight * 0.5f,
					0f,
					1f,

					mWidth * 0.5f,
					0f,
					mHeight * 0.5f,
					1f,
					1f,

			};

		}

		mRectBuffer = LeBuffer.floatToBuffer(mRectVerticesData);

	}

}
