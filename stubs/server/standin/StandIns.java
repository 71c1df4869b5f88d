/* Starts the stand-ins for everything outside the app (the camera, the vendor's cloud and the
 * HTTP front before them) and points the app at them through system properties. */
package standin;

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
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	public void stop() {
		front.stop();
		camera.stop();
	}
}
