/*
 * Shows the account screen with the app version and rows for changing the password, changing the
 * camera, feedback, switching account and exiting. A single listener, onClick, tells the rows
 * apart by comparing the clicked view with the fields that initView fills, so initView must run
 * before any click. The password and feedback rows also swap their icons and text colour to mark
 * which one was chosen, then open their screens.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotor.psdcamera.constant.PublicConstant;
import com.telnotor.psdcamera.utils.SystemUtil;

public class MySelf extends Activity implements View.OnClickListener {

	private LinearLayout txtChangePwd, txtExit,  txtFeedback, txtSwithAccout,
			txtChangeCamera;
	private ImageView pwd_left, pwd_right, yj_left, yj_right;
	private TextView pwd_text, yj_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_self);
		initView();
	}

	/**
	 * onClick compares each row found here by identity, and it recolours the image and text views
	 * found here.
	 */
	private void initView() {
		txtChangePwd = (LinearLayout) findViewById(R.id.myself_change_password);
		txtExit = (LinearLayout) findViewById(R.id.myself_exitapp);
		txtFeedback = (LinearLayout) findViewById(R.id.myself_feedback);
		txtSwithAccout = (LinearLayout) findViewById(R.id.myself_switch_account);
		txtChangeCamera = (LinearLayout) findViewById(R.id.myself_change_camera);

		txtChangePwd.setOnClickListener(this);
		txtExit.setOnClickListener(this);
		txtSwithAccout.setOnClickListener(this);
		txtFeedback.setOnClickListener(this);
		txtChangeCamera.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.textView1);
		// The label reads the installed version name at runtime, so it changes without any edit
		// here.
		textView.setText("TelnoTor " + SystemUtil.getAppVersionName(this));

		pwd_left = (ImageView) findViewById(R.id.img_password_left);
		pwd_text = (TextView) findViewById(R.id.img_password_text);
		pwd_right = (ImageView) findViewById(R.id.img_password_right);

		yj_left = (ImageView) findViewById(R.id.img_yj_left);
		yj_text = (TextView) findViewById(R.id.img_yj_text);
		yj_right = (ImageView) findViewById(R.id.img_yj_right);
	}

	public void onBack(View view) {

	}

	@Override
	public void onClick(View v) {
		// The password row takes the tabtext colour and the second icon set, and the feedback row
		// goes back to the text colour and the first icons; the feedback branch below does the
		// reverse.
		if (v == txtChangePwd) {
			pwd_text.setTextColor(getBaseContext().getResources()
					.getColorStateList(R.color.tabtext));
			pwd_left.setImageDrawable(getResources().getDrawable(
					R.drawable.my_xg2));
			pwd_right.setImageDrawable(getResources().getDrawable(
					R.drawable.my_go2));

			yj_text.setTextColor(getBaseContext().getResources()
					.getColorStateList(R.color.text));
			yj_left.setImageDrawable(getResources().getDrawable(
					R.drawable.my_yj1));
			yj_right.setImageDrawable(getResources().getDrawable(
					R.drawable.my_go1));
			Intent intent = new Intent(this, ChangePassword.class);
			startActivity(intent);
		} else if (v == txtChangeCamera) {
			// With no camera selected in APList, a tap on this row does nothing.
			if (APList.selectedCamera != null) {
				Intent intent = new Intent(this, ChangeCamera.class);
				startActivity(intent);
			}
		} else if (v == txtFeedback) {
			pwd_text.setTextColor(getBaseContext().getResources()
					.getColorStateList(R.color.text));
			pwd_left.setImageDrawable(getResources().getDrawable(
					R.drawable.my_xg1));
			pwd_right.setImageDrawable(getResources().getDrawable(
					R.drawable.my_go1));

			yj_text.setTextColor(getBaseContext().getResources()
					.getColorStateList(R.color.tabtext));
			yj_left.setImageDrawable(getResources().getDrawable(
					R.drawable.my_yj2));
			yj_right.setImageDrawable(getResources().getDrawable(
					R.drawable.my_go2));

			Intent intent = new Intent(this, FeedBack.class);
			startActivity(intent);
		} else if (v == txtSwithAccout) {
			// Switching account only closes this screen, which returns to the activity below it on
			// the back stack.
			finish();
		} else if (v == txtExit) {
			Intent intent = new Intent();
			// The broadcast lets any receiver registered for EXIT_APP_ACTION react, and this
			// screen then finishes itself.
			intent.setAction(PublicConstant.EXIT_APP_ACTION);
			sendBroadcast(intent);
			finish();
		}
	}

	// Pressed, selected and checked states use colorPressed, all others colorNormal
	public ColorStateList getStateListColorDrawable(int colorNormal,
			int colorPressed) {

		// Colours and states match by index. ColorStateList uses the first state set that matches,
		// so the empty set must stay last as the fallback. For example, a view that is both
		// pressed and checked matches index 0 and gets colorPressed.
		int[] colors = new int[] { colorPressed, colorPressed, colorPressed,
				colorNormal };
		int[][] states = new int[4][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_selected };
		states[2] = new int[] { android.R.attr.state_checked };
		states[3] = new int[] {};
		return new ColorStateList(states, colors);
	}
}
