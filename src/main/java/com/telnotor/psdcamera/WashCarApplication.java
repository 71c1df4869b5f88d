/*
 * When the process starts, installs the AppException handler as the default for uncaught
 * exceptions and keeps a static reference to the application.
 */
package com.telnotor.psdcamera;

import android.app.Application;
import android.content.Context;

public class WashCarApplication extends Application {

	public static long downId = -1; // 下载任务Id
	public static String apkName = "";
	public static Context mContext = null;

	@Override
	public void onCreate() {//应用程序入口
		super.onCreate();
		// 设置新的异常处理
		Thread.setDefaultUncaughtExceptionHandler(getUncaughtExceptionHandler());
		
    	instance = this;
	}
	private static WashCarApplication instance;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	/**
	 * Creates the handler on the first call and returns the same one after that.
	 */
	private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		// 如果异常处理为空，新建一个异常处理类
		if (uncaughtExceptionHandler == null) {
			uncaughtExceptionHandler = AppException.getInstance(this);
		}
		return uncaughtExceptionHandler;
	}

}
