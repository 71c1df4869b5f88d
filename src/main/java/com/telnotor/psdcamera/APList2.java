/*
 * Guides the user through adding a camera over Wi-Fi. onCreate reads the phone's current Wi-Fi
 * link (SSID, security mode and a broadcast-style address) and shows a hint image. The action
 * button then branches on APList.gAddType: it either opens a setup screen or starts a
 * smart-connection broadcast with a roughly 50-second progress dialog. After that, a LAN search
 * fills a popup of camera UIDs. Child activities report back through onActivityResult, using
 * result codes and the "STEP1RESULT" extra. Chosen UIDs are registered through APList.g_aplist,
 * and mUid is returned to the caller when the activity finishes.
 */
package com.telnotor.psdcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hichip.HiSmartWifiSet;
import com.veldafen.hxj.widget.ViewHolder;
import com.veldafen.hxj.wifiMainActivity;
import com.telnotor.psdcamera.adapter.SearchListAdapter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class APList2 extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private WifiManager mWifiManager;
	private Handler mHandler = null;
	private String mUid = "";
	private String pw = "";
	/**
	 * Index of the chosen access point row, taken from the row view's tag in onConAP; the handler
	 * logs it when it gets message 100.
	 */
	private int pwid = 0;

	/**
	 * -1 means no row has been picked yet; onnext then falls back to index 0.
	 */
	private int mIndex = -1;
	private boolean timerok = false;

	private Button btn_reg = null;
	private EditText edt = null;
	private TextView txt1 = null;
	private boolean isChecked = false;

	private QueryAP query = new QueryAP();
	private SearchListAdapter adapter;

	private TextView txt_1 = null;
	private TextView txt_3 = null;
	private PopupWindow popupWindow = null;
	private ListView lv1 = null;

	private View MainView;

	private View dialogView; // 弹出框组件
	private AlertDialog dialog; // 弹出框
	private ProgressBar pb;
	private TextView tv_left;
	private TextView tv_right;
	private RelativeLayout lay_1, lay_2, lay_3, lay_4;

	private CheckBox ck;

	private String ip;
	private String mConnectedSsid;
	private String mAuthString;
	/**
	 * Numeric security code (0, 1 or 3–14) chosen in wifiSetting and passed unchanged to
	 * HiSmartWifiSet.HiStartSmartConnection.
	 */
	private byte mAuthMode;

	private List<String> poplist;

	/**
	 * 获取数据
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("XXXXXXXXXXXXXXXXXXX1");
		data.add("XXXXXXXXXXXXXXXXXXX2");
		data.add("XXXXXXXXXXXXXXXXXXX3");

		return data;
	}

	/**
	 * find camera uid
	 */
	private List<String> finduid() {
		st_LanSearchInfo[] arrResp;
		arrResp = Camera.SearchLAN();
		if (arrResp == null)
			return null;

		List<String> uidlist = new ArrayList<String>();

		if (!(arrResp != null && arrResp.length > 0)) {
			return null;
		}
		for (st_LanSearchInfo resp : arrResp) {
			String uid = new String(resp.UID).trim();
			String addr = new String(resp.IP).trim();
			uidlist.add(uid);
			DataControler.logfile("wifi uid=" + uid + " ip=" + addr + " port="
					+ String.valueOf(resp.port));
		}

		return uidlist;
	}

	/**
	 * Builds the popup only once and fills it from a fresh LAN search. Later calls reuse the same
	 * window and list, so onfresh is the way to search again.
	 */
	private void initPopupWindow() {
		if (popupWindow == null) {
			View contentView = View.inflate(this, R.layout.activity_pop_add,
					null);
			popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that outside touches can dismiss the popup; colour 0
			// keeps it fully transparent.
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			lv1 = (ListView) contentView.findViewById(R.id.lv1);
			lv1.setAdapter(mAdapter);
			lv1.setOnItemClickListener(this);
			poplist = finduid();
			mAdapter.refreshList(poplist);
		}
	}

	/**
	 * Fills ip, mConnectedSsid, mAuthString and mAuthMode from the current Wi-Fi connection and
	 * the latest scan results. Nothing is set when Wi-Fi is off, so mAuthMode stays 0.
	 */
	private void wifiSetting() {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {

			WifiInfo wifiInfo;

			wifiInfo = mWifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "." + (255);

			int len = 0;
			mConnectedSsid = wifiInfo.getSSID();
			len = mConnectedSsid.length();

			// getSSID may wrap the name in double quotes; for example "\"Home\"" becomes "Home" so
			// it can be compared with ScanResult.SSID, which carries no quotes.
			if (mConnectedSsid.startsWith("\"")
					&& mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, len - 1);
			}

			List<ScanResult> ScanResultlist = mWifiManager.getScanResults();

			len = ScanResultlist.size();
			// Only scan entries whose SSID equals the connected one are classified; if none match,
			// mAuthString stays null and mAuthMode keeps its previous value.
			for (int i = 0; i < len; i++) {

				ScanResult AccessPoint = ScanResultlist.get(i);
				if (AccessPoint.SSID.equals(mConnectedSsid)) {
					boolean WpaPsk = AccessPoint.capabilities
							.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities
							.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
					boolean Tkip = AccessPoint.capabilities.contains("TKIP");
					boolean AES = AccessPoint.capabilities.contains("CCMP");
					// The branch order matters. WEP wins first, and the combined WPA/WPA2 tests
					// come before the single ones. For example,
					// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets WpaPsk, Wpa2Psk and AES with no
					// TKIP, so it lands on mode 12.
					if (AccessPoint.capabilities.contains("WEP")) {
						mAuthString = "OPEN-WEP";
						mAuthMode = 1;
						break;
					} else if (WpaPsk && Wpa2Psk && AES && Tkip) {
						mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
						mAuthMode = 14;
						break;
					} else if (WpaPsk && Wpa2Psk && Tkip) {
						mAuthString = "WPA-PSK WPA2-PSK TKIP";
						mAuthMode = 13;
						break;
					} else if (WpaPsk && Wpa2Psk && AES) {
						mAuthString = "WPA-PSK WPA2-PSK AES";
						mAuthMode = 12;
						break;
					} else if (Wpa2Psk && AES && Tkip) {
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = 11;
						break;
					} else if (Wpa2Psk && Tkip) {
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = 10;
						break;
					} else if (Wpa2Psk && AES) {
						mAuthString = "WPA2-PSK AES";
						mAuthMode = 9;
						break;
					} else if (WpaPsk && AES && Tkip) {
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = 8;
						break;
					} else if (WpaPsk && Tkip) {
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = 7;
						break;
					} else if (WpaPsk && AES) {
						mAuthString = "WPA-PSK AES";
						mAuthMode = 6;
						break;
					} else if (Wpa && Wpa2) {
						mAuthString = "WPA-EAP WPA2-EAP";
						mAuthMode = 5;
						break;
					} else if (Wpa2) {
						mAuthString = "WPA2-EAP";
						mAuthMode = 4;
						break;
					} else if (Wpa) {
						mAuthString = "WPA-EAP";
						mAuthMode = 3;
						break;
					} else {
						// open networks keep scanning later entries with the same SSID
						mAuthString = "OPEN";
						mAuthMode = 0;
					}
				}
			}

		}
	}

	/**
	 * Starts the smart-connection broadcast of the SSID, password and auth mode, and reports
	 * success only when the library returns 0.
	 */
	private boolean setwifi(String pass) {
		int iret = HiSmartWifiSet.HiStartSmartConnection(mConnectedSsid, pass,
				mAuthMode);
		Log.i("tag", String.valueOf(iret));
		if (iret == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Toggles the popup: it shows it centred over the main view, or dismisses it if it is already
	 * up.
	 */
	private void openPopupWindow() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(MainView, Gravity.CENTER, 0, 0);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	private void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Runs only after onClick has built the dialog for gAddType 1; otherwise dialog is null and
	 * nothing happens.
	 */
	private void showdlg() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			// The custom layout is installed after show(), because an AlertDialog sets up its own
			// content when it is first shown.
			dialog.setContentView(dialogView); // 加载布局文件
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setAttributes(lp);

			// Resets the progress counter and starts the 100 ms tick loop in runable.
			iprocess = 1;
			mHandler.postDelayed(runable, 100);
		}

	}

	/**
	 * true shows the password form and hides the hint image. false only swaps the hint background
	 * by add type and locale (CN, TW or other), leaving its visibility as it is.
	 */
	private void ShowHint(boolean bShow) {
		int visible = bShow == true ? View.VISIBLE : View.GONE;
		txt_1.setVisibility(visible);
		lay_1.setVisibility(visible);
		txt_3.setVisibility(visible);
		lay_2.setVisibility(visible);
		ck.setVisibility(visible);
		lay_3.setVisibility(visible);
		lay_4.setVisibility(visible);

		visible = bShow == true ? View.GONE : View.VISIBLE;
		String country = getResources().getConfiguration().locale.getCountry();
		if (bShow)// 隐藏提示
		{
			lay_hint.setVisibility(visible);
		} else {
			if (APList.gAddType == 0) {
				if (country.equals("CN")) {
					lay_hint.setBackgroundResource(R.drawable.hint1zh);
				} else if (country.equals("TW")) {
					lay_hint.setBackgroundResource(R.drawable.hint1tw);
				} else {
					lay_hint.setBackgroundResource(R.drawable.hint1en);
				}
			} else {
				if (country.equals("CN")) {
					lay_hint.setBackgroundResource(R.drawable.hint2zh);
				} else if (country.equals("TW")) {
					lay_hint.setBackgroundResource(R.drawable.hint2tw);
				} else {
					lay_hint.setBackgroundResource(R.drawable.hint2en);
				}
			}
		}

	}

	private ImageView lay_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		MainView = View.inflate(this, R.layout.activity_aplist2, null);
		setContentView(MainView);

		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);
		edt = (EditText) findViewById(R.id.edit_pass);
		txt1 = (TextView) findViewById(R.id.txt1);
		if (QueryAP.m_root_name != null) {
			txt1.setText(QueryAP.m_root_name);
		}
		lay_hint = (ImageView) findViewById(R.id.rl_hint);
		txt_1 = (TextView) findViewById(R.id.TextView1);
		lay_1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		txt_3 = (TextView) findViewById(R.id.TextView3);
		lay_2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		ck = (CheckBox) findViewById(R.id.rember_pwd);
		lay_3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		lay_4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);

		ShowHint(false);
		// Only arg1 values 0 and -1 end the activity, both returning mUid; 99, 100 and any other
		// value are only logged.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					DataControler.logfile("handleMessage 0 list empty");
					Intent it = new Intent();

					it.putExtra("STEP1RESULT", mUid);
					setResult(RESULT_OK, it);
					finish();
				} else if (msg.arg1 == -1) {
					DataControler.logfile("handleMessage -1 list error");
					Intent it = new Intent();
					it.putExtra("STEP1RESULT", mUid);
					setResult(RESULT_OK, it);
					finish();
				} else if (msg.arg1 == 99) {
					DataControler.logfile("handleMessage 99");
				} else if (msg.arg1 == 100) {
					DataControler.logfile("setap pwid=" + pwid);
				} else {
					DataControler.logfile("handleMessage unknown...");
				}
			}
		};
		wifiSetting();
	}

	/**
	 * Blocks with Thread.sleep, so it has to run off the UI thread. It checks QueryAP.isConnected
	 * up to 11 times with 2 s pauses, about 20 s in all. Then it tries Camera.SearchLAN up to
	 * twice, 1 s apart, and keeps the first UID found in mUid unless mUid is already set.
	 */
	public void getuid() {

		boolean bconnected = false;
		int itimes = 10;

		while (bconnected == false) {
			bconnected = QueryAP.isConnected();
			if (bconnected)
				break;
			// With itimes starting at 10 and post-decremented, the check passes at 10 through 1
			// and stops at 0, giving ten sleeps.
			if (itimes-- <= 0)
				break;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!bconnected) {
			DataControler.logfile("bconnected==false");
			Intent it = new Intent();
			it.putExtra("STEP1RESULT", "");
			setResult(RESULT_OK, it);
			finish();
			return;
		}

		st_LanSearchInfo[] arrResp = null;
		itimes = 2;
		while (itimes-- > 0) {
			arrResp = Camera.SearchLAN();
			DataControler.logfile("get uid below " + String.valueOf(itimes));
			if (arrResp != null)
				break;
			DataControler.logfile("arrResp == null " + String.valueOf(itimes));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				DataControler.logfile("arrResp == null sleep error "
						+ String.valueOf(itimes));
				break;
			}
		}
		if (!(arrResp != null && arrResp.length > 0)) {
			DataControler.logfile("[Error] uid " + "未搜索到");
			Intent it = new Intent();
			it.putExtra("STEP1RESULT", "");
			setResult(RESULT_OK, it);
			finish();
			return;
		}
		for (st_LanSearchInfo resp : arrResp) {
			String uid = new String(resp.UID).trim();
			String addr = new String(resp.IP).trim();

			if (mUid.length() == 0) {
				mUid = uid;
			}

			DataControler.logfile("uid=" + uid + " ip=" + addr + " port="
					+ String.valueOf(resp.port));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a child restores the form view before the result is examined.
		ShowHint(true);
		// finish() does not return, so for codes 4000 and 4001 the STEP1RESULT handling below
		// still runs; 4002 and 4003 stop here and leave this screen open.
		if (resultCode == 4000) {
			if (data != null) {
				String pass = data.getStringExtra("PASS");
				// The "no-19-no" sentinel passed back in PASS suppresses registering the camera.
				if (pass != null && !pass.equals("no-19-no")) {
					APList.g_aplist.AddNewCamera(mUid, pass);
				}
			}
			finish();
		} else if (resultCode == 4001) {
			if (data != null) {
				String UID = data.getStringExtra("UID");
				if (UID != null && UID.length() > 0) {
					APList.g_aplist.AddNewCamera(UID, "admin");
				}
			}
			finish();
		} else if (resultCode == 4002) {
			return;
		} else if (resultCode == 4003) {
			return;
		}

		if (data != null) {
			String sret = data.getStringExtra("STEP1RESULT");
			if (sret != null && sret.length() > 0) {
				if (sret.equals("inputpass.java")) {
					// The sentinel compared here is left in Inputpass.password when entry was
					// cancelled, so no next page is opened.
					if ("-1a-1".equals(Inputpass.password) == false) // 密码输入被取消时不进入下一页
					{
						pw = Inputpass.password;
						Message msgMessage = mHandler.obtainMessage();
						msgMessage.arg1 = 100;
						mHandler.sendMessage(msgMessage);
						Intent intent = new Intent(APList2.this, APList3.class);
						startActivityForResult(intent, 100);
					}
				} else if (sret.equals("wifiok")) {
					Intent it = new Intent();
					it.putExtra("STEP1RESULT", mUid);
					setResult(RESULT_OK, it);
					finish();
				} else if (sret.equals("no")) {
					Intent it = new Intent();
					it.putExtra("STEP1RESULT", mUid);
					setResult(RESULT_OK, it);
					finish();
				} else {
					mUid = sret;
					APList.g_aplist.AddNewCamera(mUid, "admin");
					finish();
				}
			}

		}
	}

	public void hideprocess() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void onBack(View view) {
		Intent it = new Intent();
		it.putExtra("STEP1RESULT", mUid);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Static, so the highlighted row survives across instances of this activity until another row
	 * is tapped.
	 */
	private static RelativeLayout mlay = null;

	@SuppressLint("ShowToast")
	public void onConAP(View v) {

		Object tag = v.getTag();
		// The tapped view's tag must hold a decimal integer, or parseInt throws.
		pwid = Integer.parseInt(tag.toString());
		mIndex = pwid;

		// Resets the previously highlighted row before highlighting the new one, so at most one
		// row looks selected.
		if (mlay != null) {
			mlay.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_select_false));
		}
		mlay = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		mlay.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.online_select));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dlg = null;
		// Id 0 builds a confirmation whose positive button does nothing; any other id asks for a
		// password, stores it in pw and posts message 100.
		if (id == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确认要注销吗?")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							}).setNegativeButton("取消", null);
			dlg = builder.create();
		} else {
			final EditText input = new EditText(this);

			pw = "";
			dlg = new AlertDialog.Builder(this).setTitle("请输入密码")
					.setView(input)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pw = input.getText().toString();

							Message msgMessage = mHandler.obtainMessage();
							msgMessage.arg1 = 100;
							mHandler.sendMessage(msgMessage);
						}

					}).setNegativeButton("取消", null).create();
		}

		return dlg;
	}

	public void onAdd(View view) {
		// Opens another instance of this same screen with request code 0; its result comes back
		// through onActivityResult.
		Intent intent = new Intent(APList2.this, APList2.class);
		startActivityForResult(intent, 0);
	}

	public void onnext(View view) {
		if (mIndex == -1) {
			mIndex = pwid = 0;
		}
		Intent intent = new Intent(APList2.this, Inputpass.class);
		startActivityForResult(intent, 0);
	}

	public void oncz(View view) {
		edt.setText("");
	}

	/**
	 * Hides the soft keyboard first. With gAddType 1 it broadcasts the untrimmed password and
	 * shows the progress dialog; otherwise APConnect receives the trimmed password in the "PASS"
	 * extra.
	 */
	public void ontj(View view) {

		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		if (APList.gAddType == 1)// SMART
		{
			setwifi(edt.getText().toString());
			showdlg();
		} else {
			Intent intent = new Intent(APList2.this, APConnect.class);
			intent.putExtra("PASS", edt.getText().toString().trim());
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * isChecked tracks the current mode separately from the CheckBox state; each call flips
	 * between a visible and a masked password field.
	 */
	public void onck(View view) {

		if (isChecked == false) {
			edt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			edt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		isChecked = !isChecked;
	}

	public void onfresh(View view) {
		poplist = finduid();
		mAdapter.refreshList(poplist);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes poplist, which must still hold the same contents that refreshList
		// copied into the adapter.
		String item = poplist.get(position);
		if (item == null)
			finish();
		if (item != null) {
			mUid = item;
			// Cameras picked from the popup are always registered with the password "admin".
			APList.g_aplist.AddNewCamera(mUid, "admin");
			finish();
		} else {
			mUid = "";
			finish();
		}

		closePopupWindow();

	}

	@Override
	public void onClick(View v) {
		// Type 0 hands off to the Wi-Fi setup activity. Type 1 only prepares the progress dialog
		// and its views, which showdlg and runable need later. The button is hidden in every case.
		if (v == btn_reg) {
			if (APList.gAddType == 0) {
				Intent intent = new Intent(APList2.this,
						wifiMainActivity.class);
				startActivityForResult(intent, 0);
			} else if (APList.gAddType == 1) {
				ShowHint(true);
				dialog = new AlertDialog.Builder(this).create();

				dialogView = LinearLayout.inflate(this,
						R.layout.activity_add_device_process, null);
				pb = (ProgressBar) dialogView.findViewById(R.id.progressBar);
				tv_left = (TextView) dialogView.findViewById(R.id.txt_left);
				tv_right = (TextView) dialogView.findViewById(R.id.txt_right);
			}

			btn_reg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Progress counter on a 0–1000 scale, advanced by runable and reset to 1 by showdlg.
	 */
	private int iprocess = 1;
	private Runnable runable = new Runnable() {

		// Each tick adds 2 every 100 ms, so starting from 1 it takes 500 ticks, about 50 s, to
		// reach 1000. Displayed percent is iprocess / 10; for example, 501 shows "50%". At the end
		// it stops the broadcast, closes the dialog and opens the UID popup.
		@Override
		public void run() {
			iprocess = iprocess + 2;
			pb.setProgress(iprocess);
			tv_left.setText(iprocess / 10 + "%");
			tv_right.setText(iprocess / 10 + "/100");
			if (iprocess >= 1000) {
				HiSmartWifiSet.HiStopSmartConnection();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				initPopupWindow();
				openPopupWindow();
			} else {
				mHandler.postDelayed(runable, 100);
			}
		}
	};
	ScanResultAdapter mAdapter = new ScanResultAdapter();

	class ScanResultAdapter extends BaseAdapter {

		List<String> mScanResult = new ArrayList<String>();

		/**
		 * Copies the given list into the adapter's own list, so later changes to the caller's list
		 * do not show until the next refresh.
		 */
		public void refreshList(List<String> mResult) {
			mScanResult.clear();
			if (mResult != null)
				mScanResult.addAll(mResult);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mScanResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mScanResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, and only the first text view receives the UID.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(APList2.this).inflate(
						R.layout.scan_result_item, null);
			}
			TextView txt = (TextView) ViewHolder.getView(convertView, R.id.txt1);
			TextView view = (TextView) ViewHolder.getView(convertView, R.id.txt2);
			String uid = (String) getItem(position);
			if (uid != null)
				txt.setText(uid);
			String mode = mScanResult.get(position);

			return convertView;
		}
	}
}
