/* Stand-in for a ShareSDK sign-in platform: showUser completes on the main looper with
 * action 8 and a token in the platform's database. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	/**
	 * Makes up a token and always reports completion, never onError or onCancel, with no sign-in
	 * screen or network, unlike ShareSDK.
	 */
	public void showUser(String account) {
		if (db.token == null)
			db.token = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onComplete(Platform.this, 8, new HashMap<String, Object>());
			}
		});
	}

	public void removeAccount() {
		db.token = null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public String toString() {
		return name;
	}
}
