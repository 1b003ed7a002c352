/*
 * Hosts an OpenGL ES 2.0 view with a banner ad below it and feeds the device's tilt to the view's
 * renderer. A sensor event becomes a rotation matrix, built either from accelerometer plus
 * magnetic readings or from the orientation sensor through a quaternion. determineOrientation
 * rotates that matrix by the stored calibration angles and passes negated pitch and roll in
 * degrees to the view, which redraws when the renderer reports a change. A touch is unprojected
 * into GL coordinates and hit-tested: calibrate stores the latest values as calibration, and reset
 * clears it.
 */
package com.lanrirex.duallevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity implements SensorEventListener {
    private static final String TAG = "DullLevel MainActivity:";

    /**
     * Every ad callback is empty, so ad events change nothing in the app.
     */
    private class MyAdListener implements AdListener {
        @Override
        public void onDismissScreen(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        }

        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onPresentScreen(Ad ad) {
        }

        @Override
        public void onReceiveAd(Ad ad) {
        }
    }

    /**
     * The cast in the constructor means this view must be created with a MainActivity as its
     * context.
     */
    class MyGLSurfaceView extends GLSurfaceView {
        private final MyGLRenderer mRenderer;
        private final MainActivity mActivity;

        public MyGLSurfaceView(Context context) {
            super(context);
            mActivity = (MainActivity) context;
            // This call must come before setRenderer so an ES 2.0 context is requested;
            // setRenderMode comes after, since it needs the render thread that setRenderer starts.
            setEGLContextClientVersion(2);
            // Set the Renderer for drawing on the GLSurfaceView
            mRenderer = new MyGLRenderer(context);
            setRenderer(mRenderer);

            // Render the view only when there is a change in the drawing data
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only ACTION_DOWN acts, so each press runs one hit test; returning true for every
            // event keeps the rest of the gesture coming to this view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float[] xy = getGLCoor(x, y);
                    SpiritId spiritId = mRenderer.hitTest(xy[0], xy[1]);
                    // Hold only requests a redraw. Calibrate and reset go through the activity,
                    // which redraws via showCalibration.
                    switch (spiritId) {
                        case SPIRIT_HOLD_BUTTON:
                            requestRender();
                            break;
                        case SPIRIT_CALIBRATE_BUTTON:
                            mActivity.setCalibraton();
                            break;
                        case SPIRIT_RESET_BUTTON:
                            mActivity.resetCalibraton();
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }

        private float[] getGLCoor(float x, float y) {
            // Window y grows downward but GL window coordinates start at the bottom, so y is
            // flipped: with a height of 800, a touch at y=100 becomes 700. Depth 0 unprojects onto
            // the near plane.
            float[] point = unproject(x, mRenderer.screenHeight - y, 0);
            float[] xy = { 0, 0 };
            xy[0] = point[0];
            xy[1] = point[1];
            return xy;
        }

        /**
         * The viewport origin is (0,0) and its size is the renderer's surface size. Unprojecting
         * uses the renderer's view and projection matrices, so hits line up with what is drawn.
         */
        private float[] unproject(float rx, float ry, float rz) {
            float[] retval = { 0, 0, 0, 0 };
            int[] viewport = new int[4];
            viewport[2] = mRenderer.screenWidth;
            viewport[3] = mRenderer.screenHeight;
            GLU.gluUnProject(rx, ry, rz, mRenderer.mVMatrix, 0, mRenderer.mProjMatrix, 0, viewport, 0, retval, 0);
            // Dividing by the homogeneous w gives Cartesian coordinates; a w of zero would give
            // infinities or NaN.
            retval[0] /= retval[3];
            retval[1] /= retval[3];
            retval[2] /= retval[3];
            retval[3] = 1;
            return retval;
        }

        public void showOrientation(float y, float x) {
            // Redraws only when the renderer reports a changed value, since RENDERMODE_WHEN_DIRTY
            // draws no frame otherwise.
            if (mRenderer.setOrientationValue(y, x)) {
                requestRender();
            }
        }

        public void showCalibration(float y, float x) {
            mRenderer.setCalibrationValue(y, x);
            requestRender();
        }
    }

    private AdView mAdView;

    private GLSurfaceView mGLView;

    private TextView mAdStatus;

    private SensorManager mSensorManager;
    /**
     * Latest readings, each null until its first event; a rotation matrix needs both.
     */
    private float[] accelerationValues;
    private float[] magneticValues;
    private float[] mTempRotateMatric = new float[16];
    private float[] mOrientationValues = new float[3];
    private float[] mRotationMatric = new float[16];
    private float mQuaternion[] = new float[4];
    private float[] mRotMat = new float[16];
    private static final int RATE = SensorManager.SENSOR_DELAY_UI;
    /**
     * Calibration angles in degrees, applied about the Y and X axes. mXValue and mYValue hold the
     * latest calibrated roll and negated pitch.
     */
    private float mXCalibration = 0;
    private float mYCalibration = 0;
    private float mXValue = 0;
    private float mYValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        setContentView(R.layout.activity_main);
        // Get the layout in the first place.
        FrameLayout layout = findViewById(R.id.layout_main);

        // Create an Ad Request.
        // Replace this text with your publisher id from AdMob
        String publisherId = "YOUR_ADMOB_PUBLISHER_ID";

        // The GL view sits top-left at its wrapped size. The ad, added later, spans the width at
        // the bottom and is drawn above the GL view where they overlap.
        mGLView = new MyGLSurfaceView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        layout.addView(mGLView, params);
        mAdView = new AdView(this, AdSize.SMART_BANNER, publisherId);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        layout.addView(mAdView, params);

        // Set the listener for ad events.
        mAdView.setAdListener(new MyAdListener());

        // Initiate a generic request to load it with an ad.
        mAdView.loadAd(new AdRequest());
        // Keep the screen on while the level is in use
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // testSensor warns when no tilt sensor exists, and selectSensor then registers whichever
        // sensors are available.
        testSensor();
        selectSensor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks while paused; the GLSurfaceView also has to be paused so its
        // render thread stops.
        mSensorManager.unregisterListener(this);
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        // selectSensor unregisters first, so the calls from onCreate and here leave no duplicate
        // registration.
        selectSensor();
    }

    /**
     * mMagneticExist says whether real magnetic readings are used. nMagneticDataOK records whether
     * a magnetic event arrived in the current watchdog window.
     */
    private boolean mMagneticExist = false;
    private boolean nMagneticDataOK = false;

    /**
     * Sets the first magnetic flag from whether the hardware exists. With neither an accelerometer
     * nor an orientation sensor, no listener gets registered and no sensor events arrive.
     */
    private void testSensor() {
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            mMagneticExist = false;
        } else {
            mMagneticExist = true;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
                && (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null)) {
            new AlertDialog.Builder(MainActivity.this).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.message_no_sensor)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create().show();
        }
    }

    private void selectSensor() {
        // Search for the sensor(by its type) and get
        // it from the SensorManager, an instrument
        // to get its values

        mSensorManager.unregisterListener(this);

        // The accelerometer is preferred, and the orientation sensor is used only without one. The
        // magnetic sensor is optional because onSensorChanged substitutes a fixed vector when it
        // is missing.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), RATE);
            }

            if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), RATE);
            }
        } else if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), RATE);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Start of the current magnetic watchdog window, in event-timestamp nanoseconds; 0 means no
     * window has started yet.
     */
    private long mSensorTimeStamp = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copied because the framework can reuse the event's values array after the
                // callback returns.
                accelerationValues = event.values.clone();
                if (mSensorTimeStamp == 0) {
                    mSensorTimeStamp = event.timestamp;
                } else {
                    // 800000000 ns is 0.8 s. Example: accel at 0 s, magnetic at 0.3 s, accel at
                    // 0.9 s keeps magnetic on and clears the flag; if no magnetic event arrives
                    // before an accel at 1.8 s, magnetic is switched off.
                    if (event.timestamp - mSensorTimeStamp > 800000000) {
                        mSensorTimeStamp = event.timestamp;
                        if (!nMagneticDataOK) {
                            mMagneticExist = false;
                        } else {
                            mMagneticExist = true;
                            nMagneticDataOK = false;
                        }
                    }
                }

                // Without magnetic data, use a fixed vector so a rotation matrix can still be built
                if (!mMagneticExist) {
                    // The fixed (1,1,1) replaces any earlier real reading until the next magnetic
                    // event arrives.
                    if (magneticValues == null) {
                        magneticValues = new float[3];
                    }
                    magneticValues[0] = 1;
                    magneticValues[1] = 1;
                    magneticValues[2] = 1;
                }
                // A null result, from a missing input or a failed read, just skips this update.
                float[] generatedR = generateRotationMatrix();
                if (generatedR != null) {
                    determineOrientation(generatedR);
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                // Marks this window as having magnetic data, which keeps magnetic on when the
                // window closes.
                nMagneticDataOK = true;

                float[] generatedR1 = generateRotationMatrix();
                if (generatedR1 != null) {
                    determineOrientation(generatedR1);
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                float[] orientationValues = event.values.clone();
                // Negated roll and pitch in radians; roll of the quaternion is not used
                double yaw = (0 - orientationValues[2]) / 180f * Math.PI;
                double pitch = (0 - orientationValues[1]) / 180f * Math.PI;
                double roll = 0;

                // With roll 0 the quaternion reduces to x=cy·sp, y=sy·cp, z=−sy·sp, w=cy·cp over
                // half angles; for example yaw −π/2 and pitch 0 give (0, −0.707, 0, 0.707).
                CreateQuaternionFromEular(yaw, pitch, roll, mQuaternion);

                // Given four values, index 3 is read as the scalar part, which matches the layout
                // the quaternion method writes; 16 elements produce a 4x4 matrix.
                SensorManager.getRotationMatrixFromVector(mRotMat, mQuaternion);
                determineOrientation(mRotMat);
                break;
            default:
                break;
        }
    }

    /**
     * Takes angles in radians and writes x, y, z and then the scalar w into the first four
     * elements of quaternion.
     */
    private void CreateQuaternionFromEular(double yaw, double pitch, double roll, float[] quaternion) {
        double cyaw, cpitch, croll, syaw, spitch, sroll;
        double halfYaw, halfPitch, halfRoll;

        halfYaw = yaw * 0.5;
        halfPitch = pitch * 0.5;
        halfRoll = roll * 0.5;
        sroll = Math.sin(halfRoll);
        croll = Math.cos(halfRoll);
        spitch = Math.sin(halfPitch);
        cpitch = Math.cos(halfPitch);
        syaw = Math.sin(halfYaw);
        cyaw = Math.cos(halfYaw);

        quaternion[0] = (float) (cyaw * spitch * croll + syaw * cpitch * sroll);
        quaternion[1] = (float) (syaw * cpitch * croll - cyaw * spitch * sroll);
        quaternion[2] = (float) (cyaw * cpitch * sroll - syaw * spitch * croll);
        quaternion[3] = (float) (cyaw * cpitch * croll + syaw * spitch * sroll);
    }

    private float[] generateRotationMatrix() {
        float[] outR = null;
        if ((accelerationValues != null)
                && (magneticValues != null)) {
            // Sixteen elements produce a 4x4 matrix, which multiplyMM in determineOrientation
            // needs; no inclination matrix is requested.
            outR = new float[16];
            boolean successfulRead = SensorManager.getRotationMatrix(outR, null,
                    accelerationValues, magneticValues);

            // getRotationMatrix signals failure by returning false, and that is turned into null
            // for callers to skip.
            if (!successfulRead) {
                outR = null;
            }
        }
        return outR;
    }

    private void determineOrientation(float[] rotationMatrix) {

        // Calculate new rotation matrix by applying calibration.
        Matrix.setRotateM(mTempRotateMatric, 0, mXCalibration, 0, 1, 0);
        Matrix.multiplyMM(mRotationMatric, 0, mTempRotateMatric, 0, rotationMatrix, 0);
        Matrix.setRotateM(mTempRotateMatric, 0, mYCalibration, 1, 0, 0);
        // A copy is passed because the result array of multiplyMM must not overlap an input.
        Matrix.multiplyMM(mRotationMatric, 0, mTempRotateMatric, 0, mRotationMatric.clone(), 0);

        // Express the updated rotation matrix as three orientation angles.
        SensorManager.getOrientation(mRotationMatric, mOrientationValues);

        // The radians from getOrientation become degrees, the same unit setRotateM takes, so
        // stored values can serve directly as calibration.
        float azimuth = (float) java.lang.Math.toDegrees(mOrientationValues[0]);
        float pitch = (float) java.lang.Math.toDegrees(mOrientationValues[1]);
        float roll = (float) java.lang.Math.toDegrees(mOrientationValues[2]);
        // These values come after calibration has been applied, and setCalibraton stores them as
        // the new angles.
        mYValue = 0 - pitch;
        mXValue = roll;
        showOrientation(azimuth, mYValue, mXValue);
    }

    private void showOrientation(float azimuth, float pitch, float roll) {
        ((MyGLSurfaceView) mGLView).showOrientation(pitch, roll);
    }

    /**
     * The view takes the y value first, so the arguments are swapped relative to this method.
     */
    public void setCalibration(float x, float y) {
        mXCalibration = x;
        mYCalibration = y;
        ((MyGLSurfaceView) mGLView).showCalibration(mYCalibration, mXCalibration);
    }

    public void setCalibraton() {
        setCalibration(this.mXValue, this.mYValue);
    }

    public void resetCalibraton() {
        // Zero angles make both calibration rotations identity, so the next sensor event shows the
        // raw orientation.
        mXCalibration = 0;
        mYCalibration = 0;
        ((MyGLSurfaceView) mGLView).showCalibration(mYCalibration, mXCalibration);
    }
}
