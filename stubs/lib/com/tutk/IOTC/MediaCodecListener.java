/* Replacement of the camera P2P SDK's hardware-decoder listener (this replacement decodes JPEG
 * frames only, so it never reports). */
package com.tutk.IOTC;

public interface MediaCodecListener {
	void Unavailable();

	void zoomSurface(float scale);
}
