/*
 * Builds an alert dialog titled with the network name around one masked text field. Connect passes
 * the name, the typed text and the cipher type to the listener; Cancel only closes the dialog.
 */
package com.veldafen.hxj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.telnotor.psdcamera.R;
import com.veldafen.hxj.wifi.WifiUtil;

/**
 * Asks the password of a secured network and hands it to the listener with the network's name
 * and cipher.
 */
public class SetApPwdDialog {

	public interface IConnectWifi {
		void onConnectClick(String SSID, String pwd, WifiUtil.WifiCipherType mType);
	}

	public static void show(Context context, final IConnectWifi listener, final String ssid, final WifiUtil.WifiCipherType type) {
		final EditText edit = new EditText(context);
		edit.setHint(R.string.wifi_pwd_hint);
		// The text class combined with the password variation masks characters as they are typed.
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(context)
				.setTitle(ssid)
				.setView(edit)
				.setPositiveButton(R.string.wifi_connect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed as typed, not trimmed, so an empty field gives an
						// empty string.
						listener.onConnectClick(ssid, edit.getText().toString(), type);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
