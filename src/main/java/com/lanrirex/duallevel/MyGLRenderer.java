/*
 * Draws a two-bubble spirit level with OpenGL ES 2.0: a background, two bubbles that slide with
 * roll and pitch, four text textures for the angles and their calibration, and three skinned
 * buttons. The UI thread writes angles through setOrientationValue and setCalibrationValue into
 * volatile fields and asks hitTest which button a touch hit. The GL thread builds every sprite in
 * onSurfaceCreated and sets the matrices in onSurfaceChanged. In onDrawFrame it copies the angles
 * onto the texts and bubbles, then draws the sprites in list order. hitTest answers SPIRIT_NONE
 * until onSurfaceCreated has filled the sprite list.
 */
package com.lanrirex.duallevel;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

public class MyGLRenderer implements GLSurfaceView.Renderer {
    /**
     * How far a bubble moves from its base at 90 degrees and beyond, which keeps it on the view.
     */
    private static final float BALL_TRAVEL = 0.15f;

    /**
     * Surface size in pixels, set in onSurfaceChanged and zero before it runs.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * With the eye at z 3 and the near plane at 3, the sprites' plane z 0 lies on the near plane
     * and x and y of -1..1 fill the view, so a touch unprojected at window depth 0 lands in the
     * sprites' coordinates.
     */
    public final float[] mVMatrix = new float[16];
    /**
     * Frustum with near 3 and far 7; with the eye at z 3 the visible depth runs from z 0 to z -4.
     */
    public final float[] mProjMatrix = new float[16];
    /**
     * Projection times view, rebuilt in onDrawFrame and handed to every sprite's draw.
     */
    private final float[] mMVPMatrix = new float[16];

    private final Context mContext;
    /**
     * Draw order: the background comes first so that bubbles, texts and buttons blend on top of
     * it; null until onSurfaceCreated.
     */
    private Spirit[] mSpirits;
    private Ball mBallX;
    private Ball mBallY;
    private BitmapText mPitchText;
    private BitmapText mRollText;
    private BitmapText mPitchCalibrateText;
    private BitmapText mRollCalibrateText;
    private TwoStateSkinedBytton mHoldButton;
    private SkinedButton mCalibrateButton;
    private SkinedButton mResetButton;

    /**
     * Set on the UI thread; onDrawFrame puts them on the sprites on the GL thread.
     */
    private volatile float mPitch;
    private volatile float mRoll;
    private volatile float mPitchCalibration;
    private volatile float mRollCalibration;
    /**
     * The texts on the text textures, so that only a changed text is drawn again.
     */
    private String mShownPitch;
    private String mShownRoll;
    private String mShownPitchCalibration;
    private String mShownRollCalibration;

