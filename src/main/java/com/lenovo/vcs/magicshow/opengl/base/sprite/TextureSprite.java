/*
 * Draws a BaseSprite quad with one bitmap texture, or with a fallback texture the caller passes in
 * while none is bound. Setup runs initShader for the handles, then initTexture for the ids, then
 * bindTexture to upload a bitmap and set the ready flag. setUrl drops the bound texture whenever
 * the url changes, so a new bitmap must be bound afterwards. drawSelf pushes the sprite's
 * transform, takes alpha and scale from the optional animation and draws one four-vertex fan.
 */
package com.lenovo.vcs.magicshow.opengl.base.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lenovo.vcs.magicshow.opengl.base.animation.SpriteAnimation;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeMatrixState;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeTextureUtil;

public class TextureSprite extends BaseSprite {
	public int mShaderProgram;
	public int maPositionHandleTexture;
	public int maTextureHandleTexture;
	public int muMVPMatrixHandleTexture;
	public int maColorHandleTexture;
	public int[] mTexture;

	private boolean isTextureReady = false;

	public String url = null;

	public TextureSprite(float centerX, float centerY, float centerZ,
			float width, float height, Context context, boolean isVertical) {
		super(centerX, centerY, centerZ, width, height, context, isVertical);
	}

	public TextureSprite(Context context, float centerX, float centerY,
			float centerZ, float width, float height) {
		super(context, centerX, centerY, centerZ, width, height);
	}

	public boolean isTextureReady() {
		return isTextureReady;
	}

	/**
	 * A null or empty url clears both the url and the texture; passing the same url again does
	 * nothing, so the bound texture is kept.
	 */
	public void setUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			this.url = null;
			cleanTexture();
		} else if (!url.equals(this.url)) {
			this.url = url;
			cleanTexture();
		}
	}

	public void initShader(int shaderProgram) {
		this.mShaderProgram = shaderProgram;
		this.maPositionHandleTexture = GLES20.glGetAttribLocation(this.mShaderProgram, "aPosition");
		this.maTextureHandleTexture = GLES20.glGetAttribLocation(this.mShaderProgram, "aTextureCoord");
		this.muMVPMatrixHandleTexture = GLES20.glGetUniformLocation(this.mShaderProgram, "uMVPMatrix");
		this.maColorHandleTexture = GLES20.glGetAttribLocation(this.mShaderProgram, "aColor");
	}

	public void initTexture(int length) {
		this.mTexture = LeTextureUtil.initTextureArray(length);
	}

	/**
	 * Needs initTexture first, since only slot 0 of mTexture receives the bitmap; a null bitmap
	 * returns false and leaves the ready flag unchanged.
	 */
	public boolean bindTexture(Bitmap textureBitmap) {
		if (textureBitmap == null)
			return false;
		this.isTextureReady = LeTextureUtil.bindTexture(this.mTexture[0], textureBitmap);
		return this.isTextureReady;
	}

	/**
	 * Releases only when a texture was bound, so repeated calls, or a call before initTexture, do
	 * nothing.
	 */
	public void cleanTexture() {
		if (this.mTexture != null && this.isTextureReady) {
			LeTextureUtil.releaseTexture(this.mTexture.length, this.mTexture,
					0);
			this.isTextureReady = false;
		}
	}

	public void drawSelf(float alpha, int defaultTexture, SpriteAnimation anim) {
		if (isTextureReady) {
			drawSelf(this.mTexture[0], alpha, anim);
		} else {
			drawSelf(defaultTexture, alpha, anim);
		}
	}

	/**
	 * Transforms apply as translate, then X, Y and Z rotation, then scale, so the animation scales
	 * the quad about its own centre in its local axes.
	 */
	public void drawSelf(int texture, float alpha, SpriteAnimation anim) {
		LeMatrixState.pushMatrix();
		LeMatrixState.translate(this.mCenterX, this.mCenterY, this.mCenterZ);
		if (this.mAngleX != 0) {
			LeMatrixState.rotate(this.mAngleX, 1, 0, 0);
		}
		if (this.mAngleY != 0) {
			LeMatrixState.rotate(this.mAngleY, 0, 1, 0);
		}
		if (this.mAngleZ != 0) {
			LeMatrixState.rotate(this.mAngleZ, 0, 0, 1);
		}
		// For example, alpha 0.8 with anim.currentAlpha 0.5 gives 0.4.
		if (anim != null && anim.isAlpha) {
			alpha *= anim.currentAlpha;
		}
		GLES20.glEnable(GLES20.GL_BLEND);
		// Blending stays enabled after the draw.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The colour array is disabled below, so this constant value feeds aColor for every
		// vertex; an alpha of 1 or more is clamped to 1.
		if (alpha < 1.0f) {
			GLES20.glVertexAttrib4f(maColorHandleTexture, 1.0f, 1.0f, 1.0f,
					alpha);
		} else {
			GLES20.glVertexAttrib4f(maColorHandleTexture, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		if (anim != null && anim.isScale) {
			LeMatrixState.scale(anim.currentScale, anim.currentScale, 1f);
		}

		GLES20.glUseProgram(this.mShaderProgram);

		GLES20.glUniformMatrix4fv(this.muMVPMatrixHandleTexture, 1, false,
				LeMatrixState.getFinalMatrix(), 0);

		// A stride of 20 bytes is five floats per vertex; position 0 reads x, y, z and position 3
		// reads u, v from the same buffer.
		this.mRectBuffer.position(0);
		GLES20.glVertexAttribPointer(this.maPositionHandleTexture, 3,
				GLES20.GL_FLOAT, false, 20, this.mRectBuffer);

		this.mRectBuffer.position(3);
		GLES20.glVertexAttribPointer(this.maTextureHandleTexture, 2,
				GLES20.GL_FLOAT, false, 20, this.mRectBuffer);

		GLES20.glEnableVertexAttribArray(this.maPositionHandleTexture);
		GLES20.glDisableVertexAttribArray(this.maColorHandleTexture);
		GLES20.glEnableVertexAttribArray(this.maTextureHandleTexture);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

		LeMatrixState.popMatrix();
	}
}
