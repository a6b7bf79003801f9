/*
 * Turns sensor events into game input. Each orientation event maps the roll value to a camera turn
 * of -2, 0 or 2. Accelerometer events are counted only after setIsReceiveShake(true) and until a
 * shake succeeds. A shake is reported to native code, followed by a one-second vibration. Another
 * shake is detected only after setIsReceiveShake is called again.
 */
package com.tencent.sunnyranch;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

public class SensorEventListenerImp implements SensorEventListener {
	private boolean mIsShakeSucceed;
	private boolean mIsReceiveShake;
	private Activity mActivity;
	private Vibrator mVibrator;
	private static final int SHAKE_VALUE = 45;
	private float mScale = -3.5f;
	private float mYOffset;
	/**
	 * Float.MIN_VALUE marks an axis with no earlier reading, so the first event only records
	 * values.
	 */
	private float[] mLastYValues = { Float.MIN_VALUE, Float.MIN_VALUE,
			Float.MIN_VALUE };
	/**
	 * Flags persist across events, so the three axes may pass the threshold in different events.
	 */
	private boolean[] mAxisShaken = new boolean[3];
	private int mSensibility = 1;
	private final static int ROTATE_VALUE_UP = 75;
	private final static int ROTATE_VALUE_DOWN = -10;
	public SensorEventListenerImp(Activity activity) {
		mActivity = activity;
		mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	
	/**
	 * Clears readings and flags so the next shake must start from scratch.
	 */
	public void initData(){
		mLastYValues = new float[] { Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE };
		mAxisShaken = new boolean[3];
	}

	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();

		if (type == Sensor.TYPE_ORIENTATION) {

			// values[2] is the roll reading in degrees for the orientation sensor.
			if (event.values[2] <= ROTATE_VALUE_DOWN) {
				JNIInterface.cameraRotate(-2);
			} else if (event.values[2] >= ROTATE_VALUE_UP) {
				JNIInterface.cameraRotate(2);
			}else {
				JNIInterface.cameraRotate(0);	
			}
		}

		if (type == Sensor.TYPE_ACCELEROMETER) {
			if (mIsShakeSucceed || !mIsReceiveShake) 
				return;

			// A shake is detected once every axis has jumped by more than SHAKE_VALUE
			for (int i = 0; i < mLastYValues.length; i++) {
				// With mYOffset left at 0, a raw change of 13 gives 13 × 3.5 = 45.5, which passes
				// SHAKE_VALUE.
				float yValue = mYOffset + event.values[i] * mScale;
				if (mLastYValues[i] != Float.MIN_VALUE) {
					if (Math.abs(yValue - mLastYValues[i]) > SHAKE_VALUE ) {
						mAxisShaken[i] = true;
					} 
				} 
				mLastYValues[i] = yValue;
			}
			for (int i = 0; i < mAxisShaken.length; i++) {
				if (mAxisShaken[i] == false) {
					return;
				}
			}
			// Stays true until setIsReceiveShake resets it, which blocks further shake reports.
			this.mIsShakeSucceed = true;
			JNIInterface.shakeSucceed();
			mVibrator.vibrate(1000);
			this.initData();
		}
	}

	public void setSensibility(int sensibility) {
		this.mSensibility = sensibility;
	}

	public int getSensibility() {
		return mSensibility;
	}

	/**
	 * Also clears the success flag; readings and axis flags are kept.
	 */
	public void setIsReceiveShake(boolean isReceiveShake) {
		this.mIsReceiveShake = isReceiveShake;
		this.mIsShakeSucceed = false;
	}
}
