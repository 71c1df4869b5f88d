/* Stand-in for the camera (a device): one or more cameras with UID, password, settings, sensor
 * readings and recorded events, all set by whoever starts it. It answers the P2P SDK replacement
 * (com.tutk.IOTC.Camera) over loopback TCP from that state, streams JPEG frames it draws (UID and
 * a counter) and PCM audio while asked, plays recorded events back on channels of their own,
 * raises event reports on demand and serves the camera's web CGI.
 * Wire, as com.tutk.IOTC.Camera writes it: int kind, int channel, int length, payload
 * (big-endian); IOCtrl payloads are int type + the app's little-endian data. */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn {
	static {
		System.setProperty("java.awt.headless", "true");
	}
	static final int LOGIN = 1, START = 2, STOP = 3, IOCTRL = 4, SHOW = 5, LISTEN = 6, SPEAK = 7, SEARCH = 8;

	/** A recorded event: time in ms, type (AVIOCTRL_EVENT_*), status (0 unseen, 1 seen, 2 no recording). */
	public static class Event {
		public long time;
		public int type, status;
	}

	public static class Cam {
		public final String uid;
		public String password;
		/** Settings: stream quality 1 HD, 2 standard, 3 fluent; light 1 on, 2 off; music 2 playing, 0 stopped. */
		public int recordType, soundSensitivity, motionSensitivity, quality = 1, light = 2, volumeIn = 80, volumeOut = 80, music, musicSelect;
		public int temperature = 24, humidity = 50;
		/** Frames a playback lasts before the camera reports its end. */
		public int playbackFrames = 25;
		public final List<Event> events = new CopyOnWriteArrayList<Event>();
		/** Networks the camera sees: ssid, auth, enc, rssi, channel. */
		public final List<String[]> networks = new CopyOnWriteArrayList<String[]>();
		/** The network it was told to join through setapattr (null until then). */
		public String wifiSsid, wifiKey, wifiAuth, wifiEnc;
		/** Bytes of the phone's speech received. */
		public volatile long speechBytes;

		Cam(String uid, String password) {
			this.uid = uid;
			this.password = password;
			networks.add(new String[] { "HomeNet", "WPA2PSK", "AES", "82", "6" });
			networks.add(new String[] { "Cafe", "OPEN", "NONE", "40", "11" });
		}

		public Event addEvent(long time, int type, int status) {
			Event e = new Event();
			e.time = time;
			e.type = type;
			e.status = status;
			events.add(e);
			return e;
		}
	}

	private final List<Cam> cams = new CopyOnWriteArrayList<Cam>();
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private ServerSocket server;
	private volatile boolean running;

	private static void daemon(Thread t) {
		t.setDaemon(true);
		t.start();
	}

	public Cam addCamera(String uid, String password) {
		Cam c = new Cam(uid, password);
		cams.add(c);
		return c;
	}

	private Cam cam(String uid) {
		for (Cam c : cams)
			if (c.uid.equals(uid))
				return c;
		return null;
	}

	public int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		running = true;
		daemon(new Thread("camera-accept") {
			public void run() {
				try {
					while (running)
						daemon(new Conn(server.accept()));
				} catch (IOException e) {
				}
			}
		});
		daemon(new Thread("camera-frames") {
			public void run() {
				for (long n = 0; running; n++) {
					for (Conn c : conns)
						c.tick(n);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Conn c : conns)
			c.close();
	}

	/** The camera detects an event now: it is recorded and reported (8191) to its open sessions. */
	public void raiseEvent(String uid, int channel, int eventType) {
		Cam cam = cam(uid);
		Event e = cam.addEvent(System.currentTimeMillis(), eventType, 0);
		ByteBuffer b = le(24).put(timeDay(e.time));
		b.putInt(12, channel).putInt(16, eventType);
		for (Conn c : conns)
			if (c.cam == cam && c.started.contains(0))
				c.ioctrl(0, 8191, b.array());
	}

	/** The web CGI, answered by the first camera added. */
	public String cgi(String pathAndQuery) {
		int q = pathAndQuery.indexOf('?');
		if (q < 0 || !pathAndQuery.startsWith("/cgi-bin/hi3510/param.cgi") || cams.isEmpty())
			return null;
		Map<String, String> params = new HashMap<String, String>();
		for (String kv : pathAndQuery.substring(q + 1).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		Cam cam = cams.get(0);
		String cmd = params.get("cmd");
		if ("setapattr".equals(cmd)) {
			cam.wifiSsid = params.get("-wf_ssid");
			cam.wifiKey = params.get("-wf_key");
			cam.wifiAuth = params.get("-wf_auth");
			cam.wifiEnc = params.get("-wf_enc");
			return "[Succeed]set ok.\r\n";
		}
		if ("getapresp".equals(cmd))
			return "var apresp=\"" + (cam.wifiSsid != null ? 1 : 0) + "\";\r\n";
		// Of the hi3510 param.cgi commands, only setapattr, getapresp and wifisearch are answered,
		// and any other gives null, where a camera of that family answers many more; setapattr is
		// only recorded here and joins no network.
		if (!"wifisearch".equals(cmd))
			return null;
		StringBuilder s = new StringBuilder("var points=\"" + cam.networks.size() + "\";\r\n");
		for (int i = 0; i < cam.networks.size(); i++) {
			String[] n = cam.networks.get(i);
			s.append(String.format("wchannel[%1$d]=\"%6$s\";\r\nwrssi[%1$d]=\"%5$s\";\r\nwessid[%1$d]=\"%2$s\";\r\n"
					+ "wnet[%1$d]=\"Infra\";\r\nwauth[%1$d]=\"%3$s\";\r\nwenc[%1$d]=\"%4$s\";\r\n", i, n[0], n[1], n[2], n[3], n[4]));
		}
		return s.toString();
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** An STimeDay: UTC year (2 bytes), month, day, weekday, hour, minute, second. */
	static byte[] timeDay(long ms) {
		ZonedDateTime t = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC);
		return new byte[] { (byte) t.getYear(), (byte) (t.getYear() >> 8), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
				(byte) (t.getDayOfWeek().getValue() % 7), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond() };
	}

	static long time(ByteBuffer d, int o) {
		return LocalDateTime.of(d.getShort(o), d.get(o + 2), d.get(o + 3), d.get(o + 5), d.get(o + 6), d.get(o + 7)).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** One session of the SDK replacement. */
	private class Conn extends Thread {
		final Socket s;
		final DataOutputStream out;
		volatile Cam cam;
		final Set<Integer> started = ConcurrentHashMap.newKeySet(), shown = ConcurrentHashMap.newKeySet(), listening = ConcurrentHashMap.newKeySet();
		/** Playback channel to the event it plays, and frames sent per channel. */
		final Map<Integer, Event> playback = new ConcurrentHashMap<Integer, Event>();
		final Map<Integer, Integer> frames = new ConcurrentHashMap<Integer, Integer>();

		Conn(Socket s) throws IOException {
			this.s = s;
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			conns.add(this);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					int kind = in.readInt(), ch = in.readInt();
					byte[] p = new byte[in.readInt()];
					in.readFully(p);
					handle(kind, ch, p);
				}
			} catch (Exception e) {
			}
			close();
		}

		void close() {
			conns.remove(this);
			try {
				s.close();
			} catch (IOException e) {
			}
		}

		synchronized void send(int kind, int ch, byte[] p) {
			try {
				out.writeInt(kind);
				out.writeInt(ch);
				out.writeInt(p.length);
				out.write(p);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void ioctrl(int ch, int type, byte[] data) {
			send(IOCTRL, ch, ByteBuffer.allocate(4 + data.length).putInt(type).put(data).array());
		}

		void reply(int ch, int type, int... v) {
			ByteBuffer b = le(4 * v.length);
			for (int x : v)
				b.putInt(x);
			ioctrl(ch, type, b.array());
		}

		private byte[] code(int c) {
			return ByteBuffer.allocate(4).putInt(c).array();
		}

		void handle(int kind, int ch, byte[] p) {
			String text = new String(p, StandardCharsets.UTF_8);
			if (kind == SEARCH) {
				List<String> uids = new ArrayList<String>();
				for (Cam c : cams)
					uids.add(c.uid);
				send(SEARCH, 0, String.join("\n", uids).getBytes(StandardCharsets.UTF_8));
				close();
			} else if (kind == LOGIN) {
				cam = cam(text);
				send(LOGIN, 0, code(cam == null ? 4 : 2));
				if (cam == null)
					close();
			} else if (cam == null) {
				close();
			} else if (kind == START) {
				int c = !text.substring(text.indexOf('\n') + 1).equals(cam.password) ? 5 : ch == 0 || playback.containsKey(ch) ? 2 : 8;
				if (c == 2)
					started.add(ch);
				send(START, ch, code(c));
			} else if (kind == STOP) {
				started.remove(ch);
				shown.remove(ch);
				listening.remove(ch);
				playback.remove(ch);
			} else if (kind == SHOW || kind == LISTEN) {
				Set<Integer> set = kind == SHOW ? shown : listening;
				if (p[0] == 1 && started.contains(ch))
					set.add(ch);
				else
					set.remove(ch);
			} else if (kind == SPEAK) {
				cam.speechBytes += p.length;
			} else if (kind == IOCTRL && started.contains(ch)) {
				request(ch, ByteBuffer.wrap(p).getInt(), ByteBuffer.wrap(p, 4, p.length - 4).slice().order(ByteOrder.LITTLE_ENDIAN));
			}
		}

		/** IOCtrl requests (d: the app's data); most start with a channel or a value at 0. */
		void request(int ch, int type, ByteBuffer d) {
			Cam cam = this.cam;
			int v0 = d.limit() >= 4 ? d.getInt(0) : 0, v1 = d.limit() >= 8 ? d.getInt(4) : 0;
			switch (type) {
			case 786:
				reply(ch, 787, v0, cam.recordType);
				break;
			case 948:
				reply(ch, 949, v0, cam.soundSensitivity);
				break;
			case 806:
				reply(ch, 807, v0, cam.motionSensitivity);
				break;
			case 784:
				cam.recordType = v1;
				reply(ch, 785, 0);
				break;
			case 946:
				cam.soundSensitivity = v1;
				reply(ch, 947, 0);
				break;
			case 804:
				cam.motionSensitivity = v1;
				break;
			case 800:
				cam.quality = d.get(4);
				break;
			case 2052:
				reply(ch, 2053, v0, cam.temperature, cam.humidity);
				break;
			case 8744:
				cam.musicSelect = v0;
				cam.music = v1;
				reply(ch, 8745, cam.music == 2 ? 0 : 1, v0);
				break;
			case 8782:
				boolean ok = v0 >= 0 && v0 <= 100 && v1 >= 0 && v1 <= 100;
				if (ok) {
					cam.volumeIn = v0;
					cam.volumeOut = v1;
				}
				reply(ch, 8783, ok ? 0 : 1);
				break;
			case 16398:
				reply(ch, 16399, cam.light);
				break;
			case 16400:
				if (v0 == 1 || v0 == 2)
					cam.light = v0;
				reply(ch, 1025, cam.light);
				break;
			case 792:
				listEvents(ch, v0, time(d, 4), time(d, 12), d.get(20));
				break;
			case 794:
				playback(ch, v1, time(d, 12));
				break;
			}
		}

		/** 793 replies of at most 50 records: channel, total, packet index, last flag, count, records from 12. */
		void listEvents(int ch, int camChannel, long from, long to, int type) {
			List<Event> found = new ArrayList<Event>();
			for (Event e : cam.events) {
				long t = e.time / 1000 * 1000;
				if (t >= from && t <= to && (type == 0 || e.type == type))
					found.add(e);
			}
			for (int i = 0; i == 0 || i < found.size(); i += 50) {
				List<Event> part = found.subList(i, Math.min(i + 50, found.size()));
				ByteBuffer b = le(12 + 12 * part.size()).putInt(camChannel).putInt(found.size());
				b.put((byte) (i / 50)).put((byte) (i + 50 >= found.size() ? 1 : 0)).put((byte) part.size()).put((byte) 0);
				for (Event e : part)
					b.put(timeDay(e.time)).put((byte) e.type).put((byte) e.status).putShort((short) 0);
				ioctrl(ch, 793, b.array());
			}
		}

		/** 16 opens the event at that time on a new channel (795: 16, channel or -1); 1 stops it. */
		void playback(int ch, int command, long time) {
			if (command == 16) {
				int n = -1;
				for (Event e : cam.events)
					if (e.time / 1000 * 1000 == time && e.status != 2) {
						for (n = 1; playback.containsKey(n); n++)
							;
						playback.put(n, e);
						frames.remove(n);
						e.status = 1;
						break;
					}
				reply(ch, 795, 16, n);
			} else if (command == 1) {
				for (Map.Entry<Integer, Event> e : playback.entrySet())
					if (e.getValue().time / 1000 * 1000 == time) {
						playback.remove(e.getKey());
						shown.remove(e.getKey());
						listening.remove(e.getKey());
					}
				reply(ch, 795, 1, ch);
			}
		}

		/** Every 200 ms: a frame on each shown channel, a PCM packet on each listened one. */
		void tick(long n) {
			for (int ch : shown) {
				Event e = playback.get(ch);
				int count = frames.merge(ch, 1, Integer::sum);
				if (e != null && count > cam.playbackFrames) {
					playback.remove(ch);
					shown.remove(ch);
					reply(0, 795, 7, ch);
				} else {
					send(SHOW, ch, frame(e, count));
				}
			}
			for (int ch : listening)
				send(LISTEN, ch, pcm(n));
		}

		private byte[] frame(Event e, int count) {
			int w = 1280 >> Math.max(1, Math.min(3, cam.quality)), h = w * 3 / 4, lit = cam.light == 1 ? 60 : 0;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(e == null ? new Color(40 + lit, 70 + lit, 100 + lit) : new Color(90, 50, 50));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 12));
			g.drawString(cam.uid, w / 20, h / 3);
			g.drawString((e == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(e.time) + "  ") + "#" + count, w / 20, h * 2 / 3);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", b);
			} catch (IOException x) {
				throw new RuntimeException(x);
			}
			return b.toByteArray();
		}

		/** 200 ms of 8 kHz 16-bit mono: a 440 Hz tone while music plays (at the out volume), else a faint hum. */
		private byte[] pcm(long n) {
			ByteBuffer b = le(3200);
			double amp = cam.music == 2 ? 100 * cam.volumeOut : 200;
			for (int i = 0; i < 1600; i++)
				b.putShort((short) (amp * Math.sin(2 * Math.PI * (cam.music == 2 ? 440 : 50) * (n * 1600 + i) / 8000)));
			return b.array();
		}
	}
}
