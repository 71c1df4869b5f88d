/*
 * Receives an image path in the "imagePath" extra. The share button opens the ShareSDK one-key
 * share dialog with the app name as its text, together with that image, and then closes the
 * screen; the other button closes without sharing.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class Ffx1 extends Activity {
	
	private String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ffx1);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		if(bundle != null)
		{
			// Bundle.getString gives null when the key is absent.
			imgPath = bundle.getString("imagePath");
		}
	}

	public void onfx(View v) {
		shareImage(getString(R.string.app_name), imgPath);
		finish();
	}

	public void onsc(View v) {
		finish();
	}
	
	/**通过ShareSDK分享图片*/
	private void shareImage(String content, String path){
		// The SDK is initialized on every share, before the OnekeyShare is built.
		ShareSDK.initSDK(this);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://e.vendor.example/");
        // text是分享文本
        oks.setText(content);
        // imagePath是图片的本地路径
        oks.setImagePath(imgPath);
        oks.setUrl("http://e.vendor.example/");
        oks.setComment(" ");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://e.vendor.example/");

     // 启动分享GUI
        oks.show(this);
	 }
}
