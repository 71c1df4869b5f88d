/*
 * Collects a name, UID and password for a camera and hands them back to the activity that started
 * this one, always with RESULT_OK and a "STEP1RESULT" extra that tells the caller which outcome
 * happened. Back and cancel send an empty string. A valid form sends "newcamera" plus the three
 * fields. The scanner and list screens are started for a result, and their string is forwarded
 * unchanged; onActivityResult tells them apart by request code, 1 for the scanner and 0 for the
 * list.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class NewCamera extends Activity {
	
	/**
	 * Request code that onActivityResult uses to recognize the scanner's reply; any other code is
	 * treated as a reply from the list screen started by jyss.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	private EditText edt_usr, edt_uid, edt_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_new_camera);
		
		
		edt_usr = (EditText) this.findViewById(R.id.usr);
		edt_uid = (EditText) this.findViewById(R.id.uid);
		edt_pass = (EditText) this.findViewById(R.id.pass);
		
	}
	public void onBack(View v){
		//Return an empty result to the caller
				Intent it = new Intent();
				it.putExtra("STEP1RESULT", "");
				this.setResult(Activity.RESULT_OK, it);
				this.finish();
	}
	
	
	public void smtm(View v){
			
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);	
	}
	
	public void jyss(View v){
		// Started with request code 0, so its reply falls into the else branch of
		// onActivityResult.
		Intent intent = new Intent(this, APList2.class);
		startActivityForResult(intent, 0);
	}
	
	public void onCommit(View v){
		String name, uid, pass;
		name = edt_usr.getText().toString().trim();
		
		uid = edt_uid.getText().toString().trim();
		
		pass = edt_pass.getText().toString().trim();
		
		// UID invalidate
		if (uid.length() == 0) {
			DataControler.ShowHint(this, this.getText(R.string.NewCamera_input_uid).toString());
			return;
		}
		
		// Password invalidate
		if (pass.length() == 0) {
			DataControler.ShowHint(this, this.getText(R.string.NewCamera_input_pwd).toString());
			return;
		}
		//Return the new camera to the caller
		Intent it = new Intent();
		// The fixed marker "newcamera" lets the caller tell a hand-entered camera from an empty
		// cancel result or a forwarded scan string.
		it.putExtra("STEP1RESULT", "newcamera");
		it.putExtra("name", name);
		it.putExtra("uid", uid);
		it.putExtra("pass", pass);
		this.setResult(Activity.RESULT_OK, it);
		this.finish();
	}
	
	public void onCancel(View v){
		//Return an empty result to the caller
				Intent it = new Intent();
				it.putExtra("STEP1RESULT", "");
				this.setResult(Activity.RESULT_OK, it);
				this.finish();
	}
	
	// 处理扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SCANNIN_GREQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result").trim();
				if (result != null) {
					//Pass the scanned result on to the caller
					Intent it = new Intent();
					it.putExtra("STEP1RESULT", result);
					this.setResult(Activity.RESULT_OK, it);
					this.finish();
				}
			}
		}else{
			if(data != null){
				String sret = data.getStringExtra("STEP1RESULT");
				// An empty or missing string keeps this screen open, so leaving the list without a
				// choice returns here rather than to the caller.
				if(sret != null && sret.length() > 0){
					//Pass the result on to the caller
					Intent it = new Intent();
					it.putExtra("STEP1RESULT", sret);
					this.setResult(Activity.RESULT_OK, it);
					this.finish();
				}
			}
		}
		
			
	}
	
	
}
