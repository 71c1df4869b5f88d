/* Starts the stand-ins for everything outside the app (the camera, the vendor's cloud and the
 * HTTP front before them) and points the app at them through system properties. The cloud's
 * HTTPS hosts get one self-signed certificate, made with the JDK's keytool, that the app trusts. */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandIns {
	public final CameraStandIn camera = new CameraStandIn();
	public final CloudStandIn cloud = new CloudStandIn();
	public final HttpFront front = new HttpFront(camera, cloud);

	public static StandIns start() {
		StandIns s = new StandIns();
		try {
			System.setProperty("iotc.host", "127.0.0.1");
			System.setProperty("iotc.port", String.valueOf(s.camera.start()));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.front.start()));
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
			HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	private static SSLContext tls;

	/** The TLS context of the cloud's hosts: serves their certificate and trusts only it. */
	static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			char[] pass = "standin".toCharArray();
			File file = File.createTempFile("standin", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
					"-keyalg", "RSA", "-dname", "CN=cloud", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", "standin", "-ext", "SAN=dns:p.vendor.example,dns:p.camera-service.example,dns:api.camcloud.example,dns:update.example")
					.inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, pass);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(store, pass);
			TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trust.init(store);
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		}
		return tls;
	}

	public void stop() {
		front.stop();
		camera.stop();
	}
}
