/*
 * Form for changing the stored password of the selected camera, using old, new and confirm fields.
 * Commit runs checkInput. When the check passes, the new password goes to APList.selectedCamera
 * and APList.savepass, then the screen closes. Reset clears all three fields and hides the error
 * line. The progress bar and the Login redirect in hideProgressBar are not reached from the commit
 * path.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.psdcamera.utils.StringUtil;
import com.telnotor.psdcamera.utils.SystemUtil;

/**
 * 修改摄像头密码
 */
public class ChangeCamera extends Activity implements OnClickListener {
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtAgainNPwd;
	private TextView txtCommit;
	private TextView txtReset;
	private TextView txtErr;
	private LinearLayout progressBar;
	/**
	 * Set by checkInput only when the check passes. The old value is stored but not read anywhere
	 * in this class.
	 */
	private String oldPwd = "";
	private String newPwd = "";
	/**
	 * The uid field is never read or written after its declaration.
	 */
	private int uid = 0;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_camera);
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

	@Override
	public void onClick(View v) {
		if (v == txtCommit) {
			// The argument passed to checkInput is not used; the result depends only on the three
			// fields.
			if (checkInput("")) {				
				// Runs only after checkInput has set newPwd, which is why the check must come
				// first.
				APList.selectedCamera.setPassword(newPwd);//文件修改摄像头密码
				APList.savepass();//修改摄像头列表密码
				finish();
			}
		} else if (v == txtReset) {
			reSet();
		}
	}

	private void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 关闭
	 */
	private void hideProgressBar(final boolean isSuccess) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (isSuccess) {
					finish();
					Intent intent = new Intent(ChangeCamera.this, Login.class);
					startActivity(intent);
				}
			}
		}, 200);
	}

	/**
	 * 验证输入值
	 * @return true-符合,false-不符合.
	 */
	private boolean checkInput(String oldpassword) {
		// Any empty field fails silently and shows no error text. The old field only has to be
		// non-empty and is not compared with the camera's current password.
		if (edtOldPwd != null && edtNewPwd != null && edtAgainNPwd != null) {
			String oldPwd = edtOldPwd.getText().toString(); //旧密码
			if (StringUtil.isEmpty(oldPwd)) {
				return false;
			}
			String newPwd = edtNewPwd.getText().toString();  //新密码
			if (StringUtil.isEmpty(newPwd)) {
				return false;
			}
			String againPwd = edtAgainNPwd.getText().toString(); //确认新密码
			if (StringUtil.isEmpty(againPwd)) {
				return false;
			}
			
			  // The error line appears only on a mismatch. For example, new "abc" with confirm
			  // "abd" shows it and returns false.
			  if (!StringUtil.isEquals(newPwd, againPwd)) {//新密码不是确认新密码
				  setErrVisibily(getString(R.string.change_set_newpwd_err_toast), View.VISIBLE); 
				  return false;
			} 
			this.oldPwd = oldPwd;
			// Stores the confirm value; it equals newPwd at this point.
			this.newPwd = againPwd;
			
			// A passing check hides any earlier mismatch error and closes the soft keyboard before
			// the caller saves.
			setErrVisibily(getString(R.string.change_set_newpwd_err_toast), View.INVISIBLE);
			SystemUtil.hideSoftInputMethod(this);
			return true;
		}
		return false;
	}

	/**
	 * 重置
	 */
	private void reSet() {
		if (edtOldPwd != null && edtAgainNPwd != null && edtNewPwd != null) {
			edtOldPwd.setText("");
			edtAgainNPwd.setText("");
			edtNewPwd.setText("");
			setErrVisibily(getString(R.string.change_set_newpwd_err_toast), View.INVISIBLE);
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The error line always shows the same mismatch string; callers change only its visibility.
	 */
	private void setErrVisibily(String toast, int visibility) {
		if (txtErr != null) {
			txtErr.setText(toast);
			txtErr.setVisibility(visibility);
		}
	}
}
