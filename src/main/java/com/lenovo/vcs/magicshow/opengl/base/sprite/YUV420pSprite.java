/*
 * Draws a BaseSprite quad from a YUV420p frame held as three textures, one per plane, which the
 * shader samples through sTexture_y, sTexture_u and sTexture_v. Setup runs initShader, then
 * initTexture, then bindTexture for each frame, and drawSelf renders nothing until a bind returns
 * true. Unlike TextureSprite, it applies no alpha, blending or animation, only the sprite's
 * translation and rotations.
 */
package com.lenovo.vcs.magicshow.opengl.base.sprite;

import android.content.Context;
import android.opengl.GLES20;

import com.lenovo.vcs.magicshow.opengl.base.utils.LeMatrixState;
import com.lenovo.vcs.magicshow.opengl.base.utils.LeTextureUtil;

/**
 *
 * YUV420p
 *
 */
public class YUV420pSprite extends BaseSprite {

    public int mShaderProgram;
    public int maPositionHandleTexture;
    public int maTextureHandleTexture;
    public int muMVPMatrixHandleTexture;

    public int musTextureYHandle;
    public int musTextureUHandle;
    public int musTextureVHandle;

    /**
     * Holds three texture ids: index 0 for Y, 1 for U and 2 for V, matching the texture units used
     * in drawSelf.
     */
    public int[] mTexture;

    private boolean isTextureReady = false;

    public YUV420pSprite(float centerX, float centerY, float centerZ, float width, float height, Context context, boolean isVertical) {
        super(centerX, centerY, centerZ, width, height, context, isVertical);
    }

    public YUV420pSprite(Context context, float centerX, float centerY, float centerZ, float width,
            float height) {
        super(context, centerX, centerY, centerZ, width, height);
    }

    public boolean isTextureReady() {
        return isTextureReady;
    }

    public void initShader(int shaderProgram) {
        mShaderProgram = shaderProgram;
        maPositionHandleTexture = GLES20.glGetAttribLocation(mShaderProgram, "aPosition");
        maTextureHandleTexture = GLES20.glGetAttribLocation(mShaderProgram, "aTextureCoord");
        muMVPMatrixHandleTexture = GLES20.glGetUniformLocation(mShaderProgram, "uMVPMatrix");
        musTextureYHandle = GLES20.glGetUniformLocation(mShaderProgram, "sTexture_y");
        musTextureUHandle = GLES20.glGetUniformLocation(mShaderProgram, "sTexture_u");
        musTextureVHandle = GLES20.glGetUniformLocation(mShaderProgram, "sTexture_v");
    }

    public void initTexture() {
        mTexture = LeTextureUtil.initTextureArray(3);
    }

    /**
     * Passes the three ids and the current ready flag to the uploader; its result becomes the new
     * flag, so a false result keeps drawSelf from drawing.
     */
    public boolean bindTexture(int width, int height, byte[] data) {
        isTextureReady = LeTextureUtil.bindYUV420pTexture(width, height, data, mTexture[0], mTexture[1], mTexture[2], isTextureReady);
        return isTextureReady;
    }

    /**
     * Frees all three textures together, and only after a bind has set the ready flag.
     */
    public void cleanTexture() {
        if (mTexture != null && isTextureReady) {
            LeTextureUtil.releaseTexture(mTexture.length, mTexture, 0);
            isTextureReady = false;
        }
    }

    public void drawSelf() {
        if (isTextureReady) {
            LeMatrixState.pushMatrix();
            LeMatrixState.translate(mCenterX, mCenterY, mCenterZ);

            if (mAngleX != 0) {
                LeMatrixState.rotate(mAngleX, 1, 0, 0);
            }
            if (mAngleY != 0) {
                LeMatrixState.rotate(mAngleY, 0, 1, 0);
            }
            if (mAngleZ != 0) {
                LeMatrixState.rotate(mAngleZ, 0, 0, 1);
            }

            GLES20.glUseProgram(mShaderProgram);

            GLES20.glUniformMatrix4fv(muMVPMatrixHandleTexture, 1, false, LeMatrixState.getFinalMatrix(), 0);

            // Uses the same interleaved layout as the base quad (20-byte stride, xyz at float 0,
            // uv at float 3), so one coordinate set samples all three planes.
            mRectBuffer.position(0);
            GLES20.glVertexAttribPointer(maPositionHandleTexture, 3, GLES20.GL_FLOAT, false, 20, mRectBuffer);

            mRectBuffer.position(3);
            GLES20.glVertexAttribPointer(maTextureHandleTexture, 2, GLES20.GL_FLOAT, false, 20, mRectBuffer);

            GLES20.glEnableVertexAttribArray(maPositionHandleTexture);
            GLES20.glEnableVertexAttribArray(maTextureHandleTexture);

            // Each plane goes on its own unit (0, 1 and 2), and the uniforms below point each
            // sampler at that unit; changing one side without the other mixes up the planes.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[1]);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[2]);

            GLES20.glUniform1i(musTextureYHandle, 0);
            GLES20.glUniform1i(musTextureUHandle, 1);
            GLES20.glUniform1i(musTextureVHandle, 2);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

            LeMatrixState.popMatrix();
        }
    }
}
