/*
 * Pairs a uid and pass string; the constructor overwrites the empty defaults with whatever it
 * receives, null included.
 */
package com.telnotor.psdcamera;

class CamLoginData {
		public String uid = "";
		public String pass = "";

		public CamLoginData(String id, String pw) {
			uid = id;
			pass = pw;
		}
	}
