/*
 * A button that starts in state 1 with the off texture. Each hit while enabled flips it between 0
 * and 1, and state 0 shows the on texture.
 */
package com.lanrirex.duallevel;

class TwoStateSkinedBytton extends SkinedButton {
    private int mState = 1;
    private boolean mEnabled = true;

    public TwoStateSkinedBytton(int onTextureID, int offTextureID, float xOffset, float yOffset, SpiritId spiritId) {
        super(onTextureID, offTextureID, xOffset, yOffset, spiritId);
        changeSkinByState();
    }

    private void changeSkinByState() {
        if (mState == 0) {
            mTextureID = mOnTextureID;
        } else {
            mTextureID = mOffTextureID;
        }
    }

    @Override
    public SpiritId hitTest(float x, float y) {
        SpiritId spiritId = super.hitTest(x, y);
        // A disabled button still reports its id but keeps its state.
        if ((spiritId == mSpiritId) && mEnabled) {
            mState++;
            mState %= 2;
            changeSkinByState();
        }
        return spiritId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        // 3 gives 1, and a negative input leaves a negative remainder, which gets the off texture.
        mState %= 2;
        changeSkinByState();
    }

    public void enableButton(boolean enable) {
        mEnabled = enable;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
