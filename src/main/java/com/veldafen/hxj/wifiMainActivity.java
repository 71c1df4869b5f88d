package com.veldafen.hxj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldafen.hxj.widget.ViewHolder;
import com.veldafen.hxj.wifi.WifiPwdUtil;
import com.veldafen.hxj.wifi.WifiUtil;
import com.telnotor.psdcamera.DataControler;
import com.telnotor.psdcamera.MainActivity;
import com.telnotor.psdcamera.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class wifiMainActivity extends FragmentActivity implements WifiUtil.IWifiOpen,ShowWifiInfoDialog.IRemoveWifi {

	// 列表数据适配器
	ScanResultAdapter2 mAdapter = new ScanResultAdapter2();
	UIDAdapter mAdapter2 = new UIDAdapter();
	// 监听WIFI扫描结果广播
	IntentFilter mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	/**
	 * Tracks whether the receiver is registered, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private boolean listened = false;
	WifiActionReceiver mWifiActionReceiver = new WifiActionReceiver();
	WifiManager wm = null;
	ListView mListView;
	ListView mListView2;
	Button mButton;
	Button btnnext;
	TextView txthint;
	TextView txtselect;
	TextView txtselect2;
	/**
	 * This is static, so a selection outlives this activity instance and is seen by the next one.
	 */
	private static ScanResult mItemScanResult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		setContentView(R.layout.wifi_activity_main);
		wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		iv_frame = (ImageView) this.findViewById(R.id.iv_frame);
		iv_frame.setImageResource(R.drawable.loadanim);
		frameAnim = (AnimationDrawable) iv_frame.getDrawable();
		frameAnim.start();
		mButton = (Button) this.findViewById(R.id.btn);
		btnnext = (Button) this.findViewById(R.id.btnnext);
 
		txthint = (TextView) this.findViewById(R.id.txthint);
		txtselect = (TextView) this.findViewById(R.id.txtselect);
		txtselect2= (TextView) this.findViewById(R.id.txtselect2);
		// Both captions stay hidden until their lists have content.
		txtselect.setVisibility(View.INVISIBLE);
		txtselect2.setVisibility(View.INVISIBLE);
		
		
		mListView = (ListView) this.findViewById(R.id.listview);
		mListView2 = (ListView) this.findViewById(R.id.listview2);
		
		mListView.setAdapter(mAdapter);
		mListView2.setAdapter(mAdapter2);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mItemScanResult = (ScanResult) mListView.getAdapter().getItem(position);
				WifiInfo mInfo = WifiUtil.getConnectedWifiInfo(wifiMainActivity.this);
				// getSSID() may return the name wrapped in double quotes while ScanResult.SSID is
				// bare, so both forms are compared.
				if (mItemScanResult != null && mInfo != null && mInfo.getSSID() != null && (mInfo.getSSID().equals(mItemScanResult.SSID) || mInfo.getSSID().equals("\"" + mItemScanResult.SSID + "\""))) {
					ShowWifiInfoDialog.show(wifiMainActivity.this, wifiMainActivity.this, mInfo,WifiUtil.getEncryptString(mItemScanResult.capabilities));
				} else {
					next();
				}
			}
		});
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// STEP1RESULT carries the chosen UID. The back paths send "no" with RESULT_OK as
				// well, so the caller must tell them apart by the extra's value.
				String _uid = (String) mListView2.getAdapter().getItem(position);
				Intent it=new Intent();  
				it.putExtra("STEP1RESULT", _uid);  
				wifiMainActivity.this.setResult(RESULT_OK, it); //设置返回值  
				wifiMainActivity.this.finish();

			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finduid();
				
				// The button label doubles as its state: the search or retry labels start opening
				// Wi-Fi, and the opening label does nothing.
				if (mButton.getText().equals(getString(R.string.wifi_activity_sssxj)) || mButton.getText().equals(getString(R.string.wifi_activity_cxss))) {
					txthint.setVisibility(View.INVISIBLE);
					mButton.setText(getString(R.string.wifi_activity_zzdk));
					mButton.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
					WifiUtil.openWifi(wifiMainActivity.this, wifiMainActivity.this);
				} else if (mButton.getText().equals(getString(R.string.wifi_activity_zzdk))) {

				}
			}
		});
		// initView is delayed by one second, while the loading animation plays.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		}, 1000);
	}
	private Runnable mCallBack = new Runnable() {
		@Override
		public void run() {
			Log.d(wifiMainActivity.class.getSimpleName(), "mCallBack...");
			wm.startScan();

			// The callback runs once and then clears itself, so onDestroy has nothing left to
			// remove.
			mHandler.removeCallbacks(mCallBack);
			mCallBack = null;
			goScanResult();
			// the list is read again when the scan started above completes
			registerReceiver(mWifiActionReceiver, mFilter);
			listened = true;

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters only when registered, then resets the flag either way.
		if (mWifiActionReceiver != null) {
			if (listened) {
				unregisterReceiver(mWifiActionReceiver);
			}
			listened = false;
		}

	}
	public void onBack(View view) {
		Intent it=new Intent();  
		it.putExtra("STEP1RESULT", "no");  
		wifiMainActivity.this.setResult(RESULT_OK, it); //设置返回值  
		this.finish();
	}
	
	private  boolean  finduid(){
		
		 
		st_LanSearchInfo[] arrResp=Camera.SearchLAN();
		DataControler.logfile("wifi get uid below " );
		
		  // Without a LAN search answer, the UID list keeps its previous contents.
		  if(arrResp==null)
		  {
			  DataControler.logfile("wifi arrResp == null " );
			  return false;
		  }
		  String uid="";
		  String ip="";
		  String _uid="";
		  List <String > uidlist= new ArrayList<String >();
		  if(arrResp!=null&&arrResp.length>0)
		  {
			 for(st_LanSearchInfo  _arrResp :arrResp) 
			 { 
				 // trim() strips every leading and trailing character at or below U+0020, which
				 // includes NUL padding in the fixed-size UID and IP arrays.
				 uid=new String(_arrResp.UID).trim();
				 ip=new String(_arrResp.IP).trim();
				 _uid=uid;
				 uidlist.add(_uid);
				 DataControler.logfile(  "wifi uid="+uid+" ip="+ip+" port="+String.valueOf(_arrResp.port));
	 
			 }
			 // The UID list is replaced only when at least one device answered.
			 mAdapter2.refreshList(uidlist);
			 txtselect2.setVisibility(View.VISIBLE);
			 return true;
		  }
		  
		  
		 
		 return false;
		 
	
	}
	private void initView() {
		if (!WifiUtil.isWifiOpen(this)) {
			 
			mButton.setText(getString(R.string.wifi_activity_sssxj));
			mButton.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			WifiUtil.openWifi(this, this);
		} else {
			// Unregisters any earlier registration before starting a fresh scan.
			if (listened) {
				unregisterReceiver(mWifiActionReceiver);
				listened = false;
			}

			finduid();
			mHandler.post(mCallBack);
		}
	}

	private void goScanResult() {
		// Message 0 makes mHandler start a ScanResultTask.
		mHandler.sendEmptyMessage(0);
		if (mWifiActionReceiver != null) {
			if (listened) {
				unregisterReceiver(mWifiActionReceiver);
			}
			listened = false;
		}
	}

	
	/**
	 * Reuses a saved configuration with the same SSID when one exists. Otherwise an open network
	 * is added with an empty password, and a secured one asks for a password through the dialog.
	 * When the saved list cannot be read, both are added with an empty password. Returns false
	 * when the dialog was shown; its connect button then closes the screen.
	 */
	private boolean connectAp(ScanResult mResult) {
		
		
		List<WifiConfiguration> mList = WifiUtil.getConfigurations(this);
		boolean flag = false;
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).SSID == null) {
					continue;
				}
				// Saved configurations keep the SSID wrapped in double quotes, so the scanned name
				// is quoted before comparing.
				if (mList.get(i).SSID.equals("\"" + mResult.SSID + "\"")) {
					Log.d(MainActivity.class.getSimpleName(), " ssid = " + mResult.SSID);
					WifiUtil.g_cfg = mList.get(i);
					flag = true;
					break;
				}
			}

			if (!flag) {
				// "OPEN" is the string WifiUtil.getEncryptString returns for these capabilities.
				if (WifiUtil.getEncryptString(mResult.capabilities).equals("OPEN")) {
					WifiUtil.addNetWork(WifiUtil.createWifiConfig(mResult.SSID, "", WifiUtil.getWifiCipher(mResult.capabilities)), this);
				} else {
					SetApPwdDialog.show(this,
							//回调函数
							new SetApPwdDialog.IConnectWifi() {
								@Override
								public void onConnectClick(String SSID, String pwd, WifiUtil.WifiCipherType mType) {
									WifiUtil.addNetWork(WifiUtil.createWifiConfig(SSID, pwd, mType), wifiMainActivity.this);
									finish();
								}
							}, mResult.SSID, WifiUtil.getWifiCipher(mResult.capabilities));
					return false;
				}
			}
		} else {
			if (WifiUtil.getEncryptString(mResult.capabilities).equals("OPEN")) {
				WifiUtil.addNetWork(WifiUtil.createWifiConfig(mResult.SSID, "", WifiUtil.getWifiCipher(mResult.capabilities)), this);
			} else {

				WifiUtil.addNetWork(WifiUtil.createWifiConfig(mResult.SSID, "", WifiUtil.getWifiCipher(mResult.capabilities)), this);
			}
		}
		WifiUtil.getConnectedWifiInfo(this);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			try {
				mAdapter.refreshPwdList(WifiPwdUtil.Read());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWifiOpen(final int state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// WIFI_STATE_DISABLED resets the screen to the search label. Any other state posts
				// the scan callback.
				if (state == WifiManager.WIFI_STATE_DISABLED) {
					mListView.setVisibility(View.INVISIBLE);
					mButton.setText(getString(R.string.wifi_activity_sssxj));
				} else {
					mHandler.post(mCallBack);
				}
			}
		});
	}

	@Override
	public void onRemoveClick(int networkId) {
		goScanResult();
	}

	@Override
	protected void onDestroy() {
		if (mCallBack != null) {
			mHandler.removeCallbacks(mCallBack);
		}
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ScanResultTask().execute(new Void[] { null });
				break;
			}
		}
	};

	// 异步任务.获取WIFI信息.
	class ScanResultTask extends AsyncTask<Void, Void, List<ScanResult>> {
		@Override
		protected List<ScanResult> doInBackground(Void... params) {
			return WifiUtil.getWifiScanResult(wifiMainActivity.this);
		}

		@Override
		protected void onPostExecute(List<ScanResult> result) {
			// A null result means the scan could not be read. The retry controls appear only when
			// no camera UID was found either.
			if (result != null) {
					
				mButton.setVisibility(View.INVISIBLE);
				txthint.setVisibility(View.INVISIBLE);
				txtselect.setVisibility(View.VISIBLE);
				if (mListView.getVisibility() == View.INVISIBLE) {
				    mListView.setVisibility(View.VISIBLE);
				}
				// The task has already finished here, so this cancel does not stop the list
				// refresh below.
				cancel(true);
				mAdapter.refreshList(result);
				iv_frame.setVisibility(View.INVISIBLE);
				txtselect.setVisibility(View.VISIBLE);
				// The UID caption stays hidden while the UID list is empty.
				if(mAdapter2.getCount()<1)
					txtselect2.setVisibility(View.INVISIBLE);
				
				
				
			} else {
			    //显示 无法搜索选项
				if(mAdapter2.getCount()==0)
				{
					txthint.setText(getString(R.string.wifi_activity_cxsshint));
					mButton.setText(getString(R.string.wifi_activity_cxss));
					iv_frame.setVisibility(View.INVISIBLE);
					mButton.setVisibility(View.VISIBLE);
					txthint.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}else
				{
					iv_frame.setVisibility(View.INVISIBLE);
					txtselect.setVisibility(View.INVISIBLE);
					mButton.setVisibility(View.INVISIBLE);
				}
					
			}
			super.onPostExecute(result);
		}
	}

	// 扫描结果广播接收器
	class WifiActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				goScanResult();
			}
		}
	}

	/**
	 * Backs the Wi-Fi list. Rows show the SSID, and the status text is set only for the network
	 * currently connected.
	 */
	class ScanResultAdapter2 extends BaseAdapter {
		List<ScanResult> mScanResult = new ArrayList<ScanResult>();
		List<WifiPwdUtil.WifiInfo> mWifiPwdInfo = new ArrayList<WifiPwdUtil.WifiInfo>();
		Map<String, String> mWifiPwdMap = new HashMap<String, String>();
		public void refreshList(List<ScanResult> mResult) {
			mScanResult.clear();
			mScanResult.addAll(mResult);
			// The retry hint is shown only when both the Wi-Fi list and the UID list are empty.
			if(mScanResult.size()==0&&mAdapter2.getCount()==0)
			{
				txthint.setText(getString(R.string.wifi_activity_cxsshint));
				mButton.setText(getString(R.string.wifi_activity_cxss));
			}
			this.notifyDataSetChanged();
		}

		public void refreshPwdList(List<WifiPwdUtil.WifiInfo> mResult) {
			// A null list leaves the previous passwords and map untouched.
			if (mResult != null) {
				mWifiPwdInfo.clear();
				mWifiPwdInfo.addAll(mResult);
			} else {
				return;
			}
			mWifiPwdMap.clear();
			for (int i = 0; i < mWifiPwdInfo.size(); i++) {
				Log.d(MainActivity.class.getSimpleName(), "ssid = " + mWifiPwdInfo.get(i).Ssid);
				if (mWifiPwdInfo.get(i) != null) {
					// Later entries with the same SSID overwrite earlier passwords.
					mWifiPwdMap.put(mWifiPwdInfo.get(i).Ssid, mWifiPwdInfo.get(i).Password);
				}
			}
			this.notifyDataSetChanged();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(wifiMainActivity.this).inflate(R.layout.scan_result_item, null);
			}
			TextView txt = (TextView) ViewHolder.getView(convertView, R.id.txt1);
			TextView txt2 = (TextView) ViewHolder.getView(convertView, R.id.txt2);

			WifiInfo mInfo = WifiUtil.getConnectedWifiInfo(wifiMainActivity.this);
			if (getItem(position) != null) {
				ScanResult mResult = (ScanResult) getItem(position);
				txt.setText(mResult.SSID);
				txt2.setText("");
				String pwd = "";
				if (mWifiPwdMap.containsKey(mResult.SSID)) {
					pwd = mWifiPwdMap.get(mResult.SSID);
				}

				if (mInfo != null && mInfo.getSSID() != null && (mInfo.getSSID().equals(mResult.SSID) || mInfo.getSSID().equals("\"" + mResult.SSID + "\""))) {
					
					int Ip = mInfo.getIpAddress();
					Log.d(MainActivity.class.getSimpleName(), "ip = " + Ip);

					// getIpAddress() packs the address low byte first, so the lowest byte is the
					// first octet. For example, 0x0101A8C0 gives 192.168.1.1.
					String strIp = (Ip & 0xFF) + "." + ((Ip >> 8) & 0xFF) + "." + ((Ip >> 16) & 0xFF) + "." + (Ip >> 24 & 0xFF);
					if (mInfo.getBSSID() != null && mInfo.getSSID() != null && strIp != null && !strIp.equals("0.0.0.0")) {
						txt2.setText(getString(R.string.wifi_activity_ylj));
					} else {
						txt2.setText(getString(R.string.wifi_activity_zjlj));
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Backs the list of camera UIDs found on the LAN. Each row shows one UID.
	 */
	class UIDAdapter extends BaseAdapter {
		List<String> mUIDResult = new ArrayList<String>();
		List<WifiPwdUtil.WifiInfo> mWifiPwdInfo = new ArrayList<WifiPwdUtil.WifiInfo>();
		Map<String, String> mWifiPwdMap = new HashMap<String, String>();
		public void refreshList(List<String> mResult) {
			mUIDResult.clear();
			mUIDResult.addAll(mResult);
	 			this.notifyDataSetChanged();
		}
 		@Override
		public int getCount() {
			return mUIDResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mUIDResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(wifiMainActivity.this).inflate(R.layout.scan_result_item, null);
			}
			TextView txt = (TextView) ViewHolder.getView(convertView, R.id.txt1);
			TextView txt2 = (TextView) ViewHolder.getView(convertView, R.id.txt2);
		
			if (getItem(position) != null) {
				String mResult = (String) getItem(position);
				txt.setText(mResult);
				 
			}
			return convertView;
		}
	}
	
	/**
	 * Keyed by BSSID, so each access point appears once, in first-seen order. refreshData replaces
	 * an existing entry in place without moving it.
	 */
	class ScanResultAdapter extends BaseAdapter {
		Map<String, ScanResult> mScanResult = new HashMap<String, ScanResult>();
		List<String> mScanResultPosition = new ArrayList<String>();

		public ScanResultAdapter() {
		}

		public ScanResultAdapter(List<ScanResult> mResult) {
			for (int i = 0; i < mResult.size(); i++) {
				if (!mScanResult.containsKey(mResult.get(i).BSSID)) {
					mScanResult.put(mResult.get(i).BSSID, mResult.get(i));
					mScanResultPosition.add(mResult.get(i).BSSID);
				}
			}
		}

		public void refreshData(List<ScanResult> mResult) {
			for (int i = 0; i < mResult.size(); i++) {
				if (!mScanResult.containsKey(mResult.get(i).BSSID)) {
					mScanResult.put(mResult.get(i).BSSID, mResult.get(i));
					mScanResultPosition.add(mResult.get(i).BSSID);

				} else {
					mScanResult.put(mResult.get(i).BSSID, mResult.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return mScanResult.size();
		}

		@Override
		public Object getItem(int position) {
			return mScanResult.get(mScanResultPosition.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(wifiMainActivity.this).inflate(R.layout.scan_result_item, null);
			}
			return convertView;
		}
	}

	private ImageView iv_frame;
	private AnimationDrawable frameAnim;
	private void next(){
		// With no selection, the first scan result is used; with an empty list nothing happens.
		if(mItemScanResult==null&&mListView.getAdapter().getCount()==0)
			return;
		if(mItemScanResult==null)
			mItemScanResult = (ScanResult) mListView.getAdapter().getItem(0);
		if(connectAp(mItemScanResult))
			finish();
	} 
	public void onnext(View view) {
		next();
	}

		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			Intent it=new Intent();  
			it.putExtra("STEP1RESULT", "no");  
			wifiMainActivity.this.setResult(RESULT_OK, it); //设置返回值  
			this.finish();
			// Returning false after finish still closes the screen, with result "no".
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