    public MyGLRenderer(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Alpha blending lets the transparent parts of the bubble, text and button textures show
        // what was drawn beneath them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mBallX = new Ball(loadTexture(R.raw.ball_x), Ball.X_BALL_OFFSET, Ball.Y_BALL_OFFSET);
        mBallY = new Ball(loadTexture(R.raw.ball_y), Ball.X_BALL_OFFSET, Ball.Y_BALL_OFFSET);
        mPitchText = new BitmapText(newTexture(), BitmapText.PITCH_X_OFFSET, BitmapText.PITCH_Y_OFFSET);
        mRollText = new BitmapText(newTexture(), BitmapText.ROLL_X_OFFSET, BitmapText.ROLL_Y_OFFSET);
        mPitchCalibrateText = new BitmapText(newTexture(), BitmapText.PITCH_CALIBRATE_X_OFFSET,
                BitmapText.PITCH_CALIBRATE_Y_OFFSET);
        mRollCalibrateText = new BitmapText(newTexture(), BitmapText.ROLL_CALIBRATE_X_OFFSET,
                BitmapText.ROLL_CALIBRATE_Y_OFFSET);
        // A new surface brings fresh, empty text textures, and putText skips a text equal to the
        // shown one, so clearing these makes the next frame draw all four texts.
        mShownPitch = mShownRoll = mShownPitchCalibration = mShownRollCalibration = null;
        mHoldButton = new TwoStateSkinedBytton(loadTexture(R.raw.button_hold_on), loadTexture(R.raw.button_hold_off),
                SkinedButton.BUTTON_HOLD_X_OFFSET, SkinedButton.BUTTON_HOLD_Y_OFFSET, SpiritId.SPIRIT_HOLD_BUTTON);
        mCalibrateButton = new SkinedButton(loadTexture(R.raw.button_calibrate_on),
                loadTexture(R.raw.button_calibrate_off), SkinedButton.BUTTON_CALIBRATE_X_OFFSET,
                SkinedButton.BUTTON_CALIBRATE_Y_OFFSET, SpiritId.SPIRIT_CALIBRATE_BUTTON);
        mResetButton = new SkinedButton(loadTexture(R.raw.button_reset_on), loadTexture(R.raw.button_reset_off),
                SkinedButton.BUTTON_RESET_X_OFFSET, SkinedButton.BUTTON_RESET_Y_OFFSET, SpiritId.SPIRIT_RESET_BUTTON);

        // The background is a plain Spirit with offset 0, which moveTo(0, 0, 0) spreads over the
        // whole -1..1 view; every sprite gets this first move so its coordinates exist before the
        // first draw.
        Spirit[] spirits = { new Spirit(loadTexture(R.raw.background), 0, 0), mBallX, mBallY, mPitchText, mRollText,
                mPitchCalibrateText, mRollCalibrateText, mHoldButton, mCalibrateButton, mResetButton };
        for (Spirit spirit : spirits) {
            spirit.moveTo(0, 0, 0);
        }
        mSpirits = spirits;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        screenWidth = width;
        screenHeight = height;
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0);
        Matrix.frustumM(mProjMatrix, 0, -1, 1, -1, 1, 3, 7);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Each volatile angle is read once, so the text and the bubble of one frame use the same
        // value even if the UI thread writes in between.
        float pitch = mPitch;
        float roll = mRoll;
        mShownPitch = putText(mPitchText, mShownPitch, pitch);
        mShownRoll = putText(mRollText, mShownRoll, roll);
        mShownPitchCalibration = putText(mPitchCalibrateText, mShownPitchCalibration, mPitchCalibration);
        mShownRollCalibration = putText(mRollCalibrateText, mShownRollCalibration, mRollCalibration);
        // Roll slides the X bubble sideways and pitch slides the Y bubble up and down; travel
        // keeps both within plus or minus BALL_TRAVEL.
        mBallX.moveTo(travel(roll), 0, 0);
        mBallY.moveTo(0, travel(pitch), 0);

        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
        for (Spirit spirit : mSpirits) {
            spirit.draw(mMVPMatrix);
        }
    }

    /**
     * Asks each button in turn; a two-state button toggles itself when hit.
     */
    public SpiritId hitTest(float x, float y) {
        if (mSpirits == null) {
            return SpiritId.SPIRIT_NONE;
        }
        // Buttons are asked in the order hold, calibrate, reset, and the first answer other than
        // SPIRIT_NONE wins, so an overlap goes to the earlier button.
        for (SkinedButton button : new SkinedButton[] { mHoldButton, mCalibrateButton, mResetButton }) {
            SpiritId spiritId = button.hitTest(x, y);
            if (spiritId != SpiritId.SPIRIT_NONE) {
                return spiritId;
            }
        }
        return SpiritId.SPIRIT_NONE;
    }

    /**
     * y is the pitch and x the roll, in degrees. While Hold is on (state 0) the values are not
     * taken. Returns true only when a shown value changes.
     */
    public boolean setOrientationValue(float y, float x) {
        // Before onSurfaceCreated there is no hold button, and the values are taken.
        if ((mHoldButton != null) && (mHoldButton.getState() == 0)) {
            return false;
        }
        // Compared as one-decimal text, so a change below the shown rounding, such as 12.31 to
        // 12.34 (both 12.3°), returns false yet still stores the new value.
        boolean changed = !formatAngle(y).equals(formatAngle(mPitch)) || !formatAngle(x).equals(formatAngle(mRoll));
        mPitch = y;
        mRoll = x;
        return changed;
    }

    public void setCalibrationValue(float y, float x) {
        mPitchCalibration = y;
        mRollCalibration = x;
    }

    private static String formatAngle(float degrees) {
        // Locale.US keeps a point as the decimal separator whatever the device locale, so texts
        // compare alike; -3.06 becomes "-3.1°".
        return String.format(Locale.US, "%.1f\u00b0", degrees);
    }

    private static float travel(float degrees) {
        // 90 degrees gives the full travel and anything beyond is clamped: 45 gives 0.5 × 0.15 =
        // 0.075, while 120 and -200 give 0.15 and -0.15.
        return Math.max(-1.0f, Math.min(1.0f, degrees / 90.0f)) * BALL_TRAVEL;
    }

    /**
     * Returns the new text for the caller to store as shown; a null shownText differs from any
     * text, so it always redraws.
     */
    private static String putText(BitmapText text, String shownText, float degrees) {
        String newText = formatAngle(degrees);
        if (!newText.equals(shownText)) {
            text.setText(newText, Typeface.DEFAULT_BOLD);
        }
        return newText;
    }

    /**
     * Only reserves a texture name, with no image or parameters attached.
     */
    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        return textures[0];
    }

    private int loadTexture(int resourceId) {
        int textureID = newTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        // Linear filtering smooths the texture when it is drawn larger or smaller than its pixel
        // size.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // The raw images are taken at their own size, unscaled for the screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into the GL texture, so the bitmap's memory can
        // be freed at once.
        bitmap.recycle();
        return textureID;
    }
}
