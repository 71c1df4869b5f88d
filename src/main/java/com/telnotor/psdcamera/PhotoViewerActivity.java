/*
 * Shows one image file, whose path arrives in the "filename" extra, and offers a dialog to delete
 * it, share it or add it to the media library. onCreate decodes the file into the ImageView and
 * builds the dialog once, making this activity the click listener for its three buttons; onfx
 * shows the dialog only when a path is set. onClick dismisses the dialog and then acts on the
 * pressed button. A successful delete returns the deleted path under PATH_KEY with RESULT_OK,
 * adding broadcasts a media scan request and finishes, and sharing opens the ShareSDK share panel.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

/**
 * Photo Viewer
 * 
 * 
 */

public class PhotoViewerActivity extends Activity implements View.OnClickListener{

	private String mFileName;
	/**
	 * Result extra key that carries the deleted file's path back to the caller after a delete.
	 */
	public static final String PATH_KEY = "imagePath";
	private AlertDialog dialog;
	private View dialogView;
	private Button btnShare,btnDelete,btnAdd;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();

		// Get bitmap informations from intent
		Intent i = getIntent();
		mFileName = i.getExtras().getString("filename");

		// Decode the image file
		Bitmap bm = BitmapFactory.decodeFile(mFileName);

		// Setup layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_viewer);

		// Find image view
		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setImageBitmap(bm);
		
		 dialog = new AlertDialog.Builder(this).create(
				);
		 dialogView = LinearLayout.inflate(this,
				R.layout.activity_ffx1, null);
		 btnShare = (Button) dialogView
				.findViewById(R.id.button_share);
		 btnDelete = (Button) dialogView
				.findViewById(R.id.button_delete);
		  btnAdd = (Button) dialogView
				.findViewById(R.id.button_addtocamera);
		 btnShare.setOnClickListener(this);
		 btnDelete.setOnClickListener(this);
			btnAdd.setOnClickListener(this);
		
	}
	public void onBack(View v){
		this.finish();
	}
	public void onfx(View v){
		if(mFileName!=null&&!mFileName.equals("")){
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
				// The content view is set after show so that it replaces the layout the
				// AlertDialog installs when it is first shown.
				dialog.setContentView(dialogView);
				dialog.setCanceledOnTouchOutside(false);
			}
		}else{
			Toast.makeText(this, getText(R.string.PhotoViewerActivity_select_pic).toString(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Buttons are matched by identity against the three fields bound in onCreate; any other
		// view only dismisses the dialog.
		if(v==btnDelete){//删除
			if(deleteImageFile(mFileName)){
				Toast.makeText(this, getText(R.string.GridViewGalleryActivity_del_success).toString(), Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.putExtra(PATH_KEY, mFileName);
				setResult(RESULT_OK, i);
				finish();
			}else{
				Toast.makeText(this,  getText(R.string.PhotoViewerActivity_del_fail).toString(), Toast.LENGTH_SHORT).show();
			}
			
			
		}else if(v==btnShare){//分享
			// The app name is passed as the share text, and the file path as the local image to
			// attach.
			shareImage(getString(R.string.app_name), mFileName); 
			
		}else if(v==btnAdd){//加入相册
			// The broadcast asks the media scanner to index this one file so it shows up in
			// gallery apps; the file itself stays where it is.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        File file = new File(mFileName);
	        Uri uri = Uri.fromFile(file);
	        intent.setData(uri);
	        sendBroadcast(intent);
	        Toast.makeText(this, getText(R.string.PhotoViewerActivity_add_success).toString(), Toast.LENGTH_SHORT).show();
	        this.finish();
		}
	}
	
	 private void shareImage(String shareText, String imgPath) { 
	        ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://camera-vendor.example/");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareText);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(imgPath);// 确保SDcard下面存在此张图片
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://camera-vendor.example/");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(" ");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://camera-vendor.example/");

		// 启动分享GUI
		oks.show(this);
	} 
	 private boolean deleteImageFile(String ImagePath){
			// Returns false when the path is empty or File.delete fails, and true only when the
			// file was removed.
			boolean deleted =false;
			Log.i("PthotViewerActivity", ImagePath);
			if(!ImagePath.equals("")){
				File img = new File(ImagePath);
				if(img!=null){
					deleted = img.delete();
				}
			}
			return deleted;
		}
}
