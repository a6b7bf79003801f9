package com.tencent.sunnyranch.prime;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.sunnyranch.JNIInterface;
import com.tencent.sunnyranch.enviroment.IRenderRequirements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread that owns the EGL context, drives the native engine once per frame, and reports
 * every non-normal render result to the UI handler.
 */
public class GLThread extends Thread {
    /**
     * Shared by all instances. While false, frames are still swapped but the engine is not
     * rendered.
     */
    public static boolean sGameStarted = true;

    /**
     * Codes returned by GEngineRender. Every value other than RFRET_NORMAL is sent unchanged as
     * the handler message "what", so the values must stay distinct and stable.
     */
    public static final int RFRET_NORMAL = 0;
    public static final int RFRET_EXIT = 1;
    public static final int RFRET_SHOW_LOGIN_SUCCEED_TOAST = 2;
    public static final int RFRET_SHOW_LOGIN_FAIL_TOAST = 3;
    public static final int RFRET_SHOW_NEED_VERIFYCODE_TOAST = 4;
    public static final int RFRET_SHOW_VERIFYCODE_ERROR_TOAST = 5;
    public static final int RFRET_SHOW_JAVA_LOGIN_PANEL = 6;
    public static final int RFRET_SHOW_NEED_BASE_RES_GEN = 7;
    public static final int RFRET_SHOW_LOGIN_FORBID_TOAST = 8;
    public static final int RFRET_SHOW_LOGIN_FREQLIMIT_TOAST = 9;
    public static final int RFRET_SHOW_DNSPARSE_ERROR_TOAST = 10;
    public static final int RFRET_SHOW_LOGIN_TIME_OUT_TOAST = 11;
    public static final int RFRET_SHOW_CHECKING_RES = 12;
    public static final int RFRET_SHOW_RES_TOTAL_PROMPT = 13;
    public static final int RFRET_SHOW_DOWNLOADING_PROCESS = 14;
    public static final int RFRET_SHOW_PASS_VALIDATION = 15;
    public static final int RFRET_SHOW_PROVER_DIFF = 16;
    public static final int RFRET_SHOW_RESVER_DIFF = 17;
    public static final int RFRET_SHOW_UPDATE_NET_FAIL = 18;
    public static final int RFRET_SHOW_UPDATE_RES_SER_PARSE_FAIL = 19;
    public static final int RFRET_SHOW_UPDATE_RES_TIME_OUT_FAIL = 20;
    public static final int RFRET_SHOW_UPDATE_START_INSTAL = 24;
    public static final int RFRET_SHOW_UPDATE_DOWNLOAD_FILE_INVALID = 25;
    public static final int RFRET_SHOW_PROVER_DIFF_START_DOWN = 26;
    public static final int RFRET_RECEIVE_QQ_PASSWORD = 27;
    public static final int RFRET_RECEIVE_EDIT_ERROR = 28;
    public static final int RFRET_RECEIVE_VERIFY_CODE = 29;
    
    public static final int RFRET_START_APK_INSTALL = 31;

    public static final int RFRET_SHOW_LOGIN_PASSWORD_ERROR = 32;
    public static final int RFRET_SHOW_LOGIN_QQ_ERROR = 33;
    
    /**
     * Message handle related definitions
     */
    public static final int RFRET_SWITCH_MUSIC_ON = 34;
    public static final int RFRET_SWITCH_MUSIC_OFF = 35;
    public static final int RFRET_SWITCH_AUTO_LOGIN_ON = 37;
    public static final int RFRET_SWITCH_AUTO_LOGIN_OFF = 38;
    public static final int RFRET_GO_TO_PAY = 39;
    public static final int RFRET_RECEIVE_WRITE_LIUYAN_CONTENT  = 40;
    public static final int RFRET_SHOW_WRITE_LIUYAN = 41;
    public static final int RFRET_HIDE_WRITE_LIUYAN = 42;
    public static final int RFRET_TO_SHAKE = 43;
    public static final int RFRET_TO_PLAY_BALL_BLAST = 44;
    public static final int RFRET_TO_PLAY_EAT_SUGAR = 45;
    public static final int RFRET_TO_PLAY_CLEAN = 46;
    public static final int RFRET_TO_ENABLE_JAVA_LOGIN_VIEW = 47;
    public static final int RFRET_TO_DISABLE_JAVA_LOGIN_VIEW = 48;
    public static final int RFRET_JUMP_TO_FEEDBACK_FORUM = 49;
    public static final int RFRET_RECEIVE_SHAKE_ON = 22;
    public static final int RFRET_RECEIVE_SHAKE_OFF = 23;
    
