/*
 * Renders a string into a GL texture and places it as a sprite. The constructor binds the texture
 * and sets its filtering and wrap modes. setText paints the string into a bitmap and uploads it to
 * that same texture, and moveTo places the quad. Both the constructor and setText issue GLES20
 * calls, so they need a current GL context on the rendering thread.
 */
package com.lanrirex.duallevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class BitmapText extends Spirit {
    public static final float PITCH_X_OFFSET = -0.43f;
    public static final float PITCH_Y_OFFSET = 0.13f;

    public static final float PITCH_CALIBRATE_X_OFFSET = -0.43f;
    public static final float PITCH_CALIBRATE_Y_OFFSET = -0.265f;

    public static final float ROLL_X_OFFSET = -0.43f;
    public static final float ROLL_Y_OFFSET = 0.285f;

    public static final float ROLL_CALIBRATE_X_OFFSET = -0.43f;
    public static final float ROLL_CALIBRATE_Y_OFFSET = -0.115f;

    private static final float SCALE_LEVEL = 0.135f;

    private int mColor = Color.CYAN;

    public BitmapText(int textureID, float xOffset, float yOffset) {
        super(textureID, xOffset, yOffset);

        // Bind texture to texturename
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);

        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    }

    @Override
    public void moveTo(float x, float y, float z) {
        // A target outside ±1 on any axis is ignored and leaves the vertices unchanged.
        if (Math.abs(x) > 1.0f || Math.abs(y) > 1.0f || Math.abs(z) > 1.0f) {
            return;
        }
        scale(SCALE_LEVEL);
        for (int nIdx = 0; nIdx < squareCoords.length; nIdx += 3) {
            squareCoords[nIdx] += mXOffset + x;
            squareCoords[nIdx + 1] += mYOffset + y;
        }
    }

    public void setText(String strText, Typeface font) {
        // Both sides are a power of two, which GLES 2.0 requires for the REPEAT wrap mode set in
        // the constructor; text past the edges is cut off.
        Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmp);
        // Colour 0 is fully transparent, so only the glyphs end up opaque in the texture.
        canvasTemp.drawColor(0);
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setTypeface(font);
        paint.setTextSize(60);
        // The baseline is at y=100 with size 60, so the glyphs start at the left edge in the upper
        // part of the bitmap.
        canvasTemp.drawText(strText, 0, 100, paint);
        // Bind texture to fontTexture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);

        // Set up texture bitmap
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        // The bitmap can be recycled right after texImage2D because the upload has already copied
        // its pixels into GL.
        bmp.recycle();
    }

    public void setColor(int color) {
        // Only the next setText uses the new colour; the texture already uploaded keeps its old
        // colour.
        mColor = color;
    }
}
