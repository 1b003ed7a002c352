/*
 * Drives the level end to end under Robolectric. Each test launches MainActivity with a chosen set
 * of sensors, pushes sensor events and touches through the real listeners and view, runs a frame
 * by hand after each, and reads the renderer's shown strings and sprite coordinates by reflection.
 * start must run first, because send, touch and shown rely on mActivity, mView and mRenderer.
 * Expected readings come from pitchOf and rollOf, computed from the same accelerations the test
 * sends.
 */
package com.lanrirex.duallevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Readings, Hold, Calibrate and Reset on the level view. The GL thread never runs under
 * Robolectric, so the test does its part by calling the renderer's onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * The surface size handed to onSurfaceChanged, which touch also uses to turn sprite
     * coordinates into pixels.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    private MainActivity mActivity;
    private MainActivity.MyGLSurfaceView mView;
    private MyGLRenderer mRenderer;
    /**
     * Event time in nanoseconds; each send adds 0.1 s, so the ninth event comes 0.8 s after the
     * first.
     */
    private long mTimestamp;

    private void start(int... sensorTypes) {
        mActivity = MainActivityTest.launch(sensorTypes).get();
        FrameLayout layout = mActivity.findViewById(R.id.layout_main);
        mView = (MainActivity.MyGLSurfaceView) layout.getChildAt(0);
        // The renderer is a private field of the view, so reflection reaches it.
        mRenderer = ReflectionHelpers.getField(mView, "mRenderer");
        mRenderer.onSurfaceCreated(null, null);
        mRenderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        // One frame after setup puts the starting values on the texts, so the shown fields are no
        // longer null.
        mRenderer.onDrawFrame(null);
    }

    private void send(int type, float... values) {
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mTimestamp += 100000000L;
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(values).setTimestamp(mTimestamp).build());
        // The frame copies the new values onto the shown strings and bubbles that the asserts then
        // read.
        mRenderer.onDrawFrame(null);
    }

    private String shown(String field) {
        return ReflectionHelpers.getField(mRenderer, field);
    }

    private float shownValue(String field) {
        // Strips the degree sign so a reading can be compared within a tolerance: "-12.3°" gives
        // -12.3.
        return Float.parseFloat(shown(field).replace("\u00b0", ""));
    }

    /** Tilt read off the gravity vector alone: y from its y part, x from its x and z parts. */
    private static String pitchOf(float ax, float ay, float az) {
        // pitch = asin(ay / |a|); for (-3, 4, 8.5), |a| = sqrt(97.25) ≈ 9.86, so pitch is
        // asin(0.406) ≈ 23.9°.
        return String.format(Locale.US, "%.1f\u00b0", Math.toDegrees(Math.asin(ay / Math.sqrt(ax * ax + ay * ay + az * az))));
    }

    private static String rollOf(float ax, float ay, float az) {
        // roll = atan2(-ax, az); for (-3, 4, 8.5) that is atan2(3, 8.5) ≈ 19.4°.
        return String.format(Locale.US, "%.1f\u00b0", Math.toDegrees(Math.atan2(-ax, az)));
    }

    /** Touches the view at a point given in the sprites' -1..1 coordinates. */
    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Maps x from -1..1 to 0..WIDTH and flips y, because pixel y grows downward: the centre
        // (0, 0) lands at pixel (240, 400).
        mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (x + 1) / 2 * WIDTH,
                (1 - y) / 2 * HEIGHT, 0));
        mRenderer.onDrawFrame(null);
    }

    @Test
    public void accelerometerAndMagnetometerShowTiltAndMoveBubbles() {
        start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Ball ballX = ReflectionHelpers.getField(mRenderer, "mBallX");
        Ball ballY = ReflectionHelpers.getField(mRenderer, "mBallY");
        // Copies taken while level, to compare the bubble positions after a tilt.
        float[] levelX = ballX.squareCoords.clone();
        float[] levelY = ballY.squareCoords.clone();

        send(Sensor.TYPE_MAGNETIC_FIELD, 0, 22, -40);
        send(Sensor.TYPE_ACCELEROMETER, -3, 4, 8.5f);
        assertEquals(pitchOf(-3, 4, 8.5f), shown("mShownPitch"));
        assertEquals(rollOf(-3, 4, 8.5f), shown("mShownRoll"));
        // Positive roll (about 19.4°) moves the X bubble right only, and positive pitch (about
        // 23.9°) moves the Y bubble up only.
        assertTrue(ballX.squareCoords[0] > levelX[0]);
        assertEquals(levelX[1], ballX.squareCoords[1], 0);
        assertTrue(ballY.squareCoords[1] > levelY[1]);
        assertEquals(levelY[0], ballY.squareCoords[0], 0);

        // Clearing GLSurfaceView's internal render flag shows whether the next event asks for a
        // redraw.
        Object glThread = ReflectionHelpers.getField(mView, "mGLThread");
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        // The same reading formats to the same text, so no render is requested; flipping ax
        // changes the roll text, and a render is requested.
        send(Sensor.TYPE_ACCELEROMETER, -3, 4, 8.5f);
        assertFalse((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));
        send(Sensor.TYPE_ACCELEROMETER, 3, 4, 8.5f);
        assertTrue((Boolean) ReflectionHelpers.getField(glThread, "mRequestRender"));
    }

    @Test
    public void accelerometerAloneUsesFixedMagneticVector() {
        start(Sensor.TYPE_ACCELEROMETER);
        // No magnetic sensor exists, yet pitch and roll match the gravity-only formulas.
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        assertEquals(pitchOf(2, -5, 8), shown("mShownPitch"));
        assertEquals(rollOf(2, -5, 8), shown("mShownRoll"));
    }

    @Test
    public void silentMagnetometerFallsBackAfterPointEightSeconds() {
        start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        // The first event starts the 0.8 s window; no magnetic event comes within it.
        for (int i = 0; i < 9; i++) {
            send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        }
        // Within the window the readings stay at their starting 0.0°.
        assertEquals("0.0\u00b0", shown("mShownPitch"));
        // The tenth event comes 0.9 s after the first, past the window, and the readings now
        // follow gravity alone.
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        assertEquals(pitchOf(2, -5, 8), shown("mShownPitch"));
        assertEquals(rollOf(2, -5, 8), shown("mShownRoll"));
    }

    @Test
    public void orientationSensorAloneGivesReadings() {
        start(Sensor.TYPE_ORIENTATION);
        // Values are azimuth, pitch, roll; the shown pitch has the sensor's sign inverted (-20
        // shows as 20), and a sensor roll of 10 shows as -10.
        send(Sensor.TYPE_ORIENTATION, 40, -20, 0);
        assertEquals(20, shownValue("mShownPitch"), 0.05);
        assertEquals(0, shownValue("mShownRoll"), 0.05);
        send(Sensor.TYPE_ORIENTATION, 40, 0, 10);
        assertEquals(0, shownValue("mShownPitch"), 0.05);
        assertEquals(-10, shownValue("mShownRoll"), 0.05);
    }

    @Test
    public void holdFreezesReadingsUntilTappedAgain() {
        start(Sensor.TYPE_ACCELEROMETER);
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        TwoStateSkinedBytton hold = ReflectionHelpers.getField(mRenderer, "mHoldButton");
        touch(SkinedButton.BUTTON_HOLD_X_OFFSET, SkinedButton.BUTTON_HOLD_Y_OFFSET);
        // The first tap sets state 0, which shows the on texture and stops new readings from being
        // taken.
        assertEquals(0, hold.getState());
        assertEquals(hold.mOnTextureID, hold.mTextureID);
        send(Sensor.TYPE_ACCELEROMETER, -4, 3, 8);
        // The pitch text still holds the reading from before Hold.
        assertEquals(pitchOf(2, -5, 8), shown("mShownPitch"));

        touch(SkinedButton.BUTTON_HOLD_X_OFFSET, SkinedButton.BUTTON_HOLD_Y_OFFSET);
        // The second tap restores the off texture, and the next event is taken again.
        assertEquals(hold.mOffTextureID, hold.mTextureID);
        send(Sensor.TYPE_ACCELEROMETER, -4, 3, 8);
        assertEquals(pitchOf(-4, 3, 8), shown("mShownPitch"));
        assertEquals(rollOf(-4, 3, 8), shown("mShownRoll"));
    }

    @Test
    public void calibrateZeroesTheTiltAndResetUndoesIt() {
        start(Sensor.TYPE_ACCELEROMETER);
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        String pitch = shown("mShownPitch");
        String roll = shown("mShownRoll");

        // A touch at (0, 0.9) hits no button, so the calibration stays at 0.0°.
        touch(0, 0.9f);
        assertEquals("0.0\u00b0", shown("mShownPitchCalibration"));

        touch(SkinedButton.BUTTON_CALIBRATE_X_OFFSET, SkinedButton.BUTTON_CALIBRATE_Y_OFFSET);
        // Calibrate takes the current readings as its offsets, so the same tilt afterwards reads
        // near zero; the 0.1 tolerance allows for rounding.
        assertEquals(pitch, shown("mShownPitchCalibration"));
        assertEquals(roll, shown("mShownRollCalibration"));
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        assertEquals(0, shownValue("mShownPitch"), 0.1);
        assertEquals(0, shownValue("mShownRoll"), 0.1);

        touch(SkinedButton.BUTTON_RESET_X_OFFSET, SkinedButton.BUTTON_RESET_Y_OFFSET);
        // Reset zeroes both offsets, and the same tilt shows its raw readings again.
        assertEquals("0.0\u00b0", shown("mShownPitchCalibration"));
        assertEquals("0.0\u00b0", shown("mShownRollCalibration"));
        send(Sensor.TYPE_ACCELEROMETER, 2, -5, 8);
        assertEquals(pitch, shown("mShownPitch"));
        assertEquals(roll, shown("mShownRoll"));
    }
}
