/*
 * Provides the EGL attribute list that GLThread fetches once and passes to EglHelper.start when
 * rendering begins and again after each pause; both surface callbacks do nothing.
 */
package com.tencent.sunnyranch.prime;

import com.tencent.sunnyranch.enviroment.IRenderRequirements;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public class RenderRequirements_Imp implements IRenderRequirements {
    public int[] getConfigSpec() {
        // Request a 16-bit depth buffer; color depth is left unspecified.
        int[] configSpec = new int[] {
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE
        };
        // The list holds attribute and value pairs, and EGL_NONE must stay last because it ends
        // the list.
        return configSpec;
    }
    
    public void surfaceCreated(GL10 gl) {
    }
    
    public void sizeChanged(GL10 gl, int w, int h) {
    }
}
