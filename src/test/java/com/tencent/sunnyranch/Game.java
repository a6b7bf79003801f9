package com.tencent.sunnyranch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.sunnyranch.prime.GLSurfaceView;
import com.tencent.sunnyranch.prime.GLThread;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the game under Robolectric as a device would: sets the device's part, launches
 * ActivityMain, plays the window system for its surface and reads what reaches the engine
 * stand-in, whose log ENGINE_LOG names.
 */
final class Game implements AutoCloseable {
    static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));
    static final File ACCOUNTS = new File("/sdcard/sunnyranch/R.prf");
    static final int SURFACE_WIDTH = 480;
    static final int SURFACE_HEIGHT = 800;

    final ActivityController<ActivityMain> controller;
    final ActivityMain activity;
    private final long logStart;
    private int seen;

    private Game() {
        logStart = ENGINE_LOG.length();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
    }

    /** A mounted SD card with availableBlocks free blocks of 4096 bytes. */
    static void mountSdCard(int availableBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000,
                availableBlocks, availableBlocks);
        new File("sdcard").mkdirs();
    }

    /** Launches the game on a device whose part the caller has set. */
    static Game launch() {
        return new Game();
    }

    /** Launches with an SD card that has room and runs the start-up until the login panel shows. */
    static Game started() {
        mountSdCard(10000);
        Game game = launch();
        game.showSurface();
        game.await("GEngineRender 15");
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        return game;
    }

    /** The game's view, or null where the start showed the SD card error instead. */
    GLSurfaceView view() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View first = content.getChildAt(0);
        return first instanceof GLSurfaceView ? (GLSurfaceView) first : null;
    }

    <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    /** Account records as the game saves them: number, 17 bytes of password, 3 of padding. */
    static byte[] records(Object... numbersAndPasswords) {
        ByteBuffer records = ByteBuffer.allocate(numbersAndPasswords.length / 2 * 24)
                .order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < numbersAndPasswords.length; i += 2) {
            records.putInt((int) (long) (Long) numbersAndPasswords[i]);
            records.put(Arrays.copyOf(((String) numbersAndPasswords[i + 1]).getBytes(), 20));
        }
        return records.array();
    }

    static void saveAccounts(Object... numbersAndPasswords) throws IOException {
        ACCOUNTS.getParentFile().mkdirs();
        Files.write(ACCOUNTS.toPath(), records(numbersAndPasswords));
    }

    GLThread thread() {
        return view().getGLThread();
    }

    /** Plays the window system: the game's surface is created and sized. */
    void showSurface() {
        SurfaceHolder holder = view().getHolder();
        for (SurfaceHolder.Callback callback
                : shadowOf(view()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, SURFACE_WIDTH, SURFACE_HEIGHT);
        }
    }

    /** What reached the engine since this launch. */
    String log() {
        try (RandomAccessFile file = new RandomAccessFile(ENGINE_LOG, "r")) {
            byte[] bytes = new byte[(int) Math.max(0, file.length() - logStart)];
            file.seek(logStart);
            file.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    boolean logged(String line) {
        return ("\n" + log()).contains("\n" + line + "\n");
    }

    /** Runs the main looper until the condition holds. */
    void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("waited in vain for " + what + "; the engine's log:\n" + log());
    }

    /**
     * Waits for the next line of the engine's log that starts with prefix and, when it is a render
     * result, for the UI to handle it.
     */
    String await(String prefix) {
        String[] found = new String[1];
        waitUntil(prefix, () -> {
            String log = log();
            int at = ("\n" + log).indexOf("\n" + prefix, seen);
            if (at < 0) {
                return false;
            }
            Thread.State state = thread().getState();
            if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED) {
                return false; // the render thread may not have posted its result yet
            }
            int end = log.indexOf('\n', at);
            found[0] = log.substring(at, end);
            seen = end + 1;
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    /** The engine's own screens ask the Java side for operation msgNo. */
    void send(int msgNo) {
        JNIInterface.doSomething(msgNo);
        await("GEngineRender " + msgNo);
    }

    /** Ends the render thread, so that the next launch can start one. */
    @Override
    public void close() {
        if (view() != null) {
            thread().requestExitAndWait();
        }
        ACCOUNTS.delete();
    }
}
