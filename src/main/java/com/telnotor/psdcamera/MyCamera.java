/*
 * Camera model for the app: extends the SDK camera class with the name, UID and password the app
 * stores, a connection status, and per-camera settings kept in public fields. Each instance gets a
 * random UUID at construction, which tells two objects apart even when they share a UID.
 */
package com.telnotor.psdcamera;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * 摄像头: SDK 的 Camera 加上本应用的每个摄像头的状态
 */
public class MyCamera extends Camera {

	/** 1 高清, 2 标准, 3 流畅 */
	public int mVideoQuality = 0;
	/** 报警提醒 0 灯光, 1 声音, 2 振动, 3 全部 */
	public int mEventNotification = 0;
	/** 录像方式 */
	public int recordType = 0;
	public boolean recordType_d = false;
	/** 声音报警灵敏度 */
	public int sound_sensitivity = 0;
	public boolean sound_sensitivity_d = false;
	/** 移动侦测灵敏度 */
	public int ydzc_sensitivity = 0;
	public boolean ydzc_sensitivity_d = false;
	public int mLed = 0;
	public int mTempreture = 0;
	public int mHumidity = 0;
	public boolean mEnableDither = false;
	public int LastAudioMode = 0;

	private String mName;
	private String mUID;
	private String mPassword;
	/** 1 已连接 */
	private int mStatus = 0;
	private int mEventCount = 0;
	private final String mUUID = UUID.randomUUID().toString();

	/**
	 * name, uid and password are kept as given; the SDK superclass is built with no arguments.
	 */
	public MyCamera(String name, String uid, String account, String password) {
		super();
		mName = name;
		mUID = uid;
		mPassword = password;
	}

	/** SDK 无需全局初始化 */
	public static void init() {
	}

	public static void uninit() {
	}

	@Override
	public String getUID() {
		return mUID;
	}

	/** 每个实例唯一, 用来把回调对应到列表行 */
	public String getUUID() {
		return mUUID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Only 1 has a meaning documented here (connected).
	 */
	public void setStatus(int status) {
		mStatus = status;
	}

	public void resetEventCount() {
		mEventCount = 0;
	}
}
