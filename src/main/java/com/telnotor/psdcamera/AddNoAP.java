/*
 * Lets the user type a password and returns it to the caller with result code 4000 in the "PASS"
 * extra. The caller can then finish connecting to a network. Both the back button and the back key
 * return the marker "no-19-no" instead. This lets the caller tell a cancel apart from a typed
 * password, which may even be empty. A toggle switches the field between hidden and visible text.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class AddNoAP extends Activity {

	private EditText edt=null;
	private boolean isChecked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_no_ap);
		edt=(EditText)findViewById(R.id.edit_pass);
	}
	
	public void ontj(View v)
	{
		Intent it=new Intent();
		// Surrounding spaces are trimmed before the password is returned.
		it.putExtra("PASS", edt.getText().toString().trim());
		setResult(4000, it);
		finish();
	}
	
	public void oncz(View v)
	{
		edt.setText("");
	}
	
	
	public void onBack(View v) {
		Intent it=new Intent();
		it.putExtra("PASS", "no-19-no");
		setResult(4000, it);
		finish();
	}
	
	public boolean onKeyDown(int keyCode,
		    KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent it=new Intent();
			it.putExtra("PASS", "no-19-no");
			setResult(4000, it);
			finish();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}


	public void onck(View v) {
		// isChecked tracks the current state: false means the text is hidden now, so the first tap
		// reveals it and the next tap hides it again.
		if(isChecked==false)
		{
			edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//转换成可见密码
		}
		else
		{
			edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//转换成密码
		}
		isChecked=!isChecked;
	}

}
