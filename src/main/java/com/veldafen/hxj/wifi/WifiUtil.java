package com.veldafen.hxj.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helpers over WifiManager: scan results, saved networks, the connected network, turning
 * Wi-Fi on, and adding and joining a network.
 */
public class WifiUtil {

	/**
	 * Told the Wi-Fi state (WifiManager.WIFI_STATE_*) once openWifi is done waiting, from a
	 * background thread. 1 (WIFI_STATE_DISABLED) means Wi-Fi did not come on.
	 */
	public interface IWifiOpen {
		void onWifiOpen(int state);
	}

	public enum WifiCipherType {
		NOPASS("OPEN"), WEP("WEP"), WPA("WPA/WPA2");

		final String name;

		WifiCipherType(String name) {
			this.name = name;
		}
	}

	/** The camera's network, chosen in wifiMainActivity and joined by setipcam. */
	public static WifiConfiguration g_cfg = null;

	private static WifiManager manager(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static List<WifiConfiguration> getConfigurations(Context context) {
		return manager(context).getConfiguredNetworks();
	}

	public static WifiInfo getConnectedWifiInfo(Context context) {
		return manager(context).getConnectionInfo();
	}

	public static WifiCipherType getWifiCipher(String capabilities) {
		if (capabilities.contains("WEP")) {
			return WifiCipherType.WEP;
		}
		if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
			return WifiCipherType.WPA;
		}
		return WifiCipherType.NOPASS;
	}

	/** "OPEN", "WEP" or "WPA/WPA2". */
	public static String getEncryptString(String capabilities) {
		return getWifiCipher(capabilities).name;
	}

	public static WifiConfiguration createWifiConfig(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WPA) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if (type == WifiCipherType.WEP) {
				// A WEP key of 10 or 26 hex digits is given bare, any other key as quoted text.
				config.wepKeys[0] = pwd.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}") ? pwd : "\"" + pwd + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			}
		}
		return config;
	}

	/**
	 * Saves the network, keeps it as g_cfg and joins it. The network id is -1 when the system
	 * refused the configuration.
	 */
	public static void addNetWork(WifiConfiguration config, Context context) {
		WifiManager wm = manager(context);
		config.networkId = wm.addNetwork(config);
		g_cfg = config;
		wm.enableNetwork(config.networkId, true);
	}

	/** The last scan's results, or null when they cannot be read. */
	public static List<ScanResult> getWifiScanResult(Context context) {
		try {
			return manager(context).getScanResults();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isWifiOpen(Context context) {
		return manager(context).isWifiEnabled();
	}

	/**
	 * Turns Wi-Fi on and waits up to 10 s on a background thread for it to come on, then reports
	 * the Wi-Fi state to the listener.
	 */
	public static void openWifi(Context context, final IWifiOpen listener) {
		final WifiManager wm = manager(context);
		wm.setWifiEnabled(true);
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 20 && wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
				listener.onWifiOpen(wm.getWifiState());
			}
		}.start();
	}

	/** Joins the camera's network, g_cfg, if one was chosen. */
	public static void setipcam(Context context) {
		if (g_cfg != null) {
			manager(context).enableNetwork(g_cfg.networkId, true);
		}
	}
}
