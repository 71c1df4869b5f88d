/*
 * Builds the message from the given security label and the WifiInfo's signal, link speed and IP,
 * shows it in a dialog titled with the SSID, and on Remove deletes the saved network through
 * WifiManager before telling the listener its id.
 */
package com.veldafen.hxj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.telnotor.psdcamera.R;

/**
 * Shows the connected network (security, signal, speed, address) and offers to forget it.
 */
public class ShowWifiInfoDialog {

	/** Told the id of the network the user chose to forget, after it was removed. */
	public interface IRemoveWifi {
		void onRemoveClick(int networkId);
	}

	public static void show(final Context context, final IRemoveWifi listener, final WifiInfo info, String encrypt) {
		// getRssi is in dBm and getLinkSpeed in Mbps; formatIpAddress turns the int address from
		// getIpAddress into dotted form.
		String message = context.getString(R.string.wifi_info_security, encrypt) + "\n"
				+ context.getString(R.string.wifi_info_signal, info.getRssi()) + "\n"
				+ context.getString(R.string.wifi_info_speed, info.getLinkSpeed()) + "\n"
				+ context.getString(R.string.wifi_info_ip, Formatter.formatIpAddress(info.getIpAddress()));
		// SSIDs are reported wrapped in double quotes when they are valid UTF-8; replace strips
		// those, along with any quotes inside the name.
		new AlertDialog.Builder(context)
				.setTitle(info.getSSID().replace("\"", ""))
				.setMessage(message)
				.setPositiveButton(R.string.wifi_remove, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						// removeNetwork forgets the saved configuration; the listener is called
						// whatever removeNetwork returns.
						wm.removeNetwork(info.getNetworkId());
						listener.onRemoveClick(info.getNetworkId());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
