/* Stand-in for the HiChip smart-Wi-Fi broadcaster (a device-facing native library): start
 * records the network it was given and returns 0, stop returns 0. Nothing is sent. */
package com.hichip;

public class HiSmartWifiSet {
	public static String ssid, pass;
	public static byte mode;

	public static int HiStartSmartConnection(String ssid, String pass, byte mode) {
		HiSmartWifiSet.ssid = ssid;
		HiSmartWifiSet.pass = pass;
		HiSmartWifiSet.mode = mode;
		return 0;
	}

	public static int HiStopSmartConnection() {
		return 0;
	}
}
