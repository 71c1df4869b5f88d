/*
 * Web page screen: sets the header from the title extra and loads the url extra into an embedded
 * WebView, keeping link navigation inside that view.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页: extra "url_key" 地址, "title_key" 标题
 */
public class AddNew extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_new);
		TextView title = (TextView) findViewById(R.id.addnew_title);
		title.setText(getIntent().getStringExtra("title_key"));
		webView = (WebView) findViewById(R.id.addnew_webview);
		// Without a WebViewClient, clicked links would be handed to an outside browser; a plain
		// client keeps them loading in this view.
		webView.setWebViewClient(new WebViewClient());// 链接在本页打开
		// With no url extra the WebView stays blank and only the title is set.
		String url = getIntent().getStringExtra("url_key");
		// 作为主页选项卡时没有地址
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	public void onBack(View v) {
		finish();
	}
}
