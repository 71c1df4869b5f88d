/* Replacement of the camera P2P SDK's IOCtrl definitions: the request types and payload
 * builders the app uses. Ints are little-endian; a time is an STimeDay of 8 bytes (UTC: year as
 * 2 bytes, month, day, weekday, hour, minute, second). */
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 800;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 804;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 784;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 8191;

	public static final int AVIOCTRL_EVENT_ALL = 0;
	public static final int AVIOCTRL_EVENT_MOTIONDECT = 1;
	public static final int AVIOCTRL_EVENT_VIDEOLOST = 2;
	public static final int AVIOCTRL_EVENT_IOALARM = 3;
	public static final int AVIOCTRL_EVENT_MOTIONPASS = 4;
	public static final int AVIOCTRL_EVENT_VIDEORESUME = 5;
	public static final int AVIOCTRL_EVENT_EXPT_REBOOT = 16;
	public static final int AVIOCTRL_EVENT_SDFAULT = 17;

	/** Payload of size n with the given ints from offset 0. */
	static byte[] ints(int n, int... v) {
		byte[] b = new byte[n];
		for (int i = 0; i < v.length; i++)
			System.arraycopy(Packet.intToByteArray_Little(v[i]), 0, b, i * 4, 4);
		return b;
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return ints(12, channel, recordType);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return ints(8, channel, sensitivity);
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return ints(8, channel);
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] b = ints(8, channel);
			b[4] = quality;
			return b;
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** channel @0, start @4, end @12, event type @20, status @21. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startMillis, long endMillis, byte type, byte status) {
			byte[] b = ints(24, channel);
			System.arraycopy(STimeDay.of(startMillis), 0, b, 4, 8);
			System.arraycopy(STimeDay.of(endMillis), 0, b, 12, 8);
			b[20] = type;
			b[21] = status;
			return b;
		}
	}

	/** channel @0, command @4, param @8, time @12. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] b = ints(24, channel, command, param);
			System.arraycopy(time, 0, b, 12, 8);
			return b;
		}
	}

	/** An event record in a list reply: time, type, status and 2 spare bytes. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	public static class STimeDay {
		private final byte[] b;

		public STimeDay(byte[] data) {
			b = data.clone();
		}

		static byte[] of(long millis) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(millis);
			int y = c.get(Calendar.YEAR);
			return new byte[] { (byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
					(byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set((b[0] & 0xff) | (b[1] & 0xff) << 8, b[2] - 1, b[3], b[5], b[6], b[7]);
			return c.getTimeInMillis();
		}

		public String getLocalTime() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getTimeInMillis());
		}

		public byte[] toByteArray() {
			return b.clone();
		}
	}
}
