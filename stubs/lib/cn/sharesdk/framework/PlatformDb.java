/* Stand-in for a ShareSDK platform's stored authorization. */
package cn.sharesdk.framework;

public class PlatformDb {
	String token;

	public String getToken() {
		return token;
	}
}