    /**
     * A single permit shared across instances, so only one GLThread runs its render loop at a
     * time. A second started thread blocks in acquire until the first releases.
     */
    private static final Semaphore sEglSemaphore = new Semaphore(1);
    private boolean mDone; // true if render thread should quit
    private boolean mLoading;
    private boolean mPaused;
    private boolean mHasFocus;
    private boolean mHasSurface;
    private boolean mContextLost;
    /**
     * Starts true so the first loop pass creates the window surface.
     */
    private boolean mSizeChanged = true;
    /**
     * While true, the next surface creation calls GEngineInit instead of GEngineResume. It is set
     * back to true after the engine reports exit.
     */
    private boolean mJustAfterLogin = true;
    
    private int mWidth;
    private int mHeight;
    private IRenderRequirements mRenderRequirements;
    private ArrayList<Runnable> mEventQueue;
    private GLSurfaceView mView;
    private Activity mActivity;
    private GLSurfaceView.EglHelper mEglHelper;
    
    /**
     * Render return value, same as the above return value.
     */
    private int mRenderReturn = 0;
    private long mOldTime = 0;
    private long mNewTime = 0;
    private long mTimeElapsed;
    
    private Handler mHandler;

    /**
     * Constructor of the GLThread
     */
    public GLThread(IRenderRequirements renderRequirment,
             GLSurfaceView view, Activity activity, Handler handler) {
        mHasFocus = true;
        mHandler = handler;
        mDone = false;
        mLoading = true;
        mOldTime = 0;
        mNewTime = 0;
        mTimeElapsed = 0;
        // just initiate mWidth and mHeight to 0
        mWidth = 0;
        mHeight = 0;
        // initiate mEventQueue of 'runnable'
        mEventQueue = new ArrayList<Runnable>();
        
        mRenderRequirements = renderRequirment;
        mView = view;
        mActivity = activity;
        
        // Initial java part phone info
        gTeleManager = (TelephonyManager)activity
                .getSystemService(Context.TELEPHONY_SERVICE);
      
        
      // Phone identifiers and native platform parameters are only set when the SIM is ready.
      // Otherwise IMSI and IMEI stay null and both native calls are skipped.
      if (gTeleManager.getSimState() == TelephonyManager.SIM_STATE_READY){
          IMSI = gTeleManager.getSubscriberId();
          IMEI = gTeleManager.getDeviceId();
          // Get Main Window Size
          WindowManager wm = activity.getWindowManager(); Display display =
                   wm.getDefaultDisplay();
          JNIInterface.InitiatePlatformDifferParams(true, display.getWidth(),
                   display.getHeight());
          JNIInterface.InitiateLogInfor(IMSI, 0, display.getWidth(),
                   display.getHeight(), null, IMEI, null);
      }
    }

    @Override
    public void run() {
        // when quit this function; this thread would be died;
        try {
            // sEglSemaphore can at most let one thread acquire it and then
            // other threads cannot acquire it;
            // it's like a lock of resource.
            sEglSemaphore.acquire();
            // if the acquiring of sEglSemaphore succeed, we start
            // the render loop.
            guardedRun();
        } catch (InterruptedException e) {
            return;
        } finally {
            // Runs on every exit from the render loop, so the activity is always finished when
            // this thread ends.
            sEglSemaphore.release();
            mActivity.finish();
        }

    }

