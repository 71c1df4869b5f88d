/*
 * Static holder for app-wide state and helpers shared by the screens: data files and a log in an
 * app folder on external storage, toasts, locale and storage checks, snapshot file names, and push
 * registration. Data files are chosen by index into a fixed table and are always read and written
 * as whole UTF-8 strings. Push setup runs in order: ggregister asks the system service for a
 * token, ggregclient stores it and reports it to the push server, and ggmapping and ggunmapping
 * send nothing while no token is stored. Every push request goes through pushsend, which only logs
 * the outcome.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局数据: 数据文件、日志、提示、推送注册
 */
public class DataControler {

	/**
	 * The context-less ShowHint toasts with this, so it must be set before that overload is used.
	 */
	public static Context gContext = null;
	public static Activity gActivity = null;
	public static String gVersionName = "";
	/** 推送注册号 */
	public static String ggToken = null;
	/** true: 使用云端服务(先登录) */
	public static boolean gBackService = true;
	/** 截图目录, 后面加摄像头UID */
	public static String snap_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/";

	private static final String APP_FOLDER = "PSDCamera";
	private static final String LOG_FILE = "log.txt";
	// file 0: 摄像头列表, file 1: 用户名-密码
	private static final String[] DATA_FILES = { "camera.dat", "user.dat" };
	/**
	 * Sender id passed with every registration request.
	 */
	private static final String GG_SENDER = "psdcamera@vendor.example";

	/**
	 * Recomputes the snapshot path from the current external storage directory, creates it, and
	 * creates the app folder through GetPath.
	 */
	public static void init() {
		snap_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/";
		new File(snap_path).mkdirs();
		GetPath();
	}

	/**
	 * 第一次运行: 清除旧数据文件
	 */
	public static void cleardata() {
		// Deletes both data files; File.delete returns false without throwing when a file is
		// missing, so absent files are simply skipped.
		for (String name : DATA_FILES) {
			new File(GetPath() + name).delete();
		}
	}

	/**
	 * 应用目录, 以分隔符结尾
	 */
	public static String GetPath() {
		// mkdirs runs on every call so callers can write straight into the returned path; it
		// returns false without error when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 读数据文件, 不存在时返回 null
	 */
	public static String ReadDataFile(int index) {
		// index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException, which is
		// not caught here.
		File file = new File(GetPath() + DATA_FILES[index]);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// The buffer is sized by the file length, so a 300-byte file gives a 300-byte buffer
			// that readFully fills completely or throws.
			byte[] buf = new byte[(int) file.length()];
			in.readFully(buf);
			in.close();
			return new String(buf, "UTF-8");
		} catch (IOException e) {
			logfile("ReadDataFile " + index + " " + e);
			// A read error gives null, the same as a missing file, so callers can't tell the two
			// cases apart.
			return null;
		}
	}

	public static void WriteDataFile(String data, int index) {
		try {
			// Truncates and rewrites the whole file on each call; a failure is only logged.
			FileOutputStream out = new FileOutputStream(GetPath() + DATA_FILES[index]);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			logfile("WriteDataFile " + index + " " + e);
		}
	}

	/**
	 * 日志: 每行加时间, 追加到应用目录的日志文件
	 */
	public static synchronized void logfile(String msg) {
		// synchronized so lines from network callbacks and the crash handler don't interleave; the
		// file is opened in append mode for each line.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n";
		try {
			FileOutputStream out = new FileOutputStream(GetPath() + LOG_FILE, true);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failure to write the log goes to the standard error stream instead of calling
			// logfile again, which would recurse.
			e.printStackTrace();
		}
	}

	public static void ShowHint(Activity activity, String hint) {
		Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Depends on gContext having been set.
	 */
	public static void ShowHint(String hint) {
		Toast.makeText(gContext, hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 国家代码, 如 "CN", "TW"
	 */
	public static String getCountry(Context context) {
		// A device set to zh_TW gives "TW"; uppercasing with Locale.US keeps the result the same
		// under locales with different case rules.
		return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
	}

	public static boolean isSDCardValid() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 截图文件名, 按名字排序即按时间排序
	 */
	public static String getFileNameWithTime() {
		// Fields run from year down to milliseconds with fixed widths, so sorting the names as
		// text sorts them by capture time.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	//////////////////推送//////////////////////////
	/**
	 * 向系统推送服务申请注册号, 结果由 GCMReceiver -> MyIntentService.handleRegistration 返回
	 */
	public static void ggregister(Context context) {
		// The PendingIntent identifies this package to the push service; the token comes back
		// later as a broadcast, not as a return value.
		Intent in = new Intent("com.google.android.c2dm.intent.REGISTER");
		in.setPackage("com.google.android.gsf");
		in.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		in.putExtra("sender", GG_SENDER);
		context.startService(in);
	}

	/**
	 * Unregisters with the system service only; ggToken and the push server's records are left as
	 * they are.
	 */
	public static void ggunregister(Context context) {
		Intent in = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		in.setPackage("com.google.android.gsf");
		in.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(in);
	}

	/**
	 * 把注册号登记到推送服务器
	 */
	public static void ggregclient(String token) {
		// Stored before the request, so ggmapping can use the token even if reporting it to the
		// server fails.
		ggToken = token;
		pushsend("&op=client&token=" + Uri.encode(token));
	}

	/**
	 * 摄像头报警推送到本手机
	 */
	public static void ggmapping(Context context, String uid) {
		// With no token yet, nothing is sent and this uid is not mapped by this call.
		if (ggToken != null)
			pushsend("&op=map&token=" + Uri.encode(ggToken) + "&uid=" + Uri.encode(uid));
	}

	public static void ggunmapping(Context context, String uid) {
		if (ggToken != null)
			pushsend("&op=unmap&token=" + Uri.encode(ggToken) + "&uid=" + Uri.encode(uid));
	}

	/**
	 * Appends param to the push server URL. On success only the text before "&token" is logged
	 * with the reply, so for example "&op=map&token=..&uid=.." is logged as "push &op=map"
	 * followed by the reply. Every caller's param contains "&token"; without it indexOf would
	 * return -1 and substring would throw.
	 */
	private static void pushsend(final String param) {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, HttpConstant.PUSH_URL + param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logfile("push " + param.substring(0, param.indexOf("&token")) + " " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				logfile("push fail " + error.getExceptionCode() + ":" + msg);
			}
		});
	}
}
