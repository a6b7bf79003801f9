/*
 * Checks how the activity reacts to the engine's operation numbers and to the platform: music and
 * sounds, keys and touches, broadcasts, leaving and coming back, links, auto-login, the back key,
 * pause and resume, and the contacts the render thread reads. Most tests begin with Game.started,
 * so the login panel is already showing. Two tests launch without showing the surface, to cover
 * the time before the engine has loaded. Effects are read from Robolectric's shadows of the
 * platform services and from the engine's log.
 */
package com.tencent.sunnyranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystem;

/** Sounds, input, broadcasts, background, links, exit and contacts. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Total milliseconds that the vibrator shadow recorded for this activity.
     */
    private static long vibrated(Game game) {
        return shadowOf(game.activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    /**
     * Music counts as playing only when the player is started and also set to loop.
     */
    private static boolean musicPlaying(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                && player.isLooping();
    }

    @Test
    public void musicLoopsWhileLoggedInAndSoundsPlay() throws Exception {
        // Every media source reports a length of 1000 ms, so the players can be prepared and
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order: index 0 is the first music player, 1 the one
        // made on resume, and 2 the one made when music is turned back on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        try (Game game = Game.started()) {
            // The sound pool is private, so it is read by reflection.
            Field field = ActivityMain.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            ShadowSoundPool sounds = shadowOf((SoundPool) field.get(game.activity));
            game.send(44);
            // Before login, operation 44 plays no sound but still vibrates for 35 ms.
            assertFalse("not logged in", sounds.wasResourcePlayed(R.raw.balloon_break));
            assertEquals(35, vibrated(game));

            game.<EditText>find(R.id.login_edit_uin).setText("12345");
            game.<EditText>find(R.id.login_edit_pas).setText("secret");
            game.send(27);
            game.await("GEngineRender 10");
            // Music starts only after a login has rendered operation 10.
            assertTrue(musicPlaying(players.get(0)));
            game.send(44);
            game.send(45);
            game.send(46);
            assertTrue(sounds.wasResourcePlayed(R.raw.balloon_break));
            assertTrue(sounds.wasResourcePlayed(R.raw.eat));
            assertTrue(sounds.wasResourcePlayed(R.raw.clean));

            // Pausing releases the music player, which reaches END, and resuming creates a new
            // looping one.
            game.controller.pause();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            game.controller.resume();
            assertTrue(musicPlaying(players.get(1)));

            // Operation 35 turns music off, stores that choice and also silences sounds; operation
            // 34 starts a new player and stores music as on.
            game.send(35);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
            assertFalse(game.activity.getPreferences(0).getBoolean(ActivityMain.MUSIC_TOGGLE_KEY, true));
            // Clears the record of played sounds, so only plays after music was turned off count.
            sounds.clearPlayed();
            game.send(45);
            assertFalse("music off", sounds.wasResourcePlayed(R.raw.eat));
            game.send(34);
            assertTrue(musicPlaying(players.get(2)));
            assertTrue(game.activity.getPreferences(0).getBoolean(ActivityMain.MUSIC_TOGGLE_KEY, false));
        }
    }

    @Test
    public void keysAndTouchesReachTheEngineOnceLoaded() {
        // The surface is not shown yet, so the engine is still loading.
        Game.mountSdCard(10000);
        try (Game game = Game.launch()) {
            ActivityMain activity = game.activity;
            activity.onKeyDown(KeyEvent.KEYCODE_W, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
            // Input that arrives before the engine has loaded must not reach it.
            assertFalse("still loading", game.log().contains("GEngineOn"));

            game.showSurface();
            game.await("GEngineRender 15");
            // Each key is pressed and released in turn. The expected log shows Y reporting 89 on
            // the way down but 0 on the way up, and MENU reporting 255 both ways.
            int[] codes = {KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_A,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_MENU};
            for (int code : codes) {
                activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
            // The release goes through the scroll view, which must still hand it on to the engine.
            game.find(R.id.ScrollView01).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
            String expected = "GEngineOnKeysDown 87\nGEngineOnKeysUp 87\nGEngineOnKeysDown 83\n"
                    + "GEngineOnKeysUp 83\nGEngineOnKeysDown 65\nGEngineOnKeysUp 65\n"
                    + "GEngineOnKeysDown 68\nGEngineOnKeysUp 68\nGEngineOnKeysDown 89\n"
                    + "GEngineOnKeysUp 0\nGEngineOnKeysDown 255\nGEngineOnKeysUp 255\n"
                    + "GEngineOnTouchDown 10 20\nGEngineOnTouchMove 11 21\nGEngineOnTouchUp 12 22\n";
            // endsWith ignores what the start-up logged but still checks the order of the events.
            assertTrue(game.log(), game.log().endsWith(expected));
        }
    }

    @Test
    public void broadcastsReachTheEngine() {
        TimeZone zone = TimeZone.getDefault();
        try (Game game = Game.started()) {
            // The battery level 42 is passed on unchanged.
            game.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
            // A connectivity broadcast with the no-connectivity extra set reports the network off;
            // one without the extra reports it on.
            game.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            game.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // as the device does
            game.activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED)
                    .putExtra("time-zone", "Asia/Tokyo"));
            game.await("onBatteryChanged 42");
            game.await("setNetState false");
            game.await("setNetState true");
            // The expected time is the shadow clock's hour and minute in the new zone, formatted
            // as HH:MM by %tR.
            Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            tokyo.setTimeInMillis(ShadowSystem.currentTimeMillis());
            assertEquals(String.format("onTimeChanged %tR", tokyo), game.await("onTimeChanged"));
            // A time tick sends another time line.
            game.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            game.await("onTimeChanged");
        } finally {
            // Restores the default zone, which every test in this JVM shares.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leavingPostsOneOngoingNotificationUntilComingBack() {
        try (Game game = Game.started()) {
            NotificationManager manager = game.activity.getSystemService(NotificationManager.class);
            // Leaving twice across a pause must still leave only one notification, and it is
            // marked ongoing.
            game.controller.userLeaving().pause();
            game.controller.userLeaving();
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            // Coming back removes the notification.
            game.controller.resume();
            assertEquals(0, shadowOf(manager).getAllNotifications().size());

            // Leaving and then destroying the activity leaves no notification behind.
            game.controller.userLeaving().pause().stop().destroy();
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
        }
    }

    @Test
    public void linksOpenThePayPageTheForumAndTheInstaller() {
        try (Game game = Game.started()) {
            // Operation 39 starts an activity for the payment page; coming back from it makes the
            // engine refresh the personal details.
            game.send(39);
            Intent pay = shadowOf(game.activity).getNextStartedActivity();
            assertEquals("http://charge.example/lbs/smsRenew.jsp", pay.getDataString());
            game.controller.pause().resume();
            game.await("refreshPersonalDetail");

            game.send(49);
            Intent forum = shadowOf(game.activity).getNextStartedActivity();
            assertEquals("http://forum.example/g/topic_list.jsp?forumId=2569", forum.getDataString());
            // Operation 31 starts the installer for the game's package file on the SD card, typed
            // as an Android package.
            game.send(31);
            Intent install = shadowOf(game.activity).getNextStartedActivity();
            assertEquals("file:///sdcard/sunnyranch/bin/SunnyRanch.apk", install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void autoLoginIsStored() {
        try (Game game = Game.started()) {
            // Each read uses the opposite default, so a missing key would fail the assertion.
            game.send(37);
            assertTrue(game.activity.getPreferences(0).getBoolean(ActivityMain.AUTO_LOGIN_KEY, false));
            game.send(38);
            assertFalse(game.activity.getPreferences(0).getBoolean(ActivityMain.AUTO_LOGIN_KEY, true));
        }
    }

    @Test
    public void backKeyEndsTheRenderLoopAndTheActivity() {
        try (Game game = Game.started()) {
            // The back key is consumed and passed to the engine as key -1. The engine renders
            // operation 1 and finishes, and only then does the activity finish.
            assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            game.await("GEngineOnKeysDown -1");
            game.await("GEngineRender 1");
            game.await("GEngineFinish");
            // Finishing follows the engine's last steps, so the test waits for it rather than
            // checking at once.
            game.waitUntil("the activity to finish", game.activity::isFinishing);
        }
    }

    @Test
    public void pauseReleasesTheEngineAndResumeRestartsIt() {
        try (Game game = Game.started()) {
            game.controller.pause();
            game.await("GEnginePause");
            game.controller.resume();
            game.await("GEngineResume");
            // Resuming resends the surface's last size without any new surfaceChanged call.
            game.await("GEngineOnSize " + Game.SURFACE_WIDTH + " " + Game.SURFACE_HEIGHT);
        }
    }

    @Test
    public void contactsMapNamesToMobileNumbers() {
        // Contacts are read straight from the render thread, so no surface is needed.
        Game.mountSdCard(10000);
        try (Game game = Game.launch()) {
            RoboCursor contacts = new RoboCursor();
            contacts.setColumnNames(List.of("name", "number"));
            // Expected result: dashes are stripped from Ann's number, Bob's number with its
            // country code and space is left out, the row with an empty name is left out, and
            // Dee's empty number is kept as empty.
            contacts.setResults(new Object[][] {{"Ann", "138-0013-8000"}, {"Bob", "+86 139"},
                {"", "13700000000"}, {"Cid", "15000000000"}, {"Dee", ""}});
            shadowOf(game.activity.getContentResolver()).setCursor(Contacts.Phones.CONTENT_URI, contacts);
            assertEquals(Map.of("Ann", "13800138000", "Cid", "15000000000", "Dee", ""),
                    game.thread().getContactInfos());

            RoboCursor none = new RoboCursor();
            none.setResults(new Object[0][]);
            // With no rows, the map is empty.
            shadowOf(game.activity.getContentResolver()).setCursor(Contacts.Phones.CONTENT_URI, none);
            assertTrue(game.thread().getContactInfos().isEmpty());
        }
    }
}