    /**
     * The work to be done in the render loop
     * @throws InterruptedException
     */
    private void guardedRun() throws InterruptedException {

        // helper to handle the RenderThread surface
        mEglHelper = mView.new EglHelper();
        // Fetched once and reused for every EGL restart after a pause.
        int[] requirements = mRenderRequirements.getConfigSpec();
        mEglHelper.start(requirements);

        // Used to describe when to call related function
        // and will be set to be TRUE in the first loop.
        boolean tellRendererSurfaceCreated = true;
        boolean tellRendererSurfaceChanged = true;
        boolean needWait = true;
        boolean changed = false;
        boolean needStart = false;
        int w = 0;
        int h = 0;
        Runnable event = null;

        GL10 gl = null;
        
        // Loop begin
        while (!mDone) {
            // Events run while holding this monitor. An event that waits for another thread
            // calling onPause, queueEvent or similar would deadlock.
            synchronized (this) {
                while (true) {
                    // Handle queued events
                    event = getEvent();
                    if (event == null) {
                        break;
                    }
                    event.run();
                }

                // mPaused is set by onPause() and cleared by onResume()
                if (mPaused) {
                    // release the EGL environment while paused
                    mEglHelper.finish();
                    needStart = true;
                    // The EGL context is released before waiting. needStart makes the loop rebuild
                    // it and resume the engine once unpaused.
                    GEnginePause();
                }

                // if need to be paused
                needWait = needToWait();
                // Sleeps until resumed, focused, with a surface and no lost context, or until
                // mDone is set. Each notify in the callbacks below wakes this wait.
                if (needWait) {
                    while (needWait) {
                        wait();
                        needWait = needToWait();
                    }

                }
                // if game should exit(end), jump out of the running loop
                if (mDone) {
                    break;
                }
                // all the flags about the event listened by thread.
                changed = mSizeChanged;
                w = mWidth;
                h = mHeight;
                // set changed to be false and do NOT influence mWidth/mHeight.
                mSizeChanged = false;
            }

            // if need to be (re)started (mPaused wake up)
            if (needStart) {
                // help to build related env for GL.
                mEglHelper.start(requirements);
                needStart = false;
                // after a restart the engine has to be resumed
                tellRendererSurfaceCreated = true;
                // to re-create a GL10 instance!
                changed = true;
            }
            // The surface is only recreated after a size change or an EGL restart. The GL10
            // instance is replaced each time.
            if (changed) {
                // re-get a GL10 instance while changed is TRUE.
                gl = (GL10) mEglHelper.createSurface(mView.getHolder());
                changed = false;
                tellRendererSurfaceChanged = true;
            }
            
            // Initialise the engine on the first creation, otherwise resume it.
            if (tellRendererSurfaceCreated) {
                // On a resume after a pause, the time base is reset so the first elapsed value
                // does not include the time spent paused. mLoading is only true for the very first
                // creation.
                if (!mLoading) {
                    mOldTime = System.currentTimeMillis();
                }
                mLoading = false;

                // this will lead the next time to tellRendererSurfaceChanged
                tellRendererSurfaceCreated = false;
                if (mJustAfterLogin) {
                    GEngineInit();
                    mJustAfterLogin = false;
                } else {
                    GEngineResume();
                }
            }

            // Always true right after a creation or resume, because the flag above has just been
            // cleared. The engine therefore gets a size after every init, resume and resize.
            if (tellRendererSurfaceChanged && !tellRendererSurfaceCreated) {
                tellRendererSurfaceChanged = false;
                GEngineOnSize(w, h);
            }
            
            // always enter except w is INVALID.
            if (w > 0 && h > 0) {
                // On the first frame, old and new times are equal, so the first elapsed value is
                // 0.
                if (mNewTime == 0 && mOldTime == 0) {
                    mNewTime = System.currentTimeMillis();
                    // get the system time of the first entrance
                    mOldTime = System.currentTimeMillis();
                }

                mNewTime = System.currentTimeMillis();
                // Milliseconds since the previous frame. For example, 1016 - 1000 gives 16.
                mTimeElapsed = mNewTime - mOldTime;
                if (sGameStarted) {
                    // the core work of run()
                    mRenderReturn = GEngineRender(mTimeElapsed);
                    if (mRenderReturn != RFRET_NORMAL) {
                        // The loop ends after this pass. The handler still receives RFRET_EXIT so
                        // the UI can react.
                        if (mRenderReturn == RFRET_EXIT) {
                            // engine requested exit: stop the render loop
                            mDone = true;
                            GEngineFinish();
                            mJustAfterLogin = true;
                        }
                        // to call handlerMessage() to update UI thread 
                        mHandler.sendEmptyMessage(mRenderReturn);
                    }
                }
                // Advanced even while sGameStarted is false, so time does not pile up into one
                // large first delta.
                mOldTime = mNewTime;
                mEglHelper.swap();
            }
        }
        // for loop breaks, clean source
        mEglHelper.finish();
    }
    
    /**
     * Forward input events to the engine.
     */
    public void onKeysUp(int keyCode) {
        GEngineOnKeysUp(keyCode);
    }
    public void onKeysDown(int keyCode) {
        GEngineOnKeysDown(keyCode);
    }
    public void onTouchUp(int x, int y) {
        GEngineOnTouchUp(x, y);
    }
    public void onTouchDown(int x, int y) {
        GEngineOnTouchDown(x, y);
    }
    public void onTouchMove(int x, int y) {
        GEngineOnTouchMove(x, y);
    }
    
    /**
     * @return Whether the render thread need to wait.
     * When paused, without focus, without surface or with context lost,
     * and mDone is FALSE, this function return TRUE.
     */
    private boolean needToWait() {
        // mDone overrides every other condition, so a finishing thread never waits.
        return (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost)
                && (!mDone);
    }

