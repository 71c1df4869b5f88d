/*
 * Runs the sign-in screen. On start it refills the user name, and the password if "remember" was
 * on, from data file slot 1. It then asks the server whether a newer build exists. If
 * DataControler.gBackService is false it opens MainActivity at once; otherwise it registers itself
 * with DataControler. A password login or a QQ/Weibo token sent to the bind call stores the
 * returned user ID in APList.g_strUserID. It then posts arg1 = 1 to viewHandler, which opens
 * MainActivity. bLogined marks a password login in flight so a second attempt is refused.
 */
package com.telnotor.psdcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.constant.PublicConstant;
import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements Handler.Callback,PlatformActionListener{
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	public static final boolean gAutoView = false;
	public static int gAutoViewStatus = 0;
	public static boolean gViewing = false;
	private CheckBox beijing = null;
	/**
	 * Mirrors the remember checkbox; saveusr stores the password only while this is true.
	 */
	private boolean bchecked = false;
	private EditText edtuser,edtpwd;
	/**
	 * Static copies of the trimmed credentials, set on every onLogin attempt before the empty-user
	 * check.
	 */
	public static String gUser,gPwd;
	
	private String mToken;
	private DownloadManager downloadManager;
	/**
	 * Sent as the bind call's type: "0" after a QQ authorization, "1" after Weibo.
	 */
	private String logintype="0";
	/**
	 * Set only by onLogin; cleared on an empty user name, on any reply and on failure. The
	 * QQ/Weibo buttons read it but never set it.
	 */
	private boolean bLogined = false;

	private boolean isUpdate = false;
	
	/**
	 * Filled only from an update reply whose msg starts with "http"; while empty, downloadNewApk
	 * does nothing.
	 */
	private String downloadUrl = "";
	
	/**
	 * Closes this screen when another part of the app broadcasts EXIT_APP_ACTION, going through
	 * onexit so notifications 0 and 1 are cancelled too.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && 
					intent.getAction().equals(PublicConstant.EXIT_APP_ACTION)){
				onexit(null);
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Paired with unregisterReceiver in onDestroy; the two must stay balanced or the framework
		// reports a leaked or unknown receiver.
		if(exitReceiver!=null)
			registerReceiver(exitReceiver, new IntentFilter(PublicConstant.EXIT_APP_ACTION));
		WashCarApplication.mContext = getApplicationContext();
		beijing = (CheckBox)findViewById(R.id.rember_pwd);
		edtuser = (EditText)findViewById(R.id.login_edit_user);
		edtpwd = (EditText)findViewById(R.id.login_edit_pwd);
		beijing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				bchecked = isChecked;
				saveusr();
            }
        });
		String usr = null;
		usr = DataControler.ReadDataFile(1);
		if(usr!=null && usr.length()>0){
			// The record is "user-pwd". "alice-x" gives two parts, so both fields are filled and
			// the box is checked. "alice-" gives one part because split drops trailing empty
			// strings, so the box stays unchecked.
			String[] parts = usr.split("-");
			if(parts.length>0)
				edtuser.setText(parts[0]);
			if(parts.length>1)edtpwd.setText(parts[1]);
			// If this changes the box's state, the listener fires and saveusr rewrites the record
			// from the fields just filled.
			beijing.setChecked(parts.length>1);
			bchecked = parts.length>1;
			if(parts.length>1){
			}
		}
		// Must run before any QQ/Weibo button reaches ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);	
		checkUpdateApp(SystemUtil.getAppVersionCode(this));
		DataControler.gContext = this;
		DataControler.gActivity = this;
		// Without the background service no server login is attempted here; onLogin takes the same
		// shortcut.
		if(!DataControler.gBackService){
			Intent in = new Intent(Login.this, MainActivity.class);
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(in);
		}else{
			DataControler.ggregister(this);
		}
	}
	
	@SuppressLint("HandlerLeak") 
	public Handler viewHandler = new Handler(){
		public void handleMessage(Message msgx) {
			switch(msgx.arg1){
			case 1:{//enter into view
				Intent in = new Intent(Login.this, MainActivity.class);
		        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(in);
				break;}
			case 2:{ //检查更新并提示
				if(SystemUtil.IsShowUpdate(Login.this)==true){
					AlertDialog.Builder dlg = new AlertDialog.Builder(Login.this);
					dlg.setIcon(R.drawable.ic_launcher);
					dlg.setTitle(getText(R.string.appupdate).toString());
					// The positive button carries the dlgDeleteSnapshotNo label and only closes
					// the dialog; the negative one carries dlgDeleteSnapshotYes and starts the
					// download.
					dlg.setPositiveButton(getText(R.string.dlgDeleteSnapshotNo).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
					    }
				    });
					dlg.setNegativeButton(getText(R.string.dlgDeleteSnapshotYes).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
						   downloadNewApk();
					    }
				    });
					dlg.create().show();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Clears this app's notifications with IDs 0 and 1.
	 */
	private void stopOnGoingNotification(){
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
	
	private void authorize(Platform plat) {
		// Makes this activity receive onComplete, onError and onCancel. showUser(null) asks for
		// the signed-in user's info, which arrives in onComplete as action 8.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false); 
		plat.showUser(null);	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		default:
			return false;
		}
	}
	
	public void onQQ(View v){
		if(bLogined){
			DataControler.ShowHint(this, "Are logged in, please try again later");
			return; 
		}
		qqlogin();
	}
	
	private void qqlogin(){
		logintype = "0";
		Platform qzone = ShareSDK.getPlatform (QQ.NAME);
		// Dropping the cached account forces a fresh authorization on every press.
		qzone.removeAccount();
		authorize(qzone);
	}
	
	public void onWeibo(View v){
		if(bLogined){
			DataControler.ShowHint(this, "Are logged in, please try again later");
			return; 
		}
		wblogin();
	}
	
	private void wblogin(){
		logintype = "1";
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount();
		authorize(weibo);
	}
	
	private void downloadNewApk() {
        if (StringUtil.isEmpty(downloadUrl)) {
            return;
        }

        // downId of -1 means no download is queued; any other value means one is already running,
        // so only a warning is shown.
        if (WashCarApplication.downId != -1) {
            Toast.makeText(this, getText(R.string.about_warning).toString(),Toast.LENGTH_SHORT).show();
        } else {
            WashCarApplication.apkName = StringUtil.getFileName(downloadUrl);
            try {
                // A leftover file with the same name is deleted first so the new APK is saved
                // under that exact name.
                File file = new File(HttpConstant.DOWNLOAD_SAVEPATH + WashCarApplication.apkName);
                if (file != null && file.exists()) {
                    file.delete();
                }

                // The returned ID is kept so later calls here and in checkUpdateApp see that a
                // download is pending.
                WashCarApplication.downId = SystemUtil.systemDownload(downloadManager, downloadUrl, "TelnoTor",
                		WashCarApplication.apkName, "TelnoTor");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getText(R.string.about_download_fail).toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	private void checkUpdateApp(int versionCode) {
        // While a download is pending, the version check is skipped entirely.
        if (WashCarApplication.downId != -1) {
            isUpdate = true;
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("type", "1");
            params.addQueryStringParameter("versionCode", versionCode+"");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
            		"https://p.camera-service.example/index.php?ctrl=app&act=chkVerion", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        	DataControler.logfile("login-"+error.getExceptionCode()+":"+msg);
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								
								// String.valueOf then Integer.valueOf accepts code sent either as
								// a JSON number or as a numeric string.
								int code = Integer.valueOf(String.valueOf(jsonObject.get("code")));
								String msg = String.valueOf(jsonObject.get("msg"));
								// Cleared first so a URL from an earlier reply is not reused when
								// this reply offers no update.
								downloadUrl = "";
								// Example: code 0 with msg "http…/a.apk" stores the URL and posts
								// arg1 = 2, showing the update dialog. Code 1, or a msg not
								// starting with "http", leaves downloadUrl empty.
								if (code == 0 && msg.startsWith("http")) {
									downloadUrl = msg;
									Message msgM = viewHandler.obtainMessage();
							        msgM.arg1 = 2;
							        viewHandler.sendMessage(msgM);
				                }

								
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            
                            System.out.println("onSuccess" + responseInfo.result);
                        }
                    });
        }
    }
	
	/**
	 * Writes slot 1 in the "user-pwd" form that onCreate parses. Without "remember" it writes
	 * "user-", so the name survives but the password is dropped. It runs on every checkbox change
	 * and before each login, on the untrimmed text.
	 */
	private void saveusr(){
		if(bchecked){
			String user = edtuser.getText().toString();
			String pwd = edtpwd.getText().toString();
			DataControler.WriteDataFile(user+"-"+pwd,1);
		}
		else{
			String user = edtuser.getText().toString();
			DataControler.WriteDataFile(user+"-",1);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. Byte 0x0A gives "a" from
	 * toHexString and is padded to "0a". Byte -1 is masked to 255 and gives "ff".
	 */
	public static String md5(String string) {
	    byte[] hash;
	    try {
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }

	    StringBuilder hex = new StringBuilder(hash.length * 2);
	    for (byte b : hash) {
	        if ((b & 0xFF) < 0x10) hex.append("0");
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString();
	}
	
	/**
	 * A reply with code "0" stores list.id as the user ID and posts arg1 = 1. Any other code shows
	 * the server's msg and posts 0. Every reply or failure path clears bLogined.
	 */
	private void login(final String user,final String pwd){
		gAutoViewStatus = 0;
		HttpUtils http = new HttpUtils();
		// user name and password are URL-encoded so characters like '&' stay inside their parameter
		String ur = "https://p.camera-service.example/index.php?ctrl=app&act=login&uname="+Uri.encode(user)+"&pwd="+Uri.encode(pwd);
		http.send(HttpRequest.HttpMethod.GET,
				ur, 
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject item = new JSONObject(responseInfo.result);
							// getString throws if code or msg is missing; the catch then logs and
							// posts nothing.
							String code = item.getString("code");
							String msg = item.getString("msg");
							if(code.equals("0")){
								JSONObject list = item.getJSONObject("list");
								APList.g_strUserID = list.getString("id");
							}
							Message msg_s = viewHandler.obtainMessage();
							if(code.equals("0")){
								msg_s.arg1 = 1;
							}
							else{
								DataControler.ShowHint(Login.this, msg);
								msg_s.arg1 = 0;
							}
							viewHandler.sendMessage(msg_s);	
						} catch (JSONException e) {
							DataControler.logfile("[login-error]"+e.toString());
							e.printStackTrace();
							bLogined = false;
						}
						bLogined = false;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						DataControler.ShowHint(Login.this, getText(R.string.login_server_error).toString());
						DataControler.logfile("login onFailure = "+error.getExceptionCode()+":"+msg);
						bLogined = false;
					}
		});
	}
	/**
	 * With the background service off, the button just opens MainActivity and no credentials are
	 * checked or sent.
	 */
	public void onLogin(View v){
		if(DataControler.gBackService==false){
			Intent in = new Intent(Login.this, MainActivity.class);
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(in);
		}
		else{
			if(bLogined){
				DataControler.ShowHint(this, "Are logged in, please try again later");
				return; 
			}
			// Set before validation; the empty-user branch below must clear it or every later
			// attempt would be refused.
			bLogined = true;
			SystemUtil.hideSoftInputMethod(this);
			saveusr();
			String user = edtuser.getText().toString().trim();
			String pwd = edtpwd.getText().toString().trim();
			gUser = user;
			gPwd = pwd;
			if(user!=null && pwd!=null){
				// Only the user name is required; an empty password is still sent.
				if(user.isEmpty()){
					DataControler.ShowHint(this, getText(R.string.login_user_empty).toString());
					bLogined = false;
				}
				else{
					login(user,pwd);
				}
			}
			else{
				bLogined = false;
			}
		}
	}
	
	public void onexit(View v){
		stopOnGoingNotification();
		finish();
	}
	
	public void onReg(View v){
		Intent in = new Intent(Login.this, Reg.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
	}
	
	public void onForget(View v){
		Intent in = new Intent(Login.this, Forget.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
	}
	
	/**
	 * Reveals the line_other layout, which starts out hidden.
	 */
	public void onOther(View v){
		LinearLayout parent_acitivy=(LinearLayout)findViewById(R.id.line_other);
		parent_acitivy.setVisibility(View.VISIBLE);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Example: a first press at time t shows the hint and stores t. A press at t+1500 is
		// within 2000 ms and exits. A press at t+2500 shows the hint again and restarts the
		// window.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {		
	    	if ((System.currentTimeMillis() - exitTime) > 2000) { 
	    		Toast.makeText(getApplicationContext(), getText(R.string.exit_hint).toString(),Toast.LENGTH_SHORT).show();                                
	            exitTime = System.currentTimeMillis(); 
	    	} 
	    	else{  
	    		onexit(null);
	    	}
	    	handled = true;
	    }else{
	    	handled = super.onKeyDown(keyCode, event);
	    }	
		return handled;
	}
	//////////////////sharesdk interface//////////////////////////
	public void onCancel(Platform plat, int action) {
	}

	/**
	 * Only action 8, the user-info result from showUser, is handled. The platform's token is
	 * URL-encoded and sent with logintype so the server knows which service issued it.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == 8) { // user info request finished
			PlatformDb platDB = platform.getDb();
			mToken = platDB.getToken();
			DataControler.logfile("token received");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
					"https://p.camera-service.example/index.php?ctrl=app&act=bindThird&type="+logintype+"&token="+Uri.encode(mToken), 
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject item = new JSONObject(responseInfo.result);
								String code = item.getString("code");
								// uid is read before code is checked, so a reply without uid lands
								// in the catch and posts no message.
								APList.g_strUserID = item.getString("uid");
								Message msg_s = viewHandler.obtainMessage();
								if(code.equals("0")){
									msg_s.arg1 = 1;
								}
								else{
									msg_s.arg1 = 0;
								}
								viewHandler.sendMessage(msg_s);	
							} catch (JSONException e) {
								DataControler.logfile("[login-error]"+e.toString());
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							DataControler.logfile("login onComplete error="+error.getExceptionCode()+":"+msg);
						}
					});
		}
	}

	public void onError(Platform platform, int action, Throwable throwable) {
		DataControler.ShowHint(Login.this, platform.toString()+" "+throwable.toString());
	}
	/**
	 * Undoes both registrations made in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(exitReceiver!=null)
			unregisterReceiver(exitReceiver);
		DataControler.ggunregister(this);
	}
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
	 * always more than 2000 ms later and only shows the hint.
	 */
	private long exitTime = 0;    
}
