/* Replacement of the camera P2P SDK's LAN search answer. */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID, IP;
	public int port;

	public st_LanSearchInfo(byte[] uid, byte[] ip, int port) {
		UID = uid;
		IP = ip;
		this.port = port;
	}
}
