/*
 * Checks MainActivity's setup and lifecycle under Robolectric: the layout with the GL view and
 * banner, the keep-screen-on flag, sensor listener registration, the no-sensor dialog, the options
 * menu, and pause and resume. Every test goes through launch, which adds the requested shadow
 * sensors before the activity starts, so what the activity finds depends on the types passed.
 * Launching with no types leads to the dialog. LevelTest reuses launch for its own setup.
 */
package com.lanrirex.duallevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Adds the given sensors, then starts the activity of the manifest's launcher entry. */
    static ActivityController<MainActivity> launch(int... sensorTypes) {
        Context context = RuntimeEnvironment.getApplication();
        for (int type : sensorTypes) {
            // Added to the shared shadow sensor manager before setup, so the activity finds them
            // when it looks up default sensors.
            sensors().addSensor(ShadowSensor.newInstance(type));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry names MainActivity, not merely that the class
        // can be built.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ShadowSensorManager sensors() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    private static void assertRegistered(MainActivity activity, int... sensorTypes) {
        // Exactly one listener object is registered, and for each type below it is the activity
        // itself.
        assertEquals(1, sensors().getListeners().size());
        for (int type : sensorTypes) {
            assertTrue(sensors().hasListener(activity, activity.getSystemService(SensorManager.class).getDefaultSensor(type)));
        }
    }

    @Test
    public void launchShowsLevelAndBannerKeepsScreenOnAndRegistersSensors() {
        MainActivity activity = launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).get();
        FrameLayout layout = activity.findViewById(R.id.layout_main);
        assertTrue(layout.getChildAt(0) instanceof MainActivity.MyGLSurfaceView);
        AdView banner = (AdView) layout.getChildAt(1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The banner's listener was set before the ad was asked for, and heard that none came.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        // The window must carry the keep-screen-on flag so the screen stays lit while the level is
        // in use.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertRegistered(activity, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        // With sensors present, no dialog appears.
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void noSensorShowsDialogThatOkCloses() {
        launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's title is the no-sensor message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_no_sensor), shadowOf(dialog).getTitle().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Idling the main looper lets the dismissal that follows the click run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsMenuHoldsSettings() {
        MainActivity activity = launch(Sensor.TYPE_ACCELEROMETER).get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void pauseStopsSensorsAndResumeRegistersEachOnce() {
        ActivityController<MainActivity> controller = launch(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        controller.pause();
        // Pausing unregisters every sensor listener.
        assertTrue(sensors().getListeners().isEmpty());
        controller.resume();
        // Resuming registers the same single listener again, with no duplicates left from the
        // earlier registration.
        assertRegistered(controller.get(), Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
    }
}
