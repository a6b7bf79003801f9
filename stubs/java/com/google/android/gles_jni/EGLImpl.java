/*
 * Stand-in for the device's EGL driver (see README.md): replaces android-all's EGLImpl, whose
 * natives no JVM has. The calls that the game's EglHelper makes succeed with new handle objects,
 * and a swap waits one frame of a 60 Hz display; nothing is drawn. Every other call throws.
 */
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final long FRAME_MILLIS = 16;
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private static long newHandle() {
        return sNextHandle.getAndIncrement();
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(newHandle());
    }

    /**
     * Reports version 1.0 and succeeds for any display, whereas a real driver reports its own
     * version and can fail.
     */
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 0;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs,
            int configSize, int[] numConfig) {
        // Ignores attribList and gives at most one config; the real call returns only configs
        // matching the attributes and may return several.
        int count = configs == null ? 0 : Math.min(1, configSize);
        for (int i = 0; i < count; i++) {
            configs[i] = new EGLConfigImpl(newHandle());
        }
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = count;
        }
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
            EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(newHandle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
            Object nativeWindow, int[] attribList) {
        return new EGLSurfaceImpl(newHandle());
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            // Sleeps about one 60 Hz frame and presents nothing, whereas the real call posts the
            // back buffer to the window.
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        throw new UnsupportedOperationException("eglCopyBuffers");
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
            int[] attribList) {
        throw new UnsupportedOperationException("eglCreatePbufferSurface");
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config,
            Object nativePixmap, int[] attribList) {
        throw new UnsupportedOperationException("eglCreatePixmapSurface");
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
            int[] value) {
        throw new UnsupportedOperationException("eglGetConfigAttrib");
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize,
            int[] numConfig) {
        throw new UnsupportedOperationException("eglGetConfigs");
    }

    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException("eglGetCurrentContext");
    }

    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException("eglGetCurrentDisplay");
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        throw new UnsupportedOperationException("eglGetCurrentSurface");
    }

    /**
     * Throws here, whereas real EGL returns the last error code, EGL_SUCCESS when none occurred.
     */
    public int eglGetError() {
        throw new UnsupportedOperationException("eglGetError");
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute,
            int[] value) {
        throw new UnsupportedOperationException("eglQueryContext");
    }

    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException("eglQueryString");
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute,
            int[] value) {
        throw new UnsupportedOperationException("eglQuerySurface");
    }

    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException("eglReleaseThread");
    }

    public boolean eglWaitGL() {
        throw new UnsupportedOperationException("eglWaitGL");
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException("eglWaitNative");
    }
}
