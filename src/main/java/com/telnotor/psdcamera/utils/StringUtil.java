/*
 * Small null-tolerant string helpers.
 */
package com.telnotor.psdcamera.utils;

public class StringUtil {

	/**
	 * null 或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEquals(String a, String b) {
		// Two nulls count as equal; null against a non-null value is false.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 下载地址里的文件名, 去掉参数
	 */
	public static String getFileName(String url) {
		// "a/b/app.apk?v=2" gives "app.apk"; with no '/', lastIndexOf returns -1 and the whole
		// string is kept.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		return q < 0 ? name : name.substring(0, q);
	}
}
