/*
 * Reacts to a finished download only when its id equals WashCarApplication.downId and the stored
 * name ends in ".apk". It then builds the path under DOWNLOAD_SAVEPATH and checks that the file
 * exists and passes isAvailablyAPK before handing it to insertApk.
 */
package com.telnotor.psdcamera.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnotor.psdcamera.WashCarApplication;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.utils.SystemUtil;

import java.io.File;

/**
 * 下载完成
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// 本应用发起的apk下载已完成
			if (WashCarApplication.downId == downId && WashCarApplication.apkName.endsWith(".apk")) {
				String path = HttpConstant.DOWNLOAD_SAVEPATH + WashCarApplication.apkName;
				File apkfile = new File(path);
				if (apkfile != null && apkfile.exists()) {
					if (SystemUtil.isAvailablyAPK(WashCarApplication.mContext, path)) {
						SystemUtil.insertApk(WashCarApplication.mContext, apkfile);
						// Clearing the stored id after installing means that a repeated broadcast
						// for the same download no longer matches.
						WashCarApplication.downId = -1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
