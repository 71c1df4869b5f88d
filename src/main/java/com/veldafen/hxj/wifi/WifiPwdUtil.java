package com.veldafen.hxj.wifi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved networks' names and passwords from the system's Wi-Fi configuration file.
 */
public class WifiPwdUtil {

	static final String CONF = "/data/misc/wifi/wpa_supplicant.conf";

	public static class WifiInfo {
		public String Ssid;
		public String Password;
	}

	/**
	 * One entry per network={...} block: ssid, and psk or wep_key0 as the password, with the
	 * quotes removed. Throws when the file cannot be read (it is readable by the system only).
	 */
	public static List<WifiInfo> Read() throws IOException {
		List<WifiInfo> list = new ArrayList<WifiInfo>();
		BufferedReader reader = new BufferedReader(new FileReader(CONF));
		try {
			WifiInfo info = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("network={")) {
					info = new WifiInfo();
				} else if (info != null && line.equals("}")) {
					list.add(info);
					info = null;
				} else if (info != null && line.indexOf('=') > 0) {
					String key = line.substring(0, line.indexOf('='));
					String value = line.substring(line.indexOf('=') + 1).replaceAll("^\"|\"$", "");
					if (key.equals("ssid")) {
						info.Ssid = value;
					} else if (key.equals("psk") || key.equals("wep_key0")) {
						info.Password = value;
					}
				}
			}
		} finally {
			reader.close();
		}
		return list;
	}
}
