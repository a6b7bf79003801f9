/*
 * Static bridge from Java into native code: every method here is native, so it has no Java body,
 * and arguments pass straight to the native side. Callers push device state (time, battery,
 * network, sensors, screen size) and login or contact data into native code, and read back
 * session, string and invite data. SensorEventListenerImp drives cameraRotate and shakeSucceed.
 */
package com.tencent.sunnyranch;

public class JNIInterface {
	public static final int FINISH_SENDING_MESSAGE = 1;

	/**
	 * 准备登录界面
	 * 
	 */
	public static native void PrepareLoginFrame();

	/**
	 * 生成数据目录文件
	 */
	public static native int PrepareConfigFiles();

	/**
	 * 检查本地是否有记住的uin和qq号
	 */
	public static native int InitiateLogInfor(String imsi, int nSize,
			int nScreenWidth, int nScreenHeight, String SDKVersion, String imei,
			String DataVersion);

	public static native int PutContactsInfor(String uin, String qq);

	/**
	 * 填写当前edit数值
	 */
	public static native void editLoginText(int flag);

	/**
	 * 全局操作控制函数
	 */
	public static native int doSomething(int msgNo);

	/** 获取本次登录sessionID */
	public static native String getSid();

	/**
	 * 刷新验证码图片
	 */
	public static native void refreshVerifyImage();

	/** 写留言 */
	public static native void writeLiuyan(String liuyan);

	/**
	 * 刷新账户信息
	 */
	public static native void refreshPersonalDetail();

	/**
	 * 收到手机短信提示
	 */
	public static native double getSMSReceiver();

	/**
	 * 告知jni库已邀请的好友
	 */
	public static native int putFriendInvited(int[] nFlag);

	public static native Object getFriendInvite();

	/**
	 * 获取多语言信息
	 */
	public static native String getString(String strKey);

	public static native int InitiatePlatformDifferParams(boolean bIsTablet, int nScreenWidth, int nScreenHeight);

	/**
	 * Takes three float axis values.
	 */
	public static native void onOrientationChanged(float x, float y, float z);
	
	/**
	 * SensorEventListenerImp passes only -2, 0 or 2, chosen from the device roll: -2 at -10 or
	 * below, 2 at 75 or above, 0 in between.
	 */
	public static native void cameraRotate(float xAngle);
	
	/**
	 * 通知jni层当前时间
	 */
	public static native void onTimeChanged(String time);

	/**
	 * 通知jni层，当前电池剩余电量
	 * 
	 * @param nBatteryLevel
	 *            当前电池剩余电量
	 */
	public static native void onBatteryChanged(int nBatteryLevel);

	/**
	 * 通知jni层，当前网络是否可用
	 * 
	 * @param bNetControl
	 *            当前网络是否可用, true表示可用，false表示不可用
	 */
	public static native void setNetState(boolean bNetControl);

	/**
	 * 静音开关
	 * 
	 * @param bMusicControl
	 *            是否打开音乐,true表示打开音乐，false表示静音
	 * 
	 */
	public static native void setMusicToggle(boolean bMusicControl);
	
	public static native void setIsHaveSensor(boolean sensor);
	
	/**
	 * Called once for each detected shake, just before the device vibrates.
	 */
	public static native void shakeSucceed();
}
