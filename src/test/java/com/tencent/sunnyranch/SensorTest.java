/*
 * Drives the game through Robolectric's shadow SensorManager: each test registers a sensor before
 * starting a Game, pushes readings with send and checks the lines the game appends to its log. The
 * tilt test checks that orientation readings become cameraRotate entries and that stopping the
 * game detaches the listener. The shake test checks that jumps on all three accelerometer axes
 * give one shakeSucceed and a 1000 ms vibration, and only after the game is sent 22 and before it
 * is sent 23 or has already reported a shake.
 */
package com.tencent.sunnyranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

/** Shake and tilt. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    /**
     * Every helper goes through this one shadow of the application's SensorManager, so a sensor
     * added here is the one the started game finds and events sent here reach its listeners.
     */
    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Called before Game.started in both tests, so the sensor is already registered when the game
     * starts up.
     */
    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    private static void send(Sensor sensor, float... values) {
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * Counts shakeSucceed entries; the -1 limit keeps trailing empty pieces, so a log
     * "a\nshakeSucceed\n" splits into "a" and "" and gives 1 rather than 0.
     */
    private static int shakes(Game game) {
        return game.log().split("\nshakeSucceed\n", -1).length - 1;
    }

    @Test
    public void tiltTurnsTheCamera() {
        Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
        try (Game game = Game.started()) {
            // Only the third value varies: -30, 20 and 80 must give cameraRotate -2, 0 and 2, in
            // that order, as the last three log lines.
            send(orientation, 0, 0, -30);
            send(orientation, 0, 0, 20);
            send(orientation, 0, 0, 80);
            assertTrue(game.log(), game.log().endsWith("cameraRotate -2\ncameraRotate 0\ncameraRotate 2\n"));

            // After pause and stop, a further reading must leave the log exactly as it was.
            game.controller.pause().stop();
            String stopped = game.log();
            send(orientation, 0, 0, -30);
            assertEquals("unregistered on stop", stopped, game.log());
        }
    }

    @Test
    public void shakeOnAllThreeAxesIsSentOnceUntilArmedAgain() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        try (Game game = Game.started()) {
            // The game reports a sensor here because an accelerometer was added; StartTest adds
            // none and expects false.
            assertTrue(game.logged("setIsHaveSensor true"));
            // A zero reading then 13 on each axis is a large jump, yet no shake is logged because
            // 22 has not been sent.
            send(accelerometer, 0, 0, 0);
            send(accelerometer, 13, 13, 13);
            assertEquals("not armed", 0, shakes(game));

            game.send(22);
            send(accelerometer, 0, 0, 0);
            // One axis jumping alone, and then two, is not enough; the shake is counted only on
            // the sample where the third axis has jumped too.
            send(accelerometer, 13, 0, 0); // the axes may jump on different samples
            send(accelerometer, 13, 13, 0);
            assertEquals(0, shakes(game));
            send(accelerometer, 13, 13, 13);
            assertEquals(1, shakes(game));
            assertEquals(1000, shadowOf(game.activity.getSystemService(
                    android.os.Vibrator.class)).getMilliseconds());

            send(accelerometer, 0, 0, 0);
            send(accelerometer, 13, 13, 13);
            assertEquals("waits for 22 again", 1, shakes(game));

            game.send(22);
            send(accelerometer, 0, 0, 0);
            // Twelve on each axis stays below the shake threshold where 13 crossed it, so the
            // count stays at 1 even though the game is armed.
            send(accelerometer, 12, 12, 12); // a jump of 42, not more than 45
            assertEquals(1, shakes(game));
            // Sending 23 after 22 disarms the game, so the same 13-per-axis jump that shook before
            // now adds nothing.
            game.send(23);
            send(accelerometer, 0, 0, 0);
            send(accelerometer, 13, 13, 13);
            assertEquals("disarmed", 1, shakes(game));
        }
    }
}
