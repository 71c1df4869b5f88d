/*
 * Holds a static push registration token, null until something assigns it.
 */
package com.telnotor.psdcamera;

public class DatabaseManager {

	/** 推送注册号 */
	public static String s_GCM_token = null;
}
