/*
 * Change-password screen: validates the three inputs, sends the old and new password with the
 * current user's id to the server as a GET request, and reacts to the JSON reply. checkInput must
 * succeed before changePassword runs, because only checkInput copies the trimmed values into the
 * oldPwd and newPwd fields that the request reads. A reply whose code is "0" closes the screen and
 * returns to login; any other reply, a parse error or a network failure only hides the progress
 * overlay so the user can try again.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改帐号密码
 */
public class ChangePassword extends Activity implements OnClickListener {
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtAgainNPwd;
	private TextView txtCommit;
	private TextView txtReset;
	private TextView txtErr;
	private LinearLayout progressBar;
	/**
	 * Filled only by a successful checkInput and read by changePassword when it builds the
	 * request.
	 */
	private String oldPwd = "";
	private String newPwd = "";
	/**
	 * Created with the activity on the UI thread; it is used to delay hiding the progress overlay.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		progressBar = (LinearLayout) findViewById(R.id.changepwd_progressbar);
		txtCommit = (TextView) findViewById(R.id.changepwd_btnCommit);
		txtErr = (TextView) findViewById(R.id.changepwd_input_err_toast);
		txtReset = (TextView) findViewById(R.id.changepwd_btnReset);
		edtOldPwd = (EditText) findViewById(R.id.changepwd_oldpwd);
		edtNewPwd = (EditText) findViewById(R.id.changepwd_newpwd);
		edtAgainNPwd = (EditText) findViewById(R.id.changepwd_again_newpwd);
		txtCommit.setOnClickListener(this);
		txtReset.setOnClickListener(this);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * Dispatches by comparing the clicked view with the two button fields; any other view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == txtCommit) {
			if (checkInput()) {
				changePassword();
			}
		} else if (v == txtReset) {
			reSet();
		}
	}

	/**
	 * 提交到服务器, 密码同登录时一样发送
	 */
	private void changePassword() {
		showProgressBar();
		// Passwords are URI-encoded so characters such as & or = inside them can't split the query
		// into extra parameters.
		String url = HttpConstant.SET_NEWPWD_URL + "&id=" + APList.g_strUserID + "&oldpwd=" + Uri.encode(oldPwd)
				+ "&newpwd=" + Uri.encode(newPwd);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The reply must be JSON with string fields msg and code; msg is shown
					// whatever the outcome, and only code "0" counts as success.
					JSONObject item = new JSONObject(responseInfo.result);
					showToast(item.getString("msg"));
					hideProgressBar(item.getString("code").equals("0"));
				} catch (JSONException e) {
					DataControler.logfile("[chgpass-error]" + e.toString());
					hideProgressBar(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or HTTP failure: shows a generic server-error text, logs the exception
				// code, and keeps the user on this screen.
				showToast(getText(R.string.login_server_error).toString());
				DataControler.logfile("chgpass fail " + error.getExceptionCode() + ":" + msg);
				hideProgressBar(false);
			}
		});
	}

	private void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 关闭, 成功后重新登录
	 */
	private void hideProgressBar(final boolean isSuccess) {
		// Runs 200 ms later on the UI handler. On success the screen finishes and Login starts
		// with CLEAR_TOP, which removes any activities above an existing Login in the task, so the
		// user has to sign in again with the new password.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (isSuccess) {
					finish();
					Intent intent = new Intent(ChangePassword.this, Login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}, 200);
	}

	/**
	 * 验证输入值
	 * @return true-符合,false-不符合.
	 */
	private boolean checkInput() {
		// These locals shadow the fields, and the fields change only after every check passes, so
		// a failed check keeps the last accepted values. Trimming means " a1 " is sent as "a1".
		String oldPwd = edtOldPwd.getText().toString().trim(); //旧密码
		String newPwd = edtNewPwd.getText().toString().trim();  //新密码
		String againPwd = edtAgainNPwd.getText().toString().trim(); //确认新密码
		// Empty means null or only whitespace, so "   " in any box fails here.
		if (StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(againPwd)) {
			setErrVisibily(getString(R.string.changepwd_empty), View.VISIBLE);
			return false;
		}
		// Both values are already trimmed, so "abc" and "abc " match.
		if (!StringUtil.isEquals(newPwd, againPwd)) {//新密码不是确认新密码
			setErrVisibily(getString(R.string.change_set_newpwd_err_toast), View.VISIBLE);
			return false;
		}
		this.oldPwd = oldPwd;
		// againPwd equals newPwd at this point, so storing either one gives the same value.
		this.newPwd = againPwd;

		// Clears and hides an error line left over from an earlier failed attempt.
		setErrVisibily("", View.INVISIBLE);
		SystemUtil.hideSoftInputMethod(this);
		return true;
	}

	/**
	 * 重置
	 */
	private void reSet() {
		// Clears the inputs and the error line only; the stored oldPwd and newPwd fields keep
		// their last values.
		edtOldPwd.setText("");
		edtAgainNPwd.setText("");
		edtNewPwd.setText("");
		setErrVisibily("", View.INVISIBLE);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the error line's space in the layout so the form doesn't
	 * shift.
	 */
	private void setErrVisibily(String toast, int visibility) {
		txtErr.setText(toast);
		txtErr.setVisibility(visibility);
	}
}
