/*
 * Launches or fully starts the game under Robolectric and checks the start-up path by its views
 * and by the engine lines in the game's log. With a card mounted, the engine first gets platform
 * parameters and the time; it is initialised, sized and rendering only once the surface is shown.
 * The full start-up copies base resources to sdcard/sunnyranch, closes its dialog and leaves the
 * login panel active. With the card removed no game view exists and an error panel whose button
 * finishes the activity is shown; with a card mounted with 2563 instead of 10000, the error
 * appears once rendering starts and no login frame is prepared.
 */
package com.tencent.sunnyranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

/** The start with and without an SD card, and the start-up to the login panel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithSdCardRunsTheEngineOnTheSurfaceAndAddsThePanels() throws Exception {
        // Mounted with 10000, unlike the 2563 of the low-space test, which is what separates a
        // normal start from the space error.
        Game.mountSdCard(10000);
        try (Game game = Game.launch()) {
            ActivityMain activity = game.activity;
            // No sensor was added in this test, so the game reports it has none.
            assertTrue(game.logged("setIsHaveSensor false"));
            assertTrue(game.logged("InitiatePlatformDifferParams true 320 470"));
            // %tR formats the shadow clock as hour and minute, the form the logged time line
            // takes.
            assertTrue(game.logged(String.format("onTimeChanged %tR", ShadowSystem.currentTimeMillis())));
            assertEquals(View.VISIBLE, activity.mSplashView.getVisibility());
            assertEquals(View.VISIBLE, activity.mLoginView.getVisibility());
            assertEquals(View.GONE, activity.mVerifyCodeView.getVisibility());
            assertEquals(View.GONE, activity.mWriteLiuyanView.getVisibility());
            // Launching alone must not start the engine; initialisation waits for the surface.
            assertFalse(game.log().contains("GEngineInit"));

            game.showSurface();
            game.await("GEngineInit");
            // The size the engine receives is the test surface's width and height, passed on
            // unchanged.
            game.await("GEngineOnSize " + Game.SURFACE_WIDTH + " " + Game.SURFACE_HEIGHT);
            game.await("GEngineRender 15");
        }
    }

    @Test
    public void startUpCopiesTheBaseResourcesAndShowsTheLoginPanel() throws Exception {
        File copied = new File("sdcard/sunnyranch/placeholder.txt");
        // Deleted first so that the check after start-up proves this run copied the file, not an
        // earlier one.
        copied.delete();
        try (Game game = Game.started()) {
            ActivityMain activity = game.activity;
            System.out.println("The game shows its login panel; the engine's log is "
                    + Game.ENGINE_LOG);
            String log = game.log();
            // The login frame is prepared only after the engine has rendered frame 7.
            assertTrue(log, log.indexOf("GEngineRender 7") < log.indexOf("PrepareLoginFrame"));
            assertTrue(copied.isFile());
            assertTrue(Files.readString(copied.toPath()).startsWith("Placeholder"));
            // The splash is checked only once the latest dialog has closed.
            game.waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, activity.mSplashView.getVisibility());
            assertEquals(View.VISIBLE, activity.mLoginView.getVisibility());
            assertTrue(activity.findViewById(R.id.login_edit_uin).isEnabled());
        }
    }

    @Test
    public void startWithoutSdCardShowsTheErrorAndExits() {
        // With the card removed the game must stop before creating its view.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try (Game game = Game.launch()) {
            assertNull(game.view());
            assertEquals(View.VISIBLE, game.activity.mSDcardError.getVisibility());
            TextView message = game.find(R.id.sd_message);
            assertEquals(game.activity.getString(R.string.sdcard_miss), message.getText());
            // The error panel's button is the way out: clicking it finishes the activity.
            game.find(R.id.Button01).performClick();
            assertTrue(game.activity.isFinishing());
        }
    }

    @Test
    public void startUpWithTooLittleSpaceShowsTheError() throws Exception {
        // Too little space is reported only after the surface is shown and rendering reaches frame
        // 7, not at launch.
        Game.mountSdCard(2563);
        try (Game game = Game.launch()) {
            game.showSurface();
            game.await("GEngineRender 7");
            assertEquals(View.VISIBLE, game.activity.mSDcardError.getVisibility());
            TextView message = game.activity.findViewById(R.id.sd_message);
            assertEquals(game.activity.getString(R.string.sdcard_not_enough), message.getText());
            // The space error stops start-up before the login frame is prepared.
            assertFalse(game.logged("PrepareLoginFrame"));
        }
    }
}
