/* Replacement of the network between the app and its servers: a small HTTP/1.1 server on a
 * loopback port that the JVM proxy settings point the app at. It takes each request in proxy
 * form, or inside a CONNECT tunnel as TLS with the stand-in certificate (StandIns.tls), and routes
 * it by host: the camera's CGI address to the camera stand-in, every other host to the cloud
 * replacement. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

public class HttpFront {
	/** Where the app reaches the camera's web CGI (QueryAP). */
	public static final String CAMERA_HOST = "192.168.1.126:81";

	private final CameraStandIn camera;
	private final CloudStandIn cloud;
	private ServerSocket server;

	public HttpFront(CameraStandIn camera, CloudStandIn cloud) {
		this.camera = camera;
		this.cloud = cloud;
	}

	/** Starts listening on 127.0.0.1 and returns the port. */
	public int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException closed) {
				}
			}
		});
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "HttpFront");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			String[] line = readLine(in).split(" ");
			String host = null;
			int length = 0;
			for (String h; !(h = readLine(in)).isEmpty();) {
				int c = h.indexOf(':');
				String name = h.substring(0, c).trim();
				if (name.equalsIgnoreCase("Host"))
					host = h.substring(c + 1).trim();
				else if (name.equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(h.substring(c + 1).trim());
			}
			if (line[0].equals("CONNECT")) {
				sock.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket tls = (SSLSocket) StandIns.tls().getSocketFactory().createSocket(sock, null, sock.getPort(), true);
				tls.setUseClientMode(false);
				serve(tls);
				return;
			}
			byte[] body = in.readNBytes(length);
			URI uri = new URI(line[1]);
			if (uri.getRawAuthority() != null)
				host = uri.getRawAuthority();
			String query = uri.getRawQuery();
			int status = 200;
			String answer;
			try {
				if (CAMERA_HOST.equals(host)) {
					answer = camera.cgi(uri.getRawPath() + (query == null ? "" : "?" + query));
				} else {
					Map<String, String> params = new LinkedHashMap<String, String>();
					parse(query, params);
					parse(new String(body, StandardCharsets.UTF_8), params);
					answer = cloud.handle(params);
				}
				if (answer == null) {
					status = 404;
					answer = "Not Found";
				}
			} catch (RuntimeException e) {
				status = 500;
				answer = e.toString();
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			OutputStream o = sock.getOutputStream();
			o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
					+ out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			o.write(out);
			o.flush();
		} catch (Exception e) {
		}
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int e = pair.indexOf('=');
			if (e < 0)
				params.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
			else
				params.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new IOException("closed");
			if (c != '\r')
				b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}
}
