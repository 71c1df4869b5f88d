/* Stand-in for the ShareSDK entry point (QQ/Weibo sign-in and share services). */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing in this stub, unlike ShareSDK, which sets itself up here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
