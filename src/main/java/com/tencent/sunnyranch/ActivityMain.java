/*
 * Hosts a native OpenGL game. It loads a native library and puts a GL surface under layered
 * Android views for login, verification code, splash, storage error and message writing. It relays
 * touches, keys, sensors, battery, clock and network changes to the native side through GLThread
 * and JNIInterface. The native side drives the UI back through LoadingHandler, whose message codes
 * show, lock or unlock these views, play sounds and open external pages. Saved accounts are read
 * once from a record file of 24-byte entries into a list and a map, and the account dialogs and
 * deleteAccount rely on list index matching record position.
 */
package com.tencent.sunnyranch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.sunnyranch.enviroment.BaseResUtill;
import com.tencent.sunnyranch.prime.GLSurfaceView;
import com.tencent.sunnyranch.prime.GLThread;
import com.tencent.sunnyranch.prime.RenderRequirements_Imp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityMain extends Activity implements OnFocusChangeListener,TextWatcher {
	/**
	 * Record file of saved accounts in fixed 24-byte records. Each holds a 4-byte little-endian
	 * account number and a 17-byte password field, then 3 bytes that are skipped on read and
	 * copied unchanged on delete.
	 */
	private static final String PLAYER_REORD_PATH = "/sdcard/sunnyranch/R.prf";
	/**
	 * Verification image is decoded from this path each time the native side asks for a code.
	 */
	private static final String VERIFY_IMAGE_PATH = "/sdcard/sunnyranch/vcode.png";
	private BatteryReceiver batterReceiver;
	private ClockReceiver clockReceiver;
	private NetStateBroadcastReceiver netReceiver;
	private GLSurfaceView mView;
	private MediaPlayer mPlayer;
	private static final int PHONETYPE_TEST_PHONE = 99;
	private SensorEventListener mSensorEventListener;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorOrientation;
	/**
	 * Maps an account number to its stored password string and is filled by getPRFlist. loginClick
	 * uses it to decide whether the typed password equals the stored one.
	 */
	private HashMap<Long, String> mQQPwMap = new HashMap<Long, String>();
	/**
	 * Account numbers in record-file order. The list index is the message code sent by the account
	 * dialog and the position deleteAccount removes, so this order must stay aligned with the
	 * file.
	 */
	private ArrayList<Long> mQQList = new ArrayList<Long>();
	private static final int ACCOUNT_DIALOG = 1;
	private static final int DELETE_ACCOUNT_DIALOG = 2;
	public static final String SAVE_PAS_KEY = "save_pas";
	public static final String AUTO_LOGIN_KEY = "auto_login";
	public static final String  MUSIC_TOGGLE_KEY = "music_toggle";
	private SharedPreferences sp;  
	private AccountHandler accounthandler = new AccountHandler();
	private DeleteHandler deletehandler = new DeleteHandler();
	public View mLoginView;
	private EditText uinEdit;
	private EditText pasEdit;
	private EditText liuyanEdit;
	private CheckBox saveCheck;
	private CheckBox musicCheck;
	private Button mLoginPasTips;
	private Button mLoginQQTips;
	private CheckBox autoLoginCheck;
	private TextView sdcardErrorMsg;
	private Button mExitBtn;
	public View mSDcardError;
	private long startTime;
	/**
	 * Minimum time in milliseconds the splash stays up, counted from the end of onCreate.
	 */
	private static final long SPLASH_TIME = 3000L;
	public View mSplashView;
	/**
	 * A delayed empty message from the RFRET_SHOW_JAVA_LOGIN_PANEL case hides the splash overlay
	 * on the main thread.
	 */
	private Handler mSplashHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mSplashView != null) {
				mSplashView.setVisibility(View.GONE);
			}
		}
	};
	private ProgressDialog progressDialog;
	private static final String NEW_APK_PATH = "/sdcard/sunnyranch/bin/SunnyRanch.apk";
	public View mWriteLiuyanView;
	private Time mCalendar;
	private StringBuilder sFormatBuilder;
    private Formatter sFormatter;
    private RelativeLayout.LayoutParams rl;
	private ImageView verifyImage;
	private EditText verifyCodeEdit;
	public View mVerifyCodeView;
	private NotificationManager mNotificationManager;
	private LinearLayout mQQEditLayout;
	private ImageButton mAccountView;
	/**
	 * Position chosen in the account dialog. DeleteHandler writes it before the delete dialog
	 * shows, and the dialog's OK button reads it.
	 */
	private int mDeletePos;
	public static final float SENSITIVE = 25.0f;
	private boolean isMusicOn = true;
	/**
	 * Gates background music and sound effects, and is set only by the login-success message.
	 */
	private boolean isLogined = false;
	private int ballBlastSoundID = -1;
	private int eatSugarSoundID = -1;
	private int cleanSoundID = -1;
	private static final int NOTIFICATION_BACKRUN_ID = 0x01;
	private boolean mIsBackRun = false;
	private ScrollView scrollView;
	/**
	 * Set when an external browser page is opened, so the next onResume refreshes personal details
	 * once and then clears it.
	 */
	private boolean isFromPay = false;
	private SoundPool soundPool;
	private int mBatteryValue;

	// 静态加载库文件
	static {
		// Runs at class load, before any native method such as Login or Confirm can be called. The
		// library is loaded by absolute path inside the app's data directory.
		System.load("/data/data/com.tencent.sunnyranch/lib/libsunnyranch.so");
	}
	
	/**
	 * The message code is an index into mQQList. The account number is set before the password
	 * because the text watcher on uinEdit clears the password on every change, so the reverse
	 * order would leave the password empty.
	 */
	class AccountHandler extends Handler{
		public void handleMessage(Message msg) {
			uinEdit.setText(""+mQQList.get(msg.what));
			pasEdit.setText(mQQPwMap.get(mQQList.get(msg.what)));
		}
	}
	
	/**
	 * Stores the index first because showDialog creates the delete dialog once and caches it, and
	 * its OK button reads mDeletePos at click time.
	 */
	class DeleteHandler extends Handler{
		public void handleMessage(Message msg) {
			int pos = msg.what;
			mDeletePos = pos;
			showDialog(DELETE_ACCOUNT_DIALOG);
		}
	}

	/**
	 * The storage-error view is built first because both branches use it. With storage present, a
	 * GL surface becomes the content view and full-size overlays are added over it in the order
	 * login, verify code, splash, storage error, message writing. startTime is taken last and is
	 * the reference for the splash minimum.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// 设置音量键控制的声音类型为多媒体音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		sFormatBuilder = new StringBuilder();
        // Shared formatter that appends to sFormatBuilder, so timeChanged clears the builder
        // before each use.
        sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
		
		initSDCardErrorView();
		//检查sdcard状态
		if (BaseResUtill.isSdPresent()) {
			mView = new GLSurfaceView(this, ActivityMain.this, new LoadingHandler(this));
			mView.setRenderRequirementsAndRun(new RenderRequirements_Imp());
			setContentView(mView);
			// Saved accounts are loaded before the login view is built so initQQAndPasEdit can
			// prefill the first one.
			getPRFlist();
			
			mLoginView = LayoutInflater.from(this).inflate(R.layout.login, null);
			addContentView(mLoginView, rl);
			scrollView = (ScrollView)mLoginView.findViewById(R.id.ScrollView01);
			// Touches on the login overlay go to the GL thread only once loading has finished,
			// with x relative to the view and y in raw screen coordinates. Returning true consumes
			// every event, so the scroll view never scrolls itself.
			scrollView.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mView != null && mView.getGLThread().isLoadingFinished()) {
						float x = event.getX();
						float y = event.getRawY();
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mView.getGLThread().onTouchDown((int) x, (int) y);
							break;
						case MotionEvent.ACTION_UP:
							mView.getGLThread().onTouchUp((int) x, (int) y);
							break;
						case MotionEvent.ACTION_MOVE:
							mView.getGLThread().onTouchMove((int) x, (int) y);
							break;
						}
					}
					return true;
				}});
			uinEdit = (EditText)mLoginView.findViewById(R.id.login_edit_uin);
			uinEdit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mLoginQQTips.setVisibility(View.INVISIBLE);	
				}});
			uinEdit.setOnFocusChangeListener(this);
			// Registered before initQQAndPasEdit, so the prefill passes through afterTextChanged.
			uinEdit.addTextChangedListener(this);
			pasEdit = (EditText)mLoginView.findViewById(R.id.login_edit_pas);
			pasEdit.setOnFocusChangeListener(this);
			pasEdit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mLoginPasTips.setVisibility(View.INVISIBLE);
				}});
			saveCheck = (CheckBox)mLoginView.findViewById(R.id.CheckBox01);
			musicCheck = (CheckBox)mLoginView.findViewById(R.id.CheckBox02);
			autoLoginCheck = (CheckBox)mLoginView.findViewById(R.id.CheckBox03);
			// When nothing has been saved, the checkboxes default to save on, music on and auto
			// login off.
			sp = getPreferences(MODE_PRIVATE);
			saveCheck.setChecked(sp.getBoolean(SAVE_PAS_KEY, true));
			musicCheck.setChecked(sp.getBoolean(MUSIC_TOGGLE_KEY, true));
			autoLoginCheck.setChecked(sp.getBoolean(AUTO_LOGIN_KEY, false));
			mLoginQQTips = (Button)mLoginView.findViewById(R.id.EditTips01);
			mLoginPasTips = (Button)mLoginView.findViewById(R.id.EditTips02);
			initQQAndPasEdit();
			mQQEditLayout = (LinearLayout)mLoginView.findViewById(R.id.LinearLayout02);
			mAccountView = (ImageButton)mLoginView.findViewById(R.id.ImageButton01);
			mAccountView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDialog(ACCOUNT_DIALOG);
				}});
			mVerifyCodeView = LayoutInflater.from(this).inflate(R.layout.verify_code, null);
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mVerifyCodeView.setVisibility(View.GONE);
			addContentView(mVerifyCodeView, rl);
			verifyCodeEdit = (EditText)mVerifyCodeView.findViewById(R.id.EditVerifyCode);
			
			Button verifyConfirmButton = (Button)mVerifyCodeView.findViewById(R.id.VerifyConfirm);
			// A blank or whitespace-only code is rejected with a toast. Otherwise the untrimmed
			// text goes to the native Confirm.
			verifyConfirmButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String tempVerifyCode = verifyCodeEdit.getText().toString();
					if(tempVerifyCode == null || tempVerifyCode.trim().length() == 0) {
						Toast.makeText(ActivityMain.this, R.string.verify_error_toast_tips, Toast.LENGTH_LONG).show();
						return;
					}
					Confirm(verifyCodeEdit.getText().toString());
				}});
			Button verifyCancelButton = (Button)mVerifyCodeView.findViewById(R.id.VerifyCacel);
			verifyCancelButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mVerifyCodeView.setVisibility(View.GONE);
				}});
			verifyImage = (ImageView)mVerifyCodeView.findViewById(R.id.VerifyImage);
			// Tapping the image asks the native side for a new verification image.
			verifyImage.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					JNIInterface.refreshVerifyImage();
				}});
			
			
			//初始化传感器管理器  
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  
			// 获取加速度传感器
			mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			mSensorEventListener = new SensorEventListenerImp(this);
			// Tells the native side whether any accelerometer exists. The listeners themselves are
			// registered in onResume.
			List<Sensor> accelerometerList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	        if (accelerometerList.size() != 0) {
	        	JNIInterface.setIsHaveSensor(true);
	        }
	        else {
	        	JNIInterface.setIsHaveSensor(false);
	        }
			
			// Receivers are registered only on the storage-present path, and onDestroy unregisters
			// each only when its field is set.
			initReceiver();
			initMusic();
			mSplashView = LayoutInflater.from(this).inflate(R.layout.splash, null);
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			addContentView(mSplashView, rl);//显示闪屏
			addContentView(mSDcardError, rl);
			mWriteLiuyanView = LayoutInflater.from(this).inflate(R.layout.write_liuyan, null);
			liuyanEdit = (EditText)mWriteLiuyanView.findViewById(R.id.EditText01);
			addContentView(mWriteLiuyanView, rl);
		}else {
			//没装sdcard则显示错误信息
			showSDCardError(R.string.sdcard_miss);
			setContentView(mSDcardError);
		}
		
		
		// Obtained on both paths because goToBackRun and onDestroy use it even when storage is
		// missing.
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		startTime = System.currentTimeMillis();
	}

	/**
	 * 初始化sdcard错误时显示的信息
	 */
	private void initSDCardErrorView() {
		//sd卡错误显示view
		mSDcardError = LayoutInflater.from(this).inflate(R.layout.sd_error, null);
		sdcardErrorMsg = (TextView)mSDcardError.findViewById(R.id.sd_message);
		mExitBtn = (Button)mSDcardError.findViewById(R.id.Button01);
		// Finishing leads to onDestroy, which kills the process.
		mExitBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityMain.this.finish();
			}});
	}

	/**
	 * 注册电量、时间和网络变化广播
	 */
	private void initReceiver() {
		// 注册电量变化广播接收器
		batterReceiver = new BatteryReceiver();
		clockReceiver = new ClockReceiver();
		
		// Battery broadcasts are sticky, so registering delivers the current level at once.
		IntentFilter batterFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		registerReceiver(batterReceiver, batterFilter);
		
		IntentFilter clockFilter = new IntentFilter();
		clockFilter.addAction(Intent.ACTION_TIME_TICK); // 每分钟变化
		clockFilter.addAction(Intent.ACTION_TIME_CHANGED); // 设置了系统时间
		clockFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // 设置了系统时区
		registerReceiver(clockReceiver, clockFilter);
		
		// 监听是否有网络的改变   
		netReceiver = new NetStateBroadcastReceiver();
		registerReceiver(netReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// mCalendar must exist before timeChanged, which pushes the current time to the native
		// side without waiting for the first minute tick.
		mCalendar = new Time();
		//初始化时间，调用jni函数
		timeChanged();
	}
	
	/**
	 * 初始化音效
	 */
	private void initMusic() {
		// Up to 5 streams play at once. load returns the IDs that LoadingHandler later passes to
		// play.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); 
        ballBlastSoundID= soundPool.load(this, R.raw.balloon_break, 1); 
        eatSugarSoundID = soundPool.load(this, R.raw.eat, 1); 
        cleanSoundID = soundPool.load(this, R.raw.clean, 1); 
	}
	
	/**
	 * 读取本地保存的QQ帐号及密码列表
	 */
	private void getPRFlist() {
		File recordFile = new File(PLAYER_REORD_PATH);
		if(recordFile.exists()) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new FileInputStream(recordFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (dis != null) {
				// 读入解析本地用户数据
				boolean readFinished = false;
				// Holds the 17-byte password field. A short read ends parsing without adding the
				// partial record.
				byte[] md5edPW = new byte[17];
				while(!readFinished) {
					try {
						// QQ号为4字节小端序
						long y1 = 0xFFL & dis.readByte() << 0;
						long y2 = 0xFF00L & dis.readByte() << 8;
						long y3 = 0xFF0000L & dis.readByte() << 16;
						long y4 = 0xFF000000L & dis.readByte() << 24;
						long qq = y1 | y2 | y3 | y4;
						
						// The string is built from all 17 bytes with the platform default charset.
						// A repeated account keeps the later password in the map but appears twice
						// in the list.
						if(md5edPW.length == dis.read(md5edPW, 0, md5edPW.length)) {
							
							String md5edPWString = new String(md5edPW);
							mQQPwMap.put(new Long(qq), md5edPWString);
							mQQList.add(new Long(qq));
						}else {
							readFinished = true;
						}
						// Skips the 3 trailing bytes of the 24-byte record. At end of file this
						// throws EOFException, which also ends the loop.
						dis.readByte();
						dis.readByte();
						dis.readByte();
					}catch (EOFException e) {
						readFinished = true;
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the verification code to the native side; both the confirm button and
	 * RFRET_RECEIVE_VERIFY_CODE call it.
	 */
	native int Confirm(String verifyCode);

	/**
	 * Native login; isRawPassword is 0 when the stored password string is resent and 1 when typed
	 * text is sent.
	 */
	native int Login(int moblieType, int qq, int isRawPassword, String password,
			boolean savePassword, boolean autoLogin);

	/**
	 * 播放游戏背景音乐
	 */
	private void playMusic() {
		// Releasing any previous player first keeps at most one looping player alive.
		stopMusic();
		mPlayer = MediaPlayer.create(this, R.raw.music_bg);
		if(mPlayer != null) {
			mPlayer.setLooping(true);
			mPlayer.start();
			// On a playback error the track is recreated if music should still play. Returning
			// false reports the error to the player as unhandled.
			mPlayer.setOnErrorListener(new OnErrorListener(){

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (isLogined && isMusicOn) {
						playMusic();
					}
					return false;
				}});
		}
	}
	
	/**
	 * 停止背景音乐
	 */
	private void stopMusic() {
		// Errors from stop or release are ignored, and the field is nulled in every case so the
		// next playMusic starts a fresh player.
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
	
				mPlayer.release();
			} catch (Exception ex) {
				//ignore
			} finally {
				mPlayer = null;
			}
		}
	}
	
	
	/**
	 * Empty fields report an edit error to the native side and show a toast. Non-numeric text
	 * becomes Long.MAX_VALUE, so it fails the range check and shows the account tip.
	 */
	private void loginClick() {
		String qqNumInputedStr = uinEdit.getText().toString();
		String pwInputed = pasEdit.getText().toString();
		if(qqNumInputedStr.length() == 0 || pwInputed.length() == 0) {
			JNIInterface.editLoginText(GLThread.RFRET_RECEIVE_EDIT_ERROR);
			Toast.makeText(this,R.string.empty_error_tips, Toast.LENGTH_LONG).show();
		}else {
			Long qqNumInputed;
			try {
				qqNumInputed = Long.parseLong(qqNumInputedStr);
			} catch (NumberFormatException e) {
				qqNumInputed = Long.MAX_VALUE;
			}
			// Account numbers are 4 bytes, unsigned, as R.prf stores them.
			if( (qqNumInputed <= 0xFFFFFFFFL) && (qqNumInputed >= 10000L)) {
				// A saved account whose stored password equals the typed text sends the stored
				// string with 0. Any other case sends the typed text with 1.
				if(mQQPwMap.containsKey(qqNumInputed)) {
					String pwOrigin = mQQPwMap.get(qqNumInputed);
					if(pwOrigin.equals(pwInputed)) {
						beginToLogin(PHONETYPE_TEST_PHONE, (int)(long)qqNumInputed, 0, pwOrigin);
					}else {
						beginToLogin(PHONETYPE_TEST_PHONE, (int)(long)qqNumInputed, 1, pwInputed);
					}
				}else {
					beginToLogin(PHONETYPE_TEST_PHONE, (int)(long)qqNumInputed, 1, pwInputed);
				}
			}else {
				mLoginQQTips.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 登陆
	 * @param moblieType
	 * @param qq
	 * @param isRawPassword
	 * @param password
	 */
	private void beginToLogin(int moblieType, int qq, int isRawPassword, String password) {
		// Checkbox states are read at call time and passed with the login.
		Login(moblieType, qq, isRawPassword, password, 
				saveCheck.isChecked(), autoLoginCheck.isChecked());
	}
	
	/**
	 * 初始化QQ和密码的EditText
	 */
	private void initQQAndPasEdit() {
		// Prefills the first saved account, account before password for the same text-watcher
		// reason as AccountHandler.
		if(mQQList.size() > 0) {
			long qq = mQQList.get(0);
			uinEdit.setText(qq + "");
			pasEdit.setText(mQQPwMap.get(qq));
		}
	}
	
	/**
	 * Resumes rendering and registers both sensor listeners at game rate. Shows the saved-accounts
	 * button only when the list is non-empty and clears the background notification. Restarts
	 * music that onPause stopped, and refreshes personal details once after an external page.
	 */
	protected void onResume() {
		super.onResume();
		if (mView != null) {
			mView.onResume();
		}
		
		// 注册重力加速度传感器 
		if (mSensorAccelerometer != null && mSensorEventListener != null && mSensorManager != null) {
			mSensorManager.registerListener(mSensorEventListener, mSensorAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
		if (mSensorOrientation != null && mSensorEventListener != null && mSensorManager != null) {
			mSensorManager.registerListener(mSensorEventListener, mSensorOrientation,
					SensorManager.SENSOR_DELAY_GAME);
		}
		if (mAccountView != null) {
			if(mQQList.size() > 0) {
				mAccountView.setVisibility(View.VISIBLE);
			}else {
				mAccountView.setVisibility(View.INVISIBLE);
			}
		}
		if (mIsBackRun) {
			mNotificationManager.cancel(NOTIFICATION_BACKRUN_ID);
			mIsBackRun = false;
		}
		if (isLogined && isMusicOn) {
			playMusic();
		}
		if (isFromPay) {
			JNIInterface.refreshPersonalDetail();
		}
		isFromPay = false;
	}

	private SensorManager mSensorManager;
	/**
	 * Sensor listeners are dropped here rather than in onPause, so they stay active while the
	 * activity is paused but still visible.
	 */
	protected void onStop() {
		super.onStop();
		// 注销传感器监听  
		if (mSensorAccelerometer != null && mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener, mSensorAccelerometer);
		}
		if (mSensorOrientation != null && mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener, mSensorOrientation);
		}
	}
	/**
	 * Each receiver is unregistered only if it was created, since the storage-missing path never
	 * registers them. Killing the process last discards all native state, so a relaunch starts
	 * with a fresh library load.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 注消广播接收器
		if (batterReceiver != null) {
			unregisterReceiver(batterReceiver);
		}
		if (clockReceiver != null) {
			unregisterReceiver(clockReceiver);
		}
		if(netReceiver != null){
			unregisterReceiver(netReceiver);
		}
		if (soundPool != null) {
			soundPool.release();
		}
		if (mIsBackRun) {
			mNotificationManager.cancel(NOTIFICATION_BACKRUN_ID);
			mIsBackRun = false;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Music stops only in the state where onResume restarts it, keeping the two paired.
	 */
	protected void onPause() {
		super.onPause();
		if (mView != null) {
			mView.onPause();
		}
		if (isLogined && isMusicOn) {
			stopMusic();
		}
	}

	/**
	 * Receives result codes from the GL side, which gets this handler in onCreate. It is created
	 * on the main thread, so every case runs on the UI thread and may touch views directly. Many
	 * cases lock or unlock the same seven login controls.
	 */
	class LoadingHandler extends Handler {
		public Context mContext;

		public LoadingHandler(Context context) {
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On login success the checkbox choices are persisted, and the music flag is taken
			// from its checkbox and sent to the native side. Setting isLogined then enables music
			// and sounds, and the form is locked.
			case GLThread.RFRET_SHOW_LOGIN_SUCCEED_TOAST:
				// 登录成功，保存设置并屏蔽登录界面
				Editor spEditor = sp.edit();
				spEditor.putBoolean(SAVE_PAS_KEY, saveCheck.isChecked());
				spEditor.putBoolean(MUSIC_TOGGLE_KEY, musicCheck.isChecked());
				spEditor.putBoolean(AUTO_LOGIN_KEY, autoLoginCheck.isChecked());
				spEditor.commit();
				isMusicOn = musicCheck.isChecked();
				JNIInterface.setMusicToggle(ActivityMain.this.isMusicOn);
				mVerifyCodeView.setVisibility(View.GONE);
				isLogined = true;
				if (isLogined && isMusicOn) {
					playMusic();
				}
				uinEdit.setEnabled(false);
				pasEdit.setEnabled(false);
				saveCheck.setEnabled(false);
				musicCheck.setEnabled(false);
				autoLoginCheck.setEnabled(false);
				mAccountView.setEnabled(false);
				mQQEditLayout.setEnabled(false);
				break;
			// With enough space, a worker thread copies resources and prepares the native login
			// frame. It then messages ProgressDialogHandler, bound to the main thread, to dismiss
			// the dialog. Without space the storage error view is shown instead.
			case GLThread.RFRET_SHOW_NEED_BASE_RES_GEN:
				// 显示进度条
				if(BaseResUtill.isSpaceSurfficient()) {
					progressDialog = ProgressDialog.show(ActivityMain.this,
							null, getString(R.string.writing_files));
					final Handler progressHandler = new ProgressDialogHandler();
					new Thread() {
						public void run() {
							// 复制静态资源
							BaseResUtill.copyBaseResToSd(mContext,
									"sunnyranch");
							JNIInterface.PrepareLoginFrame();
							progressHandler.sendEmptyMessage(0);
						}
					}.start();
					break;
				}else {
					showSDCardError(R.string.sdcard_not_enough);
					break;
				}
			// The failure cases unlock the form, and the two format-error cases also show their
			// matching tip.
			case GLThread.RFRET_SHOW_LOGIN_FAIL_TOAST:
				// 解开登录界面
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			case GLThread.RFRET_SHOW_LOGIN_QQ_ERROR:
				//QQ号格式错误
				mLoginQQTips.setVisibility(View.VISIBLE);
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			case GLThread.RFRET_SHOW_LOGIN_PASSWORD_ERROR:
				//密码格式错误
				mLoginPasTips.setVisibility(View.VISIBLE);
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			// Fades the login view in over 1000 ms and unlocks it.
			case GLThread.RFRET_SHOW_PASS_VALIDATION:
				//渐显登录界面
				mLoginView.setVisibility(View.VISIBLE);
				Animation animtion = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.fade);
				animtion.setDuration(1000L);
				mLoginView.startAnimation(animtion);
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			case GLThread.RFRET_START_APK_INSTALL://提示安装新版本apk
				// Hands the package at NEW_APK_PATH to the system installer through a view intent.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(new File(NEW_APK_PATH)),
						"application/vnd.android.package-archive");
				startActivity(i);
				break;
			// Hides the splash no earlier than SPLASH_TIME after startTime. A message at 1200 ms
			// waits 1800 ms more, and one after 3000 ms hides it at once.
			case GLThread.RFRET_SHOW_JAVA_LOGIN_PANEL:
				//进入游戏主页面，闪屏至少显示SPLASH_TIME
				long s = System.currentTimeMillis() - startTime;
				if(s >= SPLASH_TIME) {
					mSplashHandler.sendEmptyMessageDelayed(0, 0);
				}else {
					mSplashHandler.sendEmptyMessageDelayed(0, SPLASH_TIME - s);
				}
				break;
			case GLThread.RFRET_SHOW_DNSPARSE_ERROR_TOAST://隐藏登陆界面
				mLoginView.setVisibility(View.INVISIBLE);
				uinEdit.setEnabled(false);
				pasEdit.setEnabled(false);
				saveCheck.setEnabled(false);
				musicCheck.setEnabled(false);
				autoLoginCheck.setEnabled(false);
				mAccountView.setEnabled(false);
				mQQEditLayout.setEnabled(false);
				break;
			case GLThread.RFRET_SHOW_LOGIN_TIME_OUT_TOAST://显示登录界面
				mLoginView.setVisibility(View.VISIBLE);
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			case GLThread.RFRET_SHOW_NEED_VERIFYCODE_TOAST:
				mVerifyCodeView.setVisibility(View.VISIBLE);
				// decodeFile returns null when the file is absent or unreadable, which clears the
				// image view.
				Bitmap tempVerify = BitmapFactory.decodeFile(VERIFY_IMAGE_PATH);
				verifyImage.setImageBitmap(tempVerify);
				break;
			case GLThread.RFRET_SWITCH_MUSIC_ON:
				// Applies the change now and persists it, so the checkbox matches on the next
				// launch.
				setMusicState(true);
				spEditor = sp.edit();
				spEditor.putBoolean(MUSIC_TOGGLE_KEY, true);
				spEditor.commit();
				break;
			case GLThread.RFRET_SWITCH_MUSIC_OFF:
				setMusicState(false);
				spEditor = sp.edit();
				spEditor.putBoolean(MUSIC_TOGGLE_KEY, false);
				spEditor.commit();
				break;
			case GLThread.RFRET_SWITCH_AUTO_LOGIN_ON:
				spEditor = sp.edit();
				spEditor.putBoolean(AUTO_LOGIN_KEY, true);
				spEditor.commit();
				break;
			case GLThread.RFRET_SWITCH_AUTO_LOGIN_OFF:
				spEditor = sp.edit();
				spEditor.putBoolean(AUTO_LOGIN_KEY, false);
				spEditor.commit();
				break;
			case GLThread.RFRET_GO_TO_PAY:
				// Opens a browser page, and isFromPay makes the next onResume refresh personal
				// details.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://charge.example/lbs/smsRenew.jsp")));
				isFromPay = true;
				break;
			// The GL side triggers the Java login with the form's current text.
			case GLThread.RFRET_RECEIVE_QQ_PASSWORD:
				loginClick();
				break;
			case GLThread.RFRET_RECEIVE_VERIFY_CODE:
				// Unlike the confirm button, this path sends the text without the blank check.
				Confirm(verifyCodeEdit.getText().toString());
				break;
			case GLThread.RFRET_SHOW_WRITE_LIUYAN:
				// Shown with a fade and an emptied field each time.
				mWriteLiuyanView.setVisibility(View.VISIBLE);
				liuyanEdit.setText("");
				Animation tempAnim = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.fade);
				tempAnim.setDuration(1000L);
				mWriteLiuyanView.startAnimation(tempAnim);
				break;
			case GLThread.RFRET_RECEIVE_WRITE_LIUYAN_CONTENT:
				JNIInterface.writeLiuyan(liuyanEdit.getText().toString());
				break;
			case GLThread.RFRET_HIDE_WRITE_LIUYAN:
				mWriteLiuyanView.setVisibility(View.GONE);
				break;
			// Casts to SensorEventListenerImp, the type created in onCreate, to toggle shake
			// reporting.
			case GLThread.RFRET_RECEIVE_SHAKE_ON:
				((SensorEventListenerImp)mSensorEventListener).setIsReceiveShake(true);
				break;
			case GLThread.RFRET_RECEIVE_SHAKE_OFF:
				((SensorEventListenerImp)mSensorEventListener).setIsReceiveShake(false);
				break;
			case GLThread.RFRET_TO_SHAKE:
				Vibrator tempVib = (Vibrator) ActivityMain.this.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 35 ms.
				tempVib.vibrate(35);
				break;
			case GLThread.RFRET_TO_PLAY_BALL_BLAST:
				// Sound effects need a completed login and follow the music flag. The loop
				// argument counts extra repeats, so 1 plays the clip twice and the sugar sound's 5
				// plays it six times.
				if (isLogined && isMusicOn && soundPool != null) {
					soundPool.play(ballBlastSoundID, 0.8f, 0.8f, 0, 1, 1f);
				}
				Vibrator temVib1 = (Vibrator) ActivityMain.this.getSystemService(Context.VIBRATOR_SERVICE);
				temVib1.vibrate(35);
				break;
			case GLThread.RFRET_TO_PLAY_EAT_SUGAR://吃糖
				if (isLogined && isMusicOn && soundPool != null) {
					soundPool.play(eatSugarSoundID, 0.8f, 0.8f, 0, 5, 1f); 
				}
				break;
			case GLThread.RFRET_TO_PLAY_CLEAN:
				if (isLogined && isMusicOn && soundPool != null) {
					soundPool.play(cleanSoundID, 0.7f, 0.7f, 0, 1, 1f);
				}
				break;
			case GLThread.RFRET_TO_ENABLE_JAVA_LOGIN_VIEW://解开登录界面
				uinEdit.setEnabled(true);
				pasEdit.setEnabled(true);
				saveCheck.setEnabled(true);
				musicCheck.setEnabled(true);
				autoLoginCheck.setEnabled(true);
				mAccountView.setEnabled(true);
				mQQEditLayout.setEnabled(true);
				break;
			case GLThread.RFRET_TO_DISABLE_JAVA_LOGIN_VIEW://屏蔽登录界面
				uinEdit.setEnabled(false);
				pasEdit.setEnabled(false);
				saveCheck.setEnabled(false);
				musicCheck.setEnabled(false);
				autoLoginCheck.setEnabled(false);
				mAccountView.setEnabled(false);
				mQQEditLayout.setEnabled(false);
				break;
			case GLThread.RFRET_JUMP_TO_FEEDBACK_FORUM:
				// Also sets isFromPay, so returning from the forum refreshes personal details too.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/g/topic_list.jsp?forumId=2569")));
				isFromPay = true;
				break;
			default:
				break;
			}
		
		}
	}

	/**
	 * The account dialog is placed under the account field using layout offsets, with height 8 *
	 * 18 = 144. It is removed on cancel so the next showDialog rebuilds it from the current list
	 * and layout. The delete dialog is built once and cached.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ACCOUNT_DIALOG: {
			int x = scrollView.getLeft() + mQQEditLayout.getLeft() - 1;
			int y = mQQEditLayout.getBottom() + 26;
			int w = mQQEditLayout.getWidth() + 4;
			int h = 8 * 18;
			dialog = new CustomAccountDialog(this, mQQList, x, y, w, h, accounthandler, deletehandler);
			dialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(ACCOUNT_DIALOG);
				}});
			break;
		}
		case DELETE_ACCOUNT_DIALOG: {
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.delete_account_title)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// If the form shows the deleted account, both fields are
									// cleared. The list entry and the file record at the same
									// index are removed together, keeping them aligned.
									String qqNum = "" + mQQList.get(mDeletePos);
									
									if(uinEdit.getText().toString().equals(qqNum)) {
										uinEdit.setText("");
										pasEdit.setText("");
									}
									mQQList.remove(mDeletePos);
									deleteAccount(mDeletePos);
									// The saved-accounts button hides when no account is left.
									if(mQQList.size() <= 0) {
										mAccountView.setVisibility(View.INVISIBLE);
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
		}
		}
		return dialog;
	}

	/**
	 * 电池显示更新广播
	 * 
	 */
	class BatteryReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The level extra defaults to 0 when missing and is forwarded unscaled.
			mBatteryValue = intent.getIntExtra("level", 0);
			JNIInterface.onBatteryChanged(mBatteryValue);
		}
	}

	/**
	 * 时间监听广播
	 *
	 */
	class ClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();

            // A time-zone change rebuilds mCalendar in the new zone. Every action then pushes the
            // time, so the minute tick keeps the native clock current.
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String tz = intent.getStringExtra("time-zone");
                mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
            }
            timeChanged();
        }
    }
	
	/**
	 * 网络状态广播
	 *
	 */
	class NetStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A missing extra counts as connected.
				boolean noConnectivity =
					intent.getBooleanExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                JNIInterface.setNetState(!noConnectivity);
			}
		}
	};
	
	/**
	 * sdcard 错误时显示 view的信息
	 * @param strId
	 */
	private void showSDCardError(int strId) {
		String str = getString(strId);
		// Makes the error view visible and sets its message text.
		mSDcardError.setVisibility(View.VISIBLE);
		sdcardErrorMsg.setText(str);
	}

	/**
	 * 删除指定位置的那个帐号
	 * @param deletePos
	 */
	private void deleteAccount(int deletePos) {
		
		// The buffer is sized to the file length minus one 24-byte record. Records are copied in
		// order, skipping the chosen index, and the buffer's backing array then replaces the file.
		// A 72-byte file with deletePos 1 puts records 0 and 2 into a 48-byte buffer.
		File recordFile = new File(PLAYER_REORD_PATH);
		if(recordFile.exists()) {
			DataInputStream dis = null;
			ByteBuffer fByteBuffer = ByteBuffer.allocate((int)recordFile.length() - 24);
			try {
				dis = new DataInputStream(new FileInputStream(recordFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (dis != null) {
				// 读入解析本地用户数据
				boolean readFinished = false;
				byte[] playerAccount = new byte[24];
				int currentPos = 0;
				while(!readFinished) {
					try {
						// A short read ends the loop. currentPos counts records read, so the
						// deleted one is matched by position alone.
						if(playerAccount.length == dis.read(playerAccount, 0, playerAccount.length)) {
							//移动到缓冲区，除了要移除的那个帐号
							if(currentPos != deletePos) {
								fByteBuffer.put(playerAccount);
							}
						}else {
							readFinished = true;
						}
					}catch (IOException e) {
						// A read error leaves the record file as it was.
						e.printStackTrace();
						try {
							dis.close();
						} catch (IOException closeError) {
							closeError.printStackTrace();
						}
						return;
					}
					currentPos++;
				}
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//将缓冲区的内容写到文件中
			try {
				// Opening the stream truncates the file before the buffer is written.
				DataOutputStream dos = new DataOutputStream(new FileOutputStream(recordFile));
				if (dos != null) {
					try {
						dos.write(fByteBuffer.array());
					} finally {
		                dos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The builder is cleared first because the shared Formatter appends to it. %tR gives 24-hour
	 * hours and minutes, such as 14:05, which is sent to the native side.
	 */
	private final void timeChanged() {
        mCalendar.setToNow();
        
        sFormatBuilder.setLength(0);
        String timeStr = sFormatter.format("%tR", mCalendar.toMillis(true)).toString();
        JNIInterface.onTimeChanged(timeStr);
	}
	
	/**
	 * Hides the matching format tip when a field gains focus. Focusing the password field selects
	 * its text so typing replaces it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			switch(v.getId()) {
			case R.id.login_edit_uin:
				mLoginQQTips.setVisibility(View.INVISIBLE);
				break;
			case R.id.login_edit_pas:
				pasEdit.selectAll();
				mLoginPasTips.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	 /**
	  * Created inside LoadingHandler on the main thread, so the copy thread can dismiss the
	  * progress dialog on the UI thread.
	  */
	 class ProgressDialogHandler extends Handler {
		 @Override
		public void handleMessage(Message msg) {
			 if (progressDialog != null) {
				 progressDialog.dismiss();
			 }
		 }
	 }
	 
	/**
	 * Forces the soft keyboard open for the given field; a null field is ignored.
	 */
	private void showInputKey(EditText v) {
		if(v != null) {
			v.setFocusable(true);
			v.requestLayout();
			((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
					v, InputMethodManager.SHOW_FORCED);
		
		}
	}
	 
	/**
	 * Only uinEdit has this watcher. Any change to the account, including setText, empties the
	 * password so a stored password is not paired with another account.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//帐号改变后，把密码也清空
		if(s.equals(uinEdit.getText())) {
			pasEdit.setText(null);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Before login only the flag changes, and the login-success case then overwrites it from the
	 * music checkbox.
	 */
	public void setMusicState(boolean musicState) {
		isMusicOn = musicState;
		if (isLogined) {
			if (isMusicOn) {
				playMusic();
			} else if (!isMusicOn){
				stopMusic();
			}
		}
		
	}
	/**
	 * Leaving by user action, such as pressing home, posts the background notification.
	 */
	@Override
	protected void onUserLeaveHint() {
		goToBackRun();
	}
	
	/**
	 * Posts one ongoing notification whose pending intent relaunches this activity's own intent.
	 * mIsBackRun prevents duplicates until onResume or onDestroy cancels it.
	 */
	private void goToBackRun() {
		if (!mIsBackRun) {
			Notification notification = new Notification(R.drawable.icon, getResources().getString(
					R.string.notification_ticker), System.currentTimeMillis());
			Intent contentIntent = this.getIntent();
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(this, getResources().getString(R.string.notification_title), 
					getResources().getString(R.string.notification_content), pendingIntent);
			mNotificationManager.notify(NOTIFICATION_BACKRUN_ID, notification);
		}
		mIsBackRun = true;
	}
	
	/**
	 * After loading, WASD and the D-pad map to letter codes, Y to 'Y', menu to 255 and back to -1.
	 * Any other key is still sent as 0. Back is always consumed, so the system never finishes the
	 * activity on it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(mView != null && mView.getGLThread().isLoadingFinished()) {
			int key = 0;
			switch (keyCode) {
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_DPAD_UP:
				key = 'W';
				break;
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				key = 'S';
				break;
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				key = 'A';
				break;
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				key = 'D';
				break;
			case KeyEvent.KEYCODE_Y:
				key = 'Y';
				break;
			case KeyEvent.KEYCODE_MENU:
				key = 255;
				break;
			case KeyEvent.KEYCODE_BACK:
				key = -1;
				break;
			default:
				break;
			}
			mView.getGLThread().onKeysDown(key);
		}
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	};
	
	/**
	 * Uses the same mapping without Y and back, which are released as 0. The event always reaches
	 * the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(mView != null && mView.getGLThread().isLoadingFinished()) {

			int key = 0;
			switch (keyCode) {
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_DPAD_UP:
				key = 'W';
				break;
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				key = 'S';
				break;
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				key = 'A';
				break;
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				key = 'D';
				break;
			case KeyEvent.KEYCODE_MENU:
				key = 255;
				break;
			default:
				break;
			}
			mView.getGLThread().onKeysUp(key);
		}
		return super.onKeyUp(keyCode, event);
	};
	
	

	/**
	 * Same forwarding as the login overlay's touch listener, for touches that reach the activity
	 * directly; x is view-relative and y is screen-relative.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mView != null && mView.getGLThread().isLoadingFinished()) {
			float x = event.getX();
			float y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mView.getGLThread().onTouchDown((int) x, (int) y);
				break;
			case MotionEvent.ACTION_UP:
				mView.getGLThread().onTouchUp((int) x, (int) y);
				break;
			case MotionEvent.ACTION_MOVE:
				mView.getGLThread().onTouchMove((int) x, (int) y);
				break;
			}
		}
		return true;
	}
}
