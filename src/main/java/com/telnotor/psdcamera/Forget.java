/*
 * Password recovery. The e-mail the user typed is validated and sent in a GET request to the
 * password service, and the server's msg is shown in a hint. The back button and onBack return to
 * Login with the activities above it cleared. The reset button empties the e-mail field.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget extends Activity implements View.OnClickListener{

	private TextView forget_commit, forget_reset;
	private ImageButton btn_back;
	private EditText edt_phone, edt_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget);
        
        btn_back 		= (ImageButton)findViewById(R.id.btn_back);
        forget_commit	= (TextView)findViewById(R.id.forget_commit);
        forget_reset	= (TextView)findViewById(R.id.forget_reset);
        edt_phone 		= (EditText)findViewById(R.id.edt_phone);
        edt_email		= (EditText)findViewById(R.id.edt_email);
        
        btn_back		.setOnClickListener(this);
        forget_commit	.setOnClickListener(this);
        forget_reset	.setOnClickListener(this);
	}
	
	public void onBack(View view) {
	 	Intent mainIntent = new Intent(this,Login.class);
		// CLEAR_TOP with NEW_TASK brings an existing Login to the front and removes the activities
		// above it.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(mainIntent);
		finish();
	}

	public boolean isEmail(String strEmail) {  
		 String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
		   
		 	Pattern p = Pattern.compile(strPattern);  
		 	
		 	Matcher m = p.matcher(strEmail);  
		 	
		 	return m.matches(); 
	}	
	
	private void forget(String strEmail) {
		String ur = "https://p.vendor.example/index.php?ctrl=app&act=getPwd&email=" + strEmail;     
		   
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,ur,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
              	try {
           		 	JSONObject item = new JSONObject(responseInfo.result);
           		 	String code = item.getString("code");
           		 	String msg = item.getString("msg");
           		 	// The server's msg is shown whatever the code; only a JSON parse failure shows
           		 	// the local server-error text instead.
           		 	if( code.equals("0") ) {
           		 		DataControler.ShowHint(Forget.this, msg);
           		 	}	
           		 	else {
           		 		DataControler.ShowHint(Forget.this, msg);
           		 	}
           	   
           	    } catch (JSONException e) {  
           	       DataControler.logfile("[login-error]"+e.toString());
           	       DataControler.ShowHint(Forget.this, getText(R.string.login_server_error).toString());
           	       e.printStackTrace();
           	    }  
            }
            @Override
            public void onFailure(HttpException error,String msg) {
            	// A network failure is only logged; no hint reaches the user.
            	DataControler.logfile("forget fail "+error.getExceptionCode()+":"+msg);
            }	       
		});		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_back) {
			onBack(v);
		}
		else if (v == forget_commit) {
			String email = edt_email.getText().toString();
			
			// An invalid address stops before any request is sent.
			if (isEmail(email) ==false ) {
				DataControler.ShowHint(this, getText(R.string.Reg_email_error).toString());					
			} else{
				forget(email);	
			}
		} else if (v == forget_reset) {
			edt_email.setText("");
		}
	}
}
