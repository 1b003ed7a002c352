/*
 * A sprite positioned by offsets: moveTo ignores any target with a coordinate beyond ±1, otherwise
 * calls scale with a fixed factor and shifts the first two floats of each three-float vertex group
 * by the bias, stored offset and target.
 */
package com.lanrirex.duallevel;

public class Ball extends Spirit {
    private static final float SCALE_LEVEL = 0.135f;
    private static final float X_BIAS = -0.009f;
    public static final float X_BALL_OFFSET = 0.705f;
    public static final float Y_BALL_OFFSET = -0.094f;

    public Ball(int textureID, float xOffset, float yOffset) {
        super(textureID, xOffset, yOffset);
    }

    @Override
    public void moveTo(float x, float y, float z) {
        if (Math.abs(x) > 1.0f || Math.abs(y) > 1.0f || Math.abs(z) > 1.0f) {
            return;
        }
        scale(SCALE_LEVEL);
        for (int nIdx = 0; nIdx < squareCoords.length; nIdx += 3) {
            squareCoords[nIdx] += X_BIAS + x + mXOffset;
            squareCoords[nIdx + 1] += mYOffset + y;
        }
    }
}
