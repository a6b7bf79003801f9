package com.tencent.sunnyranch.prime;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.sunnyranch.enviroment.IRenderRequirements;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The view that the game draws on. It hands the surface's life cycle, the activity's pause and
 * resume and the window focus to its GLThread, which does all the rendering.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private GLThread mGLThread;
    private Activity mActivity;
    private Handler mHandler;

    public GLSurfaceView(Context context, Activity activity, Handler handler) {
        super(context);
        mActivity = activity;
        mHandler = handler;
        getHolder().addCallback(this);
    }

    /**
     * Creates the render thread on this view and starts it.
     */
    public void setRenderRequirementsAndRun(IRenderRequirements renderRequirements) {
        mGLThread = new GLThread(renderRequirements, this, mActivity, mHandler);
        mGLThread.start();
    }

    public GLThread getGLThread() {
        return mGLThread;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mGLThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mGLThread.surfaceDestroyed();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mGLThread.onWindowResize(w, h);
    }

    public void onPause() {
        mGLThread.onPause();
    }

    public void onResume() {
        mGLThread.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mGLThread.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mGLThread.requestExitAndWait();
    }

    /**
     * Holds the EGL display, context and window surface of the render thread.
     */
    public class EglHelper {
        private EGL10 mEgl;
        private EGLDisplay mEglDisplay;
        private EGLConfig mEglConfig;
        private EGLContext mEglContext;
        private EGLSurface mEglSurface;

        /**
         * Gets and initialises the display, chooses a config that matches configSpec and creates
         * a context on it.
         */
        public void start(int[] configSpec) {
            mEgl = (EGL10) EGLContext.getEGL();
            mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            mEgl.eglInitialize(mEglDisplay, version);
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, numConfig);
            mEglConfig = configs[0];
            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
                    EGL10.EGL_NO_CONTEXT, null);
            mEglSurface = null;
        }

        /**
         * (Re)creates the window surface on the holder, makes it current and returns the GL of
         * the context.
         */
        public GL createSurface(SurfaceHolder holder) {
            destroySurface();
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
            mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
            return mEglContext.getGL();
        }

        /**
         * Shows the frame drawn since the last swap.
         */
        public boolean swap() {
            return mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        }

        private void destroySurface() {
            if (mEglSurface != null) {
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
                mEglSurface = null;
            }
        }

        /**
         * Releases the surface, the context and the display.
         */
        public void finish() {
            destroySurface();
            if (mEglContext != null) {
                mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                mEglContext = null;
            }
            if (mEglDisplay != null) {
                mEgl.eglTerminate(mEglDisplay);
                mEglDisplay = null;
            }
        }
    }
}