    /**
     * Marks the surface as available and wakes the render thread.
     */
    public void surfaceCreated() {
        synchronized (this) {
            mHasSurface = true;
            mContextLost = false;
            notify();
        }
    }

    /**
     * Set mHasSurface to be FALSE.
     */
    public void surfaceDestroyed() {
        synchronized (this) {
            mHasSurface = false;
            notify();
        }
    }

    /**
     * Pauses the render loop.
     */
    public void onPause() {
        synchronized (this) {
            mPaused = true;
        }
    }

    /**
     * Resumes the render loop.
     */
    public void onResume() {
        synchronized (this) {
            mPaused = false;
            notify();
        }
    }

    /**
     * Called when window focus changes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        synchronized (this) {
            mHasFocus = hasFocus;
            // Only gaining focus wakes the thread. Losing focus takes effect at the next pass.
            if (mHasFocus == true) {
                notify();
            }
        }
    }

    /**
     * Called when window changes its size.
     */
    public void onWindowResize(int w, int h) {
        synchronized (this) {
            mWidth = w;
            mHeight = h;
            // Picked up at the next loop pass, which recreates the surface and calls
            // GEngineOnSize.
            mSizeChanged = true;
        }
    }
    
    /**
     * Ask the render thread to finish.
     */
    public void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized (this) {
            // Called from the render thread itself, join below never returns.
            mDone = true;
            notify();
        }
        try {
            // if self-thread, the current thread will always block.
            // if call from the request thread, it works correctly.
            join();       
        } catch (InterruptedException ex) {
            // Restores the interrupt status for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queue an "event" to be run on the GL rendering thread.
     * @param r the runnable to be run on the GL rendering thread.
     */
    public void queueEvent(Runnable r) {
        synchronized (this) {
            mEventQueue.add(r);
        }
    }

    /**
     * To get and remove the first element from mEventQueue
     * @return an element from mEventQueue
     */
    private Runnable getEvent() {
        synchronized (this) {
            if (mEventQueue.size() > 0) {
                // Removes from the front, so events run in the order they were queued.
                return mEventQueue.remove(0);
            }

        }
        return null;
    }
    
    /**
     * Set the state of the thread
     */
    public boolean isLoading() {
        return mLoading;
    }
    public void setLoading(boolean loading) {
        mLoading = loading;
    }
    public boolean isDone() {
        return mDone;
    }
    public void setDone(boolean done) {
        // Not synchronized and does not notify, so a waiting render thread only sees the flag
        // after another call wakes it.
        mDone = done;
    }

    private TelephonyManager gTeleManager;

    String IMSI = null;
    String IMEI = null;

    /**
     * Get the phone contact numbers.
     */
    public HashMap<String, String> getContactInfos() {

        // Maps contact name to number. Only numbers starting with '1', or empty numbers, are kept,
        // with dashes removed. Entries with a missing number, or an empty or missing name, are
        // skipped. A repeated name keeps its last number.
        HashMap<String, String> contactNumbers =
                                               new HashMap<String, String>();
        ContentResolver resolver = mActivity.getContentResolver();

        Cursor phoneCursor = resolver.query(Contacts.Phones.CONTENT_URI, null,
                null, null, null);
        // No cursor or no rows gives an empty map.
        if(phoneCursor == null || !phoneCursor.moveToFirst()) {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            return contactNumbers;
        }

        try {
            do {
                String phoneNumber =
                        phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("number"));
                if (phoneNumber == null
                        || phoneNumber.length() > 0 && phoneNumber.charAt(0) != '1') {
                    continue;
                }
                phoneNumber = phoneNumber.replaceAll("-", "");
                String userName =
                                 phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("name"));

                if (userName != null && userName.length() != 0) {
                    contactNumbers.put(userName, phoneNumber);
                }

            } while (phoneCursor.moveToNext());
        }
        finally {
            // Closed even if a column lookup throws.
            phoneCursor.close();
        }
        return contactNumbers;
    }
    
    public boolean isLoadingFinished() {
        // True once GEngineInit has run and no exit has been reported since.
        return !mJustAfterLogin;
    }
    
    /**
     * Native engine interface.
     */
    public native int GEnginePause();
    public native int GEngineResume();
    public native int GEngineInit();
    public native int GEngineRender(float deltaTimeSec);
    public native int GEngineFinish();

    public native int GEngineOnSize(int w, int h);
    public native int GEngineOnKeysUp(int keyCode);
    public native int GEngineOnKeysDown(int keyCode);
    public native int GEngineOnTouchUp(int x, int y);
    public native int GEngineOnTouchDown(int x, int y);
    public native int GEngineOnTouchMove(int x, int y);
}
