/*
 * Shows the app name and version, opens the system-notice page, and checks for an update as soon
 * as the screen opens. The check POSTs type=1 and the current versionCode. A JSON reply with code
 * 0 and a msg starting with "http" is treated as a download URL, and the APK is fetched through
 * DownloadManager. Any other code 0 reply shows the "already newest" dialog.
 * WashCarApplication.downId is an app-wide marker: -1 means no download is running, and any other
 * value skips the check and blocks a second download.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 */
public class About extends Activity implements OnClickListener {

	private LinearLayout progressBar;
	private LinearLayout dialogView;
	private TextView txtVersion;
	private TextView txtNotice;
	private DownloadManager downloadManager;
	private AlertDialog dialog;
	private Handler mHandler = new Handler();
	/**
	 * Holds the last outcome passed to hideProgressBar; nothing in this class reads it.
	 */
	private boolean isUpdate = false;
	/**
	 * Filled only from a successful update reply; it stays "" otherwise, and downloadNewApk then
	 * does nothing.
	 */
	private String downloadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initView();
		// The check runs before downloadManager is assigned. This works because downloads start
		// only from a runnable posted 200 ms later on this same thread, and onCreate has finished
		// by then.
		checkUpdateApp(SystemUtil.getAppVersionCode(this));
		downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	// 设置color
	private void setTextColor(TextView tv, int resId) {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(resId);
		if (csl != null) {
			tv.setTextColor(csl);
		}
	}

	/**
	 * 初始化组件
	 * 
	 */
	private void initView() {
		initDialog();
		progressBar = (LinearLayout) findViewById(R.id.about_progressbar);
		txtVersion = (TextView) findViewById(R.id.about_version);
		txtNotice = (TextView) findViewById(R.id.about_system_notice);
		// Gray normally and red while pressed, selected or checked, as built by
		// getStateListColorDrawable.
		txtNotice.setTextColor(getStateListColorDrawable(Color.rgb(157, 157, 157), Color.RED));
		String version = new StringBuilder(getString(R.string.app_name)).append(SystemUtil.getAppVersionName(this)).toString();
		txtVersion.setText(version);

		txtNotice.setOnClickListener(this);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == txtNotice) {
			Intent addNewIntent = new Intent(this, AddNew.class);
			addNewIntent.putExtra("url_key", getString(R.string.about_system_notice_url));
			addNewIntent.putExtra("title_key", getString(R.string.about_system_notice));
			startActivity(addNewIntent);
			return;
		}
	}

	private void downloadNewApk() {
		if (!StringUtil.isEmpty(downloadUrl)) {
			// Another download is still recorded as running, so only a warning toast is shown.
			if (WashCarApplication.downId != -1) {
				Toast.makeText(About.this, getText(R.string.about_warning).toString(), Toast.LENGTH_SHORT).show();
			} else {
				WashCarApplication.apkName = StringUtil.getFileName(downloadUrl);
				try {
					// An existing file with the same name in the save path is deleted before the
					// new download starts.
					File file = new File(HttpConstant.DOWNLOAD_SAVEPATH + WashCarApplication.apkName);
					if (file != null && file.exists()) {
						file.delete();
					}
					// The id returned by systemDownload marks the download as running for the
					// whole app. If an exception is thrown first, downId stays -1.
					WashCarApplication.downId = SystemUtil.systemDownload(downloadManager, downloadUrl, "DemoCam", WashCarApplication.apkName,
							"DemoCam");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(About.this, getText(R.string.about_download_fail).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void initDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialogView = new LinearLayout(this);
		// Builds the dialog's content once. showDialog reuses it and only attaches it when the
		// dialog opens.
		dialogView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialogView.setGravity(Gravity.CENTER);
		TextView v = new TextView(this);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		v.setPadding(15, 15, 15, 15);
		v.setTextColor(Color.rgb(157, 157, 157));
		v.setTextSize(18);
		v.setText(getString(R.string.about_update_app_isnew));
		v.setBackgroundColor(Color.BLACK);
		dialogView.addView(v);
	}

	/**
	 * 显示Dialog
	 * 
	 */
	private void showDialog() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					// The isShowing check means repeated calls never stack dialogs. The dialog is
					// shown first and then given dialogView as its whole content.
					if (!dialog.isShowing() && dialogView != null) {
						dialog.show();
						dialog.setContentView(dialogView);
					}
				}
			}
		}, 200);

	}

	/**
	 * 显示进度条
	 * 
	 */
	private void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏
	 * 
	 */
	private void hideProgressBar(final boolean isUpdate) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The parameter is copied into the field of the same name before the bar is
				// hidden.
				About.this.isUpdate = isUpdate;
				progressBar.setVisibility(View.GONE);
				if (isUpdate) {
					downloadNewApk();
				}
			}
		}, 200);

	}

	/**
	 * 检查软件更新
	 * 
	 * @param versionCode
	 */
	private void checkUpdateApp(int versionCode) {
		// A download already running is taken as the update being handled, so no request or
		// progress bar is started.
		if (WashCarApplication.downId != -1) {
			isUpdate = true;
			return;
		} else {
			System.out.println("versionCode=" + versionCode);
			showProgressBar();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "1");
			params.addQueryStringParameter("versionCode", versionCode + "");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://update.example/index.php?ctrl=app&act=chkVerion", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// Going through String.valueOf lets "code" arrive as either a JSON
								// number or a numeric string.
								int code = Integer.valueOf(String.valueOf(jsonObject.get("code")));
								String msg = String.valueOf(jsonObject.get("msg"));
								downloadUrl = "";
								if (code == 0) {
									if (msg.startsWith("http")) {
										// 获取到新版本下载地址
										hideProgressBar(true);
										downloadUrl = msg;
									} else {
										// 获取到系统提示
										hideProgressBar(false);
										showDialog();
									}
								} else {
									// A nonzero code only hides the bar, with no dialog or
									// download.
									hideProgressBar(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								hideProgressBar(false);
							}
							System.out.println("onSuccess" + responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hideProgressBar(false);
							// Network failures are logged with the exception code and message, and
							// the user sees only the bar disappear.
							DataControler.logfile("about-"+error.getExceptionCode() + ":" + msg);
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 给文字添加选中与非选中的效果状
	 */
	public ColorStateList getStateListColorDrawable(int normalColor, int pressedColor) {
		int[] colors = new int[] { pressedColor, pressedColor, pressedColor, normalColor };
		int[][] states = new int[4][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_selected };
		states[2] = new int[] { android.R.attr.state_checked };
		states[3] = new int[] {};
		return new ColorStateList(states, colors);
	}
}
