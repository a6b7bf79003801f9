package com.tencent.sunnyranch.enviroment;

import javax.microedition.khronos.opengles.GL10;

/**
 * Interface for the core functionality of game-starting
 */
public interface IRenderRequirements {
    /**
     * Set rendering requirment.
     */
    public abstract int[] getConfigSpec();
    
    /**
     * Surface Created function called by render thread.
     */
    public abstract void surfaceCreated(GL10 gl);
    
    /**
     * Size Changed function called by render thread.
     */
    public void sizeChanged(GL10 gl, int w, int h);
}
