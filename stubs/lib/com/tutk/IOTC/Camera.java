/* Replacement of the camera P2P SDK's camera: one TCP session per connect() to the address in the
 * system properties iotc.host (default 127.0.0.1) and iotc.port, with channels, IOCtrl messages,
 * JPEG video frames, 8 kHz 16-bit mono PCM audio both ways, snapshots and LAN search. Listeners
 * are called from the session's own threads.
 * Wire (both ways): int kind, int channel, int length, payload; ints big-endian. Kinds: LOGIN uid
 * (answer: int session code), START "user\npassword" (answer: int channel code), STOP, IOCTRL
 * int type + data (answers alike), SHOW / LISTEN 1 or 0 (answers: JPEG frames / PCM packets),
 * SPEAK PCM, SEARCH (answer: the camera UIDs, one a line). */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class Camera {
	static final int LOGIN = 1, START = 2, STOP = 3, IOCTRL = 4, SHOW = 5, LISTEN = 6, SPEAK = 7, SEARCH = 8;
	private static final int RATE = 8000, PACKET = 3200;

	private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	final List<Monitor> monitors = new CopyOnWriteArrayList<Monitor>();
	private final Set<Integer> listening = new HashSet<Integer>();
	private CameraListener cameraListener;
	private String uid;
	private volatile Session session;
	private volatile String snapshotPath;
	private volatile boolean speaking;
	private AudioTrack track;

	public Camera() {
	}

	public String getUID() {
		return uid;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		cameraListener = listener;
	}

	public void connect(String uid) {
		disconnect();
		this.uid = uid;
		session = new Session(uid);
	}

	public void disconnect() {
		Session s = session;
		session = null;
		if (s != null)
			s.close();
		speaking = false;
		synchronized (listening) {
			listening.clear();
			stopTrack();
		}
	}

	public boolean isSessionConnected() {
		Session s = session;
		return s != null && s.connected;
	}

	public boolean isChannelConnected(int avChannel) {
		Session s = session;
		return s != null && s.channels.contains(avChannel);
	}

	/** Recorded events play back on channels the camera opens, so a connected channel can ask. */
	public boolean getPlaybackSupported(int avChannel) {
		return isChannelConnected(avChannel);
	}

	public void start(int avChannel, String user, String password) {
		send(START, avChannel, (user + "\n" + password).getBytes(StandardCharsets.UTF_8));
	}

	public void stop(int avChannel) {
		Session s = session;
		if (s != null)
			s.channels.remove(avChannel);
		send(STOP, avChannel, new byte[0]);
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		send(IOCTRL, avChannel, ByteBuffer.allocate(4 + data.length).putInt(type).put(data).array());
	}

	public void startShow(int avChannel, boolean sound, boolean cache) {
		send(SHOW, avChannel, new byte[] { 1 });
	}

	public void stopShow(int avChannel) {
		send(SHOW, avChannel, new byte[] { 0 });
	}

	public void startListening(int avChannel, boolean recording) {
		synchronized (listening) {
			if (track == null) {
				int size = Math.max(PACKET * 2, AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
				track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				track.play();
			}
			listening.add(avChannel);
		}
		send(LISTEN, avChannel, new byte[] { 1 });
	}

	public void stopListening(int avChannel) {
		send(LISTEN, avChannel, new byte[] { 0 });
		synchronized (listening) {
			listening.remove(avChannel);
			if (listening.isEmpty())
				stopTrack();
		}
	}

	private void stopTrack() {
		if (track != null)
			track.release();
		track = null;
	}

	/** Sends the microphone to the camera until stopSpeaking; the pace is kept to real time. */
	public void startSpeaking(final int avChannel) {
		if (speaking)
			return;
		speaking = true;
		new Thread("IOTC-speak") {
			public void run() {
				AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, PACKET * 2);
				rec.startRecording();
				byte[] buf = new byte[PACKET];
				long t0 = System.currentTimeMillis(), sent = 0;
				try {
					while (speaking) {
						int n = rec.read(buf, 0, PACKET);
						if (n <= 0)
							break;
						send(SPEAK, avChannel, Arrays.copyOf(buf, n));
						sent += n;
						long wait = t0 + sent * 1000 / (RATE * 2) - System.currentTimeMillis();
						if (wait > 0)
							Thread.sleep(wait);
					}
				} catch (InterruptedException e) {
				}
				rec.release();
			}
		}.start();
	}

	public void stopSpeaking(int avChannel) {
		speaking = false;
	}

	/** The next frame that arrives is written to path, then OnSnapshotComplete is called. */
	public void setSnapshot(Context context, String path) {
		snapshotPath = path;
	}

	private void send(int kind, int avChannel, byte[] payload) {
		Session s = session;
		if (s != null)
			s.send(kind, avChannel, payload);
	}

	private static InetSocketAddress address() {
		return new InetSocketAddress(System.getProperty("iotc.host", "127.0.0.1"), Integer.getInteger("iotc.port", 0));
	}

	/** Cameras that answer at the configured address within about a second; null when none does. */
	public static st_LanSearchInfo[] SearchLAN() {
		try (Socket s = new Socket()) {
			s.connect(address(), 1000);
			s.setSoTimeout(1000);
			s.getOutputStream().write(ByteBuffer.allocate(12).putInt(SEARCH).array());
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readInt();
			in.readInt();
			byte[] p = new byte[in.readInt()];
			in.readFully(p);
			if (p.length == 0)
				return null;
			String[] uids = new String(p, StandardCharsets.UTF_8).split("\n");
			st_LanSearchInfo[] found = new st_LanSearchInfo[uids.length];
			for (int i = 0; i < uids.length; i++)
				found[i] = new st_LanSearchInfo(uids[i].getBytes(StandardCharsets.UTF_8), s.getInetAddress().getHostAddress().getBytes(StandardCharsets.UTF_8), s.getPort());
			return found;
		} catch (IOException e) {
			return null;
		}
	}

	/** One connection: this thread reads, a second one writes the queued messages in order. */
	private class Session extends Thread {
		final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
		final Set<Integer> channels = ConcurrentHashMap.newKeySet();
		final Socket socket = new Socket();
		volatile boolean connected, closed;
		private final int[] frames = new int[32], total = new int[32];
		private final long[] bytes = new long[32], since = new long[32];

		Session(String uid) {
			super("IOTC-session");
			setDaemon(true);
			send(LOGIN, 0, uid.getBytes(StandardCharsets.UTF_8));
			start();
		}

		void send(int kind, int ch, byte[] p) {
			out.add(ByteBuffer.allocate(12 + p.length).putInt(kind).putInt(ch).putInt(p.length).put(p).array());
		}

		public void run() {
			for (IRegisterIOTCListener l : listeners)
				l.receiveSessionInfo(Camera.this, 1);
			int code;
			try {
				socket.connect(address(), 5000);
				socket.setSoTimeout(10000);
				final OutputStream os = socket.getOutputStream();
				Thread w = new Thread("IOTC-send") {
					public void run() {
						try {
							for (byte[] m = out.take(); m.length > 0; m = out.take())
								os.write(m);
						} catch (Exception e) {
						}
					}
				};
				w.setDaemon(true);
				w.start();
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int kind = in.readInt(), ch = in.readInt();
					byte[] p = new byte[in.readInt()];
					in.readFully(p);
					receive(kind, ch, p);
				}
			} catch (SocketTimeoutException e) {
				code = 6;
			} catch (IOException e) {
				code = connected ? 3 : 8;
			}
			if (!closed)
				for (IRegisterIOTCListener l : listeners)
					l.receiveSessionInfo(Camera.this, code);
			close();
		}

		private void receive(int kind, int ch, byte[] p) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(p);
			if (kind == LOGIN) {
				int code = b.getInt();
				connected = code == 2;
				closed = !connected;
				socket.setSoTimeout(0);
				for (IRegisterIOTCListener l : listeners)
					l.receiveSessionInfo(Camera.this, code);
			} else if (kind == START) {
				int code = b.getInt();
				if (code == 2)
					channels.add(ch);
				for (IRegisterIOTCListener l : listeners)
					l.receiveChannelInfo(Camera.this, ch, code);
			} else if (kind == IOCTRL) {
				int type = b.getInt();
				byte[] data = Arrays.copyOfRange(p, 4, p.length);
				for (IRegisterIOTCListener l : listeners)
					l.receiveIOCtrlData(Camera.this, ch, type, data);
			} else if (kind == SHOW) {
				frame(ch, p);
			} else if (kind == LISTEN) {
				synchronized (listening) {
					if (track != null && listening.contains(ch))
						track.write(p, 0, p.length);
				}
			}
		}

		private void frame(int ch, byte[] jpeg) {
			String path = snapshotPath;
			if (path != null) {
				snapshotPath = null;
				try (FileOutputStream f = new FileOutputStream(path)) {
					f.write(jpeg);
				} catch (IOException e) {
					path = null;
				}
				if (path != null && cameraListener != null)
					cameraListener.OnSnapshotComplete();
			}
			Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (bmp == null)
				return;
			for (Monitor m : monitors)
				if (m.channel == ch)
					m.show(bmp);
			for (IRegisterIOTCListener l : listeners)
				l.receiveFrameData(Camera.this, ch, bmp);
			int i = ch & 31;
			long now = System.currentTimeMillis();
			frames[i]++;
			total[i]++;
			bytes[i] += jpeg.length;
			if (since[i] == 0) {
				since[i] = now;
			} else if (now - since[i] >= 1000) {
				for (IRegisterIOTCListener l : listeners)
					l.receiveFrameInfo(Camera.this, ch, bytes[i] * 8000 / (now - since[i]), frames[i], 1, total[i], 0);
				frames[i] = 0;
				bytes[i] = 0;
				since[i] = now;
			}
		}

		void close() {
			closed = true;
			connected = false;
			channels.clear();
			out.add(new byte[0]);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
