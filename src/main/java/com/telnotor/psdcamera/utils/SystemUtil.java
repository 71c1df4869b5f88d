/*
 * Static helpers over platform services: first-run and daily update-hint flags in one private
 * preferences file, package version lookup, hiding the keyboard, system downloads and apk install,
 * copying and sharing images, and vibration. Both flag checks read and then write, so each call
 * uses up the state: calling IsFirst twice on a fresh install returns true, then false.
 */
package com.telnotor.psdcamera.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telnotor.psdcamera.constant.HttpConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

	/**
	 * Preferences file shared by IsFirst and IsShowUpdate.
	 */
	private static final String PREFS = "psdcamera";
	/** 更新提示间隔: 一天 */
	private static final long UPDATE_HINT_INTERVAL = 24 * 60 * 60 * 1000L;

	/**
	 * 第一次运行时返回 true, 以后都是 false
	 */
	public static boolean IsFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The default true makes a fresh install count as the first run; the flag is written
		// before returning, so every later call gets false. commit writes synchronously.
		if (sp.getBoolean("first_run", true)) {
			sp.edit().putBoolean("first_run", false).commit();
			return true;
		}
		return false;
	}

	/**
	 * 更新提示一天最多一次
	 */
	public static boolean IsShowUpdate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// The default 0 makes the first check pass. A hint shown 23 hours ago gives a difference
		// under 86,400,000 ms and returns false. The new time is stored only when true is
		// returned.
		if (now - sp.getLong("update_hint_time", 0) < UPDATE_HINT_INTERVAL) {
			return false;
		}
		sp.edit().putLong("update_hint_time", now).commit();
		return true;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra data; a lookup failure gives null, which the two getters
			// turn into "" and 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputMethod(Activity activity) {
		// peekDecorView returns null when the window has no view yet, and then there is nothing to
		// hide.
		View v = activity.getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 系统下载, 文件保存到 DOWNLOAD_SAVEPATH + fileName
	 * @return 下载任务Id
	 */
	public static long systemDownload(DownloadManager downloadManager, String url, String title, String fileName,
			String description) {
		File file = new File(HttpConstant.DOWNLOAD_SAVEPATH + fileName);
		// The parent folder is created first so the download can be written to that destination
		// path.
		file.getParentFile().mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setDestinationUri(Uri.fromFile(file));
		// The returned id is what the download manager's queries and completion broadcast use to
		// identify this download.
		return downloadManager.enqueue(request);
	}

	/**
	 * 是否是可以安装的apk
	 */
	public static boolean isAvailablyAPK(Context context, String path) {
		// Parses the archive at path; null means the file is missing, unreadable or not an apk.
		return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES) != null;
	}

	/**
	 * 打开安装界面
	 */
	public static void insertApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 把图片复制到系统相册 (媒体库不接受外来的文件路径)
	 * @return 全部加入成功返回 true
	 */
	public static boolean add2Camera(Context context, List<String> images) {
		// Stays true only if every image was both inserted and copied; one failure makes it false,
		// but the loop still handles the rest.
		boolean ok = true;
		for (String path : images) {
			File file = new File(path);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, file.getName());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// lastModified is in milliseconds, the unit DATE_TAKEN uses.
			values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
			// Missing files skip the insert, so no media entry is created for them.
			Uri uri = file.exists() ? context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) : null;
			if (uri == null || !copy(file, context.getContentResolver(), uri)) {
				ok = false;
			}
		}
		return ok;
	}

	private static boolean copy(File file, ContentResolver resolver, Uri uri) {
		try {
			InputStream in = new FileInputStream(file);
			OutputStream out = resolver.openOutputStream(uri);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks; read returns -1 at end of file, and the loop also stops on 0.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			// Any IO failure is reported to add2Camera as false.
			return false;
		}
	}

	/**
	 * 系统分享图片
	 */
	public static void systemShare(Context context, String title, String text, List<String> images) {
		// Builds a file URI for each path, and all of them go out in one multi-item share with the
		// text as an extra.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : images) {
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The chooser appears with the given title every time, even if the user has set a default
		// app.
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
