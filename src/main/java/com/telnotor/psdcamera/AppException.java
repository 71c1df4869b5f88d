/*
 * Uncaught-exception handler that appends the crashing thread's name and full stack trace to the
 * app log, then passes the exception on to the default handler that existed when the single
 * instance was created.
 */
package com.telnotor.psdcamera;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常: 写日志后交给原来的处理
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private static AppException instance;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		// Saved once, at construction, so later changes to the default handler are not seen by
		// this instance.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two threads can't both create it.
	 */
	public static synchronized AppException getInstance(Context context) {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		// The trace is logged before chaining, because the platform's default handler normally
		// ends the process.
		DataControler.logfile("[crash] " + thread.getName() + " " + sw);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
