/*
 * Account registration screen: checks the user name, the password typed twice and the email in
 * that order, showing the first problem as a toast, then sends them URI-encoded as a GET request
 * to the register URL. A JSON reply with code "0" opens Regok and closes this screen; any other
 * code shows the server's msg. Network failures show a generic server error and are logged.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册帐号, 成功后打开 Regok
 */
public class Reg extends Activity implements View.OnClickListener {

	private EditText edt_user, edt_pwd, edt_pwd_again, edt_email;
	private TextView reg_commit, reg_reset;
	private LinearLayout progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);

		edt_user		= (EditText)findViewById(R.id.reg_user);
		edt_pwd			= (EditText)findViewById(R.id.reg_pwd);
		edt_pwd_again	= (EditText)findViewById(R.id.reg_pwd_again);
		edt_email		= (EditText)findViewById(R.id.reg_email);
		reg_commit		= (TextView)findViewById(R.id.reg_commit);
		reg_reset		= (TextView)findViewById(R.id.reg_reset);
		progressBar		= (LinearLayout)findViewById(R.id.reg_progressbar);

		reg_commit	.setOnClickListener(this);
		reg_reset	.setOnClickListener(this);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Checks stop at the first failure, so only one hint shows at a time; for example, an
		// empty user name together with a bad email shows only the empty-user hint.
		if (v == reg_commit) {
			String user = edt_user.getText().toString().trim();
			String pwd = edt_pwd.getText().toString().trim();
			String email = edt_email.getText().toString().trim();
			if (StringUtil.isEmpty(user)) {
				DataControler.ShowHint(this, getText(R.string.login_user_empty).toString());
			} else if (StringUtil.isEmpty(pwd)) {
				DataControler.ShowHint(this, getText(R.string.reg_pwd_empty).toString());
			} else if (!StringUtil.isEquals(pwd, edt_pwd_again.getText().toString().trim())) {//两次密码不同
				DataControler.ShowHint(this, getText(R.string.reg_pwd_diff).toString());
			} else if (!isEmail(email)) {
				DataControler.ShowHint(this, getText(R.string.Reg_email_error).toString());
			} else {
				SystemUtil.hideSoftInputMethod(this);
				reg(user, pwd, email);
			}
		} else if (v == reg_reset) {
			edt_user.setText("");
			edt_pwd.setText("");
			edt_pwd_again.setText("");
			edt_email.setText("");
		}
	}

	private boolean isEmail(String strEmail) {
		return Pattern.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$", strEmail);
	}

	private void reg(String user, String pwd, String email) {
		String ur = HttpConstant.REG_URL + "&uname=" + Uri.encode(user) + "&pwd=" + Uri.encode(pwd) + "&email=" + Uri.encode(email);
		// Shown before sending and hidden first thing in both callbacks, so it never stays up
		// after a reply.
		progressBar.setVisibility(View.VISIBLE);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, ur, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject item = new JSONObject(responseInfo.result);
					if (item.getString("code").equals("0")) {
						// Regok replaces this screen, so back from it does not return to the
						// filled-in form.
						startActivity(new Intent(Reg.this, Regok.class));
						finish();
					} else {
						DataControler.ShowHint(Reg.this, item.getString("msg"));
					}
				} catch (JSONException e) {
					// Malformed reply: logged only, with no hint; the overlay is already hidden,
					// so the user can submit again.
					DataControler.logfile("[reg-error]" + e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar.setVisibility(View.GONE);
				DataControler.ShowHint(Reg.this, getText(R.string.login_server_error).toString());
				DataControler.logfile("reg fail " + error.getExceptionCode() + ":" + msg);
			}
		});
	}
}
