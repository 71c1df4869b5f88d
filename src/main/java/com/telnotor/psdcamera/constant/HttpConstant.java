/*
 * Holds the log tag, the local download folder on external storage, and the server endpoints for
 * update checks, password change, feedback, registration and push.
 */
package com.telnotor.psdcamera.constant;

import android.os.Environment;

import java.io.File;

public class HttpConstant
{

	public final static String TAG = "TelnoTor";

	/**
	 * Built once at class load and ends with a separator, so a file name can be appended directly.
	 */
	public final static String DOWNLOAD_SAVEPATH = Environment
			.getExternalStorageDirectory().getPath()+File.separator+"TelnoTor"+File.separator;

	/** 检查更新地址 */
	public static final String CHECK_UPDATE_APP_URL = "https://p.vendor.example/index.php?ctrl=app&act=chkVerion";

	/** 新密码地址 */
	public static final String SET_NEWPWD_URL = "https://p.vendor.example/index.php?ctrl=app&act=chgPass";

	/** 意见反馈 */
	public static final String FEED_BACK_URL = "https://p.vendor.example/index.php?ctrl=app&act=suggest";

	/** 注册地址 */
	public static final String REG_URL = "https://p.camera-service.example/index.php?ctrl=app&act=reg";

	/** 推送地址 */
	public static final String PUSH_URL = "https://p.vendor.example/index.php?ctrl=app&act=push";

}
