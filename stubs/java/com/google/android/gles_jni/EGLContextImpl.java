/*
 * Stand-in for the device's EGL driver (see README.md): replaces android-all's EGLContextImpl,
 * whose constructor builds the native GLImpl that no JVM has. No GL renderer runs here, so a
 * context has no GL to hand out.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    final long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
