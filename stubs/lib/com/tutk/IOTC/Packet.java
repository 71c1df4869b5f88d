/* Replacement of the camera P2P SDK's byte helpers (little-endian ints). */
package com.tutk.IOTC;

public class Packet {
	public static int byteArrayToInt_Little(byte[] b, int from) {
		return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8 | (b[from + 2] & 0xff) << 16 | (b[from + 3] & 0xff) << 24;
	}

	public static byte[] intToByteArray_Little(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}
}
