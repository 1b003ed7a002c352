/*
 * A sprite that acts as a touch target: it keeps an identifier and on/off texture ids and starts
 * with the on texture. moveTo records the shifted x,y of each vertex, and hitTest compares a GL
 * point against them, returning the button's id or SPIRIT_NONE.
 */
package com.lanrirex.duallevel;

class SkinedButton extends Spirit {
    protected SpiritId mSpiritId = SpiritId.SPIRIT_NONE;
    protected int mOnTextureID;
    protected int mOffTextureID;

    public static final float BUTTON_HOLD_X_OFFSET = -0.41f;
    public static final float BUTTON_HOLD_Y_OFFSET = -0.558f;
    public static final float BUTTON_CALIBRATE_X_OFFSET = 0.39f;
    public static final float BUTTON_CALIBRATE_Y_OFFSET = -0.558f;
    public static final float BUTTON_RESET_X_OFFSET = 0.39f;
    public static final float BUTTON_RESET_Y_OFFSET = -0.115f;
    private static final float SCALE_LEVEL = 0.130f;

    public SkinedButton(int onTextureID, int offTextureID, float xOffset, float yOffset, SpiritId spiritId) {
        super(onTextureID, xOffset, yOffset);
        mOnTextureID = onTextureID;
        mOffTextureID = offTextureID;
        mSpiritId = spiritId;
    }

    @Override
    public void moveTo(float x, float y, float z) {
        if (Math.abs(x) > 1.0f || Math.abs(y) > 1.0f || Math.abs(z) > 1.0f) {
            return;
        }

        scale(SCALE_LEVEL);
        // Rebuilt on every move: two floats per vertex, copied from the shifted x and y.
        posCoords = new float[(squareCoords.length / 3) * 2];
        for (int nIdx = 0; nIdx < squareCoords.length; nIdx += 3) {
            squareCoords[nIdx] += mXOffset + x;
            squareCoords[nIdx + 1] += mYOffset + y;

            posCoords[(nIdx / 3) * 2] = squareCoords[nIdx];
            posCoords[(nIdx / 3) * 2 + 1] = squareCoords[nIdx + 1];
        }
    }

    @Override
    public SpiritId hitTest(float x, float y) {
        // Vertex 0 is taken as the top-left corner and vertex 2 as the bottom-right, and moveTo
        // must have run first. Corners (−0.5, 0.2) and (−0.3, 0.0) make the point (−0.4, 0.1) a
        // hit.
        if ((x >= posCoords[0]) && (y <= posCoords[1]) && (x <= posCoords[4]) && (y >= posCoords[5])) {
            return mSpiritId;
        }

        return SpiritId.SPIRIT_NONE;
    }
}
